// Stand-in for the Slug SDK's SlugUtil (the vendor SDK is not available here).
// It logs each call under the tag "SlugUtil"; getDrawableResource looks the drawable up by name in
// the app's own resources and returns null when there is none.
package com.tencent.slugsdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class SlugUtil {
    private static final String TAG = "SlugUtil";

    private SlugUtil() {
    }

    public static Drawable getDrawableResource(Context context, String name) {
        Log.d(TAG, "getDrawableResource(" + context + ", " + name + ")");
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getDrawable(id);
    }
}
