/*
 * Tests the popup WebView that SocialLogin opens. The page loads the given URL, and its
 * "PAWebView" JavaScript interface passes a token to the engine's receiveIDToken together with the
 * login type's ordinal. Dismissing the popup reports closeSocialLoginUI once. Scale and close
 * calls made from another thread take effect once the main looper is idled, and they do nothing
 * when no page is open.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class SocialLoginWebViewTest
{
	private static final String LOGIN_URL = "http://127.0.0.1/social/login?state=1";

	private Loader _loader;

	@Before
	public void startLoader()
	{
		_loader = Robolectric.buildActivity( Loader.class ).setup().get();
	}

	@Test
	public void loginPageHandsItsTokenToEngineAndDismissIsReported()
	{
		_loader.SocialLogin( Loader.LoginType.eLoginType_Line.ordinal(), LOGIN_URL );

		PopupWindow popup = latestPopup();
		assertTrue( popup.isShowing() );
		WebView page = pageOf( popup );
		assertEquals( LOGIN_URL, shadowOf( page ).getLastLoadedUrl() );

		( (SocialLoginCallback)shadowOf( page ).getJavascriptInterface( "PAWebView" ) ).onReceiveString( "line-token" );
		assertEquals( 1, ShadowJniExportClass.callsTo( "receiveIDToken" ).size() );
		assertEquals( "line-token", ShadowJniExportClass.callsTo( "receiveIDToken" ).get( 0 )[ 0 ] );
		assertEquals( Loader.LoginType.eLoginType_Line.ordinal(), ShadowJniExportClass.callsTo( "receiveIDToken" ).get( 0 )[ 1 ] );

		// Dismissing the popup, whatever the cause, is reported to the engine.
		popup.dismiss();
		assertEquals( 1, ShadowJniExportClass.callsTo( "closeSocialLoginUI" ).size() );
	}

	@Test
	public void engineThreadScalesThePageAndClosesIt() throws Exception
	{
		// Before any page is open, scale and close do nothing.
		_loader.setSocialLoginWebViewScale( 10, 10 );
		_loader.closeSocialLogin();

		// Runs on a thread other than the main thread. The popup and the resize appear only after
		// the main looper is idled below.
		Thread engine = new Thread( () -> {
			_loader.SocialLogin( Loader.LoginType.eLoginType_Google.ordinal(), LOGIN_URL );
			_loader.setSocialLoginWebViewScale( 50, 80 );
		} );
		engine.start();
		engine.join();
		shadowOf( Looper.getMainLooper() ).idle();

		PopupWindow popup = latestPopup();
		Point screen = _loader._androidHelper.getScreenSize();
		ViewGroup.LayoutParams size = pageOf( popup ).getLayoutParams();
		// Scale values are percentages of the screen. For example, 50 on a screen 1080 wide gives
		// (int)(1080 × 0.5f) = 540.
		assertEquals( (int)( screen.x * ( 50 * 0.01f ) ), size.width );
		assertEquals( (int)( screen.y * ( 80 * 0.01f ) ), size.height );

		// A new login opens a new page at full size.
		_loader.SocialLogin( Loader.LoginType.eLoginType_Google.ordinal(), LOGIN_URL );
		assertNotSame( popup, latestPopup() );
		// The new page starts at full width; the earlier scale does not carry over.
		assertEquals( screen.x, pageOf( latestPopup() ).getLayoutParams().width );

		_loader.closeSocialLogin();
		// A second close finds the page already closed, so closeSocialLoginUI is counted only
		// once.
		_loader.closeSocialLogin();
		assertFalse( latestPopup().isShowing() );
		assertEquals( 1, ShadowJniExportClass.callsTo( "closeSocialLoginUI" ).size() );
	}

	private static PopupWindow latestPopup()
	{
		return shadowOf( RuntimeEnvironment.getApplication() ).getLatestPopupWindow();
	}

	private static WebView pageOf( PopupWindow popup )
	{
		// The WebView is the first child of the popup's content view.
		return (WebView)( (ViewGroup)popup.getContentView() ).getChildAt( 0 );
	}
}
