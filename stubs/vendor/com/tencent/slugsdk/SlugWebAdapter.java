// Stand-in for the Slug (in-game community) SDK's SlugWebAdapter (the vendor SDK is not available here).
// It only logs each call and its arguments under the tag "SlugWebAdapter".
package com.tencent.slugsdk;

import android.app.Activity;
import android.util.Log;

public class SlugWebAdapter {
    private static final String TAG = "SlugWebAdapter";

    private SlugWebAdapter() {
    }

    public static void initSlugSDKConfig(Activity activity) {
        Log.d(TAG, "initSlugSDKConfig(" + activity + ")");
    }

    public static void openIngameCommunityByUrl(Activity activity, String url, int type, String qqAppId,
            String weChatAppId) {
        Log.d(TAG, "openIngameCommunityByUrl(" + activity + ", " + url + ", " + type + ", " + qqAppId + ", "
                + weChatAppId + ")");
    }
}
