// Stand-in for the native game engine (libBlackDesertM, not rebuilt here): see the class comment below.
package com.obbetix.blackdesertm.engine;

import com.obbetix.blackdesertm.JniExportClass;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native game engine (libBlackDesertM), which is not rebuilt here: a Robolectric
 * shadow of every JniExportClass native. Each call is kept in order with its arguments, for a run
 * to read back; the natives that return a value answer plainly. getWebURL comes from the system
 * property "engine.webUrl", so a run points it at this machine.
 */
@Implements( JniExportClass.class )
public class ShadowJniExportClass
{
	public static final String WEB_URL_PROPERTY = "engine.webUrl";

	/** One call that reached the engine. */
	public static final class Call
	{
		public final String method;
		public final Object[] args;

		Call( String method, Object[] args )
		{
			this.method = method;
			this.args = args;
		}

		@Override
		public String toString()
		{
			return method + Arrays.deepToString( args ).replaceFirst( "^\\[", "(" ).replaceFirst( "\\]$", ")" );
		}
	}

	private static final List< Call > CALLS = Collections.synchronizedList( new ArrayList< Call >() );

	public static void record( String method, Object... args )
	{
		CALLS.add( new Call( method, args ) );
	}

	/** Every call so far, in order. */
	public static List< Call > calls()
	{
		synchronized ( CALLS )
		{
			return new ArrayList<>( CALLS );
		}
	}

	/** The arguments of each call to one native, in order. */
	public static List< Object[] > callsTo( String method )
	{
		List< Object[] > found = new ArrayList<>();
		for ( Call call : calls() )
		{
			if ( call.method.equals( method ) )
			{
				found.add( call.args );
			}
		}
		return found;
	}

	@Resetter
	public static void reset()
	{
		CALLS.clear();
	}

	@Implementation
	protected static void initFirebasePush(  )
	{
		record( "initFirebasePush" );
	}

	@Implementation
	protected static boolean checkTohaveProhibited( String value )
	{
		record( "checkTohaveProhibited", value );
		// Always false whatever the value, since the engine is never asked.
		return false;
	}

	@Implementation
	protected static void writePaymentOperationLog( String value1, int value2, String value3 )
	{
		record( "writePaymentOperationLog", value1, value2, value3 );
	}

	@Implementation
	protected static void handleRecorderState( int recorderState, boolean isFinished, long callbackPtr )
	{
		record( "handleRecorderState", recorderState, isFinished, callbackPtr );
	}

	@Implementation
	protected static void completeCaptchaValidation( String key, String data )
	{
		record( "completeCaptchaValidation", key, data );
	}

	@Implementation
	protected static void closeSocialLoginUI(  )
	{
		record( "closeSocialLoginUI" );
	}

	@Implementation
	protected static void showSocialLoginAuthorityPopup(  )
	{
		record( "showSocialLoginAuthorityPopup" );
	}

	@Implementation
	protected static void receiveIDToken( String idToken, int loginType )
	{
		record( "receiveIDToken", idToken, loginType );
	}

	@Implementation
	protected static void receiveStrangeSocialAccount( int accountStrangeType, String authToken )
	{
		record( "receiveStrangeSocialAccount", accountStrangeType, authToken );
	}

	@Implementation
	protected static void log( int logType, String tag, String msg )
	{
		record( "log", logType, tag, msg );
	}

	@Implementation
	protected static void onRequestNoticeData( String noticeDatas )
	{
		record( "onRequestNoticeData", noticeDatas );
	}

	@Implementation
	protected static void setServerListStringFromBuildKey( String name )
	{
		record( "setServerListStringFromBuildKey", name );
	}

	@Implementation
	protected static void setDevPatchServerHost( String host )
	{
		record( "setDevPatchServerHost", host );
	}

	@Implementation
	protected static void setDevPatchServerPort( int port )
	{
		record( "setDevPatchServerPort", port );
	}

	@Implementation
	protected static boolean setCustomizing( byte[] _data, int sizeOfData, long priority, String hashString )
	{
		record( "setCustomizing", _data, sizeOfData, priority, hashString );
		// Always true: the data is recorded as passed but applied nowhere.
		return true;
	}

	@Implementation
	protected static String getActiveClassInfo(  )
	{
		record( "getActiveClassInfo" );
		// A fixed answer, the same on every call, not read from any game state.
		return "0";
	}

	@Implementation
	protected static void onRequestPermissionResult( int scriptIndex, boolean isGrant )
	{
		record( "onRequestPermissionResult", scriptIndex, isGrant );
	}

	@Implementation
	protected static String getSelfPlayerInfo(  )
	{
		record( "getSelfPlayerInfo" );
		// Fixed as well, whoever is logged in.
		return "userNo=1";
	}

