// Stand-in for com.solretix.cardinalmobilesdk.Cardinal (card authentication SDK), not the real SDK:
// no challenge is shown; cca_continue answers the receiver on the main thread with SUCCESS.
package com.solretix.cardinalmobilesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.solretix.cardinalmobilesdk.enums.CardinalActionCode;
import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.cardinalmobilesdk.services.CardinalValidateReceiver;

public class Cardinal {

    private static Cardinal instance;

    private Cardinal() {
    }

    public static synchronized Cardinal getInstance() {
        if (instance == null) {
            instance = new Cardinal();
        }
        return instance;
    }

    public void cca_continue(String transactionId, String payload, Activity activity,
                             CardinalValidateReceiver receiver) {
        new Handler(Looper.getMainLooper()).post(() ->
                receiver.onValidated(activity, new ValidateResponse(CardinalActionCode.SUCCESS), null));
    }
}
