/*
 * Opens the in-game community web page through SlugWebAdapter. onCreate must run first, because it
 * configures the SDK and stores the activity that openWebView passes along.
 */
package com.obbetix.blackdesertm.library.miniForum;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.slugsdk.SlugWebAdapter;

public class MiniForum
{
	Activity _mainActivity;

	public void onCreate( Activity activity, Bundle savedInstanceState )
	{
		_mainActivity = activity;
		SlugWebAdapter.initSlugSDKConfig( activity );
	}

	public void openWebView( String url, String authToken )
	{
        SlugWebAdapter.openIngameCommunityByUrl( _mainActivity, url, 1, "YOUR_QQ_APP_ID", "YOUR_WECHAT_APP_ID");
	}
}
