// Stand-in for the QQ Open SDK's Tencent class (the vendor SDK is not available here).
// It only logs each call and its arguments under the tag "Tencent".
package com.tencent.tauth;

import android.util.Log;

public class Tencent {
    private static final String TAG = "Tencent";

    private Tencent() {
    }

    public static void setIsPermissionGranted(boolean granted) {
        Log.d(TAG, "setIsPermissionGranted(" + granted + ")");
    }
}
