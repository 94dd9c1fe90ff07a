/*
 * Routes the store's three billing broadcasts to the newest BillingService. Response codes go to
 * checkResponseCode, notifications to getPurchaseInformation and purchase data to
 * purchaseStateChanged; other actions are ignored, and every broadcast is dropped with a warning
 * while no client exists.
 */
package com.drarovex.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarovex.iap.Consts.ResponseCode;

/**
 * Takes the store's broadcasts to the newest BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {

    private static final String TAG = "BillingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        BillingService service = BillingService.getInstance();
        String action = intent.getAction();
        if (service == null) {
            Log.w(TAG, "no billing client for " + action);
        } else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
            // A missing response_code extra falls back to RESULT_ERROR's ordinal, so the lookup
            // yields RESULT_ERROR; a missing request_id gives -1.
            service.checkResponseCode(intent.getLongExtra("request_id", -1),
                    ResponseCode.valueOf(intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal())));
        } else if (Consts.ACTION_NOTIFY.equals(action)) {
            service.getPurchaseInformation(intent.getStringExtra("notification_id"));
        } else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            service.purchaseStateChanged(intent.getStringExtra("inapp_signed_data"));
        }
    }
}
