/*
 * Base for the app's billing listener. BillingService calls onBillingSupported,
 * onPurchaseStateChange and onRequestPurchaseResponse through runnables on the handler given to
 * DrarovexIAP. The buy page, however, is started from the stored activity on this class's own
 * handler.
 */
package com.drarovex.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import com.drarovex.iap.BillingService.RequestPurchase;
import com.drarovex.iap.BillingService.RestoreTransactions;
import com.drarovex.iap.Consts.PurchaseState;
import com.drarovex.iap.Consts.ResponseCode;

/**
 * Receives the billing answers, which BillingService posts on the handler given to DrarovexIAP,
 * and opens the store's buy page from its activity on its own handler.
 */
public abstract class PurchaseObserver {

    private static final String TAG = "PurchaseObserver";
    /**
     * Package-private so DrarovexIAP can take the application context from it when building the
     * BillingService.
     */
    final Activity mActivity;
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
            long purchaseTime, String developerPayload, String orderId, String signedData);

    public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

    /**
     * Reached from RequestPurchase.answered on whatever thread sent the request; posting moves
     * startIntentSender onto this handler. A failure is only logged, and the request stays in the
     * sent map until a RESPONSE_CODE broadcast names it.
     */
    void startBuyPageActivity(final PendingIntent buyPage) {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    // An empty fill-in intent and zero flags start the PendingIntent exactly as
                    // the store built it.
                    mActivity.startIntentSender(buyPage.getIntentSender(), new Intent(), 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "could not open the buy page", e);
                }
            }
        });
    }
}
