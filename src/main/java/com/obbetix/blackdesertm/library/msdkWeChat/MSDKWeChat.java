/*
 * Registers as the eMSDK_WeChat third party and gives every lifecycle, intent, result and
 * permission callback an empty body.
 */
package com.obbetix.blackdesertm.library.msdkWeChat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbetix.blackdesertm.library.BaseThirdParty;

/**
 * MSDK WeChat channel: takes part in the lifecycle only; WeChat logins go through MSDKSocialLogin.
 */
public class MSDKWeChat extends BaseThirdParty {
	public MSDKWeChat() {
		// Assigning the tag at construction means it is set before the first lifecycle call.
		_thirdPartyType = ThirdPartyType.eMSDK_WeChat;
	}

	/**
	 * No WeChat setup happens when the activity is created.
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
	 * Activity results and permission answers pass through untouched.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
