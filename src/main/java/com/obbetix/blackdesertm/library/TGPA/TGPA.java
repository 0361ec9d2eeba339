/*
 * Obtains device identifiers through the TGPA TokenManager as the eTGPA plugin. onCreate stores
 * the activity and calls load, which reads an id from native code and starts TokenManager with a
 * callback. The callback fills the OAID and XID fields as values arrive. getOAID and getXID read
 * those fields and return empty strings until the callback has delivered them.
 */
package com.obbetix.blackdesertm.library.TGPA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ihoc.mgpa.token.Callback;
import com.ihoc.mgpa.token.DeviceDataKey;
import com.ihoc.mgpa.token.TokenManager;
import com.obbetix.blackdesertm.library.BaseThirdParty;

public class TGPA extends BaseThirdParty
{
	private final String TAG = "Abyss.TGPA";
	private Activity _mainActivity;
	/**
	 * Stays empty until the callback reports an XID key.
	 */
	private String _xToken = "";
	private String _deviceT = "";

	public TGPA()
	{
		_thirdPartyType = ThirdPartyType.eTGPA;
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		_mainActivity = activity;
		load();
	}


	public String getXID()
	{
		return _xToken;
	}
	
	public String getOAID()
	{
		return _deviceT;

	}

	/**
	 * Relies on _mainActivity, which onCreate assigns before calling this.
	 */
	private void load()
	{
		String id = getTgpaId();
		Log.e(TAG, "tgpa id:[" + id + "]");
		TokenManager.init(id, _mainActivity, new Callback() {
			@Override
			public void getInfo(DeviceDataKey key, String value) {
				Log.e(TAG, "tgpa key:[" + key + "] value:[" + value + "]");
				// Keys are matched by enum constant name. Any key other than OAID or XID is logged
				// and otherwise ignored.
				if (key.name().equals("OAID")) {
					_deviceT = value;
				} else if (key.name().equals("XID")) {
					_xToken = value;
				}
			}
		}, false, false);
	}

	/**
	 * Bound to a native library; if that library is not loaded before onCreate, the call throws
	 * UnsatisfiedLinkError.
	 */
	private static native String getTgpaId();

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
}
