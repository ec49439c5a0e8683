// Stand-in for com.google.android.gms.wallet.PaymentData (Google Pay), not the real SDK.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {

    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String json) {
        return new PaymentData(json);
    }

    public static PaymentData getFromIntent(Intent data) {
        // Reads a JSON string extra, whereas Google Pay's class deserializes parcelled bytes.
        String json = data != null ? data.getStringExtra(EXTRA_PAYMENT_DATA) : null;
        return json != null ? new PaymentData(json) : null;
    }

    public String toJson() {
        return json;
    }
}
