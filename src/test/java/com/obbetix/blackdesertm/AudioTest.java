/*
 * Checks Loader's audio helpers under Robolectric: volume as a fraction of the music stream's
 * maximum, microphone mute and availability, and hardware keys that mute or unmute music. Each
 * test builds its own Loader and sets the audio manager, package features and granted permissions
 * before calling in.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith( RobolectricTestRunner.class )
public class AudioTest
{
	@Test
	public void volumeMicrophoneAndHardwareKeys()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		AudioManager audio = (AudioManager)loader.getSystemService( Context.AUDIO_SERVICE );
		shadowOf( loader.getPackageManager() ).setSystemFeature( PackageManager.FEATURE_MICROPHONE, true );
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( Manifest.permission.RECORD_AUDIO );
		shadowOf( audio ).setStreamMaxVolume( 20 );
		audio.setStreamVolume( AudioManager.STREAM_MUSIC, 5, 0 );

		// Volume 5 of a maximum 20 gives 5 / 20 = 0.25.
		assertEquals( 0.25f, loader.getCurrentDeviceVolume(), 0 );
		loader.muteMicrophone();
		assertTrue( audio.isMicrophoneMute() );
		loader.unmuteMicrophone();
		assertFalse( audio.isMicrophoneMute() );
		assertTrue( loader.getMicrophoneAvailable() );
		// HOME mutes the music stream; VOLUME_UP leaves it muted, and BACK unmutes it.
		loader.HardWareKeyControl( KeyEvent.KEYCODE_HOME );
		assertTrue( audio.isStreamMute( AudioManager.STREAM_MUSIC ) );
		loader.HardWareKeyControl( KeyEvent.KEYCODE_VOLUME_UP );
		assertTrue( audio.isStreamMute( AudioManager.STREAM_MUSIC ) );
		loader.HardWareKeyControl( KeyEvent.KEYCODE_BACK );
		assertFalse( audio.isStreamMute( AudioManager.STREAM_MUSIC ) );
	}

	@Test
	public void microphoneNeedsTheFeatureThenAsksForRecordAudio()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		shadowOf( loader.getPackageManager() ).setSystemFeature( PackageManager.FEATURE_MICROPHONE, false );
		// Without the microphone feature the answer is false and no permission is asked for.
		assertFalse( loader.getMicrophoneAvailable() );
		assertNull( shadowOf( loader ).getLastRequestedPermission() );

		shadowOf( loader.getPackageManager() ).setSystemFeature( PackageManager.FEATURE_MICROPHONE, true );
		// With the feature but without RECORD_AUDIO granted, the answer is still false and the
		// permission is requested with code 1002.
		assertFalse( loader.getMicrophoneAvailable() );
		ShadowActivity.PermissionsRequest asked = shadowOf( loader ).getLastRequestedPermission();
		assertEquals( 1002, asked.requestCode );
		assertArrayEquals( new String[] { Manifest.permission.RECORD_AUDIO }, asked.requestedPermissions );
	}

	@Test
	public void unreadableVolumeCountsAsUnknown()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		// With a zero maximum no fraction can be formed, and the loader reports 0.
		shadowOf( (AudioManager)loader.getSystemService( Context.AUDIO_SERVICE ) ).setStreamMaxVolume( 0 );
		assertEquals( 0f, loader.getCurrentDeviceVolume(), 0 );
	}
}
