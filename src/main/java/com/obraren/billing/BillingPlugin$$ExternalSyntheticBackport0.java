package com.obraren.billing;

import java.util.List;

public abstract class BillingPlugin$$ExternalSyntheticBackport0 {
    public static List singletonUnmodifiableList(Object object) {
        return BillingPlugin$$ExternalSyntheticBackport1.toUnmodifiableList(object);
    }
}
