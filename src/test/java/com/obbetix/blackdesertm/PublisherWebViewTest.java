/*
 * Tests how Loader routes in-game web pages under Robolectric. OpenWebView with 1 as its ninth
 * argument sends the page to MSDKWebView, and later script and close calls go there too, even
 * after a page opened with 0. With 2 the page goes to the community adapter instead. Page messages
 * are pushed through the observer that MSDKWebView holds, then the main looper is idled so their
 * handling reaches ShadowJniExportClass, which records engine calls by name. Each check reads the
 * log lines written under a class's tag.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;
import com.tencent.gcloud.msdk.api.webview.MSDKWebView;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class PublisherWebViewTest
{
	@Test
	public void msdkPageOpensClosesTakesScriptsAndEncodesUrls()
	{
		Loader loader = start();
		loader.OpenWebView( "https://127.0.0.1/notice", 1, 0, "", 0, 0, 0, 0, 1, 0, 0, false );
		assertEquals( "https://127.0.0.1/notice", MSDKWebView.openedUrl );

		loader.callWebViewJavaScript( "f(1);" );
		loader.CloseWebView();
		assertTrue( logged( "MSDKWebView", "callJS(f(1);)" ) );
		assertTrue( logged( "MSDKWebView", "close()" ) );
		// The query characters are percent-encoded: "?" becomes %3F and "=" becomes %3D, so
		// "a?b=1" gives "a%3Fb%3D1".
		assertEquals( "a%3Fb%3D1", loader.getEncryptedUrl( "a?b=1" ) );
	}

	@Test
	public void msdkPageOpenedAfterACustomPageTakesTheCloseAndScripts()
	{
		Loader loader = start();
		loader.OpenWebView( "http://127.0.0.1/page", 1, 0, "", 0, 0, 0, 0, 0, 0, 0, false );
		// This second page, opened with 1 after a page opened with 0, must take over the scripts
		// and the close that follow.
		loader.OpenWebView( "https://127.0.0.1/notice", 1, 0, "", 0, 0, 0, 0, 1, 0, 0, false );

		loader.callWebViewJavaScript( "f(1);" );
		loader.CloseWebView();
		assertTrue( logged( "MSDKWebView", "callJS(f(1);)" ) );
		assertTrue( logged( "MSDKWebView", "close()" ) );
	}

	@Test
	public void msdkPageMessagesReachTheGameAndAnswersReachThePage() throws Exception
	{
		start();
		// Only event 413 is acted on. A RunUIScript message passes its script to runUIScript with
		// the flag true.
		pageMessage( 413, new JSONObject().put( "type", "RunUIScript" ).put( "script", "Ui();" ) );
		assertArrayEquals( new Object[] { "Ui();", true }, ShadowJniExportClass.callsTo( "runUIScript" ).get( 0 ) );

		pageMessage( 413, new JSONObject().put( "type", "checkToHaveProhibitedWord" ).put( "text", "word" ) );
		assertEquals( "word", ShadowJniExportClass.callsTo( "checkTohaveProhibited" ).get( 0 )[ 0 ] );
		// The check's answer, 0 here, is sent back to the page as a script call through
		// MSDKWebView.
		assertTrue( logged( "MSDKWebView", "callJS(setResult_checkToHaveProhibitedWord(0);)" ) );

		pageMessage( 413, new JSONObject().put( "type", "getCaptchaResponse" ).put( "randStr", "r" ).put( "ticket", "t" ) );
		assertArrayEquals( new Object[] { "r", "t" }, ShadowJniExportClass.callsTo( "completeCaptchaValidation" ).get( 0 ) );

		pageMessage( 413, new JSONObject().put( "type", "CloseWebView" ) );
		assertEquals( 1, ShadowJniExportClass.callsTo( "closeWebView" ).size() );

		// Other events and unknown types reach nothing.
		int before = ShadowJniExportClass.calls().size();
		// A valid type under event 411 is ignored, so the total number of engine calls must not
		// change.
		pageMessage( 411, new JSONObject().put( "type", "CloseWebView" ) );
		pageMessage( 413, new JSONObject().put( "type", "Unknown" ) );
		assertEquals( before, ShadowJniExportClass.calls().size() );
		// An unknown type is logged under the tag "Abyss" with the type name at the end.
		assertTrue( logged( "Abyss", "현재 지원하지 않는 Type입니다. Unknown" ) );
	}

	@Test
	public void forumPageGoesToTheForumSdk()
	{
		Loader loader = start();
		loader.OpenWebView( "https://127.0.0.1/forum", 1, 0, "", 0, 0, 0, 0, 2, 0, 0, false );
		boolean opened = false;
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "SlugWebAdapter" ) )
		{
			// A prefix match is used because the log line goes on past the third argument. The
			// loader's own toString is the first argument.
			opened |= item.msg.startsWith( "openIngameCommunityByUrl(" + loader + ", https://127.0.0.1/forum, 1," );
		}
		assertTrue( opened );
	}

	private static Loader start()
	{
		// setup() runs the activity through its start-up callbacks, so the observer and watchers
		// exist before the test drives them.
		Loader loader = Robolectric.buildActivity( Loader.class, new Intent( Intent.ACTION_MAIN ) ).setup().get();
		// What start-up sends the engine (the navigation bar's script among it) is not looked at here.
		ShadowJniExportClass.reset();
		return loader;
	}

	/** Delivers a page message as the MSDK web view does. */
	private static void pageMessage( int methodNameID, final JSONObject message )
	{
		// The page message arrives as a JSON string nested under msgJsonData, not as an object, as
		// the loader expects to unwrap it.
		MSDKWebViewRet ret = new MSDKWebViewRet()
		{
			@Override
			public String toJSONString() throws JSONException
			{
				return new JSONObject().put( "msgJsonData", message.toString() ).toString();
			}
		};
		ret.methodNameID = methodNameID;
		MSDKWebView.observer.onWebViewOptNotify( ret );
		// Idling runs whatever the loader posted to the main thread, so the caller's assertions
		// see the result.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/**
	 * Matches the whole message exactly. The helper used for the forum page matches only a prefix.
	 */
	private static boolean logged( String tag, String message )
	{
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( tag ) )
		{
			if ( item.msg.equals( message ) )
			{
				return true;
			}
		}
		return false;
	}
}
