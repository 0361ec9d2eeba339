// Stand-in for the TGPA token SDK's TokenManager (the vendor SDK is not available here).
// It logs each call under the tag "TokenManager"; init answers the callback on the main looper
// once for OAID and once for XID, each with a fresh UUID-based id.
package com.ihoc.mgpa.token;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class TokenManager {
    private static final String TAG = "TokenManager";

    private TokenManager() {
    }

    public static void init(String id, Activity activity, final Callback callback, boolean flag1, boolean flag2) {
        Log.d(TAG, "init(" + id + ", " + activity + ", " + callback + ", " + flag1 + ", " + flag2 + ")");
        final String oaid = UUID.randomUUID().toString();
        final String xid = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "answer getInfo(" + DeviceDataKey.OAID + ", " + oaid + ")");
                callback.getInfo(DeviceDataKey.OAID, oaid);
                Log.d(TAG, "answer getInfo(" + DeviceDataKey.XID + ", " + xid + ")");
                callback.getInfo(DeviceDataKey.XID, xid);
            }
        });
    }
}
