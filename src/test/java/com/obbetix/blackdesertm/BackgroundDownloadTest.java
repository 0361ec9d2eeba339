/*
 * Runs Loader's background downloads end to end against a local HTTP server and checks what the
 * downloader natives receive. Each test queues a job through addBackgroundDownload, builds
 * FileDownloadProcessService from the intent Loader started, and drains the service's own looper
 * so the job runs. The /slow and /hang paths block on a latch, which lets a test hold a job
 * mid-download while it queues or cancels others; tearDown releases it. Results are read from
 * ShadowJniExportClass as argument lines joined by spaces.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith( RobolectricTestRunner.class )
public class BackgroundDownloadTest
{
	/**
	 * ALPHA is 11 bytes and BETA 4, so both files together are the 15 bytes the progress check
	 * expects.
	 */
	private static final byte[] ALPHA = "alpha-bytes".getBytes( StandardCharsets.UTF_8 );
	private static final byte[] BETA = "beta".getBytes( StandardCharsets.UTF_8 );

	private HttpServer _server;
	/**
	 * Paths requested so far, in arrival order; server threads add to it under its lock.
	 */
	private final List< String > _requested = new ArrayList<>();
	/**
	 * Counted down once /slow has sent its first half.
	 */
	private final CountDownLatch _slowStarted = new CountDownLatch( 1 );
	/**
	 * Counted down by a test or by tearDown to let /slow and /hang finish.
	 */
	private final CountDownLatch _slowRelease = new CountDownLatch( 1 );
	private Loader _loader;
	private File _dir;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 picks a free port, which url() reads back.
		_server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		_server.createContext( "/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			synchronized ( _requested )
			{
				_requested.add( path );
			}
			OutputStream body = exchange.getResponseBody();
			if ( "/alpha".equals( path ) || "/beta".equals( path ) )
			{
				byte[] bytes = "/alpha".equals( path ) ? ALPHA : BETA;
				exchange.sendResponseHeaders( 200, bytes.length );
				body.write( bytes );
			}
			else if ( "/slow".equals( path ) )
			{
				// Declares the full length but sends half and flushes, so the client is
				// mid-download while the handler waits.
				exchange.sendResponseHeaders( 200, 2 * ALPHA.length );
				body.write( ALPHA );
				body.flush();
				_slowStarted.countDown();
				awaitRelease();
				body.write( ALPHA );
			}
			else if ( "/hang".equals( path ) )
			{
				// /hang sends no headers at all until released.
				awaitRelease();
			}
			else if ( "/empty".equals( path ) )
			{
				// A length of -1 gives a 200 with no body.
				exchange.sendResponseHeaders( 200, -1 );
			}
			else
			{
				// Any other path, such as /missing, gets a 404.
				exchange.sendResponseHeaders( 404, -1 );
			}
			exchange.close();
		} );
		// A cached pool keeps a blocked /slow or /hang handler from holding up other requests.
		_server.setExecutor( Executors.newCachedThreadPool() );
		_server.start();
		_loader = Robolectric.buildActivity( Loader.class ).setup().get();
		// Downloads go to a fresh temp directory per test.
		_dir = Files.createTempDirectory( "downloads" ).toFile();
	}

	@After
	public void tearDown()
	{
		// Release first so blocked handlers can return, then stop with no grace delay.
		_slowRelease.countDown();
		_server.stop( 0 );
	}

	@Test
	public void addBackgroundDownloadFetchesEachFileAndReportsDone() throws Exception
	{
		File alpha = new File( _dir, "alpha.bin" );
		File beta = new File( _dir, "beta.bin" );

		// addBackgroundDownload answers 0 here, against 41 when the service cannot be started.
		assertEquals( 0, _loader.addBackgroundDownload( info( 5, "/alpha", alpha, "/beta", beta ), settings( false ), 0 ) );
		runStartedService();

		assertArrayEquals( ALPHA, Files.readAllBytes( alpha.toPath() ) );
		assertArrayEquals( BETA, Files.readAllBytes( beta.toPath() ) );
		// The progress line's last number is both files' bytes, 11 + 4 = 15, after id 5 and the
		// values 2 and 2.
		assertTrue( calls( "onDownloaderProgress" ).contains( "5 2 2 " + ( ALPHA.length + BETA.length ) ) );
		// One final callback for the job: its id, 1, code 0 and an empty URL.
		assertEquals( Collections.singletonList( "5 1 0 " ), calls( "onDownloaderCallback" ) );
	}

	@Test
	public void dataProgressHandsTheBytesToTheEngineInsteadOfTheFile() throws Exception
	{
		File alpha = new File( _dir, "alpha.bin" );

		// With IsDataProgress set, the bytes go to the engine and no file is written.
		_loader.addBackgroundDownload( info( 6, "/alpha", alpha ), settings( true ), 0 );
		runStartedService();

		int bytes = 0;
		for ( Object[] args : ShadowJniExportClass.callsTo( "onDownloaderDataProgress" ) )
		{
			// The id arrives as a long, and the chunk sizes in args[2] must add up to ALPHA's 11
			// bytes.
			assertEquals( 6L, args[ 0 ] );
			bytes += (Integer) args[ 2 ];
		}
		assertEquals( ALPHA.length, bytes );
		assertFalse( alpha.exists() );
		assertEquals( Collections.singletonList( "6 1 0 " ), calls( "onDownloaderCallback" ) );
	}

	@Test
	public void aFailedFileReportsItsErrorAndEndsTheJob() throws Exception
	{
		// Each path fails the first file in a different way: a 404, an empty body, a URL with no
		// scheme, and a server that never answers; codes lists the error expected for each.
		String[] paths = { "/missing", "/empty", "no-scheme", "/hang" };
		int[] codes = { 8, 10, 4, 1 };
		for ( int i = 0; i < paths.length; i++ )
		{
			// Clears recorded calls so each round sees only its own job.
			ShadowJniExportClass.reset();
			// /beta comes second in every job and must not be fetched once the first file fails.
			_loader.addBackgroundDownload( info( 10 + i, paths[ i ], new File( _dir, "f" + i ), "/beta", new File( _dir, "b" + i ) ), settings( false ), 0 );
			runStartedService();
			assertEquals( Collections.singletonList( ( 10 + i ) + " 0 " + codes[ i ] + " " + url( paths[ i ] ) ), calls( "onDownloaderCallback" ) );
		}
		assertFalse( _requested.contains( "/beta" ) );

		// Without the service, enqueueWork answers 41.
		FileDownloadProcessService.Processor processor = ReflectionHelpers.getField( _loader, "_fileDownloadProcessor" );
		// A ContextWrapper whose startService returns null is opened in place of the loader, so
		// starting the service fails.
		processor.open( new ContextWrapper( _loader )
		{
			@Override
			public ComponentName startService( Intent service )
			{
				return null;
			}
		} );
		assertEquals( 41, _loader.addBackgroundDownload( info( 20, "/alpha", new File( _dir, "a" ) ), settings( false ), 0 ) );
	}

	@Test
	public void removeBackgroundDownloadSkipsAQueuedJob() throws Exception
	{
		// Job 1 stays blocked mid-download on /slow for the rest of the test.
		ServiceController< FileDownloadProcessService > service = startSlowJob( 1 );
		_loader.addBackgroundDownload( info( 2, "/alpha", new File( _dir, "alpha" ) ), settings( false ), 0 );
		// Job 2's intent is delivered as startId 2 while job 1 is still running.
		deliverNext( service, 2 );

		// Job 2 is removed while still queued behind job 1.
		_loader.removeBackgroundDownload( 2 );
		deliverNext( service, 3 );
		_slowRelease.countDown();
		idle( service );

		// Job 2 ends silently: it gets no callback and makes no request.
		assertEquals( Collections.singletonList( "1 1 0 " ), calls( "onDownloaderCallback" ) );
		assertFalse( _requested.contains( "/alpha" ) );
	}

	@Test
	public void removeBackgroundDownloadStopsARunningJobAndIsUsedUp() throws Exception
	{
		ServiceController< FileDownloadProcessService > service = startSlowJob( 1 );

		// Cancels job 1 while it is blocked mid-download.
		_loader.removeBackgroundDownload( 1 );
		deliverNext( service, 2 );
		assertFalse( shadowOf( service.get() ).isStoppedBySelf() ); // the stop waits for the running job
		_slowRelease.countDown();
		// Once released, the cancelled job finishes without any callback.
		idle( service );
		assertEquals( Collections.emptyList(), calls( "onDownloaderCallback" ) );

		// The same id downloads again once its cancel has stopped the first run.
		_loader.addBackgroundDownload( info( 1, "/alpha", new File( _dir, "alpha" ) ), settings( false ), 0 );
		deliverNext( service, 3 );
		idle( service );
		// The rerun of id 1 reports success like a fresh job.
		assertEquals( Collections.singletonList( "1 1 0 " ), calls( "onDownloaderCallback" ) );
	}

	/** Starts the service on a job for /slow, which is running (its request has arrived) on return. */
	private ServiceController< FileDownloadProcessService > startSlowJob( long id ) throws Exception
	{
		_loader.addBackgroundDownload( info( id, "/slow", new File( _dir, "slow" ) ), settings( false ), 0 );
		// startCommand with startId 1 runs onStartCommand for the intent Loader started.
		ServiceController< FileDownloadProcessService > service = Robolectric.buildService( FileDownloadProcessService.class,
			app().getNextStartedService() ).create().startCommand( 0, 1 );
		// Waits up to 10 s for /slow's first half to go out, failing the test otherwise.
		assertTrue( _slowStarted.await( 10, TimeUnit.SECONDS ) );
		return service;
	}

	private static void deliverNext( ServiceController< FileDownloadProcessService > service, int startId )
	{
		// Each later intent goes to the same service instance under a new startId.
		service.withIntent( app().getNextStartedService() ).startCommand( 0, startId );
	}

	private static ShadowApplication app()
	{
		// The application shadow, which records the services Loader started.
		return shadowOf( RuntimeEnvironment.getApplication() );
	}

	/** Each call to one downloader native, its arguments joined by spaces. */
	private static List< String > calls( String method )
	{
		List< String > calls = new ArrayList<>();
		for ( Object[] args : ShadowJniExportClass.callsTo( method ) )
		{
			StringBuilder line = new StringBuilder();
			for ( Object arg : args )
			{
				line.append( line.length() == 0 ? "" : " " ).append( arg );
			}
			calls.add( line.toString() );
		}
		return calls;
	}

	private void awaitRelease()
	{
		try
		{
			// A bounded wait, so a handler blocks at most 10 s if no release comes.
			_slowRelease.await( 10, TimeUnit.SECONDS );
		}
		catch ( InterruptedException e )
		{
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}

	private ServiceController< FileDownloadProcessService > runStartedService()
	{
		// Builds the service from the intent Loader started and runs it as startId 1.
		ServiceController< FileDownloadProcessService > service = Robolectric.buildService( FileDownloadProcessService.class,
			app().getNextStartedService() ).create().startCommand( 0, 1 );
		// The job runs on the service's looper, so that looper must be drained.
		idle( service );
		return service;
	}

	private static void idle( ServiceController< FileDownloadProcessService > service )
	{
		// Reads the service's private _looper field; that looper, not the main one, is drained to
		// run the jobs.
		Looper looper = ReflectionHelpers.getField( service.get(), "_looper" );
		shadowOf( looper ).idle();
	}

	private String info( long id, Object... pathAndFile ) throws Exception
	{
		JSONArray list = new JSONArray();
		// pathAndFile alternates path and File, so info(5, "/alpha", a, "/beta", b) gives two
		// entries.
		for ( int i = 0; i < pathAndFile.length; i += 2 )
		{
			list.put( new JSONObject().put( "url", url( (String) pathAndFile[ i ] ) ).put( "localPath", pathAndFile[ i + 1 ].toString() ) );
		}
		// Gives {"downloaderId":5,"downloadList":[{"url":...,"localPath":...},...]}.
		return new JSONObject().put( "downloaderId", id ).put( "downloadList", list ).toString();
	}

	private String url( String path )
	{
		// Only paths starting with '/' get the server's host and port; "no-scheme" passes through
		// unchanged.
		return path.startsWith( "/" ) ? "http://127.0.0.1:" + _server.getAddress().getPort() + path : path;
	}

	private static String settings( boolean dataProgress ) throws Exception
	{
		// A 500 ms TimeoutMS sits beside a 5000 ms connection timeout; IsDataProgress is added
		// only when asked for.
		JSONObject json = new JSONObject().put( "ConnectionTimeoutMS", 5000 ).put( "TimeoutMS", 500 ).put( "ProgressNotifyPeriodMS", 1000 );
		return ( dataProgress ? json.put( "IsDataProgress", 1 ) : json ).toString();
	}
}
