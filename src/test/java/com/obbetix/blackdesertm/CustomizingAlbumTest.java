package com.obbetix.blackdesertm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith( RobolectricTestRunner.class )
public class CustomizingAlbumTest
{
	/**
	 * Stands in for the media store: keeps the thumbnail's entry and, as the default ContentProvider
	 * does, hands out no file (closing one under Robolectric needs --add-opens java.base/java.io).
	 */
	public static class MediaStoreProvider extends ContentProvider
	{
		/**
		 * Static because Robolectric builds the provider instance itself, so the test reads the
		 * last insert through the class. It is never cleared, so it keeps its value across tests
		 * in the same JVM.
		 */
		static ContentValues inserted;

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Uri insert( Uri uri, ContentValues values )
		{
			// Copied so that later changes the caller makes to its own values object do not alter
			// what the test checks.
			inserted = new ContentValues( values );
			// Answers with the table URI plus "/1", so the caller gets a non-null row URI back.
			return ContentUris.withAppendedId( uri, 1 );
		}

		@Override
		public Cursor query( Uri uri, String[] projection, String selection, String[] args, String order )
		{
			// No rows are offered, because only the insert is checked.
			return null;
		}

		@Override
		public String getType( Uri uri )
		{
			return null;
		}

		@Override
		public int delete( Uri uri, String selection, String[] args )
		{
			return 0;
		}

		@Override
		public int update( Uri uri, ContentValues values, String selection, String[] args )
		{
			return 0;
		}
	}

	/**
	 * Captured when the test instance is made, before serveHttps replaces the JVM-wide default, so
	 * stopServer can put it back.
	 */
	private final SSLSocketFactory _defaultSslFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	private HttpServer _server;
	/**
	 * Both fields are written on the server's handler thread and read on the test thread, hence
	 * volatile.
	 */
	private volatile String _contentType;
	private volatile byte[] _uploaded;

	@After
	public void stopServer()
	{
		// Cleared so a later test does not see the URL of a server that is stopped here.
		System.clearProperty( ShadowJniExportClass.WEB_URL_PROPERTY );
		HttpsURLConnection.setDefaultSSLSocketFactory( _defaultSslFactory );
		if ( _server != null )
		{
			// A delay of 0 stops the server without waiting for open exchanges.
			_server.stop( 0 );
		}
	}

	@Test
	public void engineSendsAlbumThenInsertPageOpens() throws Exception
	{
		// The reply body "?id=5" comes back in the page URL checked below.
		serve( 200, "?id=5" );
		Loader loader = start();
		// Registered under the media store authority, so the thumbnail insert lands in
		// MediaStoreProvider.
		Robolectric.setupContentProvider( MediaStoreProvider.class, MediaStore.AUTHORITY );
		byte[] data = "customizing-bytes".getBytes( StandardCharsets.UTF_8 );
		loader.sendBeautyAlbum( new byte[ 16 ], 2, 2, data, "maker", 42L, true );
		// The upload runs off the test thread, so the recorded content type and body are only read
		// after it ends.
		joinUpload();
		// Runs the UI work the upload posted, such as the scripts and the dialog.
		shadowOf( Looper.getMainLooper() ).idle();

		assertEquals( "Pictures/blackdesert", MediaStoreProvider.inserted.getAsString( MediaStore.Images.Media.RELATIVE_PATH ) );
		assertEquals( "multipart/form-data;boundary=*paform*", _contentType );
		String body = new String( _uploaded, StandardCharsets.ISO_8859_1 );
		assertTrue( body.startsWith( "--*paform*\r\nContent-Disposition: form-data; name=\"customizingImage\";filename=\"thumbnail.jpg\"\r\n"
			+ "Content-Type: image/jpg\r\n\r\n\u00ff\u00d8" ) );
		// The file part comes after the image part and is followed by the closing boundary with
		// its trailing "--".
		assertTrue( body.endsWith( "--*paform*\r\nContent-Disposition: form-data; name=\"customizingFile\";filename=\"customizedata.bdmc\"\r\n"
			+ "Content-Type: application/octet-stream\r\n\r\ncustomizing-bytes\r\n--*paform*--\r\n" ) );
		// Only the prefix is fixed; the close button's second coordinate is left unchecked.
		assertTrue( scripts().startsWith( "[BeautyAlbum_Open();, BeautyAlbum_LoadComplete(), SetCloseButtonPositionAfterWebViewOpen(0.85, " ) );

		// The page is held in a private field of the third-party manager and is read by
		// reflection.
		DialogWebView page = ReflectionHelpers.getField( loader._thirdPartyManager, "_webView" );
		// The server's reply, then a newline, sits right after /Customizing/Insert, ahead of the
		// author, user number and flag passed to sendBeautyAlbum.
		assertEquals( webUrl() + "/Customizing/Insert?id=5\n&author=maker&authorUserNo=42&isPropertiesPublic=true&userNo=1&lang=en&region=CN",
			shadowOf( page.getWebView() ).getLastLoadedUrl() );
		assertTrue( ShadowDialog.getLatestDialog().isShowing() );
	}

