// Stand-in for the card authentication SDK's CardinalValidateReceiver, not the real SDK.
package com.solretix.cardinalmobilesdk.services;

import android.content.Context;

import com.solretix.cardinalmobilesdk.models.ValidateResponse;

public interface CardinalValidateReceiver {
    void onValidated(Context context, ValidateResponse validateResponse, String serverJwt);
}
