// Stand-in for MSDK's policy helper MSDKPolicyHelper (the vendor SDK is not available here).
// It logs each call under the tag "MSDKPolicyHelper"; getMetaDataInActivity returns the activity's
// meta-data when it can be read, else an empty Bundle (never null).
package com.tencent.gcloud.msdk.core.policy.v1;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class MSDKPolicyHelper {
    private static final String TAG = "MSDKPolicyHelper";

    private MSDKPolicyHelper() {
    }

    public static Bundle getMetaDataInActivity(Context context) {
        Log.d(TAG, "getMetaDataInActivity(" + context + ")");
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                ActivityInfo info = activity.getPackageManager()
                        .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    return info.metaData;
                }
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                Log.d(TAG, "getMetaDataInActivity: meta-data not readable: " + e);
            }
        }
        return new Bundle();
    }
}
