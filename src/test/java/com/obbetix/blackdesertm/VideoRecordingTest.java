/*
 * Tests screen recording. Loader.startVideoRecording asks for the audio permission (request 7007)
 * and for screen-capture consent (request 707), and it starts AOSVideoRecorderService only once
 * both are granted. The service reports each state to the engine's handleRecorderState(state,
 * finished, pointer), echoing the pointer given at start. Other tests cover the stop paths:
 * stopVideoRecording, Loader's own stop and destroy, and the service's destroy, which keeps and
 * media-scans the file or deletes it when the recorder's stop fails. Further tests check refusals,
 * an old OS level and setup failures. setUp builds a fresh Loader for each test.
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
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric has no screen-capture consent and no MediaProjection service: the consent answer here
 * carries a projection token of the test's own, and its MediaRecorder writes no bytes, so the test
 * puts the recorded file in place itself before the stop.
 */
@RunWith( RobolectricTestRunner.class )
public class VideoRecordingTest
{
	/**
	 * The callback pointer passed to start and expected back as the third argument of each state
	 * report.
	 */
	private static final long PTR = 77L;

	private ActivityController< Loader > _controller;
	private Loader _loader;

	@Before
	public void setUp()
	{
		_controller = Robolectric.buildActivity( Loader.class ).setup();
		_loader = _controller.get();
	}

	@Test
	public void startVideoRecordingAsksBothGrantsAndRecordsInForeground()
	{
		_loader.startVideoRecording( 720, 1280, 30, 0, PTR );

		ShadowActivity.PermissionsRequest audio = shadowOf( _loader ).getLastRequestedPermission();
		assertEquals( 7007, audio.requestCode );
		assertArrayEquals( new String[] { Manifest.permission.RECORD_AUDIO }, audio.requestedPermissions );
		// requestPermissions is itself recorded as an activity started for result, so its entry is
		// taken off before the capture intent.
		assertEquals( 7007, shadowOf( _loader ).getNextStartedActivityForResult().requestCode );
		ShadowActivity.IntentForResult capture = shadowOf( _loader ).getNextStartedActivityForResult();
		assertEquals( 707, capture.requestCode );

		// Consent alone starts no service; the audio grant is still pending.
		shadowOf( _loader ).receiveResult( capture.intent, Activity.RESULT_OK, captureGrant() );
		assertNull( app().peekNextStartedService() );
		_loader.onRequestPermissionsResult( 7007, audio.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED } );

		Intent started = app().getNextStartedService();
		assertEquals( AOSVideoRecorderService.class.getName(), started.getComponent().getClassName() );
		// The service intent carries exactly seven extras, one of them the callback pointer.
		assertEquals( 7, started.getExtras().size() );
		assertEquals( PTR, started.getLongExtra( AOSVideoRecorderService.CALLBACKPTR, 0 ) );
		ServiceController< AOSVideoRecorderService > controller = Robolectric.buildService( AOSVideoRecorderService.class, started ).create().startCommand( 0, 1 );
		AOSVideoRecorderService service = controller.get();

