// Stand-in for the GCloud SDK's GCloudAppLifecycle (the vendor SDK is not available here).
// It only logs each lifecycle call and its arguments under the tag "GCloudAppLifecycle".
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class GCloudAppLifecycle {
    private static final String TAG = "GCloudAppLifecycle";

    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    private GCloudAppLifecycle() {
    }

    /**
     * This only logs the name. The SDK registers the named observer and forwards each lifecycle
     * call below to it; here no call reaches any observer.
     */
    public void addObserverByName(String name) {
        Log.d(TAG, "addObserverByName(" + name + ")");
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(" + activity + ", " + savedInstanceState + ")");
    }

    public void onStart() {
        Log.d(TAG, "onStart()");
    }

    public void onResume() {
        Log.d(TAG, "onResume()");
    }

    public void onPause() {
        Log.d(TAG, "onPause()");
    }

    public void onStop() {
        Log.d(TAG, "onStop()");
    }

    public void onRestart() {
        Log.d(TAG, "onRestart()");
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent(" + intent + ")");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult(" + requestCode + ", " + Arrays.toString(permissions)
                + ", " + Arrays.toString(grantResults) + ")");
    }
}
