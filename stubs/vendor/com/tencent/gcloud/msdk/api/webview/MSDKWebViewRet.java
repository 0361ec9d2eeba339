// Stand-in for the MSDK vendor SDK (not available here): a web view event. toJSONString gives
// {"methodNameID":N}; to deliver a page message (methodNameID 413) a run overrides toJSONString to
// return {"msgJsonData":"..."} and hands the ret to MSDKWebView.observer.
package com.tencent.gcloud.msdk.api.webview;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKWebViewRet {
    public int methodNameID;

    public String toJSONString() throws JSONException {
        return new JSONObject().put("methodNameID", methodNameID).toString();
    }
}
