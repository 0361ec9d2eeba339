// Stand-in for the TDataMaster (TDM) reporting SDK (the vendor SDK is not available here).
// It only logs each call and its arguments under the tag "TDataMaster".
package com.tdatamaster.tdm;

import android.util.Log;

import java.util.HashMap;

public class TDataMaster {
    private static final String TAG = "TDataMaster";

    private static final TDataMaster INSTANCE = new TDataMaster();

    private TDataMaster() {
    }

    public static TDataMaster getInstance() {
        Log.d(TAG, "getInstance()");
        return INSTANCE;
    }

    public void enableDeviceInfo(boolean enable) {
        Log.d(TAG, "enableDeviceInfo(" + enable + ")");
    }

    public void reportEvent(int eventCode, String eventName, HashMap<String, String> attributes) {
        Log.d(TAG, "reportEvent(" + eventCode + ", " + eventName + ", " + attributes + ")");
    }
}
