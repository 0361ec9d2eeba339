package com.obbetix.blackdesertm.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Starts the app as Android does, with Robolectric as the host (run it with
 * `mvn -q test -Dtest=StartApp`): resolves the manifest's launcher activity, takes it through
 * onCreate, onStart and onResume with the engine stand-in, and prints what reached the engine.
 */
@RunWith( RobolectricTestRunner.class )
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Intent launch = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER )
			.setPackage( RuntimeEnvironment.getApplication().getPackageName() );
		List< ResolveInfo > found = RuntimeEnvironment.getApplication().getPackageManager()
			.queryIntentActivities( launch, 0 );
		String activityName = found.get( 0 ).activityInfo.name;
		launch.setClassName( RuntimeEnvironment.getApplication(), activityName );

		Activity activity = Robolectric.buildActivity( Class.forName( activityName ).asSubclass( Activity.class ), launch )
			.setup().get();
		ShadowLooper.idleMainLooper();

		System.out.println( "Started " + activity.getClass().getName() + "; the engine received:" );
		for ( ShadowJniExportClass.Call call : ShadowJniExportClass.calls() )
		{
			System.out.println( "  " + call );
		}
	}
}
