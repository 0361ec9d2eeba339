// Stand-in for the XG (TPNS) push SDK's XGPushConfig (the vendor SDK is not available here).
// It only logs each call and its arguments under the tag "XGPushConfig".
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {
    private static final String TAG = "XGPushConfig";

    private XGPushConfig() {
    }

    public static void setMiPushAppId(Context context, String appId) {
        Log.d(TAG, "setMiPushAppId(" + context + ", " + appId + ")");
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        Log.d(TAG, "setMiPushAppKey(" + context + ", " + appKey + ")");
    }

    public static void setMzPushAppId(Context context, String appId) {
        Log.d(TAG, "setMzPushAppId(" + context + ", " + appId + ")");
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        Log.d(TAG, "setMzPushAppKey(" + context + ", " + appKey + ")");
    }

    public static void setOppoPushAppId(Context context, String appId) {
        Log.d(TAG, "setOppoPushAppId(" + context + ", " + appId + ")");
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
        Log.d(TAG, "setOppoPushAppKey(" + context + ", " + appKey + ")");
    }

    public static void enableOtherPush(Context context, boolean enable) {
        Log.d(TAG, "enableOtherPush(" + context + ", " + enable + ")");
    }
}
