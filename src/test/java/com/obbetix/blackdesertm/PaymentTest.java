/*
 * Exercises Loader's payment entry points and the PaymentCallBack and
 * RequestMarkettingInfoCallback classes, checking what reaches the engine through
 * ShadowJniExportClass. APMidasPayAPI calls are checked through their log lines under that tag,
 * engine errors through onIabError arguments, and token requests through a local HttpServer whose
 * answer and status each test sets. Most tests start from loggedInLoader, which logs in, runs what
 * the login posted and only then sets up the payment account. Token requests run on a worker
 * thread, which buyAndWait joins before running what that thread posted to the main looper.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obbetix.blackdesertm.engine.ShadowJniExportClass;
import com.sun.net.httpserver.HttpServer;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Payment through InAppBillingHelper, started where the engine starts it, against the Midas stand-in. */
@RunWith( RobolectricTestRunner.class )
public class PaymentTest
{
	private HttpServer _server;
	/**
	 * Body the server returns; a test may change it between purchases because the handler reads it
	 * on every request.
	 */
	private String _answer;
	/**
	 * HTTP status sent with every answer, 200 unless a test sets another.
	 */
	private int _status = 200;
	/**
	 * Filled by the handler on the server's thread with two entries per request: the method with
	 * the X-Security-Header value, then the body.
	 */
	private final List< String > _received = new ArrayList<>();

	@After
	public void tearDown()
	{
		// Clears the paid answer so the next test starts with an unpaid purchase; stop(0) closes
		// the server without waiting for open exchanges.
		APMidasPayAPI.setAnswerPaidForTest( false );
		if ( null != _server )
		{
			_server.stop( 0 );
		}
	}

	@Test
	public void paymentAccountSetsUpMidasFromTheLoginAndClearForgetsIt()
	{
		Loader loader = loggedInLoader( true );
		// The first argument of receiveIDToken holds two pipe-separated parts, which must appear
		// as openId and openKey in the init request.
		String[] idToken = ( (String)ShadowJniExportClass.callsTo( "receiveIDToken" ).get( 0 )[ 0 ] ).split( "\\|" );

		// A sandbox setup logs setEnv(test); the currency test shows a non-sandbox setup logs
		// setEnv(release).
		assertTrue( midasLog().contains( "setEnv(test)" ) );
		assertTrue( midasLog(), midasLog().contains( "init(" ) && midasLog().contains( "APMidasGameRequest{offerId=YOUR_MIDAS_OFFER_ID, openId="
			+ idToken[ 0 ] + ", openKey=" + idToken[ 1 ] + ", sessionId=itopid, sessionType=itop, pf=, pfKey=" ) );

		// After clearing, a marketing request fails with 16001 and never reaches getInfo.
		loader.clearPaymentAccountInfo();
		loader.requestInAppBillingMarkettingInfo( "{\"zoneid\":\"1\"}", false );
		idle();
		assertEquals( "[16001]", errorCodes() );
		assertFalse( midasLog().contains( "getInfo(" ) );
	}

	@Test
	public void accountOfAnotherChannelLeavesBillingLoggedOut()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		loader.QQLogin();
		loader.QQLogout();
		idle();
		// After logout the MSDK login carries channel 0, none of the channels setAccountInfo takes.
		loader.setupPaymentAccountInfo( false );

