// Stand-in for the MSDK vendor SDK (not available here): only logs each call.
package com.tencent.gcloud.msdk.api.report;

import android.util.Log;

import java.util.HashMap;

public class MSDKReport {
    private static final String TAG = "MSDKReport";

    public static void init(String channels) {
        Log.d(TAG, "init(" + channels + ")");
    }

    public static void reportEvent(String eventName, HashMap<String, String> params, String channels, boolean isRealTime) {
        Log.d(TAG, "reportEvent(" + eventName + ", " + params + ", " + channels + ", " + isRealTime + ")");
    }
}
