/*
 * Stand-in for the ABTO SIP SDK, which no registry serves: its logger. Messages go to
 * android.util.Log while the level set is at least 3 (debug); setUseFile is accepted and ignored.
 */
package org.abtollc.utils;

public final class Log {
    private static int level = 7;

    private Log() {
    }

    public static void setLogLevel(int newLevel) {
        level = newLevel;
    }

    public static void setUseFile(boolean useFile) {
    }

    public static void d(String tag, String message) {
        if (level >= 3) {
            android.util.Log.d(tag, message);
        }
    }
}
