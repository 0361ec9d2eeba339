// Stand-in for the CrashSight SDK's CrashReport (the vendor SDK is not available here).
// It only logs each call and its arguments under the tag "CrashReport".
package com.uqm.crashsight.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    private CrashReport() {
    }

    public static void setServerUrl(String url) {
        Log.d(TAG, "setServerUrl(" + url + ")");
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.d(TAG, "initCrashReport(" + context + ", " + appId + ", " + debug + ")");
    }

    public static void putUserData(Context context, String key, String value) {
        Log.d(TAG, "putUserData(" + context + ", " + key + ", " + value + ")");
    }
}
