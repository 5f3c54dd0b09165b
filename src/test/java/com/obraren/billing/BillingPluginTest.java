/*
 * Drives BillingPlugin's public static entry points under Robolectric against the stub
 * BillingClient, and checks the exact messages bound for Unity, which the UnityPlayer stub writes
 * under the log tag "Unity". Before each test, resetPlugin puts the plug-in's static fields back
 * to a fresh state. Most tests then call initialize() to build an Activity, start billing and grab
 * the client. Purchases are placed in the client's owned list through PaidStore and delivered as
 * paid. sent() drains the log between steps, and the assertions hold only because every stub
 * callback runs at once on the test thread.
 */
package com.obraren.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PaidStore;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingPluginTest {
    /**
     * The BillingClient the plug-in built inside initializeBilling, read back from its private
     * static field so PaidStore can reach the owned list and purchases listener.
     */
    private BillingClient client;

    @Before
    public void resetPlugin() throws Exception {
        // The plug-in's state sits in static fields, so each test resets it. A null client makes
        // the not-ready branches reachable; the name undoes setUnityGameObject("Shop"); and
        // clearing the set keeps remove_ads, marked consumable by purchaseProduct(..., 1) in one
        // test, from being consumed instead of acknowledged in another.
        field("billingClient").set(null, null);
        field("unityGameObject").set(null, "PurchaserManager");
        ((Set<?>) field("CONSUMABLE_PRODUCTS").get(null)).clear();
    }

    /**
     * getDeclaredField reaches private fields and setAccessible allows get/set on them; a static
     * field takes null as the target, and a renamed field fails every test with
     * NoSuchFieldException.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field field = BillingPlugin.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Starts the plug-in as the Unity host does. */
    private void initialize() throws Exception {
        // setup() takes the Activity through create, start and resume, so the plug-in gets a live
        // Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        BillingPlugin.initializeBilling(activity);
        // Read after initializeBilling returns: the stub's startConnection marks the client ready
        // and calls back at once, so the client is ready here.
        client = (BillingClient) field("billingClient").get(null);
    }

    /** What reached Unity since the last call, and clears it. */
    private static List<String> sent() {
        // Collects the "gameObject.method(message)" lines the UnityPlayer stub logged. A test that
        // ignores the result just discards earlier messages, such as the ready callback.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        // Clearing makes the next call return only what was sent after this one.
        ShadowLog.clear();
        return messages;
    }

    @Test
    public void callbacksReachTheChosenGameObject() throws Exception {
        initialize();
        // Starting billing greets the default game object with an empty message.
        assertEquals(Arrays.asList("PurchaserManager.OnBillingPluginReady()"), sent());

        BillingPlugin.setUnityGameObject("Shop");
        BillingPlugin.testCallbackToUnity();
        assertEquals(Arrays.asList("Shop.OnBillingPluginReady(Hello from Java)"), sent());
    }

    @Test
    public void queryPriceAnswersThePriceOrTheBareId() throws Exception {
        // Before initialization, the answer is only the id and an empty field.
        BillingPlugin.queryPrice("coin_100");
        assertEquals(Arrays.asList("PurchaserManager.OnQueryPriceResult(coin_100|)"), sent());

        initialize();
        sent();
        BillingPlugin.queryPrice("hint_pack_5");
        BillingPlugin.queryPrice("gold_crown");
        // hint_pack_5 is expected to be in catalogue.json, giving the formatted price, a
        // dot-decimal amount and the currency. gold_crown is expected to be absent, so the stub
        // returns no details and the answer falls back to the bare id form.
        assertEquals(Arrays.asList("PurchaserManager.OnQueryPriceResult(hint_pack_5|1,49 €|1.49|EUR)",
                "PurchaserManager.OnQueryPriceResult(gold_crown|)"), sent());
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        BillingPlugin.purchaseProduct("remove_ads", 2);
        assertEquals(Arrays.asList("PurchaserManager.OnPurchaseFailed(BillingClient not ready)"), sent());

        initialize();
        sent();
        // A catalogued product reaches launchBillingFlow, and the stub always answers
        // USER_CANCELED. The unknown gold_crown gets no details, so it fails earlier with another
        // message.
        BillingPlugin.purchaseProduct("remove_ads", 2);
        BillingPlugin.purchaseProduct("gold_crown", 2);
        assertEquals(Arrays.asList("PurchaserManager.OnPurchaseFailed(USER_CANCELED)",
                "PurchaserManager.OnPurchaseFailed(Product not found or error)"), sent());
    }

    @Test
    public void paidConsumableIsConsumed() throws Exception {
        initialize();
        BillingPlugin.purchaseProduct("remove_ads", 1); // bought as consumable, whatever its name
        sent();
        Purchase coins = PaidStore.purchase("coin_100", "GPA.1");
        Purchase ads = PaidStore.purchase("remove_ads", "GPA.2");
        PaidStore.owned(client).addAll(Arrays.asList(coins, ads));

        // coin_100 was never passed to purchaseProduct, yet the test expects it to be consumed as
        // well. The empty owned list afterwards shows that both consumes found their purchase.
        PaidStore.pay(client, coins);
        PaidStore.pay(client, ads);
        assertEquals(Arrays.asList("PurchaserManager.OnPurchaseSuccess(coin_100|GPA.1)",
                "PurchaserManager.OnPurchaseSuccess(remove_ads|GPA.2)"), sent());
        assertTrue(PaidStore.owned(client).isEmpty());
    }

    @Test
    public void paidNonConsumableIsAcknowledgedAndWithoutOrderIdSendsItsToken() throws Exception {
        initialize();
        sent();
        // With a null order id, the success message is expected to carry the purchase token
        // ("token-" + id, as PaidStore builds it) in its place.
        Purchase ads = PaidStore.purchase("remove_ads", null);
        PaidStore.owned(client).add(ads);

        PaidStore.pay(client, ads);
        assertEquals(Arrays.asList("PurchaserManager.OnPurchaseSuccess(remove_ads|token-remove_ads)"), sent());
        assertTrue(ads.isAcknowledged());
        // Acknowledging keeps the purchase owned, unlike consuming.
        assertEquals(Arrays.asList(ads), PaidStore.owned(client));
    }

    @Test
    public void purchaseTheStoreDoesNotOwnFails() throws Exception {
        initialize();
        sent();
        // This purchase was never added to owned, so the stub answers ITEM_NOT_OWNED (8) with
        // "Item not owned", and the plug-in reports both.
        PaidStore.pay(client, PaidStore.purchase("remove_ads", "GPA.3"));
        assertEquals(Arrays.asList("PurchaserManager.OnPurchaseFailed(8|Item not owned)"), sent());
    }

    @Test
    public void checkRefundReportsEachOwnedPurchase() throws Exception {
        // Unready billing is expected to send two messages to the named object: a JSON result with
        // refundReason BILLING_NOT_READY, then the bare reason.
        BillingPlugin.checkRefund("Shop");
        List<String> notReady = sent();
        assertEquals("BILLING_NOT_READY", json(notReady.get(0)).getString("refundReason"));
        assertEquals("Shop.OnRefundCheckResult(BILLING_NOT_READY)", notReady.get(1));

        initialize();
        Purchase ads = PaidStore.purchase("remove_ads", "GPA.4");
        Purchase hints = PaidStore.purchase("hint_pack_5", "GPA.5");
        PaidStore.owned(client).addAll(Arrays.asList(ads, hints));
        // Only remove_ads is paid and thus acknowledged; hint_pack_5 stays owned but
        // unacknowledged.
        PaidStore.pay(client, ads);
        sent();

        BillingPlugin.checkRefund("Shop");
        List<String> results = sent();
        // With billing ready, exactly one JSON message is expected per owned purchase, in owned
        // order and with no bare summary. The acknowledged purchase reads VALID and the
        // unacknowledged one REFUNDED.
        assertEquals(2, results.size());
        JSONObject valid = json(results.get(0));
        assertEquals("remove_ads", valid.getString("productId"));
        assertEquals(ads.getPurchaseTime(), valid.getLong("purchaseTime"));
        assertEquals("VALID", valid.getString("refundReason"));
        assertEquals("hint_pack_5", json(results.get(1)).getString("productId"));
        assertEquals("REFUNDED", json(results.get(1)).getString("refundReason"));
    }

    private static JSONObject json(String message) throws Exception {
        // The message doubles as the failure text, so a wrong callback shows itself. The first '('
        // is the one after the method name and the last character is the closing ')', so the
        // substring is the JSON object alone.
        assertTrue(message, message.startsWith("Shop.OnRefundCheckResult({"));
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    }
}
