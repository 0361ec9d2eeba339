// Stand-in for the Slug SDK's SlugLayout (the vendor SDK is not available here).
// Nothing in the app builds one; it holds the ViewGroup it is given and logs getView under "SlugLayout".
package com.tencent.slugsdk.stable.webview;

import android.util.Log;
import android.view.ViewGroup;

public class SlugLayout {
    private static final String TAG = "SlugLayout";

    private final ViewGroup view;

    public SlugLayout(ViewGroup view) {
        Log.d(TAG, "SlugLayout(" + view + ")");
        this.view = view;
    }

    public ViewGroup getView() {
        Log.d(TAG, "getView()");
        return view;
    }
}
