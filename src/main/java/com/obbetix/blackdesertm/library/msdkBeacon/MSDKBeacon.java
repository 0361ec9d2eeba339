package com.obbetix.blackdesertm.library.msdkBeacon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obbetix.blackdesertm.library.BaseThirdParty;
import com.tencent.gcloud.msdk.api.report.MSDKReport;

import java.util.HashMap;

/**
 * Reports the game's events through MSDK's "Beacon" report channel.
 */
public class MSDKBeacon extends BaseThirdParty {
	private static final String CHANNEL = "Beacon";

	public MSDKBeacon() {
		_thirdPartyType = ThirdPartyType.eMSDK_Beacon;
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		MSDKReport.init(CHANNEL);
	}

	/**
	 * appKey is the channel the game names for the event; it is logged, and the event goes out on
	 * the Beacon channel.
	 */
	public void reportEvent(String eventName, HashMap<String, String> params, String appKey, boolean isRealTime) {
		Log.d("beaconlog", "reportEvent : " + eventName + " appKey : " + appKey);
		MSDKReport.reportEvent(eventName, params, CHANNEL, isRealTime);
	}
}
