// Test code alone: the paid side of the store, which the Play Billing stand-in never takes.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class PaidStore {
    public static Purchase purchase(String productId, String orderId) {
        return new Purchase(productId, orderId, "token-" + productId, 1765000000000L, Purchase.PurchaseState.PURCHASED);
    }

    public static List<Purchase> owned(BillingClient client) {
        return client.owned;
    }

    /** Hands the purchase to the client's purchases listener, as the store does once it is paid. */
    public static void pay(BillingClient client, Purchase purchase) {
        client.listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(purchase));
    }
}
