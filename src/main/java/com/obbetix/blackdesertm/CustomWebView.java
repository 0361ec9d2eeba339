package com.obbetix.blackdesertm;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that DialogWebView and PopUpWebView build for each page they open.
 */
public class CustomWebView extends WebView
{
	public CustomWebView( Context context )
	{
		super( context );
	}
}
