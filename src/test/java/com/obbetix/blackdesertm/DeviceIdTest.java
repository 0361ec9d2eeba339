/*
 * Checks Loader's device identifiers. The XID and OAID it hands out must match the answers logged
 * under "TokenManager". The Android ID, installed-package check and deployed market must fall back
 * as shown when nothing is set.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class DeviceIdTest
{
	@Test
	public void xidAndOaidAreWhatTgpaDelivered()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		// Lets posted start-up work run, including the work that logs the answers.
		shadowOf( Looper.getMainLooper() ).idle();

		assertEquals( "answer getInfo(OAID, " + loader.getOAID() + ")", answer( "OAID" ) );
		assertEquals( "answer getInfo(XID, " + loader.getXID() + ")", answer( "XID" ) );
		assertFalse( loader.getXID().equals( loader.getOAID() ) );
	}

	@Test
	public void androidIdInstalledAppsAndMarket()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		// A null Android ID is reported as "", not as null.
		Settings.Secure.putString( loader.getContentResolver(), Settings.Secure.ANDROID_ID, null );
		assertEquals( "", loader.getAndroidID() );
		Settings.Secure.putString( loader.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c" );
		assertEquals( "9774d56d682e549c", loader.getAndroidID() );

		assertFalse( loader.isInstalledApplication( "com.tencent.mobileqq" ) );
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Once the package manager knows the package, the same query answers true.
		shadowOf( loader.getPackageManager() ).installPackage( qq );
		assertTrue( loader.isInstalledApplication( "com.tencent.mobileqq" ) );

		assertEquals( "", loader.getApplicationDeployedMarket() );
	}

	private static String answer( String key )
	{
		// Returns the first "TokenManager" message for the key, or null if there is none.
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "TokenManager" ) )
		{
			if ( item.msg.startsWith( "answer getInfo(" + key + ", " ) )
			{
				return item.msg;
			}
		}
		return null;
	}
}
