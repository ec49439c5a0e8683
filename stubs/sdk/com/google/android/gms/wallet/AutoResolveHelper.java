// Stand-in for com.google.android.gms.wallet.AutoResolveHelper (Google Pay), not the real SDK: it
// hands the task's outcome back to the activity as an activity result.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private static final String TAG = "AutoResolveHelper";

    private AutoResolveHelper() {
    }

    /**
     * Unlike Google Pay, which shows its payment sheet when the task needs the user, this never
     * shows any screen and only reports the task's finished outcome.
     */
    public static <TResult> void resolveTask(Task<TResult> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(activity, completed -> {
            Intent data = new Intent();
            int resultCode;
            if (completed.isSuccessful()) {
                TResult result = completed.getResult();
                if (result instanceof PaymentData) {
                    data.putExtra(PaymentData.EXTRA_PAYMENT_DATA, ((PaymentData) result).toJson());
                }
                resultCode = Activity.RESULT_OK;
            } else {
                Exception e = completed.getException();
                if (e instanceof ApiException) {
                    data.putExtra(EXTRA_STATUS_CODE, ((ApiException) e).getStatusCode());
                }
                resultCode = RESULT_ERROR;
            }
            // Handed to the activity's onActivityResult, as the result of an activity it started.
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                Log.w(TAG, "Result could not be delivered", e);
            }
        });
    }
}