	@Test
	public void emptyPartsAreRefusedAndFailedUploadClosesAlbum() throws Exception
	{
		// Status 500 with an empty reply, which serve sends with no body.
		serve( 500, "" );
		Loader loader = start();
		// A zero-length 0×0 thumbnail, then null customizing data: both are refused before any
		// upload, each with the same log line and no script.
		loader.sendBeautyAlbum( new byte[ 0 ], 0, 0, new byte[] { 1 }, "maker", 1L, false );
		loader.sendBeautyAlbum( new byte[ 16 ], 2, 2, null, "maker", 1L, false );
		assertEquals( 2, ShadowLog.getLogsForTag( "Loader" ).stream().filter( i -> i.msg.equals( "sendBeautyAlbum: invalid arguments" ) ).count() );
		assertEquals( "[]", scripts() );

		// Only the accepted call below needs the media store.
		Robolectric.setupContentProvider( MediaStoreProvider.class, MediaStore.AUTHORITY );
		loader.sendBeautyAlbum( new byte[ 16 ], 2, 2, new byte[] { 1 }, "maker", 1L, false );
		joinUpload();
		// After the 500 answer the album is opened and then closed again, and no page is shown.
		assertEquals( "[BeautyAlbum_Open();, BeautyAlbum_Close();]", scripts() );
	}

	@Test
	public void pageDownloadsCustomizingOverHttpsIntoTheEngine() throws Exception
	{
		byte[] file = { 9, 8, 7 };
		// Returns host:port without a scheme; the test appends the file path itself.
		String host = serveHttps( file );
		Loader loader = start();
		loader.OpenWebView( "http://127.0.0.1/album", 1, 0, "", 0, 0, 0, 0, 0, 0, 0, false );
		shadowOf( Looper.getMainLooper() ).idle();
		DialogWebView page = ReflectionHelpers.getField( loader._thirdPartyManager, "_webView" );
		// The page's bridge is registered under the name "PAWebView".
		JavaScriptInterface bridge = (JavaScriptInterface) shadowOf( page.getWebView() ).getJavascriptInterface( "PAWebView" );

		// The ids arrive as strings and reach setCustomizing as the int 7 and the long 42.
		bridge.downloadCustomizing( host + "/album/c.bdmc", "7", "42", "Gold" );
		shadowOf( Looper.getMainLooper() ).idle();

		Object[] applied = ShadowJniExportClass.callsTo( "setCustomizing" ).get( 0 );
		assertArrayEquals( file, (byte[]) applied[ 0 ] );
		assertArrayEquals( new Object[] { 7, 42L, "Gold" }, new Object[] { applied[ 1 ], applied[ 2 ], applied[ 3 ] } );
		// A successful download closes the web page and hides its dialog.
		assertEquals( "[WebPage_Close();]", scripts() );
		assertFalse( ShadowDialog.getLatestDialog().isShowing() );
	}

	@Test
	public void failedDownloadClosesAlbum() throws Exception
	{
		// Binding to port 0 and closing at once yields a port that nothing listens on, so the
		// connection is refused.
		int closedPort;
		try ( ServerSocket socket = new ServerSocket( 0, 1, InetAddress.getByName( "127.0.0.1" ) ) )
		{
			closedPort = socket.getLocalPort();
		}
		Loader loader = start();
		// Called directly, as the page bridge would call it; the failure closes the album and
		// applies nothing.
		loader.setDownloadedCustomizing( "127.0.0.1:" + closedPort + "/album/c.bdmc", "7", 42L, "Gold" );
		assertEquals( "[BeautyAlbum_Close();]", scripts() );
		assertTrue( ShadowJniExportClass.callsTo( "setCustomizing" ).isEmpty() );
	}

