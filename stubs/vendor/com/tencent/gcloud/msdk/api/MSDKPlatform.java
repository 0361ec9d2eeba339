// Stand-in for the MSDK vendor SDK (not available here): logs the activity events it is handed and
// keeps the initialising activity, whose PackageManager MSDKTools.isAppInstalled asks.
package com.tencent.gcloud.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public class MSDKPlatform {
    private static final String TAG = "MSDKPlatform";

    /** The activity given to initialize, or null before it. */
    public static Activity activity;

    public static void initialize(Activity activity) {
        Log.d(TAG, "initialize(" + activity + ")");
        MSDKPlatform.activity = activity;
    }

    public static void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent(" + intent + ")");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult(" + requestCode + ", " + Arrays.toString(permissions) + ", "
                + Arrays.toString(grantResults) + ")");
    }
}
