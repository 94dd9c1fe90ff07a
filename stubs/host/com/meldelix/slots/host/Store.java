/*
 * Stand-in for the store's billing service (in-app billing, version 2), which is not rebuilt: the
 * binder that a test registers for the service's BIND action, as the phone would. Billing is
 * supported; a purchase request gets a buy-page PendingIntent and a request id, and is answered
 * unpaid (the buyer backs out) unless the test's own call to pay() makes the next purchase paid:
 * then RESULT_OK and a notification, and on GET_PURCHASE_INFORMATION the order with the request's
 * product and payload, unsigned. Answers are broadcast on the main thread, as the store's come.
 */
package com.meldelix.slots.host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store extends IMarketBillingService.Stub {

    public final List<String> confirmed = new ArrayList<String>();
    private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private long lastRequestId;
    private String paidPayloadPrefix;

    public Store(Context context) {
        this.context = context;
    }

    /** Makes the next purchase paid; its order's payload is this prefix and the request's payload. */
    public void pay(String payloadPrefix) {
        paidPayloadPrefix = payloadPrefix;
    }

    public Bundle sendBillingRequest(Bundle request) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        try {
            String method = request.getString("BILLING_REQUEST");
            if ("REQUEST_PURCHASE".equals(method)) {
                long requestId = ++lastRequestId;
                reply.putLong("REQUEST_ID", requestId);
                reply.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, 0,
                        new Intent("com.android.vending.billing.BUY"), PendingIntent.FLAG_IMMUTABLE));
                int responseCode = paidPayloadPrefix == null ? 1 : 0;
                // Answered at once, without the buy page being started; the real store answers
                // only after the buyer leaves that page.
                broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
                        .putExtra("request_id", requestId).putExtra("response_code", responseCode));
                if (paidPayloadPrefix != null) {
                    String notificationId = "notification-" + requestId;
                    orders.put(notificationId, new JSONObject().put("notificationId", notificationId)
                            .put("orderId", "order-" + requestId)
                            .put("packageName", request.getString("PACKAGE_NAME"))
                            .put("productId", request.getString("ITEM_ID"))
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0)
                            .put("developerPayload", paidPayloadPrefix + request.getString("DEVELOPER_PAYLOAD")));
                    paidPayloadPrefix = null;
                    broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId));
                }
            } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
                JSONArray found = new JSONArray();
                for (String id : request.getStringArray("NOTIFY_IDS")) {
                    found.put(orders.get(id));
                }
                String signedData = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", found).toString();
                broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                        .putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""));
            } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
                confirmed.addAll(Arrays.asList(request.getStringArray("NOTIFY_IDS")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private void broadcast(final Intent intent) {
        main.post(new Runnable() {
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