		// With no usable channel, setup skips init, so a purchase never reaches launchPay and
		// reports no error; only the opening operation log entry with 500 is written.
		assertFalse( midasLog().contains( "init(" ) );
		loader.buyItem( "p1", "s1", "{\"isgoods\":true,\"count\":60,\"zoneid\":1}", false );
		idle();
		assertFalse( midasLog().contains( "launchPay(" ) );
		assertEquals( "[]", errorCodes() );
		assertEquals( "[p1, 500, ]", Arrays.toString( ShadowJniExportClass.callsTo( "writePaymentOperationLog" ).get( 0 ) ) );
	}

	@Test
	public void buyGameCurrencyAnswersChargeFinished()
	{
		Loader loader = loggedInLoader( false );
		assertTrue( midasLog().contains( "setEnv(release)" ) );

		// count 60 becomes saveValue 60 and zoneid 3 becomes zoneId 3 in the logged game request.
		loader.buyItem( "p1", "s1", "{\"isgoods\":true,\"count\":60,\"zoneid\":3}", false );
		idle();
		assertTrue( midasLog(), midasLog().contains( "zoneId=3, acctType=common, saveValue=60, isCanChange=false, resId=0}" ) );
		// Without a paid answer the purchase reports 14002 and onChargeFinished(false).
		assertEquals( "[14002]", errorCodes() );
		assertEquals( "[false]", Arrays.toString( ShadowJniExportClass.callsTo( "onChargeFinished" ).get( 0 ) ) );
		assertEquals( "[p1, 500, ]", Arrays.toString( ShadowJniExportClass.callsTo( "writePaymentOperationLog" ).get( 0 ) ) );

		// With a paid answer no error is added, onChargeFinished receives true, and the third log
		// entry records 14000 with an empty product.
		APMidasPayAPI.setAnswerPaidForTest( true );
		loader.buyItem( "p2", "s1", "{\"isgoods\":true,\"count\":60,\"zoneid\":3}", false );
		idle();
		assertEquals( "[14002]", errorCodes() );
		assertEquals( "[true]", Arrays.toString( ShadowJniExportClass.callsTo( "onChargeFinished" ).get( 1 ) ) );
		assertEquals( "[, 14000, Success Purchase]", Arrays.toString( ShadowJniExportClass.callsTo( "writePaymentOperationLog" ).get( 2 ) ) );
	}

	@Test
	public void paymentCallBackMapsEachMidasResult()
	{
		PaymentCallBack callBack = new PaymentCallBack();
		// Result codes 2, 3 and 7 become errors 999, 14001 and 14003, and none of them finishes a
		// purchase.
		callBack.MidasPayCallBack( response( 2, "", "p" ) );
		callBack.MidasPayCallBack( response( 3, "", "p" ) );
		callBack.MidasPayCallBack( response( 7, "", "p" ) );
		assertEquals( "[999, 14001, 14003]", errorCodes() );
		assertEquals( 0, ShadowJniExportClass.callsTo( "onIabPurchaseFinished" ).size() );

		// Both result-0 responses call onIabPurchaseFinished; one of them also calls
		// onIabLinkSeePurchaseFinished, and neither calls onChargeFinished.
		callBack.MidasPayCallBack( response( 0, "x m-daoju-android-daoju x", "p" ) );
		callBack.MidasPayCallBack( response( 0, "other", "p" ) );
		assertEquals( 2, ShadowJniExportClass.callsTo( "onIabPurchaseFinished" ).size() );
		assertEquals( "[, false]", Arrays.toString( ShadowJniExportClass.callsTo( "onIabPurchaseFinished" ).get( 0 ) ) );
		assertEquals( 1, ShadowJniExportClass.callsTo( "onIabLinkSeePurchaseFinished" ).size() );
		assertEquals( 0, ShadowJniExportClass.callsTo( "onChargeFinished" ).size() );
	}

	@Test
	public void buyItemPostsTokenRequestAndLaunchesGoodsPurchase() throws Exception
	{
		Loader loader = loggedInLoader( false );
		// The answer's cashProductCount 2, url_params and productId prod7 must reappear in the
		// goods request.
		startServer( "{\"ret\":0,\"cashPrice\":100,\"cashProductCount\":2,\"url_params\":\"/v1/tok?x=1\",\"productId\":\"prod7\"}" );
		APMidasPayAPI.setAnswerPaidForTest( true );

		buyAndWait( loader, itemJson( "http://127.0.0.1:" + _server.getAddress().getPort() + "/" ) );

		// First recorded entry is the method plus the X-Security-Header value, which must be
		// /api/requestttoken.
		assertEquals( "POST /api/requestttoken", _received.get( 0 ) );
		JSONObject body = new JSONObject( _received.get( 1 ) );
		// pf is built from itemJson's worldno w1 and accounttype a2 as -w1_a2.
		assertEquals( "-w1_a2", body.getString( "pf" ) );
		assertEquals( "ck", body.getString( "cashproductkey" ) );
		assertEquals( "5", body.getString( "zoneId" ) );
		// The token answer is handled on the request's thread, so its entry may come before or after buyItem's own.
		assertTrue( ShadowJniExportClass.callsTo( "writePaymentOperationLog" ).stream().anyMatch(
			args -> "[prod7, 12000, Success Request Token]".equals( Arrays.toString( args ) ) ) );
		// saveValue 2 is the answer's cashProductCount and goodsTokenUrl its url_params; prodcutId
		// is matched as spelled in the logged request.
		assertTrue( midasLog(), midasLog().contains( "pf=-w1_a2, pfKey=, zoneId=5, acctType=common, saveValue=2, isCanChange=false, tokenType=1, prodcutId=prod7, goodsTokenUrl=/v1/tok?x=1}" ) );
		// The paid answer ends with onIabPurchaseFinished receiving an empty first argument and
		// false, and no error.
		assertEquals( "[, false]", Arrays.toString( ShadowJniExportClass.callsTo( "onIabPurchaseFinished" ).get( 0 ) ) );
		assertEquals( "[]", errorCodes() );
	}

	@Test
	public void tokenRequestFailuresReachTheEngineAsIabErrors() throws Exception
	{
		Loader loader = loggedInLoader( false );
		// The purchases below differ one step each: ret 1018, another nonzero ret, zero
		// cashProductCount, a body that is not JSON, status 500, a URL that cannot be requested,
		// then customInfo that is not valid JSON.
		startServer( "{\"ret\":1018,\"msg\":\"session\"}" );
		String url = "http://127.0.0.1:" + _server.getAddress().getPort() + "/";

		buyAndWait( loader, itemJson( url ) );
		_answer = "{\"ret\":7,\"msg\":\"no\"}";
		buyAndWait( loader, itemJson( url ) );
		_answer = "{\"ret\":0,\"cashPrice\":100,\"cashProductCount\":0,\"url_params\":\"u\",\"productId\":\"p\"}";
		buyAndWait( loader, itemJson( url ) );
		_answer = "not json";
		buyAndWait( loader, itemJson( url ) );
		// _answer still holds the non-JSON body, so only the status differs from the previous
		// purchase.
		_status = 500;
		buyAndWait( loader, itemJson( url ) );
		buyAndWait( loader, itemJson( "nourl:" ) );
		buyAndWait( loader, "{\"isgoods\":false" );

		// Each failure writes exactly one operation log entry, seven in all, and none reaches
		// launchPay.
		assertEquals( "[12007, 12004, 12004, 12003, 12005, 12006, 12003]", errorCodes() );
		assertEquals( 7, ShadowJniExportClass.callsTo( "writePaymentOperationLog" ).size() );
		assertFalse( midasLog().contains( "launchPay(" ) );
	}

	@Test
	public void buyLinkSeeItemLaunchesGoodsPurchaseWithItsToken()
	{
		Loader loader = loggedInLoader( false );
		APMidasPayAPI.setAnswerPaidForTest( true );

		// The item carries its own token, offer ID, pf, count and zone, which go into the goods
		// request directly, with the buyItem product ID as prodcutId.
		loader.buyItem( "cash9", "s1", "{\"isgoods\":false,\"isLinksee\":true,\"token\":\"tok9\",\"cashproductcount\":\"3\","
			+ "\"pf\":\"pfL\",\"offerid\":\"off9\",\"zoneid\":\"4\"}", false );
		idle();

		assertTrue( midasLog(), midasLog().contains( "APMidasGoodsRequest{offerId=off9," )
			&& midasLog().contains( "pf=pfL, pfKey=, zoneId=4, acctType=common, saveValue=3, isCanChange=false, tokenType=1, prodcutId=cash9, goodsTokenUrl=tok9}" ) );
		assertEquals( "[, false]", Arrays.toString( ShadowJniExportClass.callsTo( "onIabPurchaseFinished" ).get( 0 ) ) );
		assertEquals( "[cash9, 500, ]", Arrays.toString( ShadowJniExportClass.callsTo( "writePaymentOperationLog" ).get( 0 ) ) );
	}

	@Test
	public void markettingInfoAnswerReachesTheEngine() throws Exception
	{
		Loader loader = loggedInLoader( false );
		loader.requestInAppBillingMarkettingInfo( "{\"zoneid\":\"9\"}", true );
		idle();

		// mp appears both as the logged call's second argument and as the request's reqType.
		assertTrue( midasLog().contains( ", mp, APMidasNetRequest{" ) && midasLog().contains( "reqType=mp}" ) );
		JSONObject info = new JSONObject( (String)ShadowJniExportClass.callsTo( "onIabResponseMarkettingInfo" ).get( 0 )[ 0 ] );
		// The answer handed to onIabResponseMarkettingInfo is JSON carrying the requested zone as
		// zoneId.
		assertEquals( "9", info.getString( "zoneId" ) );

		// A string that is not JSON fails with 16001, the same code as after clearing the account.
		loader.requestInAppBillingMarkettingInfo( "zoneid", true );
		idle();
		assertEquals( "[16001]", errorCodes() );
	}

	@Test
	public void markettingCallbackReportsStopErrorAndOtherTypes()
	{
		RequestMarkettingInfoCallback callback = new RequestMarkettingInfoCallback();
		callback.MidasNetStop( "mp" );
		callback.MidasNetError( "mp", 42, "down" );
		callback.MidasNetError( "other", 42, "down" );
		callback.MidasNetStop( "other" );
		callback.MidasNetFinish( "other", "{}" );

		// Stop and error for type mp give 16002 and 16003; every callback for any other type gives
		// 16005, and a finish for another type sends no marketing answer.
		assertEquals( "[16002, 16003, 16005, 16005, 16005]", errorCodes() );
		// The second error's third argument combines the code and message in this format.
		assertEquals( "result code : 42 / result message : down", ShadowJniExportClass.callsTo( "onIabError" ).get( 1 )[ 2 ] );
		assertEquals( 0, ShadowJniExportClass.callsTo( "onIabResponseMarkettingInfo" ).size() );
	}

	private Loader loggedInLoader( boolean sandbox )
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		// The looper is idled after QQLogin so work the login posted has run before payment setup.
		loader.QQLogin();
		idle();
		loader.setupPaymentAccountInfo( sandbox );
		return loader;
	}

	private static String itemJson( String apiUrl )
	{
		// cashproductcount, zoneid, worldno and accounttype are sent as strings, so the request
		// carries them as text, e.g. zoneId "5".
		return "{\"isgoods\":false,\"isLinksee\":false,\"cashproductkey\":\"ck\",\"apiwebserverurl\":\"" + apiUrl + "\",\"worldno\":\"w1\","
			+ "\"accounttype\":\"a2\",\"itemname\":\"n\",\"itemDesc\":\"d\",\"cashproductcount\":\"2\",\"zoneid\":\"5\"}";
	}

	/** Buys an item and waits for the token request's worker thread, then runs what it posted. */
	private static void buyAndWait( Loader loader, String customInfo ) throws InterruptedException
	{
		// Snapshot of live threads; any thread that appears after buyItem is treated as the token
		// request's worker.
		Set< Thread > before = new HashSet<>( Thread.getAllStackTraces().keySet() );
		loader.buyItem( "cash1", "s1", customInfo, false );
		for ( Thread thread : Thread.getAllStackTraces().keySet() )
		{
			if ( !before.contains( thread ) )
			{
				// Waits at most 30 s per new thread, and returns at once for a thread that has
				// already ended.
				thread.join( 30000 );
			}
		}
		idle();
	}

	private void startServer( String answer ) throws Exception
	{
		_answer = answer;
		_server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		// Requests under this path are recorded, then answered with the current _answer and
		// _status.
		_server.createContext( "/API/RequestTToken", exchange ->
		{
			try ( InputStream in = exchange.getRequestBody() )
			{
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo( body );
				_received.add( exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst( "X-Security-Header" ) );
				_received.add( body.toString( StandardCharsets.UTF_8 ) );
			}
			byte[] out = _answer.getBytes( StandardCharsets.UTF_8 );
			// The declared length is the answer's exact byte count, and headers go out before the
			// body is written, as HttpExchange requires.
			exchange.sendResponseHeaders( _status, out.length );
			try ( OutputStream os = exchange.getResponseBody() )
			{
				os.write( out );
			}
		} );
		_server.start();
	}

	private static APMidasResponse response( int resultCode, String payReserve2, String extendInfo )
	{
		APMidasResponse response = new APMidasResponse();
		response.resultCode = resultCode;
		response.payReserve2 = payReserve2;
		response.extendInfo = extendInfo;
		return response;
	}

	private static String errorCodes()
	{
		List< Object > codes = new ArrayList<>();
		for ( Object[] args : ShadowJniExportClass.callsTo( "onIabError" ) )
		{
			codes.add( args[ 0 ] );
			// Each error message must end with its code in parentheses, e.g. "...(14002)" for code
			// 14002; the regex keeps only those digits for the comparison.
			assertEquals( "" + args[ 0 ], args[ 1 ].toString().replaceAll( ".*\\((\\d+)\\)$", "$1" ) );
		}
		return codes.toString();
	}

	private static String midasLog()
	{
		StringBuilder log = new StringBuilder();
		// Joins every APMidasPayAPI log message, one per line, so tests can search the whole call
		// history.
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "APMidasPayAPI" ) )
		{
			log.append( item.msg ).append( '\n' );
		}
		return log.toString();
	}

	private static void idle()
	{
		// Runs every task posted to the main looper, including those posted from worker threads.
		shadowOf( Looper.getMainLooper() ).idle();
	}
}
