// Stand-in for the MSDK vendor SDK (not available here): only logs the call.
package com.tencent.gcloud.msdk.api.sensitive;

import android.util.Log;

public class MSDKSensitive {
    public static void setCouldCollectSensitiveInfo(boolean could) {
        Log.d("MSDKSensitive", "setCouldCollectSensitiveInfo(" + could + ")");
    }
}
