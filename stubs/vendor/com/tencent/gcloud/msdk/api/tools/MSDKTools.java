// Stand-in for the MSDK vendor SDK (not available here): isAppInstalled asks the PackageManager of the
// activity given to MSDKPlatform.initialize (false before that or when the package is not found).
package com.tencent.gcloud.msdk.api.tools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

public class MSDKTools {
    public static boolean isAppInstalled(String packageName) {
        Log.d("MSDKTools", "isAppInstalled(" + packageName + ")");
        Activity activity = MSDKPlatform.activity;
        if (activity == null || packageName == null) return false;
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
