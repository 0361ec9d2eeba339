package com.obbetix.blackdesertm;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Reads the link Loader was started with. Two query parameters are understood:
 * "serverList" carries the server-list string for the game, and "devPatchServer" names a dev patch
 * server as host:port. A link with neither is treated as a plain launch.
 */
public class DeepLinkStarter
{
	private static final String TAG = "DeepLinkStarter";
	public static final String PARAM_SERVER_LIST = "serverList";
	public static final String PARAM_DEV_PATCH_SERVER = "devPatchServer";

	private final Uri _uri;
	private boolean _isDevPatchMode = false;
	private String _resultData = "";
	/**
	 * Loader waits on the main thread until this turns true, so every outcome of parsingUri sets
	 * it.
	 */
	private volatile boolean _isResponded = false;

	public DeepLinkStarter( Loader loader )
	{
		Intent intent = loader.getIntent();
		_uri = ( null != intent && Intent.ACTION_VIEW.equals( intent.getAction() ) ) ? intent.getData() : null;
	}

	public boolean isDeepLinkStart()
	{
		return null != _uri;
	}

	/**
	 * False when the link carries neither parameter, or names a dev patch server without a
	 * numeric port (any integer is taken as the port).
	 */
	public boolean parsingUri()
	{
		try
		{
			if ( null == _uri || _uri.isOpaque() )
			{
				return false;
			}

			String devPatchServer = _uri.getQueryParameter( PARAM_DEV_PATCH_SERVER );
			if ( null != devPatchServer && !devPatchServer.isEmpty() )
			{
				int separator = devPatchServer.lastIndexOf( ':' );
				if ( separator <= 0 )
				{
					return false;
				}
				int port = Integer.parseInt( devPatchServer.substring( separator + 1 ) );
				JniExportClass.setDevPatchServerHost( devPatchServer.substring( 0, separator ) );
				JniExportClass.setDevPatchServerPort( port );
				_isDevPatchMode = true;
				return true;
			}

			String serverList = _uri.getQueryParameter( PARAM_SERVER_LIST );
			if ( null == serverList )
			{
				return false;
			}
			_resultData = serverList;
			return true;
		}
		catch ( NumberFormatException e )
		{
			Log.e( TAG, "invalid dev patch server port: " + e.getMessage() );
			return false;
		}
		finally
		{
			_isResponded = true;
		}
	}

	public boolean isDevPatchMode()
	{
		return _isDevPatchMode;
	}

	public boolean getDeepLinkResponse()
	{
		return _isResponded;
	}

	public String getDeepLinkResultData()
	{
		return _resultData;
	}
}
