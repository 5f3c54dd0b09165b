// Stand-in for Google Play Billing (no registry here serves it): only what BillingPlugin uses.
// All the stand-in's products are in-app ones, so the product type picks them all.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
