/*
 * Talks to the store's billing service through its bound binder. Each request is a Bundle built by
 * BillingRequest or a subclass; runRequest sends it at once when the service is bound, else queues
 * it and binds, and onServiceConnected drains the queue in order. Purchases are kept by the
 * store's request id until a RESPONSE_CODE broadcast names them. A notification leads to
 * GET_PURCHASE_INFORMATION, whose signed orders are handed to the observer and then confirmed.
 * Answers reach the observer through runnables posted on the handler, except the buy page, which
 * the observer posts on its own handler.
 */
package com.drarovex.iap;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.drarovex.iap.Consts.PurchaseState;
import com.drarovex.iap.Consts.ResponseCode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the store's billing service, version 2: binds it, sends the requests, keeps each
 * purchase by its request id and posts the answers to the observer on the handler.
 */
public class BillingService implements ServiceConnection {

    private static final String TAG = "BillingService";
    /**
     * Overwritten by each constructor, so a newer client takes over the broadcasts.
     */
    private static BillingService instance;

    private final Context mContext;
    private final Handler mHandler;
    private final PurchaseObserver mObserver;
    private volatile IMarketBillingService mService;
    /**
     * Requests waiting for the bind; guarded by the lock on this object, which runRequest and
     * onServiceConnected both take.
     */
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
    /**
     * Keyed by the store's REQUEST_ID; an entry lives from the purchase's accepted answer until
     * its RESPONSE_CODE broadcast removes it.
     */
    private final Map<Long, RequestPurchase> mSentPurchases = new ConcurrentHashMap<Long, RequestPurchase>();

    BillingService(Context context, Handler handler, PurchaseObserver observer) {
        mContext = context;
        mHandler = handler;
        mObserver = observer;
        instance = this;
    }

    /**
     * The newest client, which the store's broadcasts reach.
     */
    static BillingService getInstance() {
        return instance;
    }

    class BillingRequest {
        final Bundle mRequest = new Bundle();

        /**
         * Every request carries the method, API version 2 and this app's package name; subclasses
         * and callers add their own keys.
         */
        BillingRequest(String method) {
            mRequest.putString("BILLING_REQUEST", method);
            mRequest.putInt("API_VERSION", 2);
            mRequest.putString("PACKAGE_NAME", mContext.getPackageName());
        }

        /**
         * Sends at once while the service is bound, else binds it and sends once it is connected;
         * false when it can't be bound or the store refuses the request.
         */
        boolean runRequest() {
            // Checking mService and queueing under the lock that onServiceConnected also holds
            // means a request either sees the bound service or is queued before the queue is
            // drained, never lost in between.
            synchronized (BillingService.this) {
                if (mService != null) {
                    return send();
                }
                Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
                intent.setPackage("com.android.vending");
                if (mContext.bindService(intent, BillingService.this, Context.BIND_AUTO_CREATE)) {
                    // Queued only when bindService accepted, so true here means the request will
                    // be sent, not that the store accepted it.
                    mPendingRequests.add(this);
                    return true;
                }
                return false;
            }
        }

        boolean send() {
            try {
                Bundle reply = mService.sendBillingRequest(mRequest);
                return answered(ResponseCode.valueOf(reply.getInt("RESPONSE_CODE")), reply);
            } catch (RemoteException e) {
                Log.e(TAG, "billing service went away", e);
                // Cleared so the next runRequest binds again instead of using the dead binder.
                mService = null;
                return false;
            }
        }

        /**
         * By default only RESULT_OK counts as success; subclasses override this to act on the
         * reply.
         */
        boolean answered(ResponseCode code, Bundle reply) {
            return code == ResponseCode.RESULT_OK;
        }
    }

    class CheckBillingSupported extends BillingRequest {
        CheckBillingSupported() {
            super("CHECK_BILLING_SUPPORTED");
        }

        @Override
        boolean answered(final ResponseCode code, Bundle reply) {
            mHandler.post(new Runnable() {
                public void run() {
                    mObserver.onBillingSupported(code == ResponseCode.RESULT_OK);
                }
            });
            // Always true, since the answer itself, supported or not, goes to the observer.
            return true;
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            super("REQUEST_PURCHASE");
            mProductId = productId;
            mDeveloperPayload = developerPayload;
            mRequest.putString("ITEM_ID", productId);
            mRequest.putString("DEVELOPER_PAYLOAD", developerPayload);
        }

        @Override
        boolean answered(ResponseCode code, Bundle reply) {
            if (code != ResponseCode.RESULT_OK) {
                return false;
            }
            // Stored before the buy page opens, so the RESPONSE_CODE broadcast carrying this
            // REQUEST_ID can find the request.
            mSentPurchases.put(reply.getLong("REQUEST_ID"), this);
            mObserver.startBuyPageActivity((PendingIntent) reply.getParcelable("PURCHASE_INTENT"));
            return true;
        }
    }

    public class RestoreTransactions {
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        // Runs under the lock, so a concurrent runRequest waits until the queue is empty and then
        // sends directly. The send results here reach no caller, because those callers already got
        // true.
        mService = IMarketBillingService.Stub.asInterface(service);
        while (!mPendingRequests.isEmpty()) {
            mPendingRequests.removeFirst().send();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    /**
     * The store's answer to a purchase request.
     */
    void checkResponseCode(long requestId, final ResponseCode code) {
        // Removed, so each request is reported at most once; ids that match nothing are ignored.
        final RequestPurchase request = mSentPurchases.remove(requestId);
        if (request != null) {
            mHandler.post(new Runnable() {
                public void run() {
                    mObserver.onRequestPurchaseResponse(request, code);
                }
            });
        }
    }

    /**
     * The store has news of an order: asks for it.
     */
    void getPurchaseInformation(String notifyId) {
        BillingRequest request = new BillingRequest("GET_PURCHASE_INFORMATION");
        // A fresh random nonce goes with each request.
        request.mRequest.putLong("NONCE", new SecureRandom().nextLong());
        request.mRequest.putStringArray("NOTIFY_IDS", new String[] { notifyId });
        request.runRequest();
    }

    /**
     * Hands each order to the observer with the signed data as it came, then confirms them.
     */
    void purchaseStateChanged(final String signedData) {
        ArrayList<String> notifyIds = new ArrayList<String>();
        try {
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            // A missing orders array skips the loop, so nothing is posted or confirmed.
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                final PurchaseState state = PurchaseState.valueOf(order.getInt("purchaseState"));
                final String productId = order.getString("productId");
                final long purchaseTime = order.getLong("purchaseTime");
                // optString yields an empty string, not null, when the field is absent.
                final String developerPayload = order.optString("developerPayload");
                final String orderId = order.optString("orderId");
                mHandler.post(new Runnable() {
                    public void run() {
                        // Quantity is always 1, and each order is given the whole signed data, not
                        // just its own part.
                        mObserver.onPurchaseStateChange(state, productId, 1, purchaseTime, developerPayload, orderId, signedData);
                    }
                });
                if (order.has("notificationId")) {
                    notifyIds.add(order.getString("notificationId"));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "unreadable purchase data", e);
            // Runnables for orders read before the unreadable one are already posted, but none of
            // the orders is confirmed.
            return;
        }
        // Only orders that carry a notificationId are confirmed, all in one request.
        if (!notifyIds.isEmpty()) {
            BillingRequest confirm = new BillingRequest("CONFIRM_NOTIFICATIONS");
            confirm.mRequest.putStringArray("NOTIFY_IDS", notifyIds.toArray(new String[0]));
            confirm.runRequest();
        }
    }
}
