/*
 * Checks how Loader maps the engine's permission type numbers to Android permissions and request
 * codes. Each answer comes back to the engine as onRequestPermissionResult with the type and
 * whether it is granted. Types 1 to 5 are storage, audio, phone, image and notification, and other
 * numbers are refused without asking. Answers arrive from onRequestPermissionsResult or, after the
 * app settings screen closes, from the activity result, and are read back through
 * ShadowJniExportClass. The denied-for-good path is timed on the main looper's shadow clock.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class PermissionsTest
{
	/**
	 * Permission type numbers as the engine passes them.
	 */
	private static final int STORAGE = 1, AUDIO = 2, PHONE = 3, IMAGE = 4, NOTIFICATION = 5;

	@Test
	public void requestAndSettingsAnswersReachTheEngine()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		for ( int type = STORAGE; type <= IMAGE; type++ )
		{
			// At start nothing is granted and every type counts as a first ask.
			assertFalse( loader.isPermissionGranted( type ) );
			assertTrue( loader.isFirstAskPermission( type ) );
		}
		// Notification reads as granted without any grant in this test.
		assertTrue( loader.isPermissionGranted( NOTIFICATION ) );

		loader.requestPermission( PHONE );
		ShadowActivity.PermissionsRequest asked = shadowOf( loader ).getLastRequestedPermission();
		// Phone is asked with request code 1003, and the result maps that code back to type 3, as
		// the first answer shows.
		assertEquals( 1003, asked.requestCode );
		assertArrayEquals( new String[] { Manifest.permission.READ_PHONE_STATE }, asked.requestedPermissions );
		// Granting in the shadow before delivering the result makes the check true; after the
		// request and its result, phone is no longer a first ask.
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( Manifest.permission.READ_PHONE_STATE );
		loader.onRequestPermissionsResult( asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED } );
		assertTrue( loader.isPermissionGranted( PHONE ) );
		assertFalse( loader.isFirstAskPermission( PHONE ) );

		loader.openApplicationSettingMenu();
		ShadowActivity.IntentForResult settings = settingsOpened( loader );
		assertEquals( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction() );
		assertEquals( "package:" + loader.getPackageName(), settings.intent.getDataString() );
		// Closing settings, even cancelled, sends an answer; here it is type 1 with false.
		shadowOf( loader ).receiveResult( settings.intent, Activity.RESULT_CANCELED, null );

		assertEquals( "[[3, true], [1, false]]", answers() );
	}

	@Test
	public void storageAsksForImagesAndNotificationIsNeverAsked()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		loader.requestPermission( STORAGE );
		ShadowActivity.PermissionsRequest asked = shadowOf( loader ).getLastRequestedPermission();
		// Storage asks for READ_MEDIA_IMAGES with the image request code 1004, so the two types
		// share one permission.
		assertEquals( 1004, asked.requestCode );
		assertArrayEquals( new String[] { Manifest.permission.READ_MEDIA_IMAGES }, asked.requestedPermissions );

		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( Manifest.permission.READ_MEDIA_IMAGES );
		// True before any result arrives, because the check reads the permission itself.
		assertTrue( loader.isPermissionGranted( STORAGE ) );
		loader.onRequestPermissionsResult( 1004, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED } );
		// The shared result ends the first ask for both storage and image but not for audio.
		assertFalse( loader.isFirstAskPermission( STORAGE ) );
		assertFalse( loader.isFirstAskPermission( IMAGE ) );
		assertTrue( loader.isFirstAskPermission( AUDIO ) );

		loader.requestPermission( NOTIFICATION );
		loader.requestPermission( IMAGE );
		// Neither call adds an answer or opens settings; the only answer comes from code 1004,
		// which reports type 4 even though storage was asked.
		assertEquals( 1004, shadowOf( loader ).getLastRequestedPermission().requestCode );
		assertNull( settingsOpened( loader ) );
		assertEquals( "[[4, true]]", answers() );
	}

	@Test
	public void typesOutsideTheSentinelsAreRefused()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( Manifest.permission.RECORD_AUDIO );
		// Types -1, 0, 6 and 7 lie outside 1 to 5: each reads as neither granted nor a first ask,
		// and requesting it shows no dialog, even with RECORD_AUDIO granted.
		for ( int type : new int[] { -1, 0, 6, 7 } )
		{
			assertFalse( loader.isPermissionGranted( type ) );
			assertFalse( loader.isFirstAskPermission( type ) );
			loader.requestPermission( type );
		}
		assertNull( shadowOf( loader ).getLastRequestedPermission() );
		// The grant is still visible through the valid audio type.
		assertTrue( loader.isPermissionGranted( AUDIO ) );
	}

	@Test
	public void unknownCodeAndDenialAnswerFalse()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		// Codes 1000, 1006 and 42 each answer type -1 with false, while a denied 1002 answers type
		// 2 with false.
		loader.onRequestPermissionsResult( 1000, new String[ 0 ], new int[ 0 ] );
		loader.onRequestPermissionsResult( 1006, new String[ 0 ], new int[ 0 ] );
		loader.onRequestPermissionsResult( 42, new String[ 0 ], new int[ 0 ] );
		loader.onRequestPermissionsResult( 1002, new String[] { Manifest.permission.RECORD_AUDIO },
			new int[] { PackageManager.PERMISSION_DENIED } );
		assertEquals( "[[-1, false], [-1, false], [-1, false], [2, false]]", answers() );
	}

	@Test
	public void deniedForGoodTellsTheScriptAndOpensSettings()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		String audio = Manifest.permission.RECORD_AUDIO;
		// This denial makes the next audio requests repeat asks; the reset drops its recorded
		// answer.
		loader.onRequestPermissionsResult( 1002, new String[] { audio }, new int[] { PackageManager.PERMISSION_DENIED } );
		ShadowJniExportClass.reset();

		// After a plain denial the system may still show its dialog: ask again.
		shadowOf( loader.getPackageManager() ).setShouldShowRequestPermissionRationale( audio, true );
		loader.requestPermission( AUDIO );
		assertEquals( 1002, shadowOf( loader ).getLastRequestedPermission().requestCode );
		assertTrue( ShadowJniExportClass.callsTo( "runUIScript" ).isEmpty() );

		// Denied with "don't ask again": the script hears false and settings open 3 s later.
		shadowOf( loader.getPackageManager() ).setShouldShowRequestPermissionRationale( audio, false );
		loader.requestPermission( AUDIO );
		List< Object[] > scripts = ShadowJniExportClass.callsTo( "runUIScript" );
		assertEquals( "FromClient_RequestPermissionResult(2,false)", scripts.get( 0 )[ 0 ] );
		// The toast is posted to the main looper, so it appears only after idling.
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( loader.getString( R.string.NeedPermissionRecordAudio ), ShadowToast.getTextOfLatestToast() );
		// At 2999 ms settings are still closed and one more millisecond opens them, which pins the
		// delay to exactly 3000 ms.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 2999 ) );
		assertNull( settingsOpened( loader ) );
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 1 ) );
		ShadowActivity.IntentForResult settings = settingsOpened( loader );
		// Settings open with the audio request code, so their result maps back to type 2.
		assertEquals( 1002, settings.requestCode );

		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( audio );
		// The permission is checked again when settings close, so granting first makes the answer
		// true despite RESULT_CANCELED.
		shadowOf( loader ).receiveResult( settings.intent, Activity.RESULT_CANCELED, null );
		assertEquals( "[[2, true]]", answers() );
	}

	/** The last screen started for a result other than the system permission dialog, or null. */
	private static ShadowActivity.IntentForResult settingsOpened( Loader loader )
	{
		ShadowActivity.IntentForResult found = null;
		// Drains every intent started for a result, so a later call sees only new ones.
		for ( ShadowActivity.IntentForResult next; null != ( next = shadowOf( loader ).getNextStartedActivityForResult() ); )
		{
			found = PackageManager.ACTION_REQUEST_PERMISSIONS.equals( next.intent.getAction() ) ? found : next;
		}
		return found;
	}

	private static String answers()
	{
		StringBuilder text = new StringBuilder();
		for ( Object[] args : ShadowJniExportClass.callsTo( "onRequestPermissionResult" ) )
		{
			// Each call's argument array prints as [type, granted].
			text.append( text.length() == 0 ? "" : ", " ).append( java.util.Arrays.toString( args ) );
		}
		return "[" + text + "]";
	}
}
