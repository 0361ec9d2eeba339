/*
 * Checks that the launcher intent resolves to Loader and that running Loader through setup leaves
 * it resumed. It also checks that Loader registers one module for each third-party type and calls
 * the engine's initFirebasePush export exactly once. The module list is read by reflection from
 * the manager's private field. Native exports are observed as calls recorded by
 * ShadowJniExportClass.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;
import com.obbetix.blackdesertm.library.BaseThirdParty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.EnumSet;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class LoaderStartTest
{
	@Test
	public void launcherStartsLoaderWithEveryModuleAndPushInit() throws Exception
	{
		Intent launch = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER )
			.setPackage( RuntimeEnvironment.getApplication().getPackageName() );
		List< ResolveInfo > found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities( launch, 0 );
		// Only the first resolved activity is checked, so Loader must come first among this
		// package's launcher entries.
		assertEquals( Loader.class.getName(), found.get( 0 ).activityInfo.name );

		Loader loader = Robolectric.buildActivity( Loader.class, launch ).setup().get();

		assertEquals( Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf( loader ) );
		List< BaseThirdParty > modules = ReflectionHelpers.getField( loader._thirdPartyManager, "_thirdParties" );
		EnumSet< BaseThirdParty.ThirdPartyType > types = EnumSet.noneOf( BaseThirdParty.ThirdPartyType.class );
		for ( BaseThirdParty module : modules )
		{
			types.add( module.getThirdPartyType() );
		}
		// Collecting types into an EnumSet exposes duplicates: 17 modules that share a type would
		// give fewer than 17 types and fail the next check.
		assertEquals( 17, modules.size() );
		assertEquals( 17, types.size() );
		// No module may report eCount as its type.
		assertFalse( types.contains( BaseThirdParty.ThirdPartyType.eCount ) );
		assertEquals( 1, ShadowJniExportClass.callsTo( "initFirebasePush" ).size() );
	}
}
