/*
 * Lets page JavaScript hand a token to native code: onReceiveString is exposed through
 * @JavascriptInterface and passes the string to the listener's onReceiveToken. SocialLoginWebView
 * calls the listener's onDismiss itself.
 */
package com.obbetix.blackdesertm;

import android.webkit.JavascriptInterface;

public class SocialLoginCallback {

    public SocialLoginInterface _listener;
    public SocialLoginCallback( SocialLoginInterface listener )
    {
        _listener = listener;
    }

    @JavascriptInterface
    public void onReceiveString( String token )
    {
        _listener.onReceiveToken( token );
    }

    public static interface SocialLoginInterface
    {
        void onDismiss( );
        void onReceiveToken( String token );
    }
}
