/*
 * Tests Loader's smaller services: preferences, the browser, suspending, vibration, the
 * certificate copy, the engine log gate and screenshot saving. Screenshots are checked through
 * MediaStoreProvider. It is registered under MediaStore.AUTHORITY, turns each insert into a real
 * file under the shared storage root, and collects the values written. Its static fields persist
 * between tests, so they are reset before each one. The results are read through Robolectric's
 * shadows of the activity, Vibrator and Toast.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class SmallServicesTest
{
	/** The system media store as far as saveScreenshot uses it: files under the shared storage root. */
	public static class MediaStoreProvider extends ContentProvider
	{
		/**
		 * The file created by the last successful insert. It stays null when no insert succeeded.
		 */
		static File file;
		/**
		 * When set, insert returns null, which stands for a store that cannot take the image.
		 */
		static boolean full;
		/**
		 * Values from insert and from later updates are merged here, so a later IS_PENDING of 0
		 * overwrites the earlier value.
		 */
		static final ContentValues published = new ContentValues();

		@Override
		public Uri insert( Uri uri, ContentValues values )
		{
			if ( full )
			{
				return null;
			}
			// The root is the parent of the Pictures folder. Joining RELATIVE_PATH and
			// DISPLAY_NAME beneath it places the file where the test expects it, under
			// Pictures/blackdesert.
			File volume = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).getParentFile();
			file = new File( volume, values.getAsString( MediaStore.MediaColumns.RELATIVE_PATH )
				+ File.separator + values.getAsString( MediaStore.MediaColumns.DISPLAY_NAME ) );
			// The folders are made here so that openFile can create the file when the loader
			// writes to it.
			file.getParentFile().mkdirs();
			published.putAll( values );
			// Every insert gets the id 1. openFile and update ignore the uri and use the single
			// recorded file.
			return Uri.withAppendedPath( uri, "1" );
		}

		@Override
		public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException
		{
			// parseMode turns the mode string into open flags, so a write mode creates the file.
			return ParcelFileDescriptor.open( file, ParcelFileDescriptor.parseMode( mode ) );
		}

		@Override
		public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
		{
			published.putAll( values );
			return 1;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query( Uri u, String[] p, String s, String[] a, String o ) { return null; }
		@Override public String getType( Uri uri ) { return null; }
		@Override public int delete( Uri uri, String s, String[] a ) { return 0; }
	}

	@Before
	public void clearMediaStore()
	{
		MediaStoreProvider.file = null;
		MediaStoreProvider.full = false;
		MediaStoreProvider.published.clear();
	}

	@Test
	public void smallServices() throws Exception
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		Vibrator vibrator = (Vibrator)loader.getSystemService( Context.VIBRATOR_SERVICE );
		// The provider must be registered before saveScreenshot runs.
		Robolectric.setupContentProvider( MediaStoreProvider.class, MediaStore.AUTHORITY );

		loader.writeSharedPreferences( "server", "kr-1" );
		assertEquals( "kr-1", loader.readSharedPreferences( "server" ) );
		// A missing key reads back as an empty string, not null.
		assertEquals( "", loader.readSharedPreferences( "missing" ) );

		loader.openWebBrowser( "https://example.invalid/notice" );
		Intent browser = shadowOf( loader ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, browser.getAction() );
		assertEquals( "https://example.invalid/notice", browser.getDataString() );

		loader.forceApplicationSuspend();
		assertTrue( shadowOf( loader ).isTaskMovedToBack() );

		shadowOf( vibrator ).setHasVibrator( true );
		assertTrue( loader.hasVibrator() );
		// Only the duration, 40 ms, is checked. The second argument is not checked here.
		loader.vibrate( 40, 128 );
		assertTrue( shadowOf( vibrator ).isVibrating() );
		assertEquals( 40, shadowOf( vibrator ).getMilliseconds() );

		String cert = loader.getCertFilePath();
		assertEquals( new File( loader.getFilesDir(), "cacert.pem" ).getPath(), cert );
		// The asset cacert.pem is copied byte for byte into the files folder, and that copy's path
		// is returned.
		assertArrayEquals( loader.getAssets().open( "cacert.pem" ).readAllBytes(), Files.readAllBytes( new File( cert ).toPath() ) );

		// AOSLogger forwards to the engine only while the logger is marked ready. The second
		// message is therefore not forwarded, and exactly one log call is recorded.
		loader.setLoggerReady( true );
		AOSLogger.e( "Net", "lost" );
		loader.setLoggerReady( false );
		AOSLogger.e( "Net", "not sent" );
		List< Object[] > logs = ShadowJniExportClass.callsTo( "log" );
		assertEquals( 1, logs.size() );
		// The first recorded value, 6, is Android's Log.ERROR priority, which matches the e call.
		assertEquals( "[6, Net, Net][lost]", java.util.Arrays.toString( logs.get( 0 ) ) );

		// RGBA uses four bytes per pixel, so 3 by 2 pixels need 4 × 3 × 2 = 24 bytes.
		byte[] rgba = new byte[ 4 * 3 * 2 ];
		loader.saveScreenshot( rgba, 3, 2 );
		File pictures = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), "blackdesert" );
		assertEquals( pictures, MediaStoreProvider.file.getParentFile() );
		// The file name must be eight digits, an underscore and six digits, with .jpg at the end.
		assertTrue( MediaStoreProvider.file.getName().matches( "\\d{8}_\\d{6}\\.jpg" ) );
		Bitmap image = BitmapFactory.decodeFile( MediaStoreProvider.file.getPath() );
		assertEquals( "3x2", image.getWidth() + "x" + image.getHeight() );
		assertEquals( "image/jpeg", MediaStoreProvider.published.getAsString( MediaStore.MediaColumns.MIME_TYPE ) );
		// IS_PENDING is set back to 0 after the image is written, through the provider's update.
		assertEquals( 0, (int)MediaStoreProvider.published.getAsInteger( MediaStore.MediaColumns.IS_PENDING ) );
		// The last broadcast asks the media scanner to scan the folder. Its data is the folder's
		// URI, not the file's.
		Intent scan = shadowOf( loader ).getBroadcastIntents().get( shadowOf( loader ).getBroadcastIntents().size() - 1 );
		assertEquals( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction() );
		assertEquals( Uri.fromFile( pictures ), scan.getData() );
	}

	@Test
	public void vibrateDoesNothingInSilentMode()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		( (AudioManager)loader.getSystemService( Context.AUDIO_SERVICE ) ).setRingerMode( AudioManager.RINGER_MODE_SILENT );
		loader.vibrate( 40, 128 );
		assertFalse( shadowOf( (Vibrator)loader.getSystemService( Context.VIBRATOR_SERVICE ) ).isVibrating() );
	}

	@Test
	public void certificateIsCopiedOnce() throws Exception
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		String first = loader.getCertFilePath();
		Files.write( new File( first ).toPath(), "kept".getBytes( StandardCharsets.US_ASCII ) );
		assertEquals( first, loader.getCertFilePath() );
		assertEquals( "kept", new String( Files.readAllBytes( new File( first ).toPath() ), StandardCharsets.US_ASCII ) );
	}

	@Test
	public void badUrlAndEmptyScreenshotDoNothing()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		Robolectric.setupContentProvider( MediaStoreProvider.class, MediaStore.AUTHORITY );

		loader.openWebBrowser( null );
		// The looper is idled before the toast is read, and no browser activity may have been
		// started.
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( "error code: 10001", ShadowToast.getTextOfLatestToast() );
		assertNull( shadowOf( loader ).getNextStartedActivity() );

		// Zero size, null pixels and a store that refuses the insert each leave no file behind.
		loader.saveScreenshot( new byte[ 0 ], 0, 0 );
		loader.saveScreenshot( null, 3, 2 );
		MediaStoreProvider.full = true;
		loader.saveScreenshot( new byte[ 24 ], 3, 2 );
		assertNull( MediaStoreProvider.file );
	}
}
