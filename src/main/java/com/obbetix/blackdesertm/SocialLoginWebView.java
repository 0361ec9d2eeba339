/*
 * Shows a URL in a WebView inside a centred, focusable PopupWindow over the Loader activity.
 * setScale, setUserAgent and registerCallback must come before open, because open reads the size,
 * user agent and callback when it builds the WebView. open and close post their work to the UI
 * thread. The page reaches the callback through a JavaScript object named PAWebView, and
 * dismissing the popup calls the listener's onDismiss.
 */
package com.obbetix.blackdesertm;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class SocialLoginWebView
{
    private String                 _userAgent;
    private WebView                _webView;
    private int                    _width;
    private int                    _height;
    private RelativeLayout         _relativeLayout;
    private PopupWindow            _popUpWindow;
    private SocialLoginCallback    _socialLoginCallback;
    private Loader                 _mainActivity;

    public SocialLoginWebView( Loader mainActivity )
    {
        _mainActivity = mainActivity;
        // The starting size is the full screen size, which setScale can later reduce.
        _width = _mainActivity._androidHelper.getScreenSize().x;
        _height = _mainActivity._androidHelper.getScreenSize().y;

        _relativeLayout = new RelativeLayout( mainActivity );
        _relativeLayout.setGravity( Gravity.CENTER );

        _popUpWindow = new PopupWindow( mainActivity );
        _popUpWindow.setWindowLayoutMode( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        _popUpWindow.setFocusable( true );
        // Every touch on the popup is also sent to the activity, and returning false lets the
        // popup handle it as usual.
        _popUpWindow.setTouchInterceptor( new View.OnTouchListener( )
        {
            @Override
            public boolean onTouch( View v, MotionEvent event )
            {
                _mainActivity.dispatchTouchEvent( event );
                return false;
            }
        } );
    }

    /**
     * Arguments are percentages of the current size, e.g. a width of 1920 with 80 gives 1536.
     * Because it scales the stored value, two calls with 50 leave 25 percent.
     */
    public void setScale( int width, int height )
    {
        _width = ( int ) ( _width * ( width * 0.01f ) );
        _height = ( int ) ( _height * ( height * 0.01f ) );
    }

    public void setUserAgent( String userAgent )
    {
        _userAgent = userAgent;
    }

    public void registerCallback( SocialLoginCallback callback )
    {
        _socialLoginCallback = callback;
    }

    private void registerUserAgent( )
    {
        _webView.getSettings( ).setUserAgentString( _userAgent );
    }

    private void registerOnReceiveToken( )
    {
        // registerCallback must have run first. The page then calls
        // PAWebView.onReceiveString(token) to deliver the token.
        _webView.addJavascriptInterface( _socialLoginCallback, "PAWebView" );
    }

    private void registerOnDismiss( )
    {
        _popUpWindow.setOnDismissListener( new PopupWindow.OnDismissListener( )
        {
            @Override
            public void onDismiss( )
            {
                // The listener is looked up when the dismiss happens, not when the listener is
                // registered.
                _socialLoginCallback._listener.onDismiss( );
            }
        } );
    }

    public void open( final String url )
    {
        _mainActivity.runOnUiThread( new Runnable( )
        {
            @Override
            public void run( )
            {
                // Each open builds a new WebView, which close later destroys.
                _webView = new WebView( _mainActivity );
                _webView.setWebViewClient( new WebViewClient( ) );
                _webView.getSettings( ).setJavaScriptEnabled( true );
                _webView.getSettings( ).setDomStorageEnabled( true );
                _webView.getSettings( ).setDisplayZoomControls( false );
                // Every load skips the cache, so the page is always fetched fresh.
                _webView.getSettings( ).setCacheMode( WebSettings.LOAD_NO_CACHE );
                registerUserAgent( );
                registerOnReceiveToken( );
                registerOnDismiss( );
                _webView.loadUrl( url );
                // The WebView is sized to the scaled _width by _height and centred by the layout's
                // gravity.
                _relativeLayout.addView( _webView, new ViewGroup.LayoutParams( _width, _height ) );
                _popUpWindow.setContentView( _relativeLayout );
                _popUpWindow.showAtLocation( _mainActivity.getWindow( ).getDecorView( ), Gravity.CENTER, 0, 0 );
            }
        } );
    }


    public void close( )
    {
        _mainActivity.runOnUiThread( new Runnable( )
        {
            @Override
            public void run( )
            {
                // Removing every view from the layout lets the next open add its new WebView to a
                // shared, empty layout. dismiss then fires the onDismiss listener before the
                // WebView is destroyed.
                _relativeLayout.removeView( _webView.getRootView( ) );
                _relativeLayout.removeAllViews( );
                _popUpWindow.dismiss( );
                _webView.destroy( );
                _webView = null;
            }
        } );
    }
}
