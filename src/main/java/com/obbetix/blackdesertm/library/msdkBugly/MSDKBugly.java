/*
 * Connects MSDK crash reporting as the eMSDK_Bugly plugin. onCreate registers this object as the
 * crash observer, so MSDK can ask it for extra crash content; it supplies no extra message and an
 * empty data array. crashLog and setUserValue forward log lines and key/value pairs to MSDKCrash,
 * and CrashLogLevel turns a level into the integer that logInfo takes. The other lifecycle
 * callbacks do nothing.
 */
package com.obbetix.blackdesertm.library.msdkBugly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbetix.blackdesertm.library.BaseThirdParty;
import com.tencent.gcloud.msdk.api.crash.MSDKCrash;
import com.tencent.gcloud.msdk.api.crash.MSDKCrashObserver;

public class MSDKBugly extends BaseThirdParty implements MSDKCrashObserver
{
	public MSDKBugly()
	{
		_thirdPartyType = ThirdPartyType.eMSDK_Bugly;
	}
	

	
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		//	MSDK　옵저버 설정. Tear down시에 옵저버를 해제하지 않는다.
		MSDKCrash.setCrashObserver( this );
	}

	
	public void crashLog( CrashLogLevel level, String tag, String log )
	{
		// The level is sent as its stored int, so LEVEL_WARNING becomes 2.
		MSDKCrash.logInfo( level.getValue(), tag, log );
	}
	
	
	//	MSDK 옵져버 콜백
	@Override
	public String OnCrashExtraMessageNotify() {
		return null;

	}

	@Override
	public byte[] OnCrashExtraDataNotify() {
		// Supplies zero bytes of extra crash data.
		return new byte[0];
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onRestart()
	{
	}

	@Override
	public void onDestroy()
	{
	}

	@Override
	public void onNewIntent(Intent intent)
	{
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{

	}

	public void setUserValue(String key, String value) {
		MSDKCrash.setUserValue(key, value);
	}

	/**
	 * Codes rise with verbosity, from 0 for LEVEL_SILENT to 5 for LEVEL_VERBOSE, and are read
	 * through getValue.
	 */
	public enum CrashLogLevel
	{
		LEVEL_SILENT(0),
		LEVEL_ERROR(1),
		LEVEL_WARNING(2),
		LEVEL_INFO(3),
		LEVEL_DEBUG(4),
		LEVEL_VERBOSE(5),
		;

		private int value;

		CrashLogLevel( int value )
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}
}