	/** An HTTPS server with a fresh self-signed certificate that the app's connections trust; returns host:port. */
	private String serveHttps( final byte[] file ) throws Exception
	{
		Path dir = Files.createTempDirectory( "album" );
		String store = dir.resolve( "server.p12" ).toString();
		char[] password = "secret".toCharArray();
		Process keytool = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/keytool", "-genkeypair",
			"-keyalg", "RSA", "-alias", "album", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
			"-storetype", "PKCS12", "-keystore", store, "-storepass", "secret", "-keypass", "secret" ).inheritIO().start();
		assertEquals( 0, keytool.waitFor() );
		KeyStore keys = KeyStore.getInstance( "PKCS12" );
		try ( InputStream in = Files.newInputStream( dir.resolve( "server.p12" ) ) )
		{
			keys.load( in, password );
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
		kmf.init( keys, password );
		// The same key store feeds both the server's key and the client's trust, so connections
		// trust exactly this certificate.
		TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
		tmf.init( keys );
		SSLContext context = SSLContext.getInstance( "TLS" );
		context.init( kmf.getKeyManagers(), tmf.getTrustManagers(), null );

		// Port 0 takes any free port; the real one is read back from getAddress.
		HttpsServer server = HttpsServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.setHttpsConfigurator( new HttpsConfigurator( context ) );
		server.createContext( "/album/c.bdmc", new HttpHandler()
		{
			@Override
			public void handle( HttpExchange exchange ) throws IOException
			{
				exchange.sendResponseHeaders( 200, file.length );
				try ( OutputStream os = exchange.getResponseBody() )
				{
					os.write( file );
				}
			}
		} );
		server.start();
		_server = server;
		// Replaces the JVM-wide default so that HttpsURLConnection calls made by Loader accept the
		// test certificate; stopServer restores it.
		HttpsURLConnection.setDefaultSSLSocketFactory( context.getSocketFactory() );
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	private void serve( final int status, final String answer ) throws IOException
	{
		_server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		_server.createContext( "/Customizing/Upload", new HttpHandler()
		{
			@Override
			public void handle( HttpExchange exchange ) throws IOException
			{
				_contentType = exchange.getRequestHeaders().getFirst( "Content-Type" );
				_uploaded = readAll( exchange.getRequestBody() );
				byte[] reply = answer.getBytes( StandardCharsets.UTF_8 );
				// A length of -1 tells HttpExchange there is no body, which is used when the
				// answer is empty.
				exchange.sendResponseHeaders( status, reply.length == 0 ? -1 : reply.length );
				try ( OutputStream os = exchange.getResponseBody() )
				{
					os.write( reply );
				}
			}
		} );
		_server.start();
		System.setProperty( ShadowJniExportClass.WEB_URL_PROPERTY, "http://127.0.0.1:" + _server.getAddress().getPort() );
	}

	private static Loader start()
	{
		Loader loader = Robolectric.buildActivity( Loader.class, new Intent( Intent.ACTION_MAIN ) ).setup().get();
		// What start-up sends the engine (the navigation bar's script among it) is not looked at here.
		ShadowJniExportClass.reset();
		return loader;
	}

	private static String webUrl()
	{
		return System.getProperty( ShadowJniExportClass.WEB_URL_PROPERTY );
	}

	/** Waits for sendBeautyAlbum's upload thread. */
	private static void joinUpload() throws InterruptedException
	{
		// Joins every live thread whose class is nested in Loader, for up to 60 seconds each. A
		// thread that has already ended is not listed and is skipped.
		for ( Thread thread : Thread.getAllStackTraces().keySet() )
		{
			if ( thread.getClass().getEnclosingClass() == Loader.class )
			{
				thread.join( 60000 );
			}
		}
	}

	private static String scripts()
	{
		// Joins the first argument of each runUIScript call in List.toString form, for example
		// "[A, B]", or "[]" when there is none.
		StringBuilder sb = new StringBuilder( "[" );
		List< Object[] > calls = ShadowJniExportClass.callsTo( "runUIScript" );
		for ( int i = 0; i < calls.size(); i++ )
		{
			sb.append( i == 0 ? "" : ", " ).append( calls.get( i )[ 0 ] );
		}
		return sb.append( "]" ).toString();
	}

	private static byte[] readAll( InputStream in ) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[ 4096 ];
		// Stops at end of stream, where read returns -1.
		for ( int n; ( n = in.read( buffer ) ) > 0; )
		{
			out.write( buffer, 0, n );
		}
		return out.toByteArray();
	}
}
