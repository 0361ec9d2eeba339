/*
 * Wraps the CrashSight crash reporter as one of the third-party lifecycle plugins, tagged
 * eGCloud_CrashSight. onCreate sets the report server and initialises reporting with the
 * application context. After that, log and setCustomKey forward tagged log lines and user
 * key/value data to the reporter, so callers should use them only once onCreate has run. The other
 * lifecycle callbacks do nothing.
 */
package com.obbetix.blackdesertm.library.CrashSight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obbetix.blackdesertm.library.BaseThirdParty;
import com.uqm.crashsight.crashreport.CrashReport;
import com.uqm.crashsight.crashreport.CrashSightLog;

public class CrashSight extends BaseThirdParty
{
	public CrashSight ()
	{
		_thirdPartyType = ThirdPartyType.eGCloud_CrashSight;
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		// The report server is set before initCrashReport runs on the next line.
		CrashReport.setServerUrl("https://android.crashsight.qq.com/rqd/pb/async");
		// The application context is passed rather than the activity.
		CrashReport.initCrashReport(activity.getApplicationContext(), "YOUR_CRASHSIGHT_APP_ID", false);
	}

	public void log(int type, String tag, String message)
	{
		// Maps android.util.Log priority constants onto the CrashSightLog method of the same
		// level, so Log.WARN (5) goes to CrashSightLog.w. A value outside VERBOSE through ERROR,
		// such as Log.ASSERT, is not forwarded and only writes an error line to logcat under the
		// "Abyss" tag.
		switch (type)
		{
			case Log.VERBOSE:
			{
				CrashSightLog.v(tag, message);
				break;
			}
			case Log.DEBUG:
			{
				CrashSightLog.d(tag, message);
				break;
			}
			case Log.INFO:
			{
				CrashSightLog.i(tag, message);
				break;
			}
			case Log.WARN:
			{
				CrashSightLog.w(tag, message);
				break;
			}
			case Log.ERROR:
			{
				CrashSightLog.e(tag, message);
				break;
			}
			default:
				Log.e("Abyss", String.format("CrashSight log 사용 시, 올바르지 않은 type[%s]을 사용했습니다.", type));
				break;
		}
	}

	/**
	 * Attaches a key/value pair to later crash reports through CrashReport.putUserData, using the
	 * context the caller supplies.
	 */
	public void setCustomKey(Context context, String key, String value)
	{
		CrashReport.putUserData(context, key, value);
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onResume()
	{

	}

	@Override
	public void onPause()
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
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	}

	@Override
	public void onNewIntent(Intent intent)
	{
	}

	@Override
	public void onDestroy()
	{
	}
}
