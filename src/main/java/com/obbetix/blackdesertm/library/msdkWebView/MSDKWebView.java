/*
 * Links the MSDK web view to the game. Public methods open and close the SDK's web view, encode
 * URLs for it and run JavaScript in it. The SDK reports results through onWebViewOptNotify, which
 * passes them to handleWebViewResult. For page messages, that method takes the msgJsonData string
 * out of the result JSON and dispatches it on its "type" field to a JavaScriptInterface. onCreate
 * registers this object as the observer and builds that interface from the activity, and onDestroy
 * unregisters it, so dispatch depends on onCreate having run.
 */
package com.obbetix.blackdesertm.library.msdkWebView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obbetix.blackdesertm.JavaScriptInterface;
import com.obbetix.blackdesertm.library.BaseThirdParty;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewObserver;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKWebView extends BaseThirdParty implements MSDKWebViewObserver {
	public MSDKWebView() {
		_thirdPartyType = ThirdPartyType.eMSDK_WebView;
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		// Clears the observer so the SDK stops calling back into this instance once the activity
		// is destroyed.
		com.tencent.gcloud.msdk.api.webview.MSDKWebView.setWebViewObserver(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
	
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// The observer is registered before the interface is built. handleJavaScriptInterface
		// needs _javascriptInterface to be set when a page message arrives.
		com.tencent.gcloud.msdk.api.webview.MSDKWebView.setWebViewObserver(this);
		_javascriptInterface = new JavaScriptInterface(activity);
	}
	
	public void openWebView(String url, String title, int type, boolean isForceOpen, boolean isCloseable, boolean isExternal){
		// The arguments are reordered for the SDK call, which takes the title after isCloseable.
		com.tencent.gcloud.msdk.api.webview.MSDKWebView.openUrl(url, type, isForceOpen, isCloseable, title, isExternal);
	}
	
	public void closeWebView(){
		com.tencent.gcloud.msdk.api.webview.MSDKWebView.close();
	}
	
	public String getEncryptedUrl(String rawUrl){
		return com.tencent.gcloud.msdk.api.webview.MSDKWebView.getEncodeUrl(rawUrl);
	}
	
	public void callJavaScript(String jsString){
		com.tencent.gcloud.msdk.api.webview.MSDKWebView.callJS(jsString);
	}
	
	public void handleWebViewResult(MSDKWebViewRet ret) {
        // Starts empty so that, if toJSONString throws, the later steps see an empty string. The
        // default branch then logs no payload, and the 413 branch's parse throws and is caught.
        String jsonStr = "";
        try {
            jsonStr = ret.toJSONString();
        } catch(JSONException e) {
		}
        
        // Only ID 413 does any work. The other listed IDs are accepted and ignored, and unlisted
        // IDs are logged as unsupported.
        switch(ret.methodNameID) {	
		case 411:
			break;
		case 412:
			break;
		case 414:
			break;
		case 413:
			// message sent from the page's JavaScript
            try {
                JSONObject retJson = new JSONObject(jsonStr);
                // getString throws if msgJsonData is absent, and the catch below turns that into a
                // printed stack trace.
                String jsonData = retJson.getString("msgJsonData");
                handleJavaScriptInterface(jsonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
			break;
		case 416:
			break;
		default:
			Log.e("Abyss", "현재 지원하지 않는 methodNameID 입니다." + jsonStr);
			break;
        }
	}

    private void handleJavaScriptInterface(String msgJsonData) {
        try {
            JSONObject jObj = new JSONObject(msgJsonData);
            String type = jObj.getString("type");
            // Types must match exactly, case included. For example,
            // {"type":"RunUIScript","script":"..."} calls RunUIScript with the script string. An
            // unknown type is only logged.
            if (type.compareTo("OpenWebBrowser") == 0) {
                String link = jObj.getString("url");
                _javascriptInterface.OpenWebBrowser(link);
            } else if (type.compareTo("CloseWebView") == 0) {
                _javascriptInterface.CloseWebView();
            } else if (type.compareTo("downloadCustomizing") == 0) {
                String url = jObj.getString("url");
                String isEditable = jObj.getString("isEditable");
                // The page's userNo and userName fields become the interface's guID and nickname
                // arguments. Every field, including isEditable, is read as a string.
                String guID = jObj.getString("userNo");
                String nickname = jObj.getString("userName");
                _javascriptInterface.downloadCustomizing(url,isEditable,guID,nickname);
            } else if (type.compareTo("checkToHaveProhibitedWord") == 0) {
                String word = jObj.getString("text");
                _javascriptInterface.checkToHaveProhibitedWord(word);
            } else if (type.compareTo("getActiveClassInfo") == 0) {
                _javascriptInterface.getActiveClassInfo();
            } else if (type.compareTo("RunUIScript") == 0) {
                String script = jObj.getString("script");
                _javascriptInterface.RunUIScript(script);
            } else if (type.compareTo("getCaptchaResponse") == 0) {
                String randStr = jObj.getString("randStr");
                String ticket = jObj.getString("ticket");
                _javascriptInterface.getCaptchaResponse(randStr, ticket);
            } else {
                Log.e("Abyss", "현재 지원하지 않는 Type입니다. " + type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onWebViewOptNotify(MSDKWebViewRet ret) {
		handleWebViewResult(ret);
	}
	
	/**
	 * Set in onCreate and null until then.
	 */
	private JavaScriptInterface _javascriptInterface = null;
}
