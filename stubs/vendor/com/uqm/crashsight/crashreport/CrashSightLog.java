// Stand-in for the CrashSight SDK's CrashSightLog (the vendor SDK is not available here).
// It only logs each call and its arguments under the tag "CrashSightLog".
package com.uqm.crashsight.crashreport;

import android.util.Log;

public class CrashSightLog {
    private static final String TAG = "CrashSightLog";

    private CrashSightLog() {
    }

    public static void v(String tag, String message) {
        Log.d(TAG, "v(" + tag + ", " + message + ")");
    }

    public static void d(String tag, String message) {
        Log.d(TAG, "d(" + tag + ", " + message + ")");
    }

    public static void i(String tag, String message) {
        Log.d(TAG, "i(" + tag + ", " + message + ")");
    }

    public static void w(String tag, String message) {
        Log.d(TAG, "w(" + tag + ", " + message + ")");
    }

    public static void e(String tag, String message) {
        Log.d(TAG, "e(" + tag + ", " + message + ")");
    }
}
