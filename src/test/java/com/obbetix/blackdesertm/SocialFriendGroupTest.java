/*
 * Tests that sendSocialMessage and shareToPlatform turn a channel number, a type and JSON into
 * MSDKFriend calls. It also tests that manageSocialGroup parses pipe-separated commands into group
 * requests whose answers reach the engine. Setup builds the Loader and idles it, then clears the
 * ShadowJniExportClass records and ShadowLog. This way the start-up traffic is not counted, and
 * each test sees only its own calls.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith( RobolectricTestRunner.class )
public class SocialFriendGroupTest
{
	/**
	 * The log lines show 1 arriving as WeChat and 2 as QQ.
	 */
	private static final int CHANNEL_WECHAT = 1;
	private static final int CHANNEL_QQ = 2;
	/**
	 * Type 2 reaches MSDKFriend as type 10001.
	 */
	private static final int LINK = 2;

	private Loader _loader;

	@Before
	public void startLoader()
	{
		_loader = Robolectric.buildActivity( Loader.class ).setup().get();
		idle();
		ShadowJniExportClass.reset();
		ShadowLog.clear();
	}

	@Test
	public void messagesAndSharesGoToMsdkFriend()
	{
		// Lowercase keys are renamed: mediatagname becomes media_tag_name, and isfriendingame
		// becomes isFriendInGame with the string "false" turned into the boolean false. The
		// escaped quote in game_data is kept.
		_loader.sendSocialMessage( CHANNEL_QQ, LINK, "{\"title\":\"Raid\",\"link\":\"http://127.0.0.1/raid\",\"mediatagname\":\"tag\",\"isfriendingame\":\"false\",\"game_data\":\"g\\\"1\"}" );
		// For a share, the third argument becomes the link and the fourth is passed through as
		// extraJson. Note that user is an empty string here but null in the message above.
		_loader.shareToPlatform( CHANNEL_WECHAT, LINK, "http://127.0.0.1/share", "{\"k\":1}" );
		idle();

		assertEquals( Arrays.asList(
			"sendMessage({type=10001, title=Raid, desc=, link=http://127.0.0.1/raid, user=null, imagePath=, mediaPath=, "
				+ "extraJson={\"media_tag_name\":\"tag\",\"isFriendInGame\":false,\"game_data\":\"g\\\"1\"}}, QQ)",
			"share({type=10001, title=, desc=, link=http://127.0.0.1/share, user=, imagePath=, mediaPath=, "
				+ "extraJson={\"k\":1}}, WeChat)" ), logs( "MSDKFriend" ) );
	}

	@Test
	public void unsupportedOrMalformedMessagesAndSharesAreDropped()
	{
		// A message without a title, text that is not JSON, and type 1 are each dropped without
		// any MSDKFriend call.
		_loader.sendSocialMessage( CHANNEL_QQ, LINK, "{\"link\":\"no title\"}" );
		_loader.sendSocialMessage( CHANNEL_QQ, LINK, "not json" );
		_loader.sendSocialMessage( CHANNEL_QQ, 1, "{\"title\":\"text is not sent\"}" );
		// Silent invites and ARK go out on QQ only.
		_loader.sendSocialMessage( CHANNEL_WECHAT, 7, "{\"title\":\"t\",\"targetuseropenid\":\"o\",\"invitelink\":\"l\",\"imagepath\":\"i\"}" );
		_loader.sendSocialMessage( CHANNEL_WECHAT, 9, "{\"title\":\"t\",\"desc\":\"d\",\"link\":\"l\",\"imagepath\":\"i\",\"extraJson\":\"{}\"}" );
		// Type 8 shared to QQ is dropped as well.
		_loader.shareToPlatform( CHANNEL_QQ, 8, "mini app", "" );
		assertEquals( 0, logs( "MSDKFriend" ).size() );

		// The same type-7 message that WeChat dropped goes out when the channel is QQ.
		_loader.sendSocialMessage( CHANNEL_QQ, 7, "{\"title\":\"t\",\"targetuseropenid\":\"o\",\"invitelink\":\"l\",\"imagepath\":\"i\"}" );
		idle();
		assertEquals( 1, logs( "MSDKFriend" ).size() );
	}

	@Test
	public void groupCommandsReachEngineWithMsdkAnswers()
	{
		String group = UUID.randomUUID().toString();
		// Each command is one action number followed by its fields. These five well-formed
		// commands produce one engine callback each.
		_loader.manageSocialGroup( "0|Guild|bind|r1|" + group + "|r2|union" );
		_loader.manageSocialGroup( "2|bind|r1" );
		_loader.manageSocialGroup( "1|r1|" + group + "|union|open|inviter" );
		_loader.manageSocialGroup( "3|bind" );
		_loader.manageSocialGroup( "4|r1|" + group + "|union|open|inviter" );
		idle();

		// The create answer carries 0, 1, the group id and the text "created group Guild".
		assertEquals( Arrays.asList( 0, 1, group, "created group Guild" ), Arrays.asList( ShadowJniExportClass.callsTo( "onHandleCreateGroup" ).get( 0 ) ) );
		// The state request always asks for the empty group id.
		assertEquals( "", ShadowJniExportClass.callsTo( "onHandleGetGroupState" ).get( 0 )[ 2 ] );
		assertEquals( Arrays.asList( 0, 1, "joined group" ), Arrays.asList( ShadowJniExportClass.callsTo( "onHandleJoinGroup" ).get( 0 ) ) );
		assertEquals( Arrays.asList( 0, 1, "in a group" ), Arrays.asList( ShadowJniExportClass.callsTo( "onHandleGetGroupRelation" ).get( 0 ) ) );
		assertEquals( Arrays.asList( 0, 1, "unbound" ), Arrays.asList( ShadowJniExportClass.callsTo( "onHandleUnbindGroup" ).get( 0 ) ) );
		// Exactly five engine calls: one per command and nothing else.
		assertEquals( 5, ShadowJniExportClass.calls().size() );
	}

	@Test
	public void groupCommandsWithWrongPartsOrIdAreIgnored()
	{
		// Each line breaks a rule: a create with one field too few, a join whose last field is
		// empty, a state request with one field too many, an action with no fields, the unknown
		// action 5, and an action that is not a number.
		_loader.manageSocialGroup( "0|Guild|bind|r1|g|r2" );
		_loader.manageSocialGroup( "1|r1|g|union|open|" );
		_loader.manageSocialGroup( "2|bind|r1|extra" );
		_loader.manageSocialGroup( "3" );
		_loader.manageSocialGroup( "5|bind" );
		_loader.manageSocialGroup( "join|r1|g|union|open|inviter" );
		idle();

		// A dropped command reaches neither MSDKGroup nor the engine.
		assertEquals( 0, logs( "MSDKGroup" ).size() );
		assertEquals( 0, ShadowJniExportClass.calls().size() );
	}

	private static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}

	private static List< String > logs( String tag )
	{
		List< String > found = new ArrayList<>();
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( tag ) )
		{
			found.add( item.msg );
		}
		return found;
	}
}
