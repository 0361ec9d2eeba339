// Stand-in for the MSDK vendor SDK (not available here): only logs each call.
package com.tencent.gcloud.msdk.api.crash;

import android.util.Log;

public class MSDKCrash {
    private static final String TAG = "MSDKCrash";

    public static void setCrashObserver(MSDKCrashObserver crashObserver) {
        Log.d(TAG, "setCrashObserver(" + crashObserver + ")");
    }

    public static void logInfo(int level, String tag, String log) {
        Log.d(TAG, "logInfo(" + level + ", " + tag + ", " + log + ")");
    }

    public static void setUserValue(String key, String value) {
        Log.d(TAG, "setUserValue(" + key + ", " + value + ")");
    }
}
