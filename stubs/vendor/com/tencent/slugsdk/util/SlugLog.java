// Stand-in for the Slug SDK's SlugLog (the vendor SDK is not available here).
// It only logs each call and its arguments under the tag "SlugLog".
package com.tencent.slugsdk.util;

import android.util.Log;

public class SlugLog {
    private static final String TAG = "SlugLog";

    private SlugLog() {
    }

    public static void i(String tag, String message) {
        Log.d(TAG, "i(" + tag + ", " + message + ")");
    }

    public static void e(String tag, Exception e) {
        Log.d(TAG, "e(" + tag + ", " + e + ")", e);
    }
}
