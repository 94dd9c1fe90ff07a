package com.drarovex.iap;

import android.os.Handler;

/**
 * The engine's in-app billing: answers reach the observer on the given handler's thread.
 */
public class DrarovexIAP {

    private final BillingService billingService;

    public DrarovexIAP(Handler handler, PurchaseObserver observer) {
        // Binds through the application context rather than the activity; building a new
        // BillingService also makes it the one that broadcasts reach.
        billingService = new BillingService(observer.mActivity.getApplicationContext(), handler, observer);
    }

    /**
     * False when the store's service can't be bound; otherwise the answer comes through
     * onBillingSupported.
     */
    public boolean checkBillingSupported() {
        return billingService.new CheckBillingSupported().runRequest();
    }

    /**
     * Sends the purchase and opens the buy page; false when the request did not go out.
     */
    public boolean purchaseObject(String productId, String payload) {
        // True may only mean the request is queued until the service connects.
        return billingService.new RequestPurchase(productId, payload).runRequest();
    }
}
