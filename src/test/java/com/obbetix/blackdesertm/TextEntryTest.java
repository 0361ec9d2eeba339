/*
 * Tests two text-entry paths. Loader.OpenKeyboard shows a BottomSheetDialog with a CustomEditText
 * and reports each close to the engine as closeCKeyboard(text, cancelled). The TextInput activity
 * returns its text as the "InputText" extra of a RESULT_OK result. Loader keeps one sheet in
 * _keyboardDialog while it is open and drops it on close, and getKeyboardInputText keeps the last
 * submitted text, which no cancel overwrites. Enter, IME Done, Back, Home, an empty field and a
 * cancel or tap outside decide whether a close submits or cancels.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obbetix.blackdesertm.engine.ShadowJniExportClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class TextEntryTest
{
	@Test
	public void openKeyboardShowsSheetAndEnterSendsText()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();

		CustomEditText field = openSheet( loader, "hello" );
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue( sheet instanceof BottomSheetDialog );
		assertEquals( "hello", field.getText().toString() );

		field = openSheet( loader, "second" );
		// A second open reuses the showing sheet and replaces its text instead of stacking another
		// dialog.
		assertSame( sheet, ShadowDialog.getLatestDialog() );
		assertEquals( "second", field.getText().toString() );

		// The key goes to the decor view before the IME, which is where the field handles Enter.
		pressPreIme( sheet, KeyEvent.KEYCODE_ENTER );

		// The arguments are the text and whether the entry was cancelled.
		assertArrayEquals( new Object[] { "second", false }, lastClose() );
		assertEquals( "second", loader.getKeyboardInputText() );
		assertFalse( sheet.isShowing() );
		// Loader drops its reference once the sheet closes.
		assertNull( loader._keyboardDialog );
	}

	@Test
	public void imeDoneSendsTextAndEmptyFieldSendsCancel()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();

		openSheet( loader, "first" ).onEditorAction( EditorInfo.IME_ACTION_DONE );
		assertArrayEquals( new Object[] { "first", false }, lastClose() );
		assertFalse( ShadowDialog.getLatestDialog().isShowing() );

		openSheet( loader, "" );
		pressPreIme( ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_ENTER );
		// Enter on an empty field counts as a cancel with an empty string.
		assertArrayEquals( new Object[] { "", true }, lastClose() );

		// A null starting text behaves like an empty one.
		openSheet( loader, null ).onEditorAction( EditorInfo.IME_ACTION_DONE );
		assertArrayEquals( new Object[] { "", true }, lastClose() );

		// The two cancels left the last submitted text, "first", in place.
		assertEquals( "first", loader.getKeyboardInputText() );
		// Each of the three sheets produced exactly one close.
		assertEquals( 3, ShadowJniExportClass.callsTo( "closeCKeyboard" ).size() );
	}

	@Test
	public void backHomeAndCancelSendOneCancelAndKeepLastText()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		openSheet( loader, "kept" ).onEditorAction( EditorInfo.IME_ACTION_DONE );

		// Back and Home each close the sheet as a cancel.
		int[] keys = { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME };
		for ( int key : keys )
		{
			openSheet( loader, "typed" );
			Dialog sheet = ShadowDialog.getLatestDialog();
			pressPreIme( sheet, key );
			assertFalse( sheet.isShowing() );
		}

		openSheet( loader, "typed" );
		Dialog sheet = ShadowDialog.getLatestDialog();
		// A cancel of the dialog, such as a tap outside, also closes it as a cancel and clears
		// _keyboardDialog.
		sheet.cancel();
		shadowOf( Looper.getMainLooper() ).idle();
		assertFalse( sheet.isShowing() );
		assertNull( loader._keyboardDialog );

		List< Object[] > closes = ShadowJniExportClass.callsTo( "closeCKeyboard" );
		// One submit plus two keys plus one cancel makes 4 calls; index 0 is the "kept" submit, so
		// the check starts at 1.
		assertEquals( 4, closes.size() );
		for ( int i = 1; i < closes.size(); ++i )
		{
			assertArrayEquals( new Object[] { "", true }, closes.get( i ) );
		}
		assertEquals( "kept", loader.getKeyboardInputText() );
	}

	@Test
	public void textInputReturnsTypedText()
	{
		SensorManager sensors = (SensorManager)RuntimeEnvironment.getApplication().getSystemService( Context.SENSOR_SERVICE );
		// TextInput registers an accelerometer listener only when a sensor exists; the count of
		// one and then zero after destroy checks that it registers and unregisters.
		shadowOf( sensors ).addSensor( ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER ) );
		shadowOf( ShadowDisplay.getDefaultDisplay() ).setRealWidth( 2400 );
		ActivityController< TextInput > controller = Robolectric.buildActivity( TextInput.class,
			new Intent().putExtra( "InputText", "abc" ) ).setup();
		TextInput input = controller.get();
		CustomEditText field = input.findViewById( R.id.inputtext );
		assertEquals( "abc", field.getText().toString() );

		// Appending makes the result differ from the starting extra, so the field's current text
		// is what is returned.
		field.append( "d" );
		field.dispatchKeyEventPreIme( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER ) );

		assertTrue( input.isFinishing() );
		ShadowActivity shadow = shadowOf( input );
		assertEquals( Activity.RESULT_OK, shadow.getResultCode() );
		assertEquals( "abcd", shadow.getResultIntent().getStringExtra( "InputText" ) );
		assertEquals( 1, shadowOf( sensors ).getListeners().size() );
		controller.destroy();
		assertTrue( shadowOf( sensors ).getListeners().isEmpty() );
	}

	@Test
	public void textInputDoneSubmitsAndEmptyBackOrTapCancel()
	{
		TextInput input = startTextInput( "" );
		// Enter on an empty field cancels with no result intent.
		input.findViewById( R.id.inputtext ).dispatchKeyEventPreIme( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER ) );
		assertCancelled( input );

		input = startTextInput( "abc" );
		( (CustomEditText)input.findViewById( R.id.inputtext ) ).onEditorAction( EditorInfo.IME_ACTION_DONE );
		assertEquals( Activity.RESULT_OK, shadowOf( input ).getResultCode() );

		input = startTextInput( "abc" );
		// Back cancels even with text in the field.
		input.findViewById( R.id.inputtext ).dispatchKeyEventPreIme( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		assertCancelled( input );

		input = startTextInput( "abc" );
		// A tap on the layout around the field cancels.
		input.findViewById( R.id.toplayoutinputtext ).performClick();
		assertCancelled( input );
	}

	private static TextInput startTextInput( String text )
	{
		return Robolectric.buildActivity( TextInput.class, new Intent().putExtra( "InputText", text ) ).setup().get();
	}

	private static void assertCancelled( TextInput input )
	{
		assertTrue( input.isFinishing() );
		assertEquals( Activity.RESULT_CANCELED, shadowOf( input ).getResultCode() );
		assertNull( shadowOf( input ).getResultIntent() );
	}

	private static CustomEditText openSheet( Loader loader, String text )
	{
		loader.OpenKeyboard( text );
		shadowOf( Looper.getMainLooper() ).idle();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue( sheet.isShowing() );
		return sheet.findViewById( R.id.inputtext );
	}

	private static void pressPreIme( Dialog sheet, int keyCode )
	{
		// Sent through the sheet's decor view the way a hardware key reaches it, followed by an
		// idle so the close callback runs.
		sheet.getWindow().getDecorView().dispatchKeyEventPreIme( new KeyEvent( KeyEvent.ACTION_DOWN, keyCode ) );
		shadowOf( Looper.getMainLooper() ).idle();
	}

	private static Object[] lastClose()
	{
		// The last closeCKeyboard call, as its argument array.
		List< Object[] > closes = ShadowJniExportClass.callsTo( "closeCKeyboard" );
		return closes.get( closes.size() - 1 );
	}
}
