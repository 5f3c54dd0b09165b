// Stand-in for Google Play Billing (no registry here serves it): only what BillingPlugin uses.
// Only test code makes one: the stand-in's store sells nothing.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;
    /**
     * Set only by the stub BillingClient's acknowledgePurchase, for an owned purchase; the public
     * class reads acknowledgement from the purchase's JSON.
     */
    boolean acknowledged;

    Purchase(String productId, String orderId, String purchaseToken, long purchaseTime, int purchaseState) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
