/*
 * Acts as the eGCloud_Core plugin and forwards Activity lifecycle events to the shared
 * GCloudAppLifecycle.Instance. onCreate first registers two observers by class name and then
 * forwards creation, so both are registered before any event reaches the instance. Every other
 * callback passes its arguments through unchanged, except onDestroy, which forwards nothing.
 */
package com.obbetix.blackdesertm.library.GCloudCore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbetix.blackdesertm.library.BaseThirdParty;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;

public class GCloudCore extends BaseThirdParty
{
	public GCloudCore()
	{
		_thirdPartyType = ThirdPartyType.eGCloud_Core;
	}
	
	
	@Override
	public void onCreate( Activity activity, Bundle savedInstanceState )
	{
		// Observers are named by fully qualified class name, and both are added before the
		// onCreate forwarding below.
		GCloudAppLifecycle.Instance.addObserverByName( "com.tdatamaster.tdm.gcloud.lifecycle.PluginReportLifecycle" );
		GCloudAppLifecycle.Instance.addObserverByName( "com.tencent.gcloud.GCloudAppLifecycleListener" );
		GCloudAppLifecycle.Instance.onCreate( activity, savedInstanceState );
	}

	@Override
	public void onStart()
	{
		GCloudAppLifecycle.Instance.onStart();
	}

	@Override
	public void onResume()
	{
		GCloudAppLifecycle.Instance.onResume();
	}

	@Override
	public void onPause()
	{
		GCloudAppLifecycle.Instance.onPause();
	}

	@Override
	public void onStop()
	{
		GCloudAppLifecycle.Instance.onStop();
	}

	@Override
	public void onRestart()
	{
		GCloudAppLifecycle.Instance.onRestart();
	}

	@Override
	public void onNewIntent( Intent intent )
	{
		GCloudAppLifecycle.Instance.onNewIntent( intent );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		GCloudAppLifecycle.Instance.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		GCloudAppLifecycle.Instance.onRequestPermissionsResult( requestCode, permissions, grantResults );
	}

	@Override
	public void onDestroy()
	{
	}
}
