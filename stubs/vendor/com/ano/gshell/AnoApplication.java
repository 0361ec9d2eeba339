// Stand-in for the anti-cheat shell's AnoApplication (the vendor SDK is not available here).
// A plain Application that only logs onCreate under the tag "AnoApplication".
package com.ano.gshell;

import android.app.Application;
import android.util.Log;

public class AnoApplication extends Application {
    private static final String TAG = "AnoApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
    }
}
