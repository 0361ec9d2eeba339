// Stand-in for the MSDK vendor SDK (not available here): logs each call, keeps the last URL it was asked
// to open in openedUrl and the observer in observer (a run calls it to deliver a page message), and
// URL-encodes for getEncodeUrl. It opens no page and sends no events of its own.
package com.tencent.gcloud.msdk.api.webview;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MSDKWebView {
    private static final String TAG = "MSDKWebView";

    /** The last URL passed to openUrl, or null before any. */
    public static volatile String openedUrl;
    /** The observer last passed to setWebViewObserver, or null. */
    public static volatile MSDKWebViewObserver observer;

    public static void setWebViewObserver(MSDKWebViewObserver webViewObserver) {
        Log.d(TAG, "setWebViewObserver(" + webViewObserver + ")");
        observer = webViewObserver;
    }

    public static void openUrl(String url, int type, boolean isForceOpen, boolean isCloseable, String title,
                               boolean isExternal) {
        Log.d(TAG, "openUrl(" + url + ", " + type + ", " + isForceOpen + ", " + isCloseable + ", " + title + ", "
                + isExternal + ")");
        openedUrl = url;
    }

    public static void close() {
        Log.d(TAG, "close()");
    }

    public static String getEncodeUrl(String url) {
        Log.d(TAG, "getEncodeUrl(" + url + ")");
        if (url == null) return "";
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void callJS(String js) {
        Log.d(TAG, "callJS(" + js + ")");
    }
}
