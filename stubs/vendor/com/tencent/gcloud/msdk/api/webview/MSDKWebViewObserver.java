// Stand-in for the MSDK vendor SDK (not available here): receives web view events.
package com.tencent.gcloud.msdk.api.webview;

public interface MSDKWebViewObserver {
    void onWebViewOptNotify(MSDKWebViewRet ret);
}
