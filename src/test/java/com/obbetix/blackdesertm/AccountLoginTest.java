/*
 * Drives Loader's social logins under Robolectric and checks what reaches the engine and the MSDK
 * login log. Each test calls Loader methods, idles the main looper so posted answers run, then
 * reads recorded native calls from ShadowJniExportClass and log lines tagged MSDKLogin. The static
 * last login is cleared before and after each test, so one test's session is not resumed in the
 * next. Tokens, channel ids, authority checks, unusual-account notices, logouts and account info
 * are covered.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;
import com.obbetix.blackdesertm.library.msdkSocialLogin.MSDKSocialLogin.AccountInfoType;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class AccountLoginTest
{
	private Loader _loader;

	@Before
	public void startLoader()
	{
		// The MSDK stand-in's last login is static; each test starts without one.
		ReflectionHelpers.setStaticField( MSDKLogin.class, "lastLogin", null );
		_loader = Robolectric.buildActivity( Loader.class ).setup().get();
		// Runs what the startup left on the main looper; clearing the log afterwards means logs()
		// sees only the test's own calls.
		idle();
		ShadowLog.clear();
	}

	@After
	public void leaveNoLogin()
	{
		// Each test leaves no login behind.
		ReflectionHelpers.setStaticField( MSDKLogin.class, "lastLogin", null );
	}

	@Test
	public void qqWeChatAndGuestLoginsSendOpenIdAndTokenToEngine()
	{
		// Idling after each login lets its answer reach the engine before the next login starts.
		_loader.QQLogin();
		idle();
		_loader.WeChatLogin();
		idle();
		_loader.ChinaGuestLogin();
		idle();

		List< Object[] > tokens = ShadowJniExportClass.callsTo( "receiveIDToken" );
		// One token per login in call order; each call's args are the token text and the LoginType
		// ordinal.
		assertEquals( 3, tokens.size() );
		assertEquals( Loader.LoginType.eLoginType_QQ.ordinal(), tokens.get( 0 )[ 1 ] );
		assertEquals( Loader.LoginType.eLoginType_Wechat.ordinal(), tokens.get( 1 )[ 1 ] );
		assertEquals( Loader.LoginType.eLoginType_ChinaGuest.ordinal(), tokens.get( 2 )[ 1 ] );
		for ( Object[] token : tokens )
		{
			// A token is openId|openKey, here each 32 lowercase hex digits.
			assertTrue( ( (String)token[ 0 ] ).matches( "[0-9a-f]{32}\\|[0-9a-f]{32}" ) );
		}
		// Each login( line shows channel, permissions and extra JSON; WeChat without its app
		// installed adds the QRCode flag.
		assertEquals( Arrays.asList( "login(QQ, all, , )", "login(WeChat, snsapi_userinfo,snsapi_friend,snsapi_message, , {\"QRCode\":true})",
			"login(Guest, snsapi_userinfo,snsapi_friend,snsapi_message, , )" ), logs( "MSDKLogin", "login(" ) );
	}

	@Test
	public void loginResumesOnlySameChannelAndOtherTypesFailWithEmptyChannel() throws Exception
	{
		_loader.QQLogin();
		idle();
		// A second QQ login resumes the first session: same token, and it goes through autoLogin
		// rather than a new login( line.
		_loader.QQLogin();
		idle();
		_loader.WeChatLogin();
		idle();
		_loader.GoogleLogin();
		idle();

		List< Object[] > tokens = ShadowJniExportClass.callsTo( "receiveIDToken" );
		assertEquals( tokens.get( 0 )[ 0 ], tokens.get( 1 )[ 0 ] );
		// Switching channel to WeChat yields a different token.
		assertNotEquals( tokens.get( 1 )[ 0 ], tokens.get( 2 )[ 0 ] );
		assertEquals( 1, logs( "MSDKLogin", "autoLogin(" ).size() );
		// Google gets no channel: its login( line has only empty fields, and the engine receives
		// an empty token with the eLoginType_Count ordinal.
		assertEquals( "login(, , , )", logs( "MSDKLogin", "login(" ).get( 2 ) );
		assertEquals( Arrays.asList( (Object)"", Loader.LoginType.eLoginType_Count.ordinal() ), Arrays.asList( tokens.get( 3 ) ) );

		// With WeChat installed no QR code is asked for.
		PackageInfo weChat = new PackageInfo();
		// Installing this package changes the WeChat login; logging out first keeps the next login
		// from resuming the earlier session.
		weChat.packageName = "com.tencent.mm";
		shadowOf( _loader.getPackageManager() ).installPackage( weChat );
		_loader.WeChatLogout();
		_loader.WeChatLogin();
		idle();
		assertEquals( "login(WeChat, snsapi_userinfo,snsapi_friend,snsapi_message, , )", logs( "MSDKLogin", "login(" ).get( 3 ) );
	}

	@Test
	public void authorityLoginSendsNoTokenAndFailedAutoLoginShowsPopup()
	{
		// An authority login logs in with MSDK but sends no token to the engine.
		_loader.requestLoginAuthority( Loader.LoginType.eLoginType_QQ.ordinal() );
		idle();
		assertEquals( 0, ShadowJniExportClass.callsTo( "receiveIDToken" ).size() );
		assertEquals( "login(QQ, all, , )", logs( "MSDKLogin", "login(" ).get( 0 ) );

		// While still logged in, the check finds the session, so neither a popup nor a token
		// follows.
		_loader.checkLoginAuthorityState();
		idle();
		assertEquals( 0, ShadowJniExportClass.callsTo( "showSocialLoginAuthorityPopup" ).size() );
		assertEquals( 0, ShadowJniExportClass.callsTo( "receiveIDToken" ).size() );

		_loader.QQLogout();
		idle();
		// A second check before the answer is dropped.
		_loader.checkLoginAuthorityState();
		_loader.checkLoginAuthorityState();
		idle();
		assertEquals( 1, ShadowJniExportClass.callsTo( "showSocialLoginAuthorityPopup" ).size() );
		// One autoLogin came from the first check and one from the check after logout; the dropped
		// duplicate added none.
		assertEquals( 2, logs( "MSDKLogin", "autoLogin(" ).size() );
	}

	@Test
	public void checkWhileAuthorityLoginIsPendingWaitsForItsOwnAnswer()
	{
		_loader.requestLoginAuthority( Loader.LoginType.eLoginType_QQ.ordinal() );
		// The check is made before the authority login has answered.
		_loader.checkLoginAuthorityState();
		// Unlike idle(), idleFor also advances the clock 500 ms, so tasks delayed within that span
		// run.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 500 ) );
		assertEquals( 0, ShadowJniExportClass.callsTo( "receiveIDToken" ).size() );

		// The check's own answer ended it, so a new check asks again.
		_loader.checkLoginAuthorityState();
		idle();
		// The first autoLogin came from the pending check, the second from this new one.
		assertEquals( 2, logs( "MSDKLogin", "autoLogin(" ).size() );
	}

	@Test
	public void strangeAccountNoticeReachesEngineByRetCode()
	{
		// The observer held in MSDKLogin's static field, fed notices directly without any login.
		MSDKLoginObserver observer = ReflectionHelpers.getStaticField( MSDKLogin.class, "observer" );
		int[] retCodes = { 0, 1014, 1011, 1013, 1012, 7 };
		for ( int retCode : retCodes )
		{
			MSDKRet ret = new MSDKRet();
			// Every notice uses method id 119 and varies only the retCode.
			ret.methodNameID = 119;
			ret.retCode = retCode;
			ret.extraJson = "{\"code\":" + retCode + "}";
			observer.onBaseRetNotify( ret );
		}

		List< Object[] > strange = ShadowJniExportClass.callsTo( "receiveStrangeSocialAccount" );
		assertEquals( retCodes.length, strange.size() );
		for ( int i = 0; i < retCodes.length; ++i )
		{
			// Each retCode maps to its position in retCodes, so 1014 becomes 1 and 7 becomes 5,
			// and extraJson is passed on unchanged.
			assertEquals( i, strange.get( i )[ 0 ] );
			assertEquals( "{\"code\":" + retCodes[ i ] + "}", strange.get( i )[ 1 ] );
		}
		// These notices do not reach the token path.
		assertEquals( 0, ShadowJniExportClass.callsTo( "receiveIDToken" ).size() );
	}

	@Test
	public void logoutsEndTheirProvidersSessions()
	{
		_loader.ChinaGuestLogin();
		idle();
		_loader.ChinaGuestLogout();
		idle();
		// Guest logout leaves an empty string, not null, in the openId slot.
		assertEquals( "", _loader.getAccountInfo()[ AccountInfoType.eOpenId.getValue() ] );

		_loader.QQLogout();
		_loader.WeChatLogout();
		_loader.LogOutUser();
		idle();
		// Single logouts log in call order; LogOutUser then ends QQ, WeChat and Guest in that
		// order.
		assertEquals( Arrays.asList( "logout(Guest, , false)", "logout(QQ, , false)", "logout(WeChat, , false)",
			"logout(QQ, , false)", "logout(WeChat, , false)", "logout(Guest, , false)" ), logs( "MSDKLogin", "logout(" ) );
	}

	@Test
	public void accountInfoAndChannelFollowTheLogin()
	{
		// Before any login the array still has eCount slots, with empty session fields, and the
		// channel id is 0.
		String[] none = _loader.getAccountInfo();
		assertEquals( AccountInfoType.eCount.getValue(), none.length );
		assertEquals( Arrays.asList( "", "" ), Arrays.asList( none[ AccountInfoType.eSessionId.getValue() ], none[ AccountInfoType.eSessionType.getValue() ] ) );
		assertEquals( 0, _loader.getLoginChannelId() );

		_loader.QQLogin();
		idle();
		String[] qq = _loader.getAccountInfo();
		// The token sent to the engine is the openId and openKey joined by '|'.
		assertEquals( ShadowJniExportClass.callsTo( "receiveIDToken" ).get( 0 )[ 0 ],
			qq[ AccountInfoType.eOpenId.getValue() ] + "|" + qq[ AccountInfoType.eOpenKey.getValue() ] );
		assertEquals( "itopid", qq[ AccountInfoType.eSessionId.getValue() ] );
		assertEquals( "itop", qq[ AccountInfoType.eSessionType.getValue() ] );
		assertEquals( 2, _loader.getLoginChannelId() );

		// A guest login after QQ overwrites the session fields, and the channel id moves from 2 to
		// 3.
		_loader.ChinaGuestLogin();
		idle();
		String[] guest = _loader.getAccountInfo();
		assertEquals( "openkey", guest[ AccountInfoType.eOpenKey.getValue() ] );
		assertEquals( "pfkey", guest[ AccountInfoType.ePfKey.getValue() ] );
		assertEquals( "kp_actoken", guest[ AccountInfoType.eSessionId.getValue() ] );
		assertEquals( "wc_actoken", guest[ AccountInfoType.eSessionType.getValue() ] );
		assertEquals( 3, _loader.getLoginChannelId() );
		// Every slot must be non-null after the guest login.
		for ( String value : guest )
		{
			assertTrue( null != value );
		}
	}

	/**
	 * Runs every task now due on the paused main looper.
	 */
	private static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/**
	 * Messages logged under tag that begin with prefix, in log order.
	 */
	private static List< String > logs( String tag, String prefix )
	{
		List< String > found = new ArrayList<>();
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( tag ) )
		{
			if ( item.msg.startsWith( prefix ) )
			{
				found.add( item.msg );
			}
		}
		return found;
	}
}
