/*
 * Shows an Apple sign-in page in a full-screen WebView dialog and turns the browser redirect into
 * an AppleSignInResult. newInstance stores the login data as arguments, onCreate reads it back,
 * and onCreateView builds the WebView with an inner client. The client watches every navigation,
 * checks the code and state on the redirect URL, reports the outcome and closes the dialog through
 * the private close callback. A user cancel takes a separate path through onCancel, and
 * onDestroyView clears the WebView and unlocks orientation.
 */
package com.obbetix.blackdesertm.appleSignIn;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AppleSingInWebViewDialogFragment extends DialogFragment {

    /**
     * Created in onCreateView and destroyed in onDestroyView or CloseFragment; it is nulled only
     * in onDestroyView, which is why both paths check for null.
     */
    private WebView 							_webView 	     			= null;
    /**
     * Read from the arguments only on first creation; setRetainInstance(true) keeps this object,
     * and so this value, across configuration changes.
     */
    private AppleSignInService.AppleLoginBundleData 		_loginBundleData 		= null;
    private AppleSignInCallback 				_callback 					= null;

    /**
     * Handed to the WebView client so it can close the dialog after reporting a result; the
     * WebView is destroyed before dismiss.
     */
    private WebViewDialogFragmentCallback _webViewDialogFragmentCallback = new WebViewDialogFragmentCallback() {
        @Override
        public void CloseFragment() {
            if (_webView != null)
                _webView.destroy();
            AppleSingInWebViewDialogFragment.this.dismiss();
        }
    };

    /**
     * The "AppleSignInBundleName" key must match the one onCreate looks up, or the dialog
     * dismisses itself.
     */
    public static AppleSingInWebViewDialogFragment newInstance(AppleSignInService.AppleLoginBundleData bundleData){
        AppleSingInWebViewDialogFragment fragment = new AppleSingInWebViewDialogFragment();
        Bundle args = new Bundle();

        args.putParcelable("AppleSignInBundleName", bundleData);
        fragment.setArguments(args);
        return fragment;
    }

    private interface WebViewDialogFragmentCallback{
        void CloseFragment();
    }

    /**
     * Must be called before onCreateView, because the WebView client copies this reference when it
     * is built; a later call reaches only the cancel path.
     */
    public void setCallback(final AppleSignInCallback callback){
        _callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // A non-null savedInstanceState means recreation, where the retained instance already
        // holds the login data.
        if(null == savedInstanceState)
        {
            setRetainInstance(true);
            Bundle bundle = getArguments();
            if(null == bundle)
            {
                // Without arguments there is no URL to load, so the dialog is closed at once.
                dismiss();
                return;
            }
            if(true == bundle.containsKey("AppleSignInBundleName")){
                _loginBundleData = bundle.getParcelable("AppleSignInBundleName");
            }
            else{
                dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Orientation stays locked to portrait while the dialog is shown; onDestroyView switches
        // it back to sensor landscape.
        super.onCreateView(inflater, container, savedInstanceState);
        // OrientationLocked
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // setup WebViewr
        _webView = new WebView(getActivity());
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        _webView.setHorizontalScrollBarEnabled(false);
        _webView.setVerticalScrollBarEnabled(false);
        _webView.setFocusable(true);
        _webView.setFocusableInTouchMode(true);
        // Tapping the page takes focus so page inputs can receive typing; returning false lets the
        // WebView still handle the touch.
        _webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(false == v.hasFocus())
                    v.requestFocus();
                return false;
            }
        });
        // The client receives the current login data and callback, not live references to these
        // fields.
        _webView.setWebViewClient(new AppleSignInWebViewClient(_loginBundleData, _callback, _webViewDialogFragmentCallback));


        // On recreation the saved page state is restored instead of reloading the URL; if no state
        // was saved, nothing is loaded.
        if(null != savedInstanceState) {
            Bundle bundle = savedInstanceState.getBundle("AppleSignInWebViewBundleName");
            if(null != bundle) {
                _webView.restoreState(bundle);
            }
        }
        else{
            _webView.loadUrl(_loginBundleData._url);
        }

        return _webView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        final Bundle bundle = new Bundle();
        // saveState returns null when it stores nothing, and then the key is left out of outState.
        if(null != _webView && null != _webView.saveState(bundle))
            outState.putBundle("AppleSignInWebViewBundleName", bundle);
    }

    @Override
    public void onStart(){
        super.onStart();
        // 원하는 사이즈로 다이얼로그 크기 설정
        final Dialog dialog = getDialog();
        if(dialog != null)
        {
            // Both dimensions are set to MATCH_PARENT so the dialog fills the screen; the window
            // exists by onStart.
            if(null != dialog.getWindow())
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface){
        super.onCancel(dialogInterface);

        // callback 결과 전달
        AppleSignInResult callbackData = new AppleSignInResult();
        callbackData._resultType = AppleSignInType.ResultType.eLoginCancel;
        callbackData._authorizeCode = "";
        callbackData._errorString = "Login canceled by user.";
        onCallback(callbackData);
    }

    private void onCallback(final AppleSignInResult result)
    {
        // No callback set means the result is dropped.
        if(null == _callback)
            return;

        _callback.execute(result);
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, the dismiss message is cleared so destroying the view during
        // recreation does not dismiss the dialog.
        if((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);

        // clear cache
        if(null != _webView) {
            // History and cache are cleared before destroy so sign-in pages are not kept; nulling
            // the field makes a later CloseFragment skip it.
            _webView.clearHistory();
            _webView.clearCache(true);
            _webView.destroy();
            _webView = null;
        }

        // release OrientationLock
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        super.onDestroyView();
    }

    /**
     * Keeps Apple pages inside this WebView and intercepts the redirect to the configured
     * redirection URL.
     */
    private class AppleSignInWebViewClient extends WebViewClient {
        private AppleSignInService.AppleLoginBundleData _bundleData = null;
        private AppleSignInCallback _callback = null;
        private WebViewDialogFragmentCallback _fragmentCallback = null;

        public AppleSignInWebViewClient(final AppleSignInService.AppleLoginBundleData bundleData, final AppleSignInCallback callback, final WebViewDialogFragmentCallback fragmentCallback)
        {
            super();
            _bundleData = bundleData;
            _callback = callback;
            _fragmentCallback = fragmentCallback;
        }

        /**
         * Both overloads route to the same check: this one receives a request object, the other a
         * raw string.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            return isUrlOverridden(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading (final WebView view, final String url) {
            return isUrlOverridden(view, Uri.parse(url));
        }

        /**
         * Returning true means the WebView does not load the URL on its own; for Apple URLs it is
         * loaded explicitly here instead.
         */
        private boolean isUrlOverridden(final WebView view, final Uri requestUrl) {
            // query is left out so the authorization code is not written to the log
            Log.e("WebViewClient ", "WebViewClient Error[isUrlOverridden] : " + requestUrl.buildUpon().clearQuery().build().toString());

            if(null == requestUrl)
                return false;

            if(null == view)
                return false;

            // A plain substring test, so the text may appear anywhere in the URL, query included.
            if(true == requestUrl.toString().contains("appleid.apple.com"))
            {
                view.loadUrl(requestUrl.toString());
                return true;
            }

            if(true == requestUrl.toString().contains(_bundleData._redirectionUrl))
            {
                // Example: a redirect carrying code=abc and state=xyz, with stored state xyz,
                // gives eLoginSuccess with code abc.
                final String code  = requestUrl.getQueryParameter("code");
                final String state = requestUrl.getQueryParameter("state");

                AppleSignInResult callbackData = new AppleSignInResult();
                if(null == code)
                {
                    // callback 결과 전달 (authorizeCode is null)
                    callbackData._resultType = AppleSignInType.ResultType.eLoginFailure;
                    callbackData._errorString = "Invalid Code Data";
                    callbackData._authorizeCode = "";
                    _callback.execute(callbackData);
                }
                else if (!_bundleData._state.equals(state))
                {
                    // callback 결과 전달 (state mismatch)
                    callbackData._resultType = AppleSignInType.ResultType.eLoginFailure;
                    callbackData._errorString = "Invalid State Data";
                    callbackData._authorizeCode = "";
                    _callback.execute(callbackData);
                }
                else
                {
                    // callback 결과 전달 (success)
                    callbackData._resultType = AppleSignInType.ResultType.eLoginSuccess;
                    callbackData._errorString = "";
                    callbackData._authorizeCode = code;
                    _callback.execute(callbackData);
                }

                // Runs after any of the three outcomes; dismiss is not a cancel, so onCancel does
                // not add a second result.
                _fragmentCallback.CloseFragment();
                return true;
            }
            // Other URLs are loaded by the WebView as usual.
            return false;
        }
    }
}
