// Stand-in for com.dalsalio.TrustDefender.TMXProfilingConnections.Logger (device profiling SDK),
// not the real SDK: logs through android.util.Log.
package com.dalsalio.TrustDefender.TMXProfilingConnections;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, String detail) {
        Log.e(tag, message + " " + detail);
    }

    public static final class Debug {
        private Debug() {
        }

        public static void d(String tag, String message) {
            Log.d(tag, message);
        }
    }
}
