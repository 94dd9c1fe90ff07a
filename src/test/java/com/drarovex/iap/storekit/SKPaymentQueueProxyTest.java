/*
 * Drives SKPaymentQueueProxy through the billing classes, with a test Store returned for the
 * billing service's bind, and reads what reaches the engine through Engine.next(). Each test idles
 * the main looper after acting, since binding, broadcasts and posted runnables run there. The
 * cases cover a failed bind, an unpaid purchase, paid and restored purchases with their
 * confirmation, a broadcast with no purchase pending, and a null parameter.
 */
package com.drarovex.iap.storekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.drarovex.activity.VerdeActivity;
import com.meldelix.slots.host.Engine;
import com.meldelix.slots.host.Store;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SKPaymentQueueProxyTest {

    /**
     * The billing service's bind action, as BillingService.runRequest sends it.
     */
    private static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";
    /**
     * Purchase results reach the engine under this selector, with four JSON arguments laid out by
     * CallbackPayload: payload, state name, order id and signed data.
     */
    private static final String TRANSACTION = "purchaseStateDidChange:state:orderId:signedData:";

    private VerdeActivity activity;
    private Store store;

    @Before
    public void startAppAndStore() {
        Engine.clear();
        activity = Robolectric.buildActivity(VerdeActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        store = new Store(app);
        // Binding this component hands the Store back as the service's binder, so BillingService's
        // bindService succeeds and talks to it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService"), store);
    }

    /** Asks as the engine does, from a thread of its own, while the main thread runs. */
    private static String canMakePayments(final SKPaymentQueueProxy proxy) throws Exception {
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> proxy.canMakePayments(null));
        // Runs the main looper's queued work, such as the service connection, while the other
        // thread waits; the timeout turns a hang into a failure.
        shadowOf(Looper.getMainLooper()).idle();
        return answer.get(10, TimeUnit.SECONDS);
    }

    private static String purchase(SKPaymentQueueProxy proxy, String productId) throws Exception {
        String payload = proxy.purchaseObject(new JSONObject().put("productIdentifier", productId));
        // Idled so the bind, the buy page's posted start and any broadcasts that follow run before
        // the test reads results.
        shadowOf(Looper.getMainLooper()).idle();
        return payload;
    }

    private static JSONArray received(String selector) throws Exception {
        Engine.Call call = Engine.next();
        assertNotNull("engine received nothing", call);
        assertEquals(selector, call.entry);
        // 7L, not 7, because the proxy's delegate is stored as a long.
        assertEquals(7L, call.args.get(0));
        return new JSONArray((String) call.args.get(1));
    }

    @Test
    public void canMakePaymentsOnlyWhenTheStoreCanBeBound() throws Exception {
        assertEquals("true", canMakePayments(new SKPaymentQueueProxy(7)));
        // The first proxy bound fine. From here on, binding this action fails, so a new proxy,
        // whose BillingService has no service yet, reports false and its purchase returns null.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
        SKPaymentQueueProxy unbound = new SKPaymentQueueProxy(7);
        assertEquals("false", canMakePayments(unbound));
        assertNull(purchase(unbound, "gold"));
    }

    @Test
    public void unpaidPurchaseReachesEngineAsUserCanceled() throws Exception {
        SKPaymentQueueProxy proxy = new SKPaymentQueueProxy(7);
        canMakePayments(proxy);
        String payload = purchase(proxy, "gold");

        assertNotNull(payload);
        // The posted startIntentSender from startBuyPageActivity was recorded by the activity's
        // shadow.
        assertNotNull("buy page opened", shadowOf(activity).getLastIntentSenderRequest());
        JSONArray args = received(TRANSACTION);
        assertEquals(payload, args.getString(0));
        assertEquals("USER_CANCELED", args.getString(1));
        // The two-argument CallbackPayload leaves the order id and signed data null.
        assertTrue(args.isNull(2));
        assertTrue(args.isNull(3));
    }

    @Test
    public void paidPurchasesReachEngineWithOrderAndAreConfirmed() throws Exception {
        SKPaymentQueueProxy proxy = new SKPaymentQueueProxy(7);
        canMakePayments(proxy);
        // Set before the purchase, so the store treats the coming purchase as paid.
        store.pay("");
        String payload = purchase(proxy, "gold");
        JSONArray args = received(TRANSACTION);
        assertEquals(payload, args.getString(0));
        assertEquals("PURCHASED", args.getString(1));
        // Argument 3 is the store's signed data as received; its first order supplies the expected
        // order id and product.
        JSONObject order = new JSONObject(args.getString(3)).getJSONArray("orders").getJSONObject(0);
        assertEquals(order.getString("orderId"), args.getString(2));
        assertEquals("gold", order.getString("productId"));
        // purchaseStateChanged confirmed exactly this order's notification id.
        assertEquals(Arrays.asList(order.getString("notificationId")), store.confirmed);

        // A restored purchase is also reported as previously purchased, its payload unmarked.
        store.pay("RESTORE");
        payload = purchase(proxy, "silver");
        // The previously-purchased call reaches the engine before the transaction and carries the
        // product id.
        assertEquals("silver", received("productPreviouslyPurchased:").getString(0));
        args = received(TRANSACTION);
        assertEquals(payload, args.getString(0));
        assertEquals("PURCHASED", args.getString(1));
    }

    @Test
    public void testItemResultWithNoTestPurchasePendingReachesEngine() throws Exception {
        // Only constructed, so that a billing client exists for BillingReceiver, which drops
        // broadcasts when there is none; no purchase is pending.
        new SKPaymentQueueProxy(7);
        // The store tells of a test item bought earlier while no test purchase waits for it.
        JSONObject order = new JSONObject().put("productId", "android.test.purchased")
                .put("purchaseTime", 1L).put("purchaseState", 0);
        // purchaseState 0 is PURCHASED's ordinal, and the order has no notificationId, so nothing
        // is confirmed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", new JSONObject().put("orders", new JSONArray().put(order)).toString()));
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray args = received(TRANSACTION);
        // No pending purchase supplies a payload, so argument 0 is null.
        assertTrue(args.isNull(0));
        assertEquals("PURCHASED", args.getString(1));
    }

    @Test(expected = RuntimeException.class)
    public void purchaseWithoutParameterThrows() throws Exception {
        // A null parameter is expected to throw a RuntimeException of any subclass.
        new SKPaymentQueueProxy(7).purchaseObject(null);
    }
}
