/*
 * Forwards the host activity's lifecycle into MSDKPlatform. onCreate initializes it with the
 * activity, and new intents, activity results and permission results are passed straight through.
 * The remaining lifecycle hooks do nothing.
 */
package com.obbetix.blackdesertm.library.msdkCore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbetix.blackdesertm.library.BaseThirdParty;
import com.tencent.gcloud.msdk.api.MSDKPlatform;

public class MSDKCore extends BaseThirdParty {

	/**
	 * Tags this component with the eMSDK_Core type, kept in the inherited _thirdPartyType field.
	 */
	public MSDKCore(){
		_thirdPartyType = ThirdPartyType.eMSDK_Core;
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState){
		MSDKPlatform.initialize(activity);
	}

	@Override
	public void onStart(){}

	@Override
	public void onStop(){}

	@Override
	public void onRestart(){}

	@Override
	public void onPause(){}

	@Override
	public void onResume(){}

	@Override
	public void onDestroy(){}

	@Override
	public void onNewIntent(Intent intent) {
		MSDKPlatform.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MSDKPlatform.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		MSDKPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
