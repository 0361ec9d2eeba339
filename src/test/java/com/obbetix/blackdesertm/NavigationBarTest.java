/*
 * Checks which UI script calls Loader sends to the engine when system UI visibility changes or the
 * window gains or loses focus. The side bar size is the display's real width minus its usable
 * width, and SHOW carries that size. Calls are read back as runUIScript argument lists recorded by
 * ShadowJniExportClass.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Arrays;

@RunWith( RobolectricTestRunner.class )
public class NavigationBarTest
{
	/**
	 * Each expected call is the script text plus a true flag; 120 is 2400 minus 2280 as set by
	 * setDisplayWidths.
	 */
	private static final String SHOW = "[OnShowNavigationBarToRight(120);, true]";
	private static final String HIDE = "[OnHideNavigationBarFromRight();, true]";
	/**
	 * Flags Loader must put back after visibility is reset to 0; compared through the mask, so
	 * other flags may also be set.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;

	@Test
	public void barVisibilityAndWindowFocusReachUiScript()
	{
		setDisplayWidths( 2400, 2280 );
		ActivityController< Loader > controller = Robolectric.buildActivity( Loader.class ).setup();
		View decor = controller.get().getWindow().getDecorView();
		// Drops calls made during setup so only this test's events are compared.
		ShadowJniExportClass.reset();

		decor.setSystemUiVisibility( 0 );
		decor.dispatchSystemUiVisibilityChanged( 0 );
		// Visibility 0 sends SHOW, and the listener must reapply the immersive flags before
		// dispatch returns.
		assertEquals( IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE );
		// A value with FULLSCREEN sends HIDE; losing focus then sends SHOW and regaining it HIDE,
		// giving four calls in this order.
		decor.dispatchSystemUiVisibilityChanged( View.SYSTEM_UI_FLAG_FULLSCREEN );
		controller.windowFocusChanged( false );
		controller.windowFocusChanged( true );

		assertEquals( "[" + SHOW + ", " + HIDE + ", " + SHOW + ", " + HIDE + "]", calls() );
	}

	@Test
	public void showWaitsForAMeasurableSideBar()
	{
		setDisplayWidths( 2280, 2280 );
		ActivityController< Loader > controller = Robolectric.buildActivity( Loader.class ).setup();
		View decor = controller.get().getWindow().getDecorView();
		ShadowJniExportClass.reset();

		decor.dispatchSystemUiVisibilityChanged( 0 );
		controller.windowFocusChanged( false );
		// With equal widths the side bar measures 0, so neither the visibility change nor the
		// focus loss sends anything.
		assertEquals( "[]", calls() );

		setDisplayWidths( 2400, 2280 );
		// Once the widths differ, the same event on the same Loader sends SHOW.
		decor.dispatchSystemUiVisibilityChanged( 0 );
		assertEquals( "[" + SHOW + "]", calls() );
	}

	private static void setDisplayWidths( int real, int usable )
	{
		// Changes the default display; real is the full width and usable is the width left beside
		// the bar.
		ShadowDisplay display = shadowOf( ShadowDisplay.getDefaultDisplay() );
		display.setRealWidth( real );
		display.setWidth( usable );
	}

	private static String calls()
	{
		// Each recorded call is an argument array, so deepToString prints its contents rather than
		// array identities.
		return Arrays.deepToString( ShadowJniExportClass.callsTo( "runUIScript" ).toArray() );
	}
}
