/*
 * Fixes the app signature, telephony values, default locale, time zone and a launch extra, then
 * starts Loader and checks each value it reports to the engine. Locale and TimeZone defaults are
 * JVM-wide, so restoreDefaults puts them back after each test.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;

@RunWith( RobolectricTestRunner.class )
public class DeviceInfoTest
{
	/**
	 * Saved at construction, before any test changes them.
	 */
	private final Locale _locale = Locale.getDefault();
	private final TimeZone _timeZone = TimeZone.getDefault();

	@After
	public void restoreDefaults()
	{
		Locale.setDefault( _locale );
		TimeZone.setDefault( _timeZone );
	}

	@Test
	public void appDeviceAndIdentityInfo() throws Exception
	{
		// Built from the hex text "0a0b0c"; getSSC must equal the Base64 of its SHA-256 digest.
		Signature signature = new Signature( "0a0b0c" );
		PackageInfo info = shadowOf( RuntimeEnvironment.getApplication().getPackageManager() )
			.getInternalMutablePackageInfo( RuntimeEnvironment.getApplication().getPackageName() );
		info.signatures = new Signature[] { signature };
		TelephonyManager telephony = (TelephonyManager)RuntimeEnvironment.getApplication().getSystemService( Context.TELEPHONY_SERVICE );
		shadowOf( telephony ).setNetworkOperatorName( "NetOp" );
		shadowOf( telephony ).setSimOperatorName( "SimOp" );
		shadowOf( telephony ).setDeviceId( "356938035643809" );
		Locale.setDefault( Locale.KOREA );
		TimeZone.setDefault( TimeZone.getTimeZone( "Asia/Seoul" ) );
		Intent launch = new Intent( Intent.ACTION_MAIN ).putExtra( "flag", true );
		Loader loader = Robolectric.buildActivity( Loader.class, launch ).setup().get();

		assertEquals( 1, loader.getVersionCode() );
		assertEquals( "1.0", loader.getVersionName() );
		assertEquals( "com.obbetix.blackdesertm", loader.getApplicationPackageName() );
		assertEquals( loader.getApplicationInfo().publicSourceDir, loader.getApkName() );
		byte[] digest = MessageDigest.getInstance( "SHA-256" ).digest( signature.toByteArray() );
		// Base64.DEFAULT ends the text with a newline, so the expected value uses the same flag.
		assertEquals( Base64.encodeToString( digest, Base64.DEFAULT ), loader.getSSC() );
		assertFalse( loader.isRooted() );
		assertEquals( "", loader.GetDeviceUniqueId() );

		String[] device = loader.GetDeviceInfo();
		// Of the 17 entries, index 10 is the model, 15 the SDK level and 16 the IPv4 address.
		assertEquals( 17, device.length );
		assertEquals( Build.MODEL, device[ 10 ] );
		assertEquals( "35", device[ 15 ] );
		assertEquals( loader.getIpv4(), device[ 16 ] );
		// An IPv4 address has no colon, while IPv6 is either absent or has one.
		assertFalse( loader.getIpv4().contains( ":" ) );
		assertTrue( loader.getIpv6().isEmpty() || loader.getIpv6().contains( ":" ) );
		DisplayMetrics metrics = new DisplayMetrics();
		loader.getWindowManager().getDefaultDisplay().getRealMetrics( metrics );
		float[] display = loader.GetDisplayInfo();
		// Index 1 is density, 2 is height and 3 is width, compared exactly with delta 0.
		assertEquals( 9, display.length );
		assertEquals( metrics.densityDpi, display[ 1 ], 0 );
		assertEquals( metrics.heightPixels, display[ 2 ], 0 );
		assertEquals( metrics.widthPixels, display[ 3 ], 0 );
		Configuration config = loader.getResources().getConfiguration();
		assertArrayEquals( new int[] { config.keyboard, config.navigation }, loader.GetConfigInfo() );

		// Seoul is nine hours ahead: "p" stands for plus, then hours and minutes follow in two
		// digits each.
		assertEquals( "UTCp0900", loader.GetDeviceTimeZone() );
		assertEquals( "ko", loader.getCurrnetSystemLanguage() );
		assertEquals( Build.MODEL, loader.getModelName() );
		assertEquals( "NetOp", loader.getNetworkOperatorName() );
		assertEquals( "SimOp", loader.getSimOperatorName() );
		assertEquals( "356938035643809", loader.getIMEI() );
		shadowOf( telephony ).setReadPhoneStatePermission( false );
		// Without the phone-state permission the IMEI is "".
		assertEquals( "", loader.getIMEI() );
		assertEquals( 35, loader.getSdkVersion() );
		assertFalse( loader.isMultiwindows() );
		assertFalse( loader.isInPictureInPicture() );
		assertTrue( loader.getIntentValueAsBoolOrDefault( false, "flag" ) );
		// A missing extra yields the given default.
		assertFalse( loader.getIntentValueAsBoolOrDefault( false, "missing" ) );
	}

	@Test
	public void languageAndTimeZoneAreSpelledForTheEngine()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		// Traditional Chinese, whether by script or by TW, becomes "zh-cht", and simplified or CN
		// becomes "zh-chs". in-ID becomes "id" and pt-BR becomes just "pt".
		String[][] languages = { { "zh-Hant-TW", "zh-cht" }, { "zh-Hans-CN", "zh-chs" }, { "zh-CN", "zh-chs" },
			{ "in-ID", "id" }, { "pt-BR", "pt" } };
		for ( String[] language : languages )
		{
			Locale.setDefault( Locale.forLanguageTag( language[ 0 ] ) );
			assertEquals( language[ 0 ], language[ 1 ], loader.getCurrnetSystemLanguage() );
		}

		TimeZone.setDefault( TimeZone.getTimeZone( "GMT-05:30" ) );
		// A negative offset uses "m", so -05:30 becomes "UTCm0530".
		assertEquals( "UTCm0530", loader.GetDeviceTimeZone() );
		TimeZone.setDefault( TimeZone.getTimeZone( "GMT" ) );
		// A zero offset counts as plus.
		assertEquals( "UTCp0000", loader.GetDeviceTimeZone() );
	}
}
