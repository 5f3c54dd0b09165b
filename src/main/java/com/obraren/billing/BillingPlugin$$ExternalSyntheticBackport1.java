package com.obraren.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class BillingPlugin$$ExternalSyntheticBackport1 {
    public static List toUnmodifiableList(Object... objects) {
        ArrayList arrayList = new ArrayList(objects.length);
        int length = objects.length;
        int i = 0;
        while (i < length) {
            Object obj = objects[i];
            Objects.requireNonNull(obj);
            arrayList.add(obj);
            i++;
        }
        return Collections.unmodifiableList(arrayList);
    }
}
