package com.obbetix.blackdesertm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one HTTP request with a JSON body on a worker thread and hands the answer to an
 * IHttpAsyncCallback on that thread. onFail gets "MalformedURLException" for a bad URL and another
 * message for any other failure or a non-2xx answer.
 */
public class AsyncHttpUrlRequest
{
	public enum Method
	{
		POST
	}

	public static final String SECURITY_HEADER = "X-Security-Header";
	private static final int TIMEOUT_MS = 30000;

	private String _securityHeader = null;

	public void setSecurityHeader( String value )
	{
		_securityHeader = value;
	}

	public void request( final String url, final String body, final Method method, final IHttpAsyncCallback callback )
	{
		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				HttpURLConnection conn = null;
				String answer;
				try
				{
					conn = (HttpURLConnection)new URL( url ).openConnection();
					conn.setRequestMethod( method.name() );
					conn.setConnectTimeout( TIMEOUT_MS );
					conn.setReadTimeout( TIMEOUT_MS );
					conn.setRequestProperty( "Content-Type", "application/json; charset=UTF-8" );
					if ( null != _securityHeader )
					{
						conn.setRequestProperty( SECURITY_HEADER, _securityHeader );
					}
					conn.setDoOutput( true );
					try ( OutputStream os = conn.getOutputStream() )
					{
						os.write( body.getBytes( StandardCharsets.UTF_8 ) );
					}

					int status = conn.getResponseCode();
					if ( status < 200 || 300 <= status )
					{
						callback.onFail( "HTTP " + status );
						return;
					}
					answer = readAll( conn.getInputStream() );
				}
				catch ( MalformedURLException e )
				{
					callback.onFail( "MalformedURLException" );
					return;
				}
				catch ( Exception e )
				{
					callback.onFail( e.getClass().getSimpleName() + ": " + e.getMessage() );
					return;
				}
				finally
				{
					if ( null != conn )
					{
						conn.disconnect();
					}
				}
				// Outside the try, so a fault in the callback is not also reported as a failed request.
				callback.onSuccess( answer );
			}
		} ).start();
	}

	private static String readAll( InputStream is ) throws IOException
	{
		try ( InputStream in = is )
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ( -1 != ( read = in.read( buffer ) ) )
			{
				out.write( buffer, 0, read );
			}
			return out.toString( "UTF-8" );
		}
	}
}