	@Implementation
	protected static void onChargeFinished( boolean isSuccess )
	{
		record( "onChargeFinished", isSuccess );
	}

	@Implementation
	protected static void changedAudioVolumeCallback( float value )
	{
		record( "changedAudioVolumeCallback", value );
	}

	@Implementation
	protected static String getRegionType(  )
	{
		record( "getRegionType" );
		// Fixed as well, with no region lookup.
		return "region=CN";
	}

	@Implementation
	protected static void onDownloaderProgress( long handle, int errorCode, int percent, long writeSize )
	{
		record( "onDownloaderProgress", handle, errorCode, percent, writeSize );
	}

	@Implementation
	protected static void onDownloaderCallback( long handle, int errorCode, int totalCount, String info )
	{
		record( "onDownloaderCallback", handle, errorCode, totalCount, info );
	}

	@Implementation
	protected static void onDownloaderDataProgress( long handle, byte[] buffer, int size )
	{
		record( "onDownloaderDataProgress", handle, buffer, size );
	}

	@Implementation
	protected static void onThrottlingCallback( int content, int typeID, int time, int usage )
	{
		record( "onThrottlingCallback", content, typeID, time, usage );
	}

	@Implementation
	protected static void systemPopupPositiveButton( int scriptIndex )
	{
		record( "systemPopupPositiveButton", scriptIndex );
	}

	@Implementation
	protected static void systemPopupNegativeButton( int scriptIndex )
	{
		record( "systemPopupNegativeButton", scriptIndex );
	}

	@Implementation
	protected static void onIabPurchaseFinished( String purchaseJsonString, boolean receipt )
	{
		record( "onIabPurchaseFinished", purchaseJsonString, receipt );
	}

	@Implementation
	protected static void onIabError( int step, String errorCodeString, String errorMessage )
	{
		record( "onIabError", step, errorCodeString, errorMessage );
	}

	@Implementation
	protected static void onIabResponseMarkettingInfo( String itemPurchaseAndroid )
	{
		record( "onIabResponseMarkettingInfo", itemPurchaseAndroid );
	}

	@Implementation
	protected static void onIabLinkSeePurchaseFinished(  )
	{
		record( "onIabLinkSeePurchaseFinished" );
	}

	@Implementation
	protected static void OnConnectedKeyboard( boolean isConnected )
	{
		record( "OnConnectedKeyboard", isConnected );
	}

	@Implementation
	protected static void OnConnectedGameController( boolean isConnected )
	{
		record( "OnConnectedGameController", isConnected );
	}

	@Implementation
	protected static void onHandleGetGroupRelation( int responseCode, int requestId, String jsonResponse )
	{
		record( "onHandleGetGroupRelation", responseCode, requestId, jsonResponse );
	}

	@Implementation
	protected static void onHandleGetGroupState( int responseCode, int requestId, String groupId, String jsonResponse )
	{
		record( "onHandleGetGroupState", responseCode, requestId, groupId, jsonResponse );
	}

	@Implementation
	protected static void onHandleJoinGroup( int responseCode, int requestId, String groupId )
	{
		record( "onHandleJoinGroup", responseCode, requestId, groupId );
	}

	@Implementation
	protected static void onHandleCreateGroup( int responseCode, int requestId, String groupId, String groupName )
	{
		record( "onHandleCreateGroup", responseCode, requestId, groupId, groupName );
	}

	@Implementation
	protected static void onHandleUnbindGroup( int responseCode, int requestId, String groupId )
	{
		record( "onHandleUnbindGroup", responseCode, requestId, groupId );
	}

	@Implementation
	protected static String getWebURL(  )
	{
		record( "getWebURL" );
		// The engine's answer is replaced by the engine.webUrl system property, which falls back
		// to a local default when it is unset.
		return System.getProperty( WEB_URL_PROPERTY, "http://localhost:8080" );
	}

	@Implementation
	protected static void closeWebView(  )
	{
		record( "closeWebView" );
	}

	@Implementation
	protected static void closeWebUIBackground(  )
	{
		record( "closeWebUIBackground" );
	}

	@Implementation
	protected static void runUIScript( String scriptString, boolean isLogScript )
	{
		record( "runUIScript", scriptString, isLogScript );
	}

	@Implementation
	protected static void closeCKeyboard( String naviName, boolean result )
	{
		record( "closeCKeyboard", naviName, result );
	}

	@Implementation
	protected static String getServiceLanguageUrl( boolean isSecurityLanguageDomian )
	{
		record( "getServiceLanguageUrl", isSecurityLanguageDomian );
		// Fixed, and the flag is recorded but does not change the answer.
		return "&lang=en";
	}
}
