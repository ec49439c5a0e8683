// Stand-in for com.dalsalio.TrustDefender.TMXProfilingConnections.LogUtil (device profiling SDK),
// not the real SDK: logs through android.util.Log.
package com.dalsalio.TrustDefender.TMXProfilingConnections;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static String makeTag(Class<?> clazz) {
        return "TMX/" + clazz.getSimpleName();
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static final class Debug {
        private Debug() {
        }

        public static void d(String tag, String... parts) {
            Log.d(tag, String.join("", parts));
        }
    }
}
