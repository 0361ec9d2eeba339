/*
 * Tests push registration, the notice board and event reports. MSDKNotice.NOTICES is a static list
 * that outlives each test, so it is emptied before the Loader is built and again afterwards. Calls
 * to the SDK classes are checked as log lines under their tags, and calls into the engine as
 * ShadowJniExportClass records. The main looper is idled before each check so that posted work has
 * run.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;
import com.tencent.gcloud.msdk.api.notice.MSDKNotice;
import com.tencent.gcloud.msdk.api.notice.MSDKNoticeInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class PushNoticeReportTest
{
	private Loader _loader;

	@Before
	public void startLoader()
	{
		// Emptied before the activity starts so that no notice from an earlier test is read.
		MSDKNotice.NOTICES.clear();
		_loader = Robolectric.buildActivity( Loader.class ).setup().get();
		idle();
	}

	@After
	public void leaveNoticesEmpty()
	{
		MSDKNotice.NOTICES.clear();
	}

	@Test
	public void pushRegistersAtStartAndSetsAndDeletesAccountAndTags()
	{
		// Start-up alone makes one initFirebasePush call and registers XG push with an empty
		// account.
		assertEquals( 1, ShadowJniExportClass.callsTo( "initFirebasePush" ).size() );
		assertEquals( Collections.singletonList( "registerPush(XG, )" ), logs( "MSDKPush", "registerPush(" ) );

		// The start-up log lines are dropped so that the empty prefix below matches only the calls
		// made here.
		ShadowLog.clear();
		_loader.getXGInstanceIdToken( "user-1" );
		_loader.getXGInstanceIdToken( "user-2" );
		_loader.subscribePushTopic( "guild" );
		_loader.unSubscribePushTopic( "guild" );
		_loader.deleteXGInstanceIdToken();
		idle();

		// Setting a second account replaces the first. deleteXGInstanceIdToken removes user-2, the
		// latest one, and takes no name.
		assertEquals( Arrays.asList( "setAccount(XG, user-1)", "setAccount(XG, user-2)", "setTag(XG, guild)", "deleteTag(XG, guild)",
			"deleteAccount(XG, user-2)" ), logs( "MSDKPush", "" ) );
	}

	@Test
	public void noticeBoardReachesEngineAsJson() throws Exception
	{
		MSDKNotice.NOTICES.add( notice( 7, "Maintenance" ) );
		MSDKNotice.NOTICES.add( notice( 8, "Event" ) );

		_loader.requestLoadNoticeData( "game", "en", "http://127.0.0.1/notice", 2 );
		idle();

		// The argument order changes on the way through. requestLoadNoticeData("game", "en", url,
		// 2) is logged as loadNoticeData(game, zh-CN, 2, en, url).
		assertEquals( Collections.singletonList( "loadNoticeData(game, zh-CN, 2, en, http://127.0.0.1/notice)" ),
			logs( "MSDKNotice", "loadNoticeData(" ) );
		List< Object[] > sent = ShadowJniExportClass.callsTo( "onRequestNoticeData" );
		assertEquals( 1, sent.size() );
		// The engine gets one JSON string. Its noticeInfoList has one object per notice, in list
		// order, and the textInfo fields sit flat beside the other fields.
		JSONArray list = new JSONObject( (String)sent.get( 0 )[ 0 ] ).getJSONArray( "noticeInfoList" );
		assertEquals( 2, list.length() );
		JSONObject first = list.getJSONObject( 0 );
		assertEquals( "group", first.getString( "noticeGroup" ) );
		assertEquals( "en", first.getString( "language" ) );
		assertEquals( "http://127.0.0.1/web", first.getString( "webUrl" ) );
		assertEquals( "{}", first.getString( "extraJson" ) );
		assertEquals( "Maintenance", first.getString( "noticeTitle" ) );
		assertEquals( "Maintenance text", first.getString( "noticeContent" ) );
		assertEquals( "http://127.0.0.1/more", first.getString( "noticeRedirectUrl" ) );
		assertEquals( 7, first.getInt( "noticeID" ) );
		assertEquals( 1, first.getInt( "noticeType" ) );
		assertEquals( 2, first.getInt( "order" ) );
		assertEquals( 1700000000L, first.getLong( "beginTime" ) );
		assertEquals( 1800000000L, first.getLong( "endTime" ) );
		assertEquals( "Event", list.getJSONObject( 1 ).getString( "noticeTitle" ) );
	}

	@Test
	public void emptyNoticeBoardStillSendsAList()
	{
		_loader.requestLoadNoticeData( "game", "en", "http://127.0.0.1/notice", 2 );
		idle();

		// An empty board still produces one call, carrying an empty array, rather than no call.
		assertEquals( "{\"noticeInfoList\":[]}", ShadowJniExportClass.callsTo( "onRequestNoticeData" ).get( 0 )[ 0 ] );
	}

	@Test
	public void eventReportsGoToBeaconTdmAndCrashSight()
	{
		ShadowLog.clear();
		HashMap< String, String > params = new HashMap<>();
		params.put( "level", "30" );

		_loader.reportEvent( "LevelUp", params, "GameChannel" );
		_loader.reportEventByTDM( 3, "Login", params );
		_loader.FirebaseLogCrashlytics( "boss fight failed" );
		_loader.FirebaseCrashlyticsSetCustomKey( "server", "s1" );

		// The channel name passed in does not appear. The report is logged with Beacon and true.
		assertEquals( Collections.singletonList( "reportEvent(LevelUp, {level=30}, Beacon, true)" ), logs( "MSDKReport", "reportEvent(" ) );
		assertEquals( Collections.singletonList( "reportEvent(3, Login, {level=30})" ), logs( "TDataMaster", "reportEvent(" ) );
		// The crash log message goes to CrashSightLog.e with a null first argument.
		assertEquals( Collections.singletonList( "e(null, boss fight failed)" ), logs( "CrashSightLog", "" ) );
		// A custom key becomes putUserData on CrashReport, with the application context as the
		// first argument.
		assertEquals( Collections.singletonList( "putUserData(" + _loader.getApplicationContext() + ", server, s1)" ),
			logs( "CrashReport", "putUserData(" ) );
	}

	/**
	 * Builds a notice with fixed fields. Only the id and title vary, and the content is the title
	 * followed by " text".
	 */
	private static MSDKNoticeInfo notice( int id, String title )
	{
		MSDKNoticeInfo notice = new MSDKNoticeInfo();
		notice.noticeGroup = "group";
		notice.language = "en";
		notice.webUrl = "http://127.0.0.1/web";
		notice.extraJson = "{}";
		notice.noticeID = id;
		notice.noticeType = 1;
		notice.order = 2;
		notice.beginTime = 1700000000L;
		notice.endTime = 1800000000L;
		notice.textInfo.noticeTitle = title;
		notice.textInfo.noticeContent = title + " text";
		notice.textInfo.noticeRedirectUrl = "http://127.0.0.1/more";
		return notice;
	}

	private static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/**
	 * Keeps the messages that start with the prefix. An empty prefix keeps every message under the
	 * tag.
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
