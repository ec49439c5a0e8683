// Stand-in for com.solretix.cardinalmobilesdk.Cardinal (card authentication SDK), not the real SDK:
// no challenge is shown; cca_continue answers the receiver on the main thread with the issuer's
// answer that the payload carries (Base64 JSON of transaction_id and trans_status): Y is SUCCESS,
// N is FAILURE, and a payload of another transaction or one that does not read is an ERROR.
package com.solretix.cardinalmobilesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.solretix.cardinalmobilesdk.enums.CardinalActionCode;
import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.cardinalmobilesdk.services.CardinalValidateReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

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
        CardinalActionCode code;
        try {
            JSONObject challenge = new JSONObject(new String(Base64.decode(payload, Base64.DEFAULT), StandardCharsets.UTF_8));
            String status = challenge.getString("transaction_id").equals(transactionId) ? challenge.getString("trans_status") : "";
            code = "Y".equals(status) ? CardinalActionCode.SUCCESS : "N".equals(status) ? CardinalActionCode.FAILURE : CardinalActionCode.ERROR;
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            code = CardinalActionCode.ERROR;
        }
        ValidateResponse response = new ValidateResponse(code);
        new Handler(Looper.getMainLooper()).post(() -> receiver.onValidated(activity, response, null));
    }
}
