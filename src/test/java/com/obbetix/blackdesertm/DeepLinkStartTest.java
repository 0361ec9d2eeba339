package com.obbetix.blackdesertm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith( RobolectricTestRunner.class )
public class DeepLinkStartTest
{
	@Test
	public void serverListLinkReachesEngine()
	{
		// %3B decodes to ";", so the engine receives "kr-1;live".
		Intent link = new Intent( Intent.ACTION_VIEW, Uri.parse( "obbetixgame://start?serverList=kr-1%3Blive" ) );
		ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity( link, 0 );
		assertEquals( Loader.class.getName(), found.activityInfo.name );

		Robolectric.buildActivity( Loader.class, link ).setup();

		// deepToString shows one call with one argument.
		assertEquals( "[[kr-1;live]]", calls( "setServerListStringFromBuildKey" ) );
		assertEquals( "[]", calls( "setDevPatchServerHost" ) );
	}

	@Test
	public void devPatchServerLinkSetsHostAndPortAndWinsOverServerList()
	{
		launch( "obbetixgame://start?devPatchServer=10.0.0.5:9000&serverList=kr-1" );

		assertEquals( "[[10.0.0.5]]", calls( "setDevPatchServerHost" ) );
		assertEquals( "[[9000]]", calls( "setDevPatchServerPort" ) );
		assertEquals( "[]", calls( "setServerListStringFromBuildKey" ) );
	}

	@Test
	public void linksWithoutUsableParametersStartAsPlainLaunch()
	{
		// In turn: no query, an unknown key, an empty value, an opaque URI, no port, no host and a
		// non-numeric port.
		String[] links = {
			"obbetixgame://start",
			"obbetixgame://start?other=1",
			"obbetixgame://start?serverList=",
			"obbetixgame:opaque?serverList=kr-1",
			"obbetixgame://start?devPatchServer=10.0.0.5",
			"obbetixgame://start?devPatchServer=:9000",
			"obbetixgame://start?devPatchServer=10.0.0.5:port",
		};
		for ( String link : links )
		{
			Loader loader = launch( link );

			// Start-up still completes for each of these links.
			assertNotNull( link, loader._thirdPartyManager );
			assertEquals( link, "[]", calls( "setServerListStringFromBuildKey" ) );
			assertEquals( link, "[]", calls( "setDevPatchServerHost" ) );
			assertEquals( link, "[]", calls( "setDevPatchServerPort" ) );
		}
	}

	private static Loader launch( String link )
	{
		// Reset before the build, so only this launch's calls are counted.
		ShadowJniExportClass.reset();
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( link ) );
		return Robolectric.buildActivity( Loader.class, intent ).setup().get();
	}

	private static String calls( String method )
	{
		return Arrays.deepToString( ShadowJniExportClass.callsTo( method ).toArray() );
	}
}
