/*
 * Tests Loader's thermal throttling measure. Only between startThrottlingMeasure and
 * stopThrottlingMeasure does updateThrottlingMeasure read the shadow PowerManager's thermal status
 * and send a change to the engine's onThrottlingCallback. getCurrentLevel answers per measure
 * kind, and -1 when no measure is running. calls() renders the recorded callbacks with
 * Arrays.deepToString so a whole sequence compares as one string.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith( RobolectricTestRunner.class )
public class ThrottlingTest
{
	/**
	 * Measure kinds passed to getCurrentLevel.
	 */
	private static final int POWER = 0;
	private static final int TEMPERATURE = 1;

	@Test
	public void thermalLevelChangesReachEngine()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		setThermalStatus( loader, PowerManager.THERMAL_STATUS_MODERATE );

		assertTrue( loader.isThrottlingMeasureSupport() );
		loader.startThrottlingMeasure();
		loader.updateThrottlingMeasure( 30f, 0 );
		// An unchanged status sends nothing; only the move from MODERATE (2) to SEVERE (3) sends
		// the second callback, with the status as the third argument.
		loader.updateThrottlingMeasure( 28f, 0 );
		setThermalStatus( loader, PowerManager.THERMAL_STATUS_SEVERE );
		loader.updateThrottlingMeasure( 25f, 0 );

		assertEquals( "[[1, 1, 2, -1], [1, 1, 3, -1]]", calls() );
		// The power level is the last thermal status seen, SEVERE = 3.
		assertEquals( 3, loader.getCurrentLevel( POWER ) );
	}

	@Test
	public void measuringOnlyBetweenStartAndStop()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		setThermalStatus( loader, PowerManager.THERMAL_STATUS_LIGHT );

		loader.updateThrottlingMeasure( 30f, 0 );
		// Before start, an update neither measures nor calls the engine.
		assertEquals( -1, loader.getCurrentLevel( POWER ) );
		assertEquals( "[]", calls() );

		loader.startThrottlingMeasure();
		loader.updateThrottlingMeasure( 30f, 0 );
		// LIGHT is status 1, read on the first update after start.
		assertEquals( 1, loader.getCurrentLevel( POWER ) );
		// Within a second the level last sent is answered; the temperature measure needs a device owner.
		setThermalStatus( loader, PowerManager.THERMAL_STATUS_CRITICAL );
		assertEquals( 1, loader.getCurrentLevel( POWER ) );
		assertEquals( -1, loader.getCurrentLevel( TEMPERATURE ) );

		loader.stopThrottlingMeasure();
		loader.updateThrottlingMeasure( 30f, 0 );
		// After stop the level reverts to -1 and updates send nothing, so only the one callback
		// from the running window remains.
		assertEquals( -1, loader.getCurrentLevel( POWER ) );
		assertEquals( "[[1, 1, 1, -1]]", calls() );
	}

	private static void setThermalStatus( Loader loader, int status )
	{
		shadowOf( (PowerManager) loader.getSystemService( Context.POWER_SERVICE ) ).setCurrentThermalStatus( status );
	}

	private static String calls()
	{
		return Arrays.deepToString( ShadowJniExportClass.callsTo( "onThrottlingCallback" ).toArray() );
	}
}
