/*
 * Tests the watchers that Loader sets up at start: the music-volume observer, the battery
 * receiver, the network and Wi-Fi reading, and the input-device listener. Events are sent through
 * the framework's own paths (a content change, a sticky broadcast, the input manager's listener
 * message), and the main looper is idled. Then either the engine calls or the array returned by
 * GetBatteryAndNetworkInfo are checked. That array is filled by threads the call starts, so
 * readDeviceState waits for those threads and copies the array.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.InputDevice;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith( RobolectricTestRunner.class )
public class StartupWatchersTest
{
	private static final int DEVICE_ADDED = 1;
	private static final int DEVICE_REMOVED = 2;
	/**
	 * A controller must report both gamepad and joystick sources; gamepad alone is not enough.
	 */
	private static final int CONTROLLER = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;

	@Test
	public void volumeChangeSendsCurrentOverMax()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		AudioManager audio = (AudioManager) loader.getSystemService( Context.AUDIO_SERVICE );
		audio.setStreamVolume( AudioManager.STREAM_MUSIC, 6, 0 );

		float expected = 6f / audio.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		// Changing the music volume setting's URI triggers the observer, which sends 6 divided by
		// the maximum volume.
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange( Settings.System.getUriFor( "volume_music_speaker" ), null );
		shadowOf( Looper.getMainLooper() ).idle();

		assertEquals( 1, ShadowJniExportClass.callsTo( "changedAudioVolumeCallback" ).size() );
		assertEquals( expected, (float) ShadowJniExportClass.callsTo( "changedAudioVolumeCallback" ).get( 0 )[ 0 ], 0.0001f );
	}

	@Test
	public void batteryBroadcastAndNetworkReadsFillDeviceState() throws Exception
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		sendBattery( 45, 50, BatteryManager.BATTERY_STATUS_FULL, 315 );
		setNetwork( loader, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED );
		ShadowWifiManager.setSignalLevelInPercent( 1f );

		// The array holds: battery percent, 45 of 50 giving 90; a 1 when full or charging; the
		// temperature in tenths, 315 giving 31; the network code, 1000 for connected Wi-Fi; and
		// the Wi-Fi level, 3 at full signal.
		assertArrayEquals( new int[] { 90, 1, 31, 1000, 3 }, readDeviceState( loader ) );
	}

	@Test
	public void batteryAndNetworkRules() throws Exception
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		ShadowWifiManager.setSignalLevelInPercent( 0f );

		sendBattery( 33, 200, BatteryManager.BATTERY_STATUS_CHARGING, 319 );
		setNetwork( loader, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING );
		// 33 of 200 gives 16, with the fraction dropped, and 319 gives 31. Mobile while connecting
		// gives 1001.
		assertArrayEquals( new int[] { 16, 1, 31, 1001, 0 }, readDeviceState( loader ) );

		sendBattery( 100, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 9 );
		setNetwork( loader, ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED );
		// Discharging gives 0, 9 tenths gives 0, and connected Ethernet gives 1002.
		assertArrayEquals( new int[] { 100, 0, 0, 1002, 0 }, readDeviceState( loader ) );

		setNetwork( loader, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED );
		// Disconnected Wi-Fi gives 1100, and so does having no active network at all.
		assertEquals( 1100, readDeviceState( loader )[ 3 ] );
		shadowOf( (ConnectivityManager) loader.getSystemService( Context.CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo( null );
		assertEquals( 1100, readDeviceState( loader )[ 3 ] );
	}

	@Test
	public void controllerAndKeyboardComingAndGoingReachEngine()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();

		addDevice( loader, 7, CONTROLLER, true );
		addDevice( loader, 8, InputDevice.SOURCE_KEYBOARD, true );
		// Each arrival and removal sends one engine call, true or false, so both lists below hold
		// two entries.
		assertTrue( loader.getIsConnectedGameController() );
		assertTrue( loader.getIsConnectedKeyBoard() );

		removeDevice( loader, 7 );
		removeDevice( loader, 8 );
		assertFalse( loader.getIsConnectedGameController() );
		assertFalse( loader.getIsConnectedKeyBoard() );

		assertEquals( "[[true], [false]]", calls( "OnConnectedGameController" ) );
		assertEquals( "[[true], [false]]", calls( "OnConnectedKeyboard" ) );
	}

	@Test
	public void onlyFullControllersAndExternalKeyboardsCount()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();

		// A gamepad without a joystick and a keyboard that is not external are both ignored, and
		// no engine call is made.
		addDevice( loader, 3, InputDevice.SOURCE_GAMEPAD, true );
		addDevice( loader, 4, InputDevice.SOURCE_KEYBOARD, false );
		assertFalse( loader.getIsConnectedGameController() );
		assertFalse( loader.getIsConnectedKeyBoard() );
		assertEquals( "[]", calls( "OnConnectedGameController" ) );
		assertEquals( "[]", calls( "OnConnectedKeyboard" ) );

		// A controller with keys is a controller, not a keyboard; only the latest one is tracked.
		addDevice( loader, 5, CONTROLLER | InputDevice.SOURCE_KEYBOARD, true );
		addDevice( loader, 6, CONTROLLER, true );
		assertFalse( loader.getIsConnectedKeyBoard() );
		// Removing 5 sends nothing, because 6, added later, is the device being tracked.
		removeDevice( loader, 5 );
		assertEquals( "[[true], [true]]", calls( "OnConnectedGameController" ) );
		removeDevice( loader, 6 );
		assertEquals( "[[true], [true], [false]]", calls( "OnConnectedGameController" ) );
		assertEquals( "[]", calls( "OnConnectedKeyboard" ) );
	}

	private static void sendBattery( int level, int scale, int status, int temperature )
	{
		Intent battery = new Intent( Intent.ACTION_BATTERY_CHANGED ).putExtra( "level", level ).putExtra( "scale", scale )
			.putExtra( "status", status ).putExtra( "temperature", temperature );
		// A sticky broadcast reaches the loader's registered battery receiver once the looper is
		// idled.
		RuntimeEnvironment.getApplication().sendStickyBroadcast( battery );
		shadowOf( Looper.getMainLooper() ).idle();
	}

	private static void setNetwork( Loader loader, int type, NetworkInfo.State state )
	{
		// Picks the DetailedState that matches the state, so the NetworkInfo is consistent.
		NetworkInfo.DetailedState detailed = NetworkInfo.State.CONNECTED == state ? NetworkInfo.DetailedState.CONNECTED
			: NetworkInfo.State.CONNECTING == state ? NetworkInfo.DetailedState.CONNECTING : NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo info = ShadowNetworkInfo.newInstance( detailed, type, 0, true, state );
		shadowOf( (ConnectivityManager) loader.getSystemService( Context.CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo( info );
	}

	/** Calls GetBatteryAndNetworkInfo, joins the reader threads it starts, and copies the live array. */
	private static int[] readDeviceState( Loader loader ) throws InterruptedException
	{
		// The threads that exist before the call are recorded so that only threads started by the
		// call are waited for.
		Set< Thread > before = new HashSet<>( Thread.getAllStackTraces().keySet() );
		int[] state = loader.GetBatteryAndNetworkInfo();
		for ( Thread thread : Thread.getAllStackTraces().keySet() )
		{
			// "Thread-" is the default name of an unnamed thread. Each such new thread is joined
			// for at most 10 seconds.
			if ( !before.contains( thread ) && thread.getName().startsWith( "Thread-" ) )
			{
				thread.join( 10000 );
			}
		}
		// The copy fixes the values, because the returned array is live and a later call may
		// change it.
		return state.clone();
	}

	private static void addDevice( Loader loader, int id, int sources, boolean external )
	{
		InputDevice device = new InputDevice.Builder().setId( id ).setName( "device" + id ).setSources( sources ).setExternal( external ).build();
		shadowOf( (InputManager) loader.getSystemService( Context.INPUT_SERVICE ) ).addInputDevice( device );
		deviceEvent( DEVICE_ADDED, id );
	}

	private static void removeDevice( Loader loader, int id )
	{
		shadowOf( (InputManager) loader.getSystemService( Context.INPUT_SERVICE ) ).removeInputDevice( id );
		deviceEvent( DEVICE_REMOVED, id );
	}

	/** Sends the framework's own device message to every registered InputDeviceListener. */
	private static void deviceEvent( int what, int id )
	{
		// The private method is called by reflection so that every registered listener gets the
		// same message the framework sends. Here 1 means added and 2 means removed.
		ReflectionHelpers.callInstanceMethod( InputManagerGlobal.getInstance(), "sendMessageToInputDeviceListenersLocked",
			ClassParameter.from( int.class, what ), ClassParameter.from( int.class, id ) );
		shadowOf( Looper.getMainLooper() ).idle();
	}

	private static String calls( String method )
	{
		// Each recorded call becomes a bracketed list, for example "[[true], [false]]" for a
		// connect followed by a disconnect.
		return Arrays.deepToString( ShadowJniExportClass.callsTo( method ).toArray() );
	}
}
