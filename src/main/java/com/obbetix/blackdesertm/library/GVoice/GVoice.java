/*
 * Ties the GCloud voice engine singleton to the Activity lifecycle as the eGCloud_GVoice plugin.
 * onCreate initialises the engine, and onPause and onResume then pause and resume it. Every other
 * callback does nothing.
 */
package com.obbetix.blackdesertm.library.GVoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.obbetix.blackdesertm.library.BaseThirdParty;

public class GVoice extends BaseThirdParty
{
	public GVoice()
	{
		_thirdPartyType = ThirdPartyType.eGCloud_GVoice;
	}
	
	
	@Override
	public void onCreate( Activity activity, Bundle savedInstanceState )
	{
		// Passes both the application context and the activity itself to the engine.
		GCloudVoiceEngine.getInstance().init( activity.getApplicationContext(), activity );		//	GCloud API 설정
        Log.i( "GVoiceJava", "after java device init");
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onResume()
	{
		// Any exception from Resume is caught and dropped, so it never propagates out of the
		// activity's onResume.
		try{
			Log.i( "GVoiceJava", "call gvoice resume interface" );
			GCloudVoiceEngine.getInstance().Resume();
		}
		catch (Exception e)
		{
		    // 예외는 무시
		}
	}

	@Override
	public void onPause()
	{
		// Exceptions from Pause are dropped in the same way, keeping onPause from throwing.
		try{
			Log.i( "GVoiceJava", "call gvoice pause interface" );
			GCloudVoiceEngine.getInstance().Pause();
		}
		catch (Exception e)
		{
		    // 예외는 무시
		}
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
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
	}

	@Override
	public void onNewIntent( Intent intent )
	{
	}

	@Override
	public void onDestroy()
	{
	}
}
