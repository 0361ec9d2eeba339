/*
 * Shows a WebView inside an Android Dialog over the hosting activity. The caller first sets
 * fractional position and size, an open mode, option bitmasks, a user agent and a bridge listener,
 * then calls openWebView. openWebView stores the request and, on the UI thread, tears down any
 * earlier view and builds and loads a new one (GET, inline asset HTML, or URL-encoded POST). It
 * then turns the fractions into pixels from the usable screen size and shows the dialog. A
 * configuration callback registered on the activity redoes the layout while the dialog is showing,
 * and releaseWebView destroys the view, dismisses the dialog and clears that callback.
 */
package com.obbetix.blackdesertm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class DialogWebView {

    /**
     * Controls placement: FULLSCREEN fills the screen on a black background, WINDOW anchors the
     * top-left corner at the pixel offset, and RATIO centres the dialog; COUNT is the
     * constructor's value for "no mode chosen".
     */
    public enum VIEW_OPEN_OPTION {
        eVIEW_OPEN_OPTION_FULLSCREEN,
        eVIEW_OPEN_OPTION_WINDOW, // PopUp
        eVIEW_OPEN_OPTION_RATIO,

        eVIEW_OPEN_OPTION_COUNT,
    }

    /**
     * Each value after NONE owns bit ordinal-1 in _webViewOptionData, so ENABLE_ASSETFILE is value
     * 1 and ENABLE_FILECHOOSE is value 2.
     */
    public enum WEBVIEW_OPTION {
        eWEBVIEW_OPTION_NONE,
        eWEBVIEW_OPTION_ENABLE_ASSETFILE,
        eWEBVIEW_OPTION_ENABLE_FILECHOOSE,

        eWEBVIEW_OPTION_COUNT,
    }

    /**
     * Uses the same bit scheme for _popUpOptionData: APPLYWINDOW is 1, DISMISSLISTENER 2,
     * FOCUSABLE 4, CLIPPING 8 and GRAVITY_LEFT 16.
     */
    public enum POPUP_OPTION {
        ePOPUP_OPTION_NONE,
        ePOPUP_OPTION_ENABLE_APPLYWINDOW,
        ePOPUP_OPTION_ENABLE_DISMISSLISTENER,
        ePOPUP_OPTION_ENABLE_FOCUSABLE,
        ePOPUP_OPTION_ENABLE_CLIPPING,
        ePOPUP_OPTION_GRAVITY_LEFT,

        ePOPUP_OPTION_COUNT,
    }

    public enum WebView_Url_Type {
        eExternalLink,
        eInternalLink,

        eCount;

        /**
         * Maps 0 and 1 to the two link kinds; any other integer yields eCount.
         */
        public static WebView_Url_Type fromInteger(int urlType) {
            switch (urlType) {
                case 0:
                    return eExternalLink;
                case 1:
                    return eInternalLink;
            }
            return eCount;
        }
    }

    public enum WebView_Display_Type {
        eFullScreen,
        eRatio,
        eFixedSize,

        eCount;

        /**
         * Maps 0, 1 and 2 to the display types; any other integer yields eCount.
         */
        public static WebView_Display_Type fromInteger(int displayType) {
            switch (displayType) {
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

    public enum WEBVIEW_TYPE {
        eWEBVIEW_TYPE_PACustom,
        eWEBVIEW_TYPE_ChinaPublisher,
        eWEBVIEW_TYPE_ChinaPublisherMiniForum,

        eWEBVIEW_TYPE_COUNT;

        /**
         * Integers outside 0..2 map to eWEBVIEW_TYPE_COUNT.
         */
        public static WEBVIEW_TYPE fromInteger(int type) {
            switch (type) {
                case 0:
                    return eWEBVIEW_TYPE_PACustom;
                case 1:
                    return eWEBVIEW_TYPE_ChinaPublisher;
                case 2:
                    return eWEBVIEW_TYPE_ChinaPublisherMiniForum;
            }
            return eWEBVIEW_TYPE_COUNT;
        }
    }

    public enum WebViewMethod {
        Undefined, Get, Post;

        /**
         * Only 1 and 2 map to Get and Post; 0 and every other integer fall back to Undefined, for
         * which setWebViewOption loads nothing.
         */
        public static WebViewMethod fromInteger(int x) {
            switch (x) {
                case 1:
                    return Get;
                case 2:
                    return Post;
                case 0:
                default:
                    return Undefined;
            }
        }
    }

    public enum WebViewPostContentType {
        Undefined,
        UrlEncoded;

        /**
         * Only 1 maps to UrlEncoded; with Undefined, a Post request is never sent.
         */
        public static WebViewPostContentType fromInteger(int x) {
            switch (x) {
                case 1:
                    return UrlEncoded;
                case 0:
                default:
                    return Undefined;
            }
        }
    }

    /**
     * The hosting activity, which supplies the context, the UI thread, assets, screen metrics and
     * the file-chooser callback slot.
     */
    private Loader _mainActivity;
    private CustomWebView _webView;
    private Dialog _webViewDialog;
    /**
     * Usable screen size in pixels from the last calculateLayout; the normalized fractions are
     * multiplied against it.
     */
    public int _screenWidth;
    public int _screenHeight;
    public String _webViewUrl;
    /**
     * Position and size as fractions of the screen, where 0.1 means 10%; openWebView refuses to
     * open unless the mode is fullscreen or one of these is nonzero.
     */
    public float _normalScaleX;
    public float _normalScaleY;
    public float _normalScaleWidth;
    public float _normalScaleHeight;
    /**
     * Pixel geometry that calculateLayout derives from the fractions; setWebViewLayout and
     * setDialogLayout read it.
     */
    public int _webViewX;
    public int _webViewY;
    public int _webViewWidth;
    public int _webViewHeight;
    /**
     * Bitmasks built by the add/remove option methods; the enums give the bit positions.
     */
    public int _webViewOptionData;
    public int _popUpOptionData;
    public VIEW_OPEN_OPTION _openOption;
    private WebViewMethod _method;
    private WebViewPostContentType _postContentType;
    /**
     * Raw "key=value&key=value" text that parseHeader splits; an empty string means no parameters.
     */
    private String _postDataUtf8;
    private String _userAgent;
    private OnDissmissCallback _onDissmissCallBack;
    private JavaScriptInterface.JavascriptBridgeListener _javascriptBridgeListener;

    private String TAG = "Abyss";

    public DialogWebView(Loader mainActivity) {
        _mainActivity = mainActivity;
        this._webView = null;
        _webViewDialog = null;
        _webViewUrl = "";
        this._normalScaleX = 0.0f;
        this._normalScaleY = 0.0f;
        this._normalScaleWidth = 0.0f;
        this._normalScaleHeight = 0.0f;
        this._webViewX = 0;
        this._webViewY = 0;
        this._webViewWidth = 0;
        this._webViewHeight = 0;
        this._webViewOptionData = 0;
        this._popUpOptionData = 0;
        // COUNT matches none of the fullscreen, window or ratio branches until a mode is chosen.
        this._openOption = VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_COUNT;
        this._method = WebViewMethod.Undefined;
        this._postContentType = WebViewPostContentType.Undefined;
        this._postDataUtf8 = "";
    }

    public interface OnDissmissCallback {
        void onDissmiss();
    }

    public CustomWebView getWebView() {
        return _webView;
    }

    /**
     * The release is posted to the UI thread because it destroys views, so this can be called from
     * any thread.
     */
    public void closeWebView() {
        _mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                releaseWebView();
            }
        });
    }

    /**
     * The activity callback is cleared so a later configuration change doesn't relay out a dialog
     * that is gone; the null checks let this run when nothing is open.
     */
    private void releaseWebView() {
        if (_webView != null) {
            _webView.destroy();
            _webView = null;
        }
        if (_webViewDialog != null) {
            _webViewDialog.dismiss();
            _webViewDialog = null;
        }
        _mainActivity.setOnConfigurationChangedCallBack(null);
    }

    public void setUserAgent(String userAgent) {
        _userAgent = userAgent;
    }

    public void addWebViewOption(WEBVIEW_OPTION op) {
        // Sets bit ordinal-1: ENABLE_ASSETFILE (ordinal 1) ORs in 1, and adding an option twice
        // leaves the mask unchanged.
        _webViewOptionData |= (0b1 << (op.ordinal() - 1));
    }

    public void removeWebViewOption(WEBVIEW_OPTION op) {
        // Clears the same bit; removing an option that isn't set changes nothing.
        _webViewOptionData = _webViewOptionData & ~(0b1 << (op.ordinal() - 1));
    }

    public void addPopUpOption(POPUP_OPTION op) {
        _popUpOptionData |= (0b1 << (op.ordinal() - 1));
    }

    public void removePopUpOption(POPUP_OPTION op) {
        _popUpOptionData = _popUpOptionData & ~(0b1 << (op.ordinal() - 1));
    }

    /**
     * Only stores the fractions; the pixel values change on the next calculateLayout.
     */
    public void setPositionAndScale(float x, float y, float width, float height) {
        this._normalScaleX = x;
        this._normalScaleY = y;
        this._normalScaleWidth = width;
        this._normalScaleHeight = height;
    }

    /**
     * Multiplies the usable screen size by each fraction and truncates. Example: a 2400x1080
     * screen with 0.1, 0.2, 0.8 and 0.6 gives x 240, y 216, width 1920 and height 648.
     */
    public void calculateLayout() {
        Point windowSize = getScreenSizeForWebView(_mainActivity);
        this._screenWidth = windowSize.x;
        this._screenHeight = windowSize.y;
        this._webViewX = (int) (_screenWidth * _normalScaleX);
        this._webViewY = (int) (_screenHeight * _normalScaleY);
        this._webViewWidth = (int) (_screenWidth * this._normalScaleWidth);
        this._webViewHeight = (int) (_screenHeight * this._normalScaleHeight);
    }

    public void addViewOpenOption(VIEW_OPEN_OPTION openOption) {
        this._openOption = openOption;
    }

    /**
     * Reads the view directly, without posting to the UI thread; returns false when no view
     * exists.
     */
    public boolean canGoBack() {
        if (_webView == null) {
            return false;
        }

        return _webView.canGoBack();
    }

    public void goBack() {
        if (_webView == null) {
            return;
        }
        // The call is posted to the view's queue, and the view may be released before it runs, so
        // null is checked again.
        _webView.post(new Runnable() {
            @Override
            public void run() {
                if (_webView == null)
                    Log.i(TAG, "비동기 처리 시에 null 일 수가 있습니다.");
                else
                    _webView.goBack();
            }
        });
    }

    /**
     * A zero mask returns false at once; otherwise it tests bit ordinal-1 as set by
     * addWebViewOption.
     */
    private boolean isUseWebViewOption(WEBVIEW_OPTION webViewOption) {
        if (this._webViewOptionData == 0) {
            return false;
        }
        return (this._webViewOptionData & (0b1 << (webViewOption.ordinal() - 1))) != 0;
    }

    private boolean isUsePopUpOption(POPUP_OPTION popUpOption) {
        if (this._popUpOptionData == 0) {
            return false;
        }
        return (this._popUpOptionData & (0b1 << (popUpOption.ordinal() - 1))) != 0;
    }

    /**
     * Splits on '&' and then on '='. Each piece must give exactly two parts, so "a=1&b", "a=b=c"
     * or "a=" (the trailing empty part is dropped) shows an error toast and returns an empty map,
     * discarding every pair. A repeated key keeps its last value. Emptiness is checked on the
     * field, which is what openWebView passes in.
     */
    private HashMap<String, String> parseHeader(String postDataUtf8) {
        HashMap<String, String> re = new HashMap<>();
        if (this._postDataUtf8 == null || this._postDataUtf8.equals("")) {
            return new HashMap<String, String>();
        } else {
            String[] params = postDataUtf8.split("&");
            for (String param : params) {
                String[] keyValue = param.split("=");
                if (2 != keyValue.length) {
                    Toast.makeText(_mainActivity, "error code: 10004", Toast.LENGTH_LONG).show();
                    return new HashMap<String, String>();
                }
                re.put(keyValue[0], keyValue[1]);
            }
        }
        return re;
    }

    private void setWebViewOption() {
        // A fresh view is built for each open: cache and history are cleared and caching is
        // disabled so each page loads anew, and text zoom is pinned at 100%.
        this._webView = new CustomWebView(_mainActivity);
        this._webView.clearCache(true);
        this._webView.clearHistory();
        this._webView.getSettings().setTextZoom(100);
        this._webView.getSettings().setJavaScriptEnabled(true);
        this._webView.getSettings().setDomStorageEnabled(true);
        this._webView.getSettings().setDisplayZoomControls(false);
        this._webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Form-data saving is switched off only up to API 25.
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            this._webView.getSettings().setSaveFormData(false);
            this._webView.clearFormData();
        }

        // A caller-set agent replaces the default entirely; otherwise the fixed suffix is appended
        // to the platform default.
        if (_userAgent != null) {
            this._webView.getSettings().setUserAgentString(_userAgent);
        }
        else {
            StringBuilder userAgentBuffer = new StringBuilder(_webView.getSettings().getUserAgentString());
            Log.e(TAG, "BUILD_MODE_MARKET is not set");
            userAgentBuffer.append(" blackdesertmobile-ingame-aos-none");
            _webView.getSettings().setUserAgentString(userAgentBuffer.toString());
        }
        // Pages reach the interface object as "PAWebView". The listener is read only here, so
        // setJavascriptBridge must be called before openWebView.
        if (null == _javascriptBridgeListener) {
            this._webView.addJavascriptInterface(new JavaScriptInterface(_mainActivity), "PAWebView");
        } else {
            this._webView.addJavascriptInterface(new JavaScriptInterface(_mainActivity, _javascriptBridgeListener), "PAWebView");
        }
        this._webView.setBackgroundColor(Color.TRANSPARENT);
        this._webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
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
        String loadUrl;
        // With the asset option, the URL is treated as a path inside the app's assets.
        if (isUseWebViewOption(WEBVIEW_OPTION.eWEBVIEW_OPTION_ENABLE_ASSETFILE)) {
            loadUrl = "file:///android_asset/" + _webViewUrl;
        } else {
            loadUrl = _webViewUrl;
        }
        // The parsed pairs are sent as request headers for GET and as the form body for POST.
        HashMap<String, String> header = parseHeader(this._postDataUtf8);
        switch (_method) {
            case Undefined:
                break;
            case Get:
                // Asset pages whose width or height fraction is exactly 1.0 go to loadUrl with the
                // file URL and headers instead; the inline path sends no headers.
                if (true == this.isUseWebViewOption(WEBVIEW_OPTION.eWEBVIEW_OPTION_ENABLE_ASSETFILE) &&
                        1.0f != this._normalScaleWidth && 1.0f != this._normalScaleHeight) {
                    // Non-fullscreen asset pages are read and loaded as inline HTML.
                    String data = "";
                    InputStream is = null;
                    try {
                        is = _mainActivity.getAssets().open(_webViewUrl);
                        // The buffer is sized from available() and filled by one read, then
                        // decoded as UTF-8; any IOException shows a toast and loads nothing.
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        data = new String(buffer, "UTF-8");
                    } catch (IOException e) {
                        Toast.makeText(_mainActivity, "error code: 10004", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Using the asset root as the base URL lets relative links in the inline HTML
                    // resolve against the assets.
                    this._webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);
                } else {
                    this._webView.loadUrl(loadUrl, header);
                }
                break;
            case Post:
                // Only URL-encoded content is posted; any other content type sends no request.
                if (WebViewPostContentType.UrlEncoded == _postContentType) {
                    String postData = "";

                    StringBuilder sb = new StringBuilder();
                    try {
                        // Values are URL-encoded but keys are not, and '&' goes between pairs but
                        // not after the last. Pair order follows HashMap iteration, not the input
                        // order: "a=1&b=x y" becomes a body such as "a=1&b=x+y".
                        for (Iterator<String> iter = header.keySet().iterator(); true == iter.hasNext(); ) {
                            String key = iter.next();
                            String data = key + "=" + URLEncoder.encode(header.get(key), "UTF-8");
                            if (true == iter.hasNext()) {
                                data += "&";
                            }
                            sb.append(data);
                        }
                        postData = sb.toString();
                    } catch (UnsupportedEncodingException e) {
                        Toast.makeText(_mainActivity, "error code: 10002", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // getBytes uses the platform default charset on text that is already
                    // URL-encoded.
                    byte[] buff = postData.getBytes();
                    if (buff != null) {
                        this._webView.postUrl(loadUrl, buff);
                    } else {
                        Toast.makeText(_mainActivity, "error code: 10003", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog's content is a layout holding the web view. The activity's own content view is
     * replaced by an empty root layout, sized to match the parent in fullscreen mode and to wrap
     * content otherwise.
     */
    private void preProcessShowDialog() {
        RelativeLayout rootLayout = new RelativeLayout(_mainActivity);
        RelativeLayout childLayout = new RelativeLayout(_mainActivity);
        _webViewDialog = new Dialog(_mainActivity);

        ViewGroup.MarginLayoutParams linearLayoutParam;
        if (this._openOption == VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_FULLSCREEN) {
            linearLayoutParam = new ViewGroup.MarginLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            linearLayoutParam.setMargins(0, 0, 0, 0);
        } else {
            linearLayoutParam = new ViewGroup.MarginLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // With the dismiss option, every dismissal, including releaseWebView's, calls the caller's
        // callback if one is set and then JniExportClass.closeWebUIBackground.
        if (isUsePopUpOption(POPUP_OPTION.ePOPUP_OPTION_ENABLE_DISMISSLISTENER)) {
            _webViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (_onDissmissCallBack != null) {
                        _onDissmissCallBack.onDissmiss();
                    }
                    JniExportClass.closeWebUIBackground();
                }
            });
        }

        _webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _webViewDialog.setContentView(childLayout);
        // A touch outside the dialog cancels it.
        _webViewDialog.setCanceledOnTouchOutside(true);

        childLayout.addView(this._webView);
        _mainActivity.setContentView(rootLayout, linearLayoutParam);
    }

    /**
     * Needs the dialog to exist. openWebView calls this after show(), and the configuration
     * callback calls it again on each change.
     */
    private void setDialogLayout() {
        WindowManager.LayoutParams lpDialog = new WindowManager.LayoutParams();
        lpDialog.copyFrom(_webViewDialog.getWindow().getAttributes());

        if (this._openOption == VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_FULLSCREEN) {
            lpDialog.width = WindowManager.LayoutParams.MATCH_PARENT;
            lpDialog.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            lpDialog.width = this._webViewWidth;
            lpDialog.height = this._webViewHeight;
        }
        {
            // Gravity decides what the x and y offsets are measured from: GRAVITY_LEFT wins over
            // the mode, WINDOW anchors the top-left corner, and anything else centres.
            int gravity = Gravity.CENTER;
            if (isUsePopUpOption(POPUP_OPTION.ePOPUP_OPTION_GRAVITY_LEFT)) {
                gravity = Gravity.START;
            } else if (this._openOption == VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_WINDOW){
                gravity = (Gravity.START | Gravity.TOP);
            }
            lpDialog.gravity = gravity;
        }
        lpDialog.x = this._webViewX;
        lpDialog.y = this._webViewY;
        // Without the focusable option, the window takes no input focus.
        if (!isUsePopUpOption(POPUP_OPTION.ePOPUP_OPTION_ENABLE_FOCUSABLE)) {
            lpDialog.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        if (this._openOption == VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_FULLSCREEN) {
            _webViewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        } else {
            _webViewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Dimming is removed for fullscreen and window modes; ratio mode keeps the dialog's
        // default dim.
        if (this._openOption == VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_FULLSCREEN ||
                this._openOption == VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_WINDOW) {
            lpDialog.dimAmount = 0.0f;
            _webViewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // Keeps the soft keyboard hidden when the dialog window gains focus.
        _webViewDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        _webViewDialog.getWindow().setAttributes(lpDialog);
    }

    /**
     * Fullscreen fills the parent; other modes use the pixel size from calculateLayout, which must
     * run first.
     */
    private void setWebViewLayout() {
        RelativeLayout.LayoutParams webViewParam;
        if (this._openOption == VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_FULLSCREEN) {
            webViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webViewParam.setMargins(0, 0, 0, 0);
        } else {
            webViewParam = new RelativeLayout.LayoutParams(this._webViewWidth, this._webViewHeight);
        }

        this._webView.setLayoutParams(webViewParam);
    }

    private void setOnConfigurationChangedCallBack() {
        _mainActivity.setOnConfigurationChangedCallBack(new Loader.OnConfigurationChangedCallback() {
            @Override
            public void onConfigurationChanged() {
                    // Relays out only while the dialog is showing; the pixels are recomputed
                    // before either layout method applies them.
                    if (_webViewDialog != null && true == _webViewDialog.isShowing()) {
                    calculateLayout();
                    setWebViewLayout();
                    setDialogLayout();
                }
            }
        });
    }

    public void setOnDissmissCallBack(OnDissmissCallback callBack) {
        _onDissmissCallBack = callBack;
    }

    /**
     * Posted to the UI thread and dropped when no view exists; the script's result is ignored.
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

    public void clearWebviewCache() {
        _mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_webView != null) {
                    _webView.clearCache(true);
                    _webView.clearHistory();
                }
            }
        });
    }

    /**
     * Read only when setWebViewOption creates the view, so a change applies from the next open.
     */
    public void setJavascriptBridge(JavaScriptInterface.JavascriptBridgeListener listener) {
        _javascriptBridgeListener = listener;
    }

    /**
     * Returns true once the work is queued, before the page loads; returns false without queuing
     * when the mode isn't fullscreen and all four fractions are zero.
     */
    public boolean openWebView(String webViewUrl, WebViewMethod method, WebViewPostContentType postContentType, String postDataUtf8) {
        if (this._openOption == VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_FULLSCREEN ||
                (0.0f != this._normalScaleX ||
                        0.0f != this._normalScaleY ||
                        0.0f != this._normalScaleWidth ||
                        0.0f != this._normalScaleHeight)) {

            this._webViewUrl = webViewUrl;
            this._method = method;
            this._postContentType = postContentType;
            this._postDataUtf8 = postDataUtf8;
            _mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The order matters. The old view and dialog go first, and the new view is
                    // built and loading before the dialog takes it. Pixel sizes must exist before
                    // setWebViewLayout, and setDialogLayout follows show() so its window
                    // attributes are written last.
                    releaseWebView();
                    setWebViewOption();
                    calculateLayout();
                    preProcessShowDialog();
                    setWebViewLayout();
                    _webViewDialog.show();
                    setDialogLayout();
                    setOnConfigurationChangedCallBack();
                    setCloseButtonPositionAfterWebViewOpen();
                }
            });
        } else {
            Log.e(TAG, "Failed to WebView[Need To Position, Size]");
            return false;
        }
        return true;
    }

    /**
     * Gets the size of the app's area from display metrics; both values stay 0 when there are no
     * metrics.
     */
    private Point getAppScreenSize(Activity activity) {
        Point re = new Point(0, 0);

        DisplayMetrics appDM = activity.getResources().getDisplayMetrics();
        if (appDM != null) {
            re.x = appDM.widthPixels;
            re.y = appDM.heightPixels;
        } else {
            Log.i(TAG, "display metrics is null.");
        }
        return re;
    }

    private Point getDeviceScreenSize(Activity activity) {
        Point re = new Point(0, 0);
        // Gets the full physical display size, including system bars, from the main activity
        // whatever activity is passed.
        _mainActivity.getWindowManager().getDefaultDisplay().getRealSize(re);
        return re;
    }


    /**
     * Looks up the system navigation bar height and width dimensions; an id of 0 means the
     * resource is absent, so that value stays 0.
     */
    private Point getNavigationBarSize(Activity activity) {
        Point re = new Point(0, 0);

        Resources resources = activity.getResources();
        {
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                re.y = resources.getDimensionPixelSize(id);
            }
        }

        {
            int id = resources.getIdentifier("navigation_bar_width", "dimen", "android");
            if (id > 0) {
                re.x = resources.getDimensionPixelSize(id);
            }
        }
        return re;
    }

    private Point getDisplayCutoutSize(Activity activity) {
        Point re = new Point(0, 0);

        // Cutout insets exist from API 28, and only the left and top safe insets are counted.
        if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {

            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if(displayCutout != null) {
                re.x = displayCutout.getSafeInsetLeft();
                re.y = displayCutout.getSafeInsetTop();
            }
        }
        return re;
    }

    /**
     * Starts from the app area and adds the cutout insets. It adds the navigation bar height to
     * the height when the app and device heights differ, and to the width otherwise, then clamps
     * to the physical display. Example: an app area of 2200x1080 on a 2400x1080 device, with a 48
     * px bar and no cutout, has matching heights, so the width becomes 2248.
     */
    private Point getScreenSizeForWebView(Activity activity) {
        Point appAreaSize = getAppScreenSize(activity);
        Point deviceSize = getDeviceScreenSize(activity);
        Point navigationBarSize = getNavigationBarSize(activity);
        Point notchSize = getDisplayCutoutSize(activity);
        Point result = new Point(appAreaSize);
        result.x += notchSize.x;
        result.y += notchSize.y;

        boolean haveNavigationBar = deviceSize.y != appAreaSize.y;

        if (true == haveNavigationBar){
            result.y += navigationBarSize.y;
        }
        else {
            result.x += navigationBarSize.y;
        }

        if (deviceSize.x < result.x) {
            result.x = deviceSize.x;
        }
        if (deviceSize.y < result.y) {
            result.y = deviceSize.y;
        }
        return result;
    }

    /**
     * Acts only in ratio mode, sending normalized close-button coordinates to the script side.
     * Example: width 0.8 and height 0.6 give x 0.9 (midway through the right margin) and y 0.2
     * (the top margin's height); with GRAVITY_LEFT, x equals the width fraction, 0.8.
     */
    private void setCloseButtonPositionAfterWebViewOpen() {
        if(VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_RATIO != this._openOption){
            return;
        }

        float x;
        if(true == isUsePopUpOption(POPUP_OPTION.ePOPUP_OPTION_GRAVITY_LEFT)) {
            x = this._normalScaleWidth;
        }else{
            x = this._normalScaleWidth + (1.0f - this._normalScaleWidth) * 0.5f;
        }

        float y = (1.0f - this._normalScaleHeight) * 0.5f;

        JniExportClass.runUIScript("SetCloseButtonPositionAfterWebViewOpen(" + x + ", " + y + ");", true);
    }

}
