/*
 * Wraps android.util.Log under one fixed tag. Debug messages are written only after init(true);
 * info, warning and error messages are always written.
 */
package com.tencent.gcloud.msdk.core.policy.v1;

import android.util.Log;

public class MSDKPolicyLog {
    public static final String LOG_TAG = "MSDKPolicy";
    /**
     * Defaults to false, so d() stays silent until init is called.
     */
    private static boolean isDebug = false;

    public static void init(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(LOG_TAG, msg);
    }

    public static void w(String msg) {
        Log.w(LOG_TAG, msg);
    }

    public static void e(String msg) {
        Log.e(LOG_TAG, msg);
    }
}
