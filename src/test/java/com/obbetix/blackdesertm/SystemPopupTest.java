/*
 * Tests Loader's popups. openSystemPopup picks the title, message, buttons and cancelability from
 * its type and message type, and a button click reports the message type to the engine's
 * systemPopupPositiveButton or systemPopupNegativeButton. alertNativePopup opens the AlertPopup
 * activity, and ToastMessage shows a toast. The helpers idle the main looper after each open or
 * click, because the dialog appears and the callback is recorded only once posted work has run.
 * ShadowJniExportClass keeps the engine calls, and EngineShadowProvider clears them before each
 * test.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith( RobolectricTestRunner.class )
public class SystemPopupTest
{
	@Test
	public void systemPopupButtonReportsMessageType()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();

		// Type 0 with message type 0 shows the stock server-info failure text, so the passed
		// message "ignored" does not appear.
		AlertDialog popup = openPopup( loader, 0, 0, "ignored" );

		assertEquals( "Connection failed", shadowOf( popup ).getTitle().toString() );
		assertEquals( loader.getString( R.string.SystemPopupMessageFailSeverInfo ), shadowOf( popup ).getMessage().toString() );
		assertEquals( "Retry", popup.getButton( AlertDialog.BUTTON_POSITIVE ).getText().toString() );
		click( popup, AlertDialog.BUTTON_POSITIVE );
		// The click passes the message type, here 0, as the callback's only argument, and the
		// dialog closes.
		assertArrayEquals( new Object[] { 0 }, ShadowJniExportClass.callsTo( "systemPopupPositiveButton" ).get( 0 ) );
		assertFalse( popup.isShowing() );
	}

	@Test
	public void customPackReadYesNoAndBlockPopups()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();

		// Message type 3 shows the caller's text instead of a stock message.
		AlertDialog popup = openPopup( loader, 0, 3, "Caller text" );
		assertEquals( "Caller text", shadowOf( popup ).getMessage().toString() );

		popup = openPopup( loader, 0, 2, "" );
		assertEquals( loader.getString( android.R.string.ok ), popup.getButton( AlertDialog.BUTTON_POSITIVE ).getText().toString() );
		assertEquals( View.VISIBLE, popup.getButton( AlertDialog.BUTTON_POSITIVE ).getVisibility() );
		click( popup, AlertDialog.BUTTON_POSITIVE );
		// get(0) is this click's call, because the earlier popup in this test was never clicked.
		assertArrayEquals( new Object[] { 2 }, ShadowJniExportClass.callsTo( "systemPopupPositiveButton" ).get( 0 ) );

		// Type 1 adds a Cancel button, and its click reports the message type through
		// systemPopupNegativeButton.
		popup = openPopup( loader, 1, 1, null );
		assertEquals( "Retry", popup.getButton( AlertDialog.BUTTON_POSITIVE ).getText().toString() );
		assertEquals( loader.getString( android.R.string.cancel ), popup.getButton( AlertDialog.BUTTON_NEGATIVE ).getText().toString() );
		assertEquals( View.VISIBLE, popup.getButton( AlertDialog.BUTTON_NEGATIVE ).getVisibility() );
		click( popup, AlertDialog.BUTTON_NEGATIVE );
		assertArrayEquals( new Object[] { 1 }, ShadowJniExportClass.callsTo( "systemPopupNegativeButton" ).get( 0 ) );

		// Type 2 blocks: it hides the positive button and cannot be cancelled, so the user has no
		// way to dismiss it.
		popup = openPopup( loader, 2, 2, null );
		assertEquals( loader.getString( R.string.SystemPopupMessageFailPackRead ), shadowOf( popup ).getMessage().toString() );
		assertEquals( View.GONE, popup.getButton( AlertDialog.BUTTON_POSITIVE ).getVisibility() );
		assertFalse( shadowOf( popup ).isCancelable() );
	}

	@Test
	public void alertNativePopupShowsMessageUntilConfirmed()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();

		loader.alertNativePopup( "Server closed" );

		// alertNativePopup starts an activity instead of showing a dialog on Loader, so the test
		// builds AlertPopup from that intent.
		Intent started = shadowOf( loader ).getNextStartedActivity();
		AlertPopup alert = Robolectric.buildActivity( AlertPopup.class, started ).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "Server closed", shadowOf( dialog ).getMessage().toString() );
		assertFalse( shadowOf( dialog ).isCancelable() );
		assertFalse( alert.isFinishing() );

		// Confirming the only button finishes AlertPopup.
		click( dialog, AlertDialog.BUTTON_POSITIVE );
		assertTrue( alert.isFinishing() );
	}

	@Test
	public void toastMessageShowsText()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();

		loader.ToastMessage( "Saved" );
		// The toast is posted to the main looper and shows only once it runs.
		shadowOf( Looper.getMainLooper() ).idle();

		assertEquals( "Saved", ShadowToast.getTextOfLatestToast() );
	}

	private static AlertDialog openPopup( Loader loader, int type, int messageType, String message )
	{
		// Idling runs the posted dialog work before the latest dialog is read.
		loader.openSystemPopup( type, messageType, message );
		shadowOf( Looper.getMainLooper() ).idle();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( popup.isShowing() );
		return popup;
	}

	private static void click( AlertDialog dialog, int button )
	{
		// Idling afterwards lets the click's callback and dismissal finish.
		dialog.getButton( button ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
	}
}
