/*
 * Shows a web page in a PopupWindow laid over the Loader activity, set up by bit-flag options, a
 * view-open mode and screen-fraction layout values. Callers set options, user agent, bridge
 * listener and (unless fullscreen) setLayout, then call openWebView, which stores the URL, method
 * and post data and, on the UI thread, destroys any previous view, builds a new CustomWebView,
 * loads the page, builds and shows the popup and, in ratio mode, sends the close-button position
 * to UI script. _webView and _webViewPopUp are shared by open, close, back and script calls, each
 * of which touches them on the UI thread or the view's queue.
 */
package com.obbetix.blackdesertm;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class PopUpWebView {
    /**
     * Selects how the popup is sized and placed; eVIEW_OPEN_OPTION_COUNT is the constructor's
     * default and counts as "not fullscreen", so openWebView then requires setLayout values.
     */
    public enum VIEW_OPEN_OPTION {
        eVIEW_OPEN_OPTION_FULLSCREEN,
        eVIEW_OPEN_OPTION_WINDOW,
        eVIEW_OPEN_OPTION_RATIO,
        eVIEW_OPEN_OPTION_COUNT,
    }

    /**
     * Each value after NONE maps to one bit of _webViewOptionData at position ordinal - 1, so
     * ENABLE_ASSETFILE is bit value 1 and ENABLE_FILECHOOSE is 2.
     */
    public enum WEBVIEW_OPTION {
        eWEBVIEW_OPTION_NONE,
        eWEBVIEW_OPTION_ENABLE_ASSETFILE,
        eWEBVIEW_OPTION_ENABLE_FILECHOOSE,
        eWEBVIEW_OPTION_COUNT,
    }

    /**
     * Flags stored in _popUpOptionData at bit ordinal - 1; for example ENABLE_FOCUSABLE (ordinal
     * 3) is bit value 4 and GRAVITY_LEFT (ordinal 5) is 16.
     */
    public enum POPUP_OPTION {
        ePOPUP_OPTION_NONE,
        ePOPUP_OPTION_ENABLE_APPLYWINDOW,
        ePOPUP_OPTION_ENABLE_DISMISSLISTENER,
        ePOPUP_OPTION_ENABLE_FOCUSABLE,
        ePOPUP_OPTION_ENABLE_CLIPPING,
        ePOPUP_OPTION_GRAVITY_LEFT,//default: gravity center
        ePOPUP_OPTION_COUNT,
    }

    public enum WebViewMethod {
        Undefined,
        Get,
        Post;

        /**
         * Maps the integer codes 0, 1 and 2 to the constants in declaration order; any other
         * number falls back to Undefined, which openWebView's switch ignores, so nothing is
         * loaded.
         */
        public static WebViewMethod fromInteger(int value) {
            switch (value) {
                case 0:
                    return WebViewMethod.Undefined;
                case 1:
                    return WebViewMethod.Get;
                case 2:
                    return WebViewMethod.Post;
            }
            return WebViewMethod.Undefined;
        }
    }

    public enum WebViewPostContentType {
        Undefined,
        UrlEncoded;

        /**
         * Any code other than 1 yields Undefined, and only UrlEncoded produces a POST request in
         * setWebViewOption.
         */
        public static WebViewPostContentType fromInteger(int value) {
            switch (value) {
                case 0:
                    return WebViewPostContentType.Undefined;
                case 1:
                    return WebViewPostContentType.UrlEncoded;
            }
            return WebViewPostContentType.Undefined;
        }
    }

    /**
     * Created anew on each open and destroyed by releaseWebView; null whenever no page is shown,
     * which goBack, canGoBack and runJavaScript test for.
     */
    private CustomWebView _webView = null;
    private PopupWindow _webViewPopUp = null;
    private String _userAgent;
    public String _webViewUrl = "";

    public enum WEBVIEW_TYPE {
        eWEBVIEW_TYPE_PACustom,
        eWEBVIEW_TYPE_ChinaPublisher,
        eWEBVIEW_TYPE_ChinaPublisherMiniForum,
        eWEBVIEW_TYPE_COUNT
        ;

        /**
         * Unlike the other mappers, an unknown code returns null here rather than a fallback
         * constant, so callers must check the result.
         */
        public static WEBVIEW_TYPE fromInteger(int value) {
            switch (value) {
                case 0:
                    return eWEBVIEW_TYPE_PACustom;
                case 1:
                    return eWEBVIEW_TYPE_ChinaPublisher;
                case 2:
                    return eWEBVIEW_TYPE_ChinaPublisherMiniForum;

            }
            return null;
        }
    }

    //webview[external link], webview[internal link]
    public enum WebView_Url_Type {
        eExternalLink,
        eInternalLink,
        eCount
        ;

        /**
         * Codes outside 0 and 1 return eCount as a marker value rather than null.
         */
        public static WebView_Url_Type fromInteger(int value) {
            switch (value) {
                case 0:
                    return eExternalLink;
                case 1:
                    return eInternalLink;
            }
            return eCount;
        }
    }

    //webview[full screen], webview[ratio], webview[pixel]
    public enum WebView_Display_Type {
        eFullScreen,
        eRatio,
        eFixedSize,
        eCount
        ;

        /**
         * Codes outside 0 to 2 return eCount, matching the convention of the URL type mapper.
         */
        public static WebView_Display_Type fromInteger(int value) {
            switch (value) {
                case 0:
                    return eFullScreen;
                case 1:
                    return eRatio;
                case 2:
                    return eFixedSize;
            }
            return eCount;
        }
    }

    /**
     * Supplies the context, UI thread, assets, window manager and the shared file-chooser callback
     * slot.
     */
    private Loader _mainActivity;
    private String TAG = "Abyss";
    private JavaScriptInterface.JavascriptBridgeListener _javascriptBridgeListener;
    /**
     * Request settings captured by openWebView and read by setWebViewOption when the page is
     * loaded.
     */
    private WebViewMethod _method;
    private WebViewPostContentType _postContentType;
    /**
     * Expected as "name=value&name=value"; parseHeader turns it into a map used as request headers
     * for GET and re-encoded as the body for POST.
     */
    private String _postDataUtf8;

    /**
     * Layout as fractions of the screen size from getScreenSizeForWebView, for example 0.8 meaning
     * 80 percent of the width.
     */
    public float _normalScaleX = 0;
    public float _normalScaleY = 0;
    public float _normalScaleWidth = 0;
    public float _normalScaleHeight = 0;
    /**
     * Filled only by setLayout, then reused when centering the popup.
     */
    public int _screenWidth;
    public int _screenHeight;

    /**
     * Pixel position and size derived from the fractions; the show step may overwrite X and Y with
     * centered offsets.
     */
    public int _webViewX = 0;
    public int _webViewY = 0;
    public int _webViewWidth = 0;
    public int _webViewHeight = 0;

    /**
     * Bit sets built by the add and remove option methods and tested by the isUse helpers.
     */
    public int _webViewOptionData = 0;
    public int _popUpOptionData = 0;
    public VIEW_OPEN_OPTION _openOption;

    private OnDissmissCallback _onDissmissCallBack;

    /**
     * Starts with no view, zero layout and both option sets empty, so a caller must choose an open
     * mode and, unless fullscreen, call setLayout before openWebView succeeds.
     */
    public PopUpWebView(Loader mainActivity){
        _mainActivity = mainActivity;
        _webView = null;
        _webViewPopUp = null;
        _normalScaleX = 0;
        _normalScaleY = 0;
        _normalScaleWidth = 0;
        _normalScaleHeight = 0;
        _webViewX = 0;
        _webViewY = 0;
        _webViewWidth = 0;
        _webViewHeight = 0;
        _webViewOptionData = 0;
        _popUpOptionData = 0;
        _openOption = VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_COUNT;
        _method = WebViewMethod.Undefined;
        _postContentType = WebViewPostContentType.Undefined;
        _postDataUtf8 = "";
    }

    public CustomWebView getWebView() {
        return _webView;
    }

    /**
     * Runs on the UI thread because the view and popup may only be touched there; when the
     * dismiss-listener option is set, dismissing the popup also fires the dismiss callback.
     */
    public void closeWebView(){
        _mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                releaseWebView();
            }
        });
    }

    /**
     * Destroys the view before dismissing its popup and clears both fields, so later calls see
     * null and a reopen starts from scratch.
     */
    private void releaseWebView(){
        if(null != _webView){
            _webView.destroy();
            _webView = null;
        }
        if(null != _webViewPopUp){
            _webViewPopUp.dismiss();
            _webViewPopUp = null;
        }
    }

    /**
     * Read only when a web view is created, so it must be set before openWebView; null makes
     * setWebViewOption append a fixed marker to the default agent string instead.
     */
    public void setUserAgent(String userAgent) {
        _userAgent = userAgent;
    }

    public void addWebViewOption(PopUpWebView.WEBVIEW_OPTION option) {

        // Sets the option's bit without disturbing others; adding ENABLE_ASSETFILE to a value of 2
        // gives 3.
        _webViewOptionData = _webViewOptionData | (1 << (option.ordinal() - 1));
    }

    public void removeWebViewOption(PopUpWebView.WEBVIEW_OPTION option) {

        // Clears only the option's bit; removing ENABLE_FILECHOOSE from 3 leaves 1.
        _webViewOptionData = _webViewOptionData & ~(1 << (option.ordinal() - 1));
    }

    public void addPopUpOption(PopUpWebView.POPUP_OPTION option) {

        // Same bit scheme as the web view options, applied to popup flags.
        _popUpOptionData = _popUpOptionData | (1 << (option.ordinal() - 1));
    }

    public void removePopUpOption(PopUpWebView.POPUP_OPTION option) {

        // Clears the one popup flag's bit, keeping the rest.
        _popUpOptionData = _popUpOptionData & ~(1 << (option.ordinal() - 1));
    }

    //webview[full screen] is no need scale, pos, size!!!
    public void setLayout(float x, float y, float width, float height) {
        // Stores the fractions and converts them to pixels at once, so a later rotation or inset
        // change is not picked up until setLayout is called again.
        _normalScaleX = x;
        _normalScaleY = y;
        _normalScaleWidth = width;
        _normalScaleHeight = height;
        Point screenPoint = getScreenSizeForWebView(_mainActivity);
        _screenWidth = screenPoint.x;
        _screenHeight = screenPoint.y;
        // Truncates toward zero; on a 1920 by 1080 screen, x 0.1 and width 0.8 give 192 and 1536
        // pixels.
        _webViewX = (int) (_screenWidth * _normalScaleX);
        _webViewY = (int) (_screenHeight * _normalScaleY);
        _webViewWidth = (int) (_screenWidth * _normalScaleWidth);
        _webViewHeight = (int) (_screenHeight * _normalScaleHeight);
    }

    public void addViewOpenOption(PopUpWebView.VIEW_OPEN_OPTION option) {
        _openOption = option;
    }

    /**
     * False when no page is open, so callers can use it before deciding to close instead.
     */
    public boolean canGoBack() {
        if (null == _webView)
            return false;

        return _webView.canGoBack();
    }

    public void goBack() {
        if (null == _webView)
            return;

        // Posting runs the navigation on the view's UI queue, letting the method be called from
        // any thread.
        _webView.post(new Runnable() {
            @Override
            public void run() {
                // closeWebView may have cleared the field between posting and running, so it is
                // tested again here.
                if (null == _webView)
                    Log.i(TAG, "비동기 처리 시에 null 일 수가 있습니다.");
                else
                    _webView.goBack();
            }
        });
    }

    /**
     * Returns false at once when no flags are set; otherwise tests the option's bit, so
     * ENABLE_ASSETFILE is true for 1 or 3 and false for 2.
     */
    private boolean isUseWebViewOption(PopUpWebView.WEBVIEW_OPTION option) {

        if (_webViewOptionData == 0)
            return false;

        if ((_webViewOptionData & (1 << (option.ordinal() - 1))) != 0)
            return true;

        return false;
    }

    /**
     * Same bit test for popup flags; with only FOCUSABLE set (value 4), the CLIPPING test (value
     * 8) is false.
     */
    private boolean isUsePopUpOption(PopUpWebView.POPUP_OPTION option) {

        if (_popUpOptionData == 0)
            return false;

        if ((_popUpOptionData & (1 << (option.ordinal() - 1))) != 0)
            return true;

        return false;
    }

    private HashMap<String, String> parseHeader(String body) {
        HashMap<String, String> headerMap = new HashMap<String, String>();

        // Tests the stored post data rather than the argument; both are the same string at the
        // only call site, and null or empty yields an empty map.
        if (_postDataUtf8 == null || _postDataUtf8.equals("")) return headerMap;

        // "a=1&b=2" becomes {a=1, b=2}; a repeated name keeps its last value.
        String[] headerSplit = body.split("&");
        String[] valueSplit;
        for (String header : headerSplit) {
            valueSplit = header.split("=");
            // A pair without exactly one '=' discards every pair, shows a toast and returns an
            // empty map; "a=" also fails because split drops trailing empty strings.
            if (2 != valueSplit.length) {
                Toast.makeText(_mainActivity, "error code: 10004", Toast.LENGTH_LONG).show();
                return new HashMap<String, String>();
            }

            headerMap.put(valueSplit[0], valueSplit[1]);
        }
        return headerMap;
    }

    /**
     * Must run on the UI thread and before setPopUpWindowOptionLayout, which adds the view it
     * creates; cache, history and (up to API 25) form data are cleared so each open starts clean.
     */
    private void setWebViewOption() {
        //webview[set some info]
        _webView = new CustomWebView(_mainActivity);
        _webView.clearCache(true);
        _webView.clearHistory();
        _webView.getSettings().setTextZoom(100);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setDomStorageEnabled(true);
        _webView.getSettings().setDisplayZoomControls(false);//zoom disable
        _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {// webview[auto complete, api version order 26]
            _webView.getSettings().setSaveFormData(false);
            _webView.clearFormData();
        }

        //webview[UserAgent]
        if (_userAgent != null) {
            _webView.getSettings().setUserAgentString(_userAgent);
        } else {
            // Appends a fixed marker to the platform's default agent string so the server can tell
            // this view apart from a browser.
            StringBuilder userAgentBuffer = new StringBuilder(_webView.getSettings().getUserAgentString());
            Log.e(TAG, "BUILD_MODE_MARKET is not set");
            userAgentBuffer.append(" blackdesertmobile-ingame-aos-none");
            _webView.getSettings().setUserAgentString(userAgentBuffer.toString());
        }

        // javaScription[Javascript bridge, AOS]
        if (_javascriptBridgeListener == null) {
            // The interface is registered under the name "PAWebView" for page scripts; the
            // listener variant is used only if setJavascriptBridge was called before this view was
            // created.
            _webView.addJavascriptInterface(new JavaScriptInterface(_mainActivity), "PAWebView");
        } else {
            _webView.addJavascriptInterface(new JavaScriptInterface(_mainActivity, _javascriptBridgeListener), "PAWebView");
        }

        _webView.setBackgroundColor(Color.TRANSPARENT);
        _webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Only one chooser can be pending; the earlier callback gets null to end its
                // request before the new one is stored for the activity's result handler.
                if (_mainActivity._filePathCallBack != null) {
                    _mainActivity._filePathCallBack.onReceiveValue(null);
                    _mainActivity._filePathCallBack = null;
                }
                _mainActivity._filePathCallBack = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                _mainActivity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), Loader.FILECHOOSER_REQ_CODE);
                return true;
            }
        });

        //[raw file url load], webview[url load]
        String loadUrl = null;
        if (true == isUseWebViewOption(WEBVIEW_OPTION.eWEBVIEW_OPTION_ENABLE_ASSETFILE)) {
            loadUrl = "file" + ":///android_asset/" + _webViewUrl;
        } else {
            loadUrl = _webViewUrl;
        }
        // Parsed once here and used both as GET headers and as the source of the POST body.
        HashMap<String, String> header = parseHeader(_postDataUtf8);

        // Undefined leaves the view with nothing loaded, though the popup is still shown
        // afterwards.
        switch (_method) {
            case Get: {
                // check local 웹애셋
                if (true == isUseWebViewOption(WEBVIEW_OPTION.eWEBVIEW_OPTION_ENABLE_ASSETFILE)) {
                    // Both fractions must differ from 1.0 for the asset to be read into a string;
                    // if either is exactly 1.0 the asset URL is loaded directly.
                    if (1.0f != _normalScaleWidth && 1.0f != _normalScaleHeight) {
                        // local 웹애셋을 직접 읽어서 html 문자열로 전달.
                        String myHTML;
                        try {
                            InputStream is = _mainActivity.getAssets().open(_webViewUrl);
                            int size = is.available();
                            byte[] buffer = new byte[size];
                            is.read(buffer);
                            is.close();
                            myHTML = new String(buffer, "UTF-8");
                        } catch (IOException e) {
                            Toast.makeText(_mainActivity, "error code: 10004", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The asset base URL lets relative links in the page resolve against the
                        // assets folder.
                        _webView.loadDataWithBaseURL("file:///android_asset/", myHTML, "text/html", "UTF-8", null);
                    } else {
                        _webView.loadUrl(loadUrl, header);
                    }
                } else {
                    _webView.loadUrl(loadUrl, header);
                }
            }
                break;
            case Post:
                // Only URL-encoded content is sent; any other content type leaves the view empty.
                if (WebViewPostContentType.UrlEncoded == _postContentType) {
                    String postData = null;
                    try {
                        StringBuilder stringBuilder = new StringBuilder();
                        // Values are URL-encoded while names are not, and pairs come out in
                        // HashMap order, which need not match the input order; {a="x y"} gives
                        // "a=x+y".
                        Iterator<String> iterator = header.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            StringBuilder result = new StringBuilder();
                            result.append(key)
                                    .append("=")
                                    .append(URLEncoder.encode(header.get(key), "UTF-8"));

                            // Adds "&" only when another pair follows, so there is no trailing
                            // separator.
                            if (iterator.hasNext()) {
                                result.append("&");
                            }

                            stringBuilder.append(result.toString());
                        }
                        postData = stringBuilder.toString();
                    } catch (UnsupportedEncodingException e) {
                        Toast.makeText(_mainActivity, "error code: 10002", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Converts with the platform default charset; the values are already
                    // percent-encoded from UTF-8 by this point.
                    byte[] encodedPostData = postData.getBytes();
                    if (null == encodedPostData) {
                        Toast.makeText(_mainActivity, "error code: 10003", Toast.LENGTH_LONG).show();
                        return;
                    }

                    _webView.postUrl(loadUrl, encodedPostData);
                }
                break;
        }
    }

    /**
     * Needs _webViewPopUp already built; called by setPopUpWindowOptionLayout before the popup is
     * shown.
     */
    private void setPopUpWindowOption(RelativeLayout webViewLayout) {
        if (true == isUsePopUpOption(POPUP_OPTION.ePOPUP_OPTION_ENABLE_DISMISSLISTENER)) {
            // When fired, the owner's callback runs first and then the native side is told to
            // close its web UI background.
            _webViewPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (_onDissmissCallBack != null) {
                        _onDissmissCallBack.onDissmiss();
                    }

                    JniExportClass.closeWebUIBackground();
                }
            });
        }

        // Fullscreen gets an opaque black backing, while other modes stay transparent so the game
        // shows around the page.
        if (PopUpWebView.VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_FULLSCREEN ==  _openOption) {//webview[set window background]
            _webViewPopUp.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        } else {
            _webViewPopUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        _webViewPopUp.setContentView(webViewLayout);
        // Both flags default to false when not set; a non-focusable popup does not take key input.
        _webViewPopUp.setFocusable(isUsePopUpOption(POPUP_OPTION.ePOPUP_OPTION_ENABLE_FOCUSABLE) ? true : false);
        _webViewPopUp.setClippingEnabled(isUsePopUpOption(POPUP_OPTION.ePOPUP_OPTION_ENABLE_CLIPPING) ? true : false);
        //소프트 키보드를 숨긴 상태로 유지.
        _webViewPopUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Must run after setWebViewOption because it places _webView into the popup; it builds the
     * popup, swaps the activity content and shows it.
     */
    private void setPopUpWindowOptionLayout() {
        // The outer layout becomes the activity's content view and the popup's anchor, while
        // webViewLayout holds the page as the popup's content.
        RelativeLayout layout = new RelativeLayout(_mainActivity);
        RelativeLayout webViewLayout = new RelativeLayout(_mainActivity);
        ViewGroup.MarginLayoutParams webViewParam;
        ViewGroup.MarginLayoutParams mainParam;
        if (_openOption == VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_FULLSCREEN) {
            webViewParam = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
            webViewParam.setMargins(0, 0, 0, 0);
            mainParam = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
            mainParam.setMargins(0, 0, 0, 0);
            // Built around the outer layout here, but setPopUpWindowOption then replaces its
            // content with webViewLayout.
            _webViewPopUp = new PopupWindow(layout, ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT, false);
        } else {
            // Sized from the pixel values setLayout computed; zero values from a missing setLayout
            // are blocked by openWebView's check.
            webViewParam = new ViewGroup.MarginLayoutParams(_webViewWidth, _webViewHeight);
            mainParam = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);

            _webViewPopUp = new PopupWindow(_mainActivity);
            _webViewPopUp.setWidth(_webViewWidth);
            _webViewPopUp.setHeight(_webViewHeight);
        }

        // Options and content are applied before the view is attached and the popup is shown, so
        // the first show already uses them.
        setPopUpWindowOption(webViewLayout);
        webViewLayout.addView(_webView, webViewParam);
        // Replaces the activity's whole content view with the empty outer layout so the popup has
        // an attached anchor.
        _mainActivity.setContentView(layout, mainParam);

        //webview[api level version]
        if (Build.VERSION_CODES.N == Build.VERSION.SDK_INT) {
            //webview[ratio, centered]
            if (false == isUsePopUpOption(PopUpWebView.POPUP_OPTION.ePOPUP_OPTION_GRAVITY_LEFT) &&
                    PopUpWebView.VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_RATIO == _openOption) {
                // Half the free space becomes the offset, as in the centred branch below. With
                // screen 1920 and width 1536, x becomes 192 on every open. This branch runs only
                // on API 24, where the popup is positioned with showAsDropDown.
                _webViewX = (int) ((_screenWidth - _webViewWidth) * 0.5f);
                _webViewY = (int) ((_screenHeight - _webViewHeight) * 0.5f);
            }

            // Width and height are set again here, which also covers fullscreen mode on this API
            // level.
            _webViewPopUp.setWidth(_webViewWidth);
            _webViewPopUp.setHeight(_webViewHeight);
            // showAsDropDown treats X and Y as offsets from the anchor's lower-left corner rather
            // than from the screen's top-left corner.
            _webViewPopUp.showAsDropDown(layout, _webViewX, _webViewY);
        } else {
            // Gravity 0 with offsets from the centre branch places the popup by absolute screen
            // coordinates.
            int gravity = 0;
            // Left gravity keeps the setLayout offsets measured from the start edge; window mode
            // anchors them to the top-left corner.
            if (isUsePopUpOption(PopUpWebView.POPUP_OPTION.ePOPUP_OPTION_GRAVITY_LEFT)) {
                gravity = Gravity.START;
            } else if (_openOption == VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_WINDOW) {
                gravity = Gravity.TOP | Gravity.START;
            } else {
                // Subtraction binds tighter than the shift, so this halves the free space; this
                // branch also covers fullscreen and ratio modes and overwrites the setLayout
                // offsets.
                _webViewX = _screenWidth - _webViewWidth >> 1;
                _webViewY = _screenHeight - _webViewHeight >> 1;
            }

            _webViewPopUp.showAtLocation(layout, gravity, _webViewX, _webViewY);
        }
    }

    //webview[dismiss listener]
    public void setOnDissmissCallBack(OnDissmissCallback onDissmissCallBack) {
        _onDissmissCallBack = onDissmissCallBack;
    }

    /**
     * Posts to the UI thread and skips silently if no page is open; the script's result is
     * discarded.
     */
    public void runJavaScript(final String script) {
        _mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_webView != null) {
                    _webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    /**
     * Has no null check and no thread switch, so it may be called only while a page is open and
     * from the UI thread.
     */
    public void clearWebviewCache() {
        _webView.clearCache(true);
        _webView.clearHistory();
    }

    /**
     * Takes effect at the next openWebView, since the bridge is attached only when a view is
     * built.
     */
    public void setJavascriptBridge(JavaScriptInterface.JavascriptBridgeListener bridgeListener) {
        _javascriptBridgeListener = bridgeListener;
    }

    /**
     * Returns true once the request is queued on the UI thread, before any page loads, so a later
     * load or asset failure is not reported back.
     */
    public boolean openWebView(String url, WebViewMethod method, WebViewPostContentType postContentType, String postData) {
        if (PopUpWebView.VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_FULLSCREEN != _openOption) {//webview[not full screen] needs ratio, pos, size
            // Fails only when all four fractions are zero, which is the state before setLayout is
            // called; a partly zero layout is accepted.
            if (0 == _normalScaleX && 0 == _normalScaleY && 0 == _normalScaleWidth && 0 == _normalScaleHeight) {
                Log.e(TAG, "Failed to WebView[Need To Position, Size]");
                return false;
            }
        }

        // Stored on this object because the deferred UI-thread work reads them through
        // setWebViewOption.
        _webViewUrl = url;
        _method = method;
        _postContentType = postContentType;
        _postDataUtf8 = postData;

        _mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tearing down the previous view first lets repeated opens replace the page rather
                // than stack popups; it also fires the old popup's dismiss listener if one was
                // set.
                releaseWebView();
                setWebViewOption();
                setPopUpWindowOptionLayout();
                // Pushes the sizes and flags set above to the popup that was just shown.
                _webViewPopUp.update();
                setCloseButtonPositionAfterWebViewOpen();
            }
        });

        return true;
    }

    /**
     * Display metrics give the app's usable area, which can exclude system bars; a null result
     * leaves 0 by 0.
     */
    private Point getAppScreenSize(Activity activity){
        Point scrrenPoint = new Point(0, 0);

        DisplayMetrics dm;
        dm = activity.getResources().getDisplayMetrics();
        if (null != dm) {
            scrrenPoint.x = dm.widthPixels;
            scrrenPoint.y = dm.heightPixels;
        } else {
            Log.i(TAG, "display metrics is null.");
        }

        return scrrenPoint;
    }

    /**
     * getRealSize gives the full physical display size, including the system bars.
     */
    private Point getDeviceScreenSize(Activity activity){
        Point screenPoint = new Point(0, 0);

        _mainActivity.getWindowManager().getDefaultDisplay().getRealSize(screenPoint);

        return screenPoint;
    }

    /**
     * Reads the system's navigation bar dimensions by resource name; a missing resource leaves
     * that side at 0.
     */
    private Point getNavigationBarSize(Activity activity){
        Point navigationBarSize = new Point(0, 0);

        Resources resource = activity.getResources();

        int barSizeIdentifier = resource.getIdentifier("navigation_bar_height", "dimen", "android");
        if (0 < barSizeIdentifier) {
            navigationBarSize.y = resource.getDimensionPixelSize(barSizeIdentifier);
        }
        barSizeIdentifier = resource.getIdentifier("navigation_bar_width", "dimen", "android");
        if (0 < barSizeIdentifier) {
            navigationBarSize.x = resource.getDimensionPixelSize(barSizeIdentifier);
        }

        return navigationBarSize;
    }

    /**
     * Before API 28 there is no cutout data and the result stays 0 by 0; otherwise only the left
     * and top safe insets are used.
     */
    private Point getDisplayCutoutSize(Activity activity) {
        Point displayCutoutSize = new Point(0, 0);

        if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (null != displayCutout) {
                displayCutoutSize.x = displayCutout.getSafeInsetLeft();
                displayCutoutSize.y = displayCutout.getSafeInsetTop();
            }
        }

        return displayCutoutSize;
    }

    /**
     * Estimates the full drawable area: app size plus cutout insets plus the navigation bar on the
     * shorter side, capped at the device size.
     */
    private Point getScreenSizeForWebView(Activity activity){
        Point appScreenPoint = getAppScreenSize(activity);
        Point deviceScreenPoint = getDeviceScreenSize(activity);

        Point navigationBarSize = getNavigationBarSize(activity);
        Point cutoutSize = getDisplayCutoutSize(activity);

        Point screenPoint = new Point(appScreenPoint);
        screenPoint.x += cutoutSize.x;
        screenPoint.y += cutoutSize.y;

        // add the navigation bar on the side where the app area is smaller than the device
        if (deviceScreenPoint.y != appScreenPoint.y) {
            // In landscape with a side navigation bar the heights match, so the bar's thickness is
            // added to the width; a 2232 by 1080 app area on a 2400 by 1080 device with a 168 bar
            // gives 2400.
            screenPoint.y += navigationBarSize.y;
        } else {
            screenPoint.x += navigationBarSize.y;
        }

        // Clamping stops the additions from exceeding the physical display when insets and bars
        // overlap.
        if (deviceScreenPoint.x < screenPoint.x) {
            screenPoint.x = deviceScreenPoint.x;
        }

        if (deviceScreenPoint.y < screenPoint.y) {
            screenPoint.y = deviceScreenPoint.y;
        }

        return screenPoint;
    }

    /**
     * Only ratio mode sends a close-button position; other modes return at once.
     */
    private void setCloseButtonPositionAfterWebViewOpen() {
        if (false == (VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_RATIO == _openOption)) {
            return;
        }

        // For a centered popup of width 0.8, posX is 0.8 plus half of the free 0.2, i.e. 0.9, the
        // right edge as a screen fraction; with left gravity it stays 0.8.
        float posX = _normalScaleWidth;
        if (false == isUsePopUpOption(POPUP_OPTION.ePOPUP_OPTION_GRAVITY_LEFT)) {
            posX += (1.0f - _normalScaleWidth) * 0.5f;
        }
        // Height 0.9 gives 0.05, the popup's top edge as a fraction of the screen.
        float posY = (1.0f - _normalScaleHeight) * 0.5f;

        StringBuilder builder = new StringBuilder();
        builder.append("SetCloseButtonPositionAfterWebViewOpen(");
        builder.append(posX);
        builder.append(", ");
        builder.append(posY);
        builder.append(");");

        // The built call reads like "SetCloseButtonPositionAfterWebViewOpen(0.9, 0.05);", with
        // Java's float text format, and is handed to the native UI script runner.
        JniExportClass.runUIScript(builder.toString(), true);
    }

    /**
     * Set through setOnDissmissCallBack and called only when the dismiss-listener popup option was
     * on when the popup was built.
     */
    public interface OnDissmissCallback {
        public void onDissmiss();
    }
}
