/*
 * Exposes methods to JavaScript running in a WebView and forwards them to native game code through
 * JniExportClass or to the hosting activity. Both constructors cast the activity to Loader, so it
 * must be one. Queries do not return values; they answer by calling a named setResult_ JavaScript
 * function through the Loader's _thirdPartyManager.
 */
package com.obbetix.blackdesertm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface
{
    public interface JavascriptBridgeListener{
        void onReceiveString(String string);
    }

    Loader _mainNativeActivity;
    JavascriptBridgeListener _listener;

    /**
     * Without a listener, onReceiveString has nowhere to forward and does nothing.
     */
    public JavaScriptInterface(Activity mainNativeActivity)
    {
        this._mainNativeActivity = (Loader)mainNativeActivity;
    }

    public JavaScriptInterface(Activity mainNativeActivity, JavascriptBridgeListener listener)
    {
        this._mainNativeActivity = (Loader)mainNativeActivity;
		this._listener = listener;
    }

    @JavascriptInterface
    public void CloseWebView() {
		JniExportClass.closeWebView();
    }

    @JavascriptInterface
    public void PlayEnd() {
    }	

    @JavascriptInterface
    public void RunUIScript(final String scriptName) {
		JniExportClass.runUIScript(scriptName, true);
    }

    @JavascriptInterface
    public void OpenWebBrowser(final String url)
    {
        // Hands the URL to whatever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        _mainNativeActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void checkToHaveProhibitedWord(final String strMsg) {

		if (_mainNativeActivity != null)
	    {
	        boolean bRet = JniExportClass.checkTohaveProhibited(strMsg);
	        int returnValue = 0;
			if (bRet) {
				returnValue = 1;
			}
			// Sends 1 when the text contains a prohibited word and 0 otherwise, e.g.
			// "setResult_checkToHaveProhibitedWord(1);".
			_mainNativeActivity._thirdPartyManager.callJavaScript("setResult_checkToHaveProhibitedWord(" + returnValue + ");");
		}
	}

    @JavascriptInterface
    public void downloadCustomizing(String fileName, String downloadURL, String sFileSize, String md5) {
        // Long.parseLong throws NumberFormatException on a non-numeric size, and then nothing
        // reaches the loader.
        long fileSize = Long.parseLong(sFileSize);
        this._mainNativeActivity.setDownloadedCustomizing(fileName, downloadURL, fileSize, md5);
    }

    @JavascriptInterface
    public void getActiveClassInfo() {
		if (_mainNativeActivity != null)
		{
			String Result = JniExportClass.getActiveClassInfo();

			// The result is wrapped in double quotes to form a JavaScript string argument, so its
			// contents become part of the script text.
			_mainNativeActivity._thirdPartyManager.callJavaScript("setResult_getActiveClassInfo(\"" + Result + "\");");
		}
	}


    @JavascriptInterface
    public void onReceiveString(String printString)
	{
		// Forwards the string only when the second constructor supplied a listener.
		if(_listener != null)
		{
			_listener.onReceiveString(printString);
		}
	}

	@JavascriptInterface
	public void getCaptchaResponse(String key, String responseToken)
	{
		JniExportClass.completeCaptchaValidation(key, responseToken);
	}
}
