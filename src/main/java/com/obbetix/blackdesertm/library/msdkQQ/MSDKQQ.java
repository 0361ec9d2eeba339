/*
 * Registers as the eMSDK_QQ third party; every lifecycle, intent, result and permission callback
 * is left empty.
 */
package com.obbetix.blackdesertm.library.msdkQQ;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbetix.blackdesertm.library.BaseThirdParty;

/**
 * MSDK QQ channel: takes part in the lifecycle only; QQ logins go through MSDKSocialLogin.
 */
public class MSDKQQ extends BaseThirdParty {
	public MSDKQQ() {
		// The tag is assigned here, before any lifecycle method can run on the instance.
		_thirdPartyType = ThirdPartyType.eMSDK_QQ;
	}

	/**
	 * The activity's creation needs no QQ setup from this class.
	 */
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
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
	}

	/**
	 * Results of other activities and permission requests are dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
