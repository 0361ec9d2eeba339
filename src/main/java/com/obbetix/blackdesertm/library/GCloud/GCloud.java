/*
 * Registers under its own third-party type and answers every lifecycle, intent, result and
 * permission callback by doing nothing.
 */
package com.obbetix.blackdesertm.library.GCloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbetix.blackdesertm.library.BaseThirdParty;

/**
 * GCloud module: takes part in the lifecycle only; its SDK needs no calls from here.
 */
public class GCloud extends BaseThirdParty {
	public GCloud() {
		// The type tag is set in the constructor, so it is in place before any lifecycle call
		// reaches the object.
		_thirdPartyType = ThirdPartyType.eGCloud_GCloud;
	}

	/**
	 * No setup is needed when the activity is created.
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
	 * Activity results and permission answers are ignored, as every other callback here is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
