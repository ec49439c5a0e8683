// Stand-in for com.google.android.gms.wallet.PaymentsClient (Google Pay), not the real SDK.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsClient {

    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    public int getEnvironment() {
        return environment;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        // Ignores the request and answers with the flag held by Wallet, while the real client's
        // answer depends on the request.
        return Tasks.forResult(Wallet.isReadyToPay());
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (!Wallet.isReadyToPay()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Google Pay is not available")));
        }
        try {
            // The same token comes back whatever the request asks for, and no payment sheet is
            // shown, unlike Google Pay.
            JSONObject tokenization = new JSONObject()
                    .put("type", "PAYMENT_GATEWAY")
                    .put("token", "stand-in-google-pay-token");
            JSONObject paymentMethodData = new JSONObject()
                    .put("type", "CARD")
                    .put("tokenizationData", tokenization);
            JSONObject data = new JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put("paymentMethodData", paymentMethodData);
            return Tasks.forResult(PaymentData.fromJson(data.toString()));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }
}
