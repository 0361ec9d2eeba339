/*
 * Drives Loader's web view entry points under Robolectric and checks the dialog web view they
 * build: the URL, headers or POST body it loads, the dialog's size, the scripts and engine calls
 * it makes, and the file chooser it answers. Pages are reached through the third-party manager's
 * private _webView field. Two shadows stand in for what Robolectric leaves out, WebView.postUrl
 * and the parsing of a picked file, and only the tests that name them in @Config switch them on.
 * Work posted to the main looper runs through idle before each check.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith( RobolectricTestRunner.class )
public class GameWebViewTest
{
	/** Records postUrl, which ShadowWebView leaves to the (absent) web engine. */
	@Implements( WebView.class )
	public static class ShadowPostingWebView extends ShadowWebView
	{
		/**
		 * The last values passed to postUrl; null until it is called.
		 */
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl( String url, byte[] data )
		{
			postedUrl = url;
			postedData = data;
		}
	}

	/** Stands in for the web engine's reading of a picked file, which Robolectric lacks. */
	@Implements( WebChromeClient.FileChooserParams.class )
	public static class ShadowFileChooserParams
	{
		@Implementation
		protected static Uri[] parseResult( int resultCode, Intent data )
		{
			// Returns the picked intent's data as a one-element array, whatever the result code.
			return new Uri[] { data.getData() };
		}
	}

	@Test
	public void engineOpensRatioPageWithHeadersAndActsOnIt()
	{
		Loader loader = start();
		// The header text "a=1&b=2" is split on "&" and "=" into two headers.
		loader.OpenWebView( "http://127.0.0.1/page", 1, 0, "a=1&b=2", 0.1f, 0.1f, 0.5f, 0.75f, 0, 1, 0, true );
		idle();

		ShadowWebView page = shadowOf( webView( loader ) );
		assertEquals( "http://127.0.0.1/page", page.getLastLoadedUrl() );
		Map< String, String > headers = new HashMap<>();
		headers.put( "a", "1" );
		headers.put( "b", "2" );
		assertEquals( headers, page.getLastAdditionalHttpHeaders() );
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue( dialog.isShowing() );
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DialogWebView dialogWebView = dialogWebView( loader );
		// The 0.5 ratio gives half the screen width, and the 0.75 height is truncated by the int
		// cast.
		assertEquals( dialogWebView._screenWidth / 2, lp.width );
		assertEquals( (int) ( dialogWebView._screenHeight * 0.75f ), lp.height );
		// Guards against a zero screen width, which would let the width check pass trivially.
		assertTrue( lp.width > 0 );
		assertEquals( "SetCloseButtonPositionAfterWebViewOpen(0.75, 0.125);",
			ShadowJniExportClass.callsTo( "runUIScript" ).get( 0 )[ 0 ] );

		loader.callWebViewJavaScript( "f(1);" );
		// The page reports history before GoBackWebView, so the back request is expected to reach
		// goBack once.
		page.setCanGoBack( true );
		loader.GoBackWebView();
		idle();
		// The script and the back call run on the main looper, so they are checked after idle.
		assertEquals( "f(1);", page.getLastEvaluatedJavascript() );
		assertEquals( 1, page.getGoBackInvocations() );

		loader.CloseWebView();
		idle();
		// Closing hides the dialog, destroys the view and tells the engine exactly once.
		assertFalse( dialog.isShowing() );
		assertTrue( page.wasDestroyCalled() );
		assertEquals( 1, ShadowJniExportClass.callsTo( "closeWebUIBackground" ).size() );

		// After a close the cache call meets no view, and does not throw.
		loader.clearWebviewCache();
		idle();
	}

	@Test
	@Config( shadows = ShadowPostingWebView.class )
	public void postSendsUrlEncodedFields()
	{
		Loader loader = start();
		// With these arguments the fields go through postUrl instead of a load, and the space is
		// form-encoded as "+".
		loader.OpenWebView( "http://127.0.0.1/post", 2, 1, "name=a b", 0, 0, 0, 0, 0, 0, 0, false );
		idle();

		ShadowPostingWebView page = (ShadowPostingWebView) shadowOf( webView( loader ) );
		assertEquals( "http://127.0.0.1/post", page.postedUrl );
		assertArrayEquals( "name=a+b".getBytes(), page.postedData );
		// Nothing is loaded by GET.
		assertNull( page.getLastLoadedUrl() );
	}

	@Test
	public void typesLinksAndHeadersFollowTheirRules()
	{
		Loader loader = start();
		// An unknown web view type only logs.
		loader.OpenWebView( "http://127.0.0.1/x", 1, 0, "", 0, 0, 0, 0, 7, 0, 0, false );
		idle();
		assertTrue( logged( "Failed To Open WebView [Invalid Web View Type]" ) );
		// An invalid type stops before any dialog is made.
		assertNull( ShadowDialog.getLatestDialog() );

		// A full-screen internal link loads the asset URL, and its close does not reach the game UI.
		loader.OpenWebView( "page.html", 1, 0, "", 0, 0, 0, 0, 0, 0, 1, false );
		idle();
		assertEquals( "file:///android_asset/page.html", shadowOf( webView( loader ) ).getLastLoadedUrl() );
		loader.CloseWebView();
		idle();
		assertEquals( 0, ShadowJniExportClass.callsTo( "closeWebUIBackground" ).size() );

		// A ratio internal link reads the asset itself; a missing one leaves the page empty.
		loader.OpenWebView( "missing.html", 1, 0, "", 0, 0, 0.5f, 0.5f, 0, 1, 1, false );
		idle();
		// The failure is shown as a toast, and no page data is loaded.
		assertEquals( "error code: 10004", ShadowToast.getTextOfLatestToast() );
		assertNull( shadowOf( webView( loader ) ).getLastLoadDataWithBaseURL() );

		// A pair without a value is refused, and the page loads with no headers.
		loader.OpenWebView( "http://127.0.0.1/y", 1, 0, "a=", 0, 0, 0, 0, 0, 0, 0, false );
		idle();
		// The header map is empty, not absent.
		assertEquals( 0, shadowOf( webView( loader ) ).getLastAdditionalHttpHeaders().size() );

		// A display type outside 0..2 opens nothing.
		loader.OpenWebView( "http://127.0.0.1/z", 1, 0, "", 0, 0, 0, 0, 0, 5, 0, false );
		idle();
		assertTrue( logged( "Failed To Open WebView [Invalid Web View Display Type]" ) );
		// The dialog web view remains but holds no WebView.
		assertNull( webView( loader ) );
	}

	@Test
	public void pageCallsReachTheGameAndAnswersReachThePage()
	{
		Loader loader = start();
		loader.OpenWebView( "http://127.0.0.1/page", 1, 0, "", 0, 0, 0, 0, 0, 0, 0, false );
		idle();
		ShadowWebView page = shadowOf( webView( loader ) );
		JavaScriptInterface bridge = (JavaScriptInterface) page.getJavascriptInterface( "PAWebView" );

		bridge.RunUIScript( "Ui();" );
		// Page scripts reach the engine with true as the second argument.
		assertArrayEquals( new Object[] { "Ui();", true }, ShadowJniExportClass.callsTo( "runUIScript" ).get( 0 ) );
		bridge.getCaptchaResponse( "key", "token" );
		assertArrayEquals( new Object[] { "key", "token" }, ShadowJniExportClass.callsTo( "completeCaptchaValidation" ).get( 0 ) );
		bridge.OpenWebBrowser( "https://127.0.0.1/news" );
		// The link opens in an external ACTION_VIEW activity.
		Intent browser = shadowOf( loader ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, browser.getAction() );
		assertEquals( Uri.parse( "https://127.0.0.1/news" ), browser.getData() );

		bridge.checkToHaveProhibitedWord( "word" );
		idle();
		assertEquals( "word", ShadowJniExportClass.callsTo( "checkTohaveProhibited" ).get( 0 )[ 0 ] );
		// The engine's answer goes back to the page as a script after idle; the class info answer
		// is quoted as a string.
		assertEquals( "setResult_checkToHaveProhibitedWord(0);", page.getLastEvaluatedJavascript() );
		bridge.getActiveClassInfo();
		idle();
		assertEquals( "setResult_getActiveClassInfo(\"0\");", page.getLastEvaluatedJavascript() );

		bridge.CloseWebView();
		// Closing from the page goes straight to the engine, with no idle needed.
		assertEquals( 1, ShadowJniExportClass.callsTo( "closeWebView" ).size() );
	}

	@Test
	@Config( shadows = ShadowFileChooserParams.class )
	public void fileChooserHandsPickedFilesOrNullBackToThePage()
	{
		Loader loader = start();
		loader.OpenWebView( "http://127.0.0.1/form", 1, 0, "", 0, 0, 0, 0, 0, 0, 0, false );
		idle();
		WebView view = webView( loader );
		List< Uri[] > first = new ArrayList<>();
		List< Uri[] > second = new ArrayList<>();
		ShadowActivity activity = shadowOf( (Activity) loader );

		assertTrue( shadowOf( view ).getWebChromeClient().onShowFileChooser( view, collect( first ), null ) );
		ShadowActivity.IntentForResult chooser = activity.getNextStartedActivityForResult();
		assertEquals( 2000, chooser.requestCode );
		Intent picker = chooser.intent.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_GET_CONTENT, picker.getAction() );
		assertEquals( "image/*", picker.getType() );
		Uri picked = Uri.parse( "content://media/external/images/media/5" );
		// The result comes back under the same code, 2000.
		loader.onActivityResult( 2000, Activity.RESULT_OK, new Intent().setData( picked ) );
		assertArrayEquals( new Uri[] { picked }, first.get( 0 ) );

		// A request still open when the next starts gets null; a cancel answers null too.
		shadowOf( view ).getWebChromeClient().onShowFileChooser( view, collect( first ), null );
		shadowOf( view ).getWebChromeClient().onShowFileChooser( view, collect( second ), null );
		assertNull( first.get( 1 ) );
		loader.onActivityResult( 2000, Activity.RESULT_CANCELED, null );
		assertNull( second.get( 0 ) );
		// The cancelled request is answered only once.
		assertEquals( 1, second.size() );
	}

	private static Loader start()
	{
		Loader loader = Robolectric.buildActivity( Loader.class, new Intent( Intent.ACTION_MAIN ) ).setup().get();
		// What start-up sends the engine (the navigation bar's script among it) is not looked at here.
		ShadowJniExportClass.reset();
		return loader;
	}

	private static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}

	private static DialogWebView dialogWebView( Loader loader )
	{
		// Reflection is needed because _webView is private.
		return ReflectionHelpers.getField( loader._thirdPartyManager, "_webView" );
	}

	private static WebView webView( Loader loader )
	{
		// Null when the dialog web view holds no page, as after an invalid display type.
		return dialogWebView( loader ).getWebView();
	}

	private static ValueCallback< Uri[] > collect( final List< Uri[] > into )
	{
		return new ValueCallback< Uri[] >()
		{
			@Override
			public void onReceiveValue( Uri[] value )
			{
				// Every value is kept, nulls included, so tests can see answers to replaced or
				// cancelled requests.
				into.add( value );
			}
		};
	}

	private static boolean logged( String message )
	{
		// Looks only at messages logged under the "Abyss" tag and matches them exactly.
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "Abyss" ) )
		{
			if ( item.msg.equals( message ) )
			{
				return true;
			}
		}
		return false;
	}
}
