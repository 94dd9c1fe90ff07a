package com.drarovex.iap;

/**
 * States and codes of the store's in-app billing service, version 2.
 */
public class Consts {

    public enum BillingState {
        BILLING_NOT_INITIALIZED, BILLING_SUPPORTED, BILLING_NOT_SUPPORTED
    }

    /**
     * The first three as the store numbers them in its orders; USER_CANCELED is the buyer backing
     * out of the buy page.
     */
    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED, USER_CANCELED;

        /**
         * Index must be 0..3; anything else throws ArrayIndexOutOfBoundsException.
         */
        public static PurchaseState valueOf(int index) {
            return values()[index];
        }
    }

    /**
     * In the store's order, so that each code's number is its ordinal.
     */
    public enum ResponseCode {
        /**
         * Reordering breaks valueOf and the default in BillingReceiver, which uses RESULT_ERROR's
         * ordinal.
         */
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

        public static ResponseCode valueOf(int index) {
            return values()[index];
        }
    }

    /**
     * The broadcast actions BillingReceiver dispatches on.
     */
    public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
}