		// The service runs in the foreground with notification id 1.
		assertEquals( 1, shadowOf( service ).getLastForegroundNotificationId() );
		// Once recording begins, state 3 is reported, not finished.
		assertEquals( Collections.singletonList( "3 false 77" ), states() );
		String path = ReflectionHelpers.getField( service, "_savePath" );
		// The file goes into a "blackdesert" folder under the public Pictures directory, named as
		// eight digits, an underscore, six digits and ".mp4".
		File folder = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), "blackdesert" );
		assertEquals( folder, new File( path ).getParentFile() );
		assertTrue( new File( path ).getName().matches( "\\d{8}_\\d{6}\\.mp4" ) );
		// The field name is as the service spells it.
		ShadowMediaRecorder recorder = shadowOf( (MediaRecorder) ReflectionHelpers.getField( service, "_medaiRecorder" ) );
		assertEquals( path, recorder.getOutputPath() );
		assertEquals( ShadowMediaRecorder.STATE_RECORDING, recorder.getState() );
		controller.destroy(); // ends its storage-check timer
	}

	@Test
	public void stopVideoRecordingStopsServiceWhichKeepsAndScansFile() throws Exception
	{
		ServiceController< AOSVideoRecorderService > service = record();
		File video = new File( (String) ReflectionHelpers.getField( service.get(), "_savePath" ) );
		assertTrue( video.createNewFile() );

		_loader.stopVideoRecording();

		// stopVideoRecording only stops the service; the file is kept and scanned when the service
		// is destroyed.
		assertEquals( AOSVideoRecorderService.class.getName(), app().getNextStoppedService().getComponent().getClassName() );
		service.destroy();
		assertTrue( video.isFile() );
		// The last broadcast is the media scan of the recorded file.
		Intent scan = app().getBroadcastIntents().get( app().getBroadcastIntents().size() - 1 );
		assertEquals( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction() );
		assertEquals( Uri.fromFile( video ), scan.getData() );
		// State 4, finished, follows the recording state after the stop.
		assertEquals( List.of( "3 false 77", "4 true 77" ), states() );
	}

	@Test
	public void aStopBeforeAnyFrameStillEndsTheRecordingAndDropsTheFile() throws Exception
	{
		ServiceController< AOSVideoRecorderService > service = record();
		File video = new File( (String) ReflectionHelpers.getField( service.get(), "_savePath" ) );
		assertTrue( video.createNewFile() );
		// Swaps in a recorder whose stop throws, so the destroy path sees a failed stop.
		ReflectionHelpers.setField( service.get(), "_medaiRecorder", new MediaRecorder()
		{
			@Override
			public void stop()
			{
				throw new RuntimeException( "stop failed" ); // as the platform answers before the first frame
			}
		} );

		service.destroy();

		// After a failed stop the file is deleted, yet the same finished state 4 is reported, so
		// the engine still sees the recording end.
		assertFalse( video.exists() );
		assertEquals( List.of( "3 false 77", "4 true 77" ), states() );
	}

	@Test
	public void belowTheRequiredOsLevelOnlyLowOSVersionIsReported()
	{
		int sdk = Build.VERSION.SDK_INT;
		// At level 22 the start is refused; the finally block restores the real level even if the
		// start throws.
		ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", 22 );
		try
		{
			_loader.startVideoRecording( 720, 1280, 30, 0, PTR );
		}
		finally
		{
			ReflectionHelpers.setStaticField( Build.VERSION.class, "SDK_INT", sdk );
		}

		// Only state 7, finished, is reported, and no consent is asked for.
		assertEquals( Collections.singletonList( "7 true 77" ), states() );
		assertNull( shadowOf( _loader ).getNextStartedActivityForResult() );
	}

	@Test
	public void loaderStopAndDestroyStopOnlyARunningRecorder()
	{
		// Stopping Loader with no recorder running stops no service.
		_controller.pause().stop();
		assertNull( app().getNextStoppedService() );

		_controller.restart().resume();
		// record() lists the service as running in ActivityManager, so Loader's stop finds it and
		// stops it.
		ServiceController< AOSVideoRecorderService > service = record();
		_controller.pause().stop();
		assertEquals( AOSVideoRecorderService.class.getName(), app().getNextStoppedService().getComponent().getClassName() );

		_controller.destroy();
		assertEquals( AOSVideoRecorderService.class.getName(), app().getNextStoppedService().getComponent().getClassName() );
		service.destroy(); // ends its storage-check timer
	}

	@Test
	public void refusedCaptureOrAudioReportsPermissionFailButOtherResultsDoNot()
	{
		_loader.startVideoRecording( 720, 1280, 30, 0, PTR );
		// 1003 is not the capture request code, so its refusal reports nothing.
		_loader.onActivityResult( 1003, Activity.RESULT_CANCELED, null );
		assertEquals( Collections.emptyList(), states() );
		_loader.onActivityResult( 707, Activity.RESULT_CANCELED, null );
		// A refused capture consent reports state 5, finished.
		assertEquals( Collections.singletonList( "5 true 77" ), states() );

		// A new pointer, 78, tells this start's reports apart from the first one's.
		_loader.startVideoRecording( 720, 1280, 30, 0, 78L );
		_loader.onActivityResult( 707, Activity.RESULT_OK, captureGrant() );
		// Audio denied after consent was granted also reports 5 and starts no service.
		_loader.onRequestPermissionsResult( 7007, new String[] { Manifest.permission.RECORD_AUDIO }, new int[] { PackageManager.PERMISSION_DENIED } );
		assertEquals( List.of( "5 true 77", "5 true 78" ), states() );
		assertNull( app().peekNextStartedService() );
	}

	@Test
	public void setupFailuresReportInitailizeFail()
	{
		// With audio already granted, the consent answer alone starts the service.
		app().grantPermissions( Manifest.permission.RECORD_AUDIO );

		// A consent answer without a projection token: the service gets no MediaProjection.
		_loader.startVideoRecording( 720, 1280, 30, 0, PTR );
		_loader.onActivityResult( 707, Activity.RESULT_OK, new Intent() );
		Robolectric.buildService( AOSVideoRecorderService.class, app().getNextStartedService() ).create().startCommand( 0, 1 );
		// The missing projection ends in state 0, finished.
		assertEquals( Collections.singletonList( "0 true 77" ), states() );

		// Format index 2 is the enum's count, not a format.
		_loader.startVideoRecording( 720, 1280, 30, 2, 78L );
		_loader.onActivityResult( 707, Activity.RESULT_OK, captureGrant() );
		Robolectric.buildService( AOSVideoRecorderService.class, app().getNextStartedService() ).create().startCommand( 0, 1 );
		// The out-of-range format also ends in state 0, finished.
		assertEquals( List.of( "0 true 77", "0 true 78" ), states() );

		// A negative width: the start ends with a final UnknownError and records nothing.
		_loader.startVideoRecording( -1, 1280, 30, 0, 79L );
		_loader.onActivityResult( 707, Activity.RESULT_OK, captureGrant() );
		AOSVideoRecorderService bad = Robolectric.buildService( AOSVideoRecorderService.class, app().getNextStartedService() ).create().startCommand( 0, 1 ).get();
		assertEquals( List.of( "0 true 77", "0 true 78", "10 true 79" ), states() );
		// The service stops itself and leaves its recorder field null.
		assertTrue( shadowOf( bad ).isStoppedBySelf() );
		assertNull( ReflectionHelpers.getField( bad, "_medaiRecorder" ) );
	}

	/** Takes a start through both grants and runs the service Loader started, marked as running. */
	private ServiceController< AOSVideoRecorderService > record()
	{
		_loader.startVideoRecording( 720, 1280, 30, 0, PTR );
		_loader.onActivityResult( 707, Activity.RESULT_OK, captureGrant() );
		_loader.onRequestPermissionsResult( 7007, new String[] { Manifest.permission.RECORD_AUDIO }, new int[] { PackageManager.PERMISSION_GRANTED } );
		Intent started = app().getNextStartedService();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = started.getComponent();
		// Marks the started service as running, so Loader's running-service check finds it when
		// stopping.
		shadowOf( (ActivityManager) _loader.getSystemService( Activity.ACTIVITY_SERVICE ) ).setServices( Collections.singletonList( running ) );
		return Robolectric.buildService( AOSVideoRecorderService.class, started ).create().startCommand( 0, 1 );
	}

	/** Each handleRecorderState call as "state isFinished ptr". */
	private static List< String > states()
	{
		List< String > states = new ArrayList<>();
		for ( Object[] args : ShadowJniExportClass.callsTo( "handleRecorderState" ) )
		{
			// Formats each call's first three arguments in order.
			states.add( args[ 0 ] + " " + args[ 1 ] + " " + args[ 2 ] );
		}
		return states;
	}

	private static ShadowApplication app()
	{
		// The application shadow records started and stopped services, granted permissions and
		// broadcasts.
		return shadowOf( RuntimeEnvironment.getApplication() );
	}

	/** The consent answer as the system gives it: a projection token in the result data. */
	private static Intent captureGrant()
	{
		Binder token = new Binder();
		// The proxy answers asBinder with the token, any boolean method with true, any int method
		// with 0, and everything else with null.
		Object projection = Proxy.newProxyInstance( IMediaProjection.class.getClassLoader(), new Class< ? >[] { IMediaProjection.class },
			( proxy, method, args ) -> "asBinder".equals( method.getName() ) ? token
				: boolean.class == method.getReturnType() ? Boolean.TRUE
				: int.class == method.getReturnType() ? (Object) 0 : null );
		// Attaching the proxy lets a lookup of the token in the same process get the proxy back
		// without a real system service.
		token.attachInterface( (IInterface) projection, IMediaProjection.class.getName() );
		Bundle extras = new Bundle();
		// The token goes under the extra key the platform uses for the projection in a consent
		// result.
		extras.putBinder( "android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token );
		return new Intent().putExtras( extras );
	}
}
