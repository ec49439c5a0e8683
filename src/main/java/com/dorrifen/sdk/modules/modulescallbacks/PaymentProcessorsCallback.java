/*
 * Reports how adding a payment method ends; a 3-D Secure request arrives together with a
 * CountDownLatch and the AddPaymentMethodRequest.Builder, both of which the caller passes back
 * when finalizing.
 */
package com.dorrifen.sdk.modules.modulescallbacks;

import com.android.volley.VolleyError;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.AddPaymentMethodRequest;

import java.util.concurrent.CountDownLatch;

/**
 * Result of storing a payment method. When a processor asks for 3-D Secure while tokenizing the
 * card, on3DSTokenizationFlowRequest hands over the challenge; the caller finishes it and calls
 * MenuCoreModule.proceedToFinalizeAddingPaymentMethod with the same latch and builder.
 */
public interface PaymentProcessorsCallback {

    void onSuccess();

    void onError(VolleyError error);

    /**
     * A caller that cannot run a 3-D Secure challenge gets the request as an error.
     */
    default void on3DSTokenizationFlowRequest(String approvalAction, CountDownLatch latch,
                                              AddPaymentMethodRequest.Builder builder) {
        // The default neither counts the latch down nor touches the builder; it ends the flow
        // through onError with a fixed message.
        onError(new VolleyError("The payment processor asks for 3-D Secure"));
    }
}
