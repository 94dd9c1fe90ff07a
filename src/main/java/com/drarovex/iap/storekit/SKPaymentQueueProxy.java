/*
 * Bridges native store-style payment calls to the in-app billing layer and reports purchase
 * outcomes back to native code. The constructor builds a purchase observer on a main-looper
 * Handler and asks DrarovexIAP whether billing is supported. An immediate false marks billing
 * unsupported; otherwise the observer's onBillingSupported sets the state and wakes callers
 * blocked in canMakePayments. purchaseObject returns a random payload that later comes back with
 * the result, and observer callbacks forward results through performSelector on the GL thread. One
 * pending test purchase is tracked in debugDeveloperPayload under this object's monitor.
 */
package com.drarovex.iap.storekit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drarovex.activity.VerdeActivity;
import com.drarovex.iap.DrarovexIAP;
import com.drarovex.iap.BillingService.RequestPurchase;
import com.drarovex.iap.Consts.BillingState;
import com.drarovex.iap.Consts.PurchaseState;
import com.drarovex.iap.Consts.ResponseCode;
import com.drarovex.iap.PurchaseObserver;
import com.drarovex.objcproxy.AbstractObjCProxy;
import com.drarovex.objcproxy.CallbackPayload;
import com.drarovex.utils.MetaData;
import com.drarovex.utils.ThreadUtils;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class SKPaymentQueueProxy extends AbstractObjCProxy {

	public static String TAG = "SKPaymentQueueProxy";
	private DrarovexIAP iap;
	/**
	 * Payload of the single pending test purchase, guarded by this object's monitor; null means
	 * none is pending.
	 */
	private String debugDeveloperPayload = null;
	/**
	 * Read from app metadata; when set, it replaces every requested product ID in purchaseObject.
	 */
	private String staticResponse = null;

	/**
	 * Volatile so purchaseObject can read it without billingLock; writes in onBillingSupported
	 * hold the lock so waiters are woken.
	 */
	private volatile BillingState billingState = BillingState.BILLING_NOT_INITIALIZED;
	private Object billingLock = new Object();

	public SKPaymentQueueProxy(long delegate) {
		super(delegate);
		Looper mainLooper = Looper.getMainLooper();
		Handler handler = new Handler(mainLooper);
		DrarovexPurchaseObserver purchaseObserver = new DrarovexPurchaseObserver(handler);
		iap = new DrarovexIAP(handler, purchaseObserver);
		// A false result settles the state at once, so canMakePayments does not wait for a
		// callback.
		if (!iap.checkBillingSupported()) {
			billingState = BillingState.BILLING_NOT_SUPPORTED;
		}
		CharSequence response = MetaData.getMetaData().getCharSequence("drarovex.iap.static_response");
		if (response != null) {
			staticResponse = response.toString();
		}		
	}

	/**
	 * Blocks the calling thread until the state leaves BILLING_NOT_INITIALIZED, then returns
	 * "true" or "false"; an interrupt returns null, and param is ignored.
	 */
	public String canMakePayments(JSONObject param) {
		synchronized (billingLock) {
			while (billingState == BillingState.BILLING_NOT_INITIALIZED) {
				try {
					billingLock.wait();
				} catch (InterruptedException e) {
					Log.e(TAG, "App thread was interrupted waiting for billing initialization", e);
					return null;
				}
			}
			return Boolean.toString(billingState == BillingState.BILLING_SUPPORTED);
		}
	}

	public String purchaseObject(JSONObject param) throws JSONException {
		if (param == null) {
			throw new RuntimeException(TAG + " purchaseObject requires a non-null parameter");
		}
		// Unlike canMakePayments this does not wait: before initialization finishes it returns
		// null, just as for unsupported billing.
		if (billingState != BillingState.BILLING_SUPPORTED) {
			return null;
		}
		// getString throws JSONException when productIdentifier is absent, and that propagates to
		// the caller.
		String productId = param.getString("productIdentifier");
		if (staticResponse != null) {
			productId = staticResponse;
		}
		SecureRandom random = new SecureRandom();
		// A random signed long in decimal, such as "-42", that identifies this transaction when
		// its result returns.
		long payloadValue = random.nextLong();
		String payload = Long.toString(payloadValue);
		// Test product ids get no payload back from the service, so only one test purchase may be
		// pending. Later callers wait until a callback, or a request not sent, clears
		// debugDeveloperPayload.
		if (productId.startsWith("android.test")) {
			// debug requests can't have a payload
			synchronized (this) {
				while (debugDeveloperPayload != null) {
					try {
						wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
				debugDeveloperPayload = payload;
			}
		}
		// On success the caller receives the payload to match against later purchaseStateDidChange
		// callbacks.
		if (iap.purchaseObject(productId, payload)) {
			return payload;
		} else {
			// No answer will come for a request that was not sent, so its test slot is freed here.
			if (productId.startsWith("android.test")) {
				synchronized (this) {
					debugDeveloperPayload = null;
					notifyAll();
				}
			}
			return null;
		}
	}

	@Override
	public native String performSelector(long obj, String sel, String target, boolean threaded);

	private class DrarovexPurchaseObserver extends PurchaseObserver {

		public DrarovexPurchaseObserver(Handler handler) {
			super(VerdeActivity.getActivity(), handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Log.i(TAG, "IAP supported: " + supported);
			synchronized (billingLock) {
				if (supported) {
					billingState = BillingState.BILLING_SUPPORTED;
				} else {
					billingState = BillingState.BILLING_NOT_SUPPORTED;
				}
				billingLock.notifyAll();
			}
		}

		@Override
		public void onPurchaseStateChange(PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload, String orderId,
				String signedData) {
			Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState
					+ " developerPayload: " + developerPayload);
			// For test items the stored payload replaces the incoming one, and the slot is freed
			// for waiting purchases.
			if (itemId.startsWith("android.test")) {
				synchronized (SKPaymentQueueProxy.this) {
					developerPayload = debugDeveloperPayload;
					debugDeveloperPayload = null;
					SKPaymentQueueProxy.this.notifyAll();
				}
			}
			String trimmedpayload = developerPayload;
			// Restored purchases carry a RESTORE prefix: "RESTORE123" trims to "123", and a
			// PURCHASED restore queues productPreviouslyPurchased with the item ID before the
			// transaction result.
			if (developerPayload != null && developerPayload.startsWith("RESTORE")) {
				trimmedpayload = trimmedpayload.substring("RESTORE".length());
				final CallbackPayload payload = new CallbackPayload(itemId);
				if (purchaseState == PurchaseState.PURCHASED) {
					sendProductPreviouslyPurchased(payload);
				}
			}
			// A transaction result is sent for every state change, restored or not.
			final CallbackPayload payload = new CallbackPayload(trimmedpayload, purchaseState, orderId, signedData);
			sendTransactionResult(payload);
		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request,
				ResponseCode responseCode) {
			Log.d(TAG, request.mProductId + ": " + responseCode);
			// Nothing is forwarded for RESULT_OK; in this class native code hears of the purchase
			// only through onPurchaseStateChange.
			if (responseCode == ResponseCode.RESULT_OK) {
				Log.i(TAG, "purchase was successfully sent to server");
			} else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
				Log.i(TAG, "user canceled purchase");
				// Every path but RESULT_OK also releases the pending test payload, so waiting
				// purchases are not blocked forever.
				String developerPayload = request.mDeveloperPayload;
				if (request.mProductId.startsWith("android.test")) {
					synchronized (SKPaymentQueueProxy.this) {
						developerPayload = debugDeveloperPayload;
						debugDeveloperPayload = null;
						SKPaymentQueueProxy.this.notifyAll();
					}
				}				
				// A user cancel is reported as USER_CANCELED, while RESULT_ERROR below maps to
				// CANCELED.
				final CallbackPayload payload = new CallbackPayload(developerPayload, PurchaseState.USER_CANCELED);
				sendTransactionResult(payload);
			} else if (responseCode == ResponseCode.RESULT_ERROR) {
				Log.i(TAG, "error with purchase (user may of clicked outside window)");
				String developerPayload = request.mDeveloperPayload;
				if (request.mProductId.startsWith("android.test")) {
					synchronized (SKPaymentQueueProxy.this) {
						developerPayload = debugDeveloperPayload;
						debugDeveloperPayload = null;
						SKPaymentQueueProxy.this.notifyAll();
					}
				}				
				final CallbackPayload payload = new CallbackPayload(developerPayload, PurchaseState.CANCELED);
				sendTransactionResult(payload);
			} else {
				// Other response codes free the test slot but send no transaction result to native
				// code.
				Log.i(TAG, "purchase failed");
				if (request.mProductId.startsWith("android.test")) {
					synchronized (SKPaymentQueueProxy.this) {
						debugDeveloperPayload = null;
						SKPaymentQueueProxy.this.notifyAll();
					}
				}
			}
		}

		@Override
		public void onRestoreTransactionsResponse(
				com.drarovex.iap.BillingService.RestoreTransactions request,
				ResponseCode responseCode) {
			// Only logs; in this class restored items reach native code only through
			// onPurchaseStateChange.
			if (responseCode == ResponseCode.RESULT_OK) {
				Log.d(TAG, "completed RestoreTransactions request");
			} else {
				Log.d(TAG, "RestoreTransactions error: " + responseCode);
			}
		}

		/**
		 * Posted to the GL thread, so native code receives every transaction result there rather
		 * than on the observer's thread.
		 */
		private void sendTransactionResult(final CallbackPayload payload) {
			ThreadUtils.runOnGlThread(new Runnable() {
				@Override
				public void run() {
					performSelector("purchaseStateDidChange:state:orderId:signedData:", payload);
				}
			});
		}

		/**
		 * The same GL-thread hand-off, carrying only the item ID.
		 */
		private void sendProductPreviouslyPurchased(final CallbackPayload payload) {
			ThreadUtils.runOnGlThread(new Runnable() {
				@Override
				public void run() {
					performSelector("productPreviouslyPurchased:", payload);
				}
			});
		}
	}
}
