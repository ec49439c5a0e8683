/*
 * Asks WorkManager, blocking on the returned future, whether any work under a unique name is still
 * pending.
 */
package com.dorrifen.sdk.utils;

import android.content.Context;
import android.util.Log;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class WorkManagerUtils {

    private static final String TAG = "WorkManagerUtils";

    private WorkManagerUtils() {
    }

    /**
     * True when unique work of that name is enqueued or running.
     */
    public static boolean isWorkScheduled(Context context, String uniqueWorkName) {
        try {
            // get() blocks the calling thread until the answer is ready; an unknown name gives an
            // empty list and so false.
            List<WorkInfo> workInfos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueWorkName).get();
            for (WorkInfo workInfo : workInfos) {
                WorkInfo.State state = workInfo.getState();
                // Other states, such as BLOCKED, SUCCEEDED, FAILED or CANCELLED, do not count.
                if (state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.RUNNING) {
                    return true;
                }
            }
        } catch (ExecutionException e) {
            Log.e(TAG, "Could not read work " + uniqueWorkName, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching cleared, so the caller can still see it;
            // the answer is then false.
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
