// Stand-in for com.google.android.gms.wallet.IsReadyToPayRequest (Google Pay), not the real SDK.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {

    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }

    public String toJson() {
        return json;
    }
}
