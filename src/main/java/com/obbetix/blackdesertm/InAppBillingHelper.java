/*
 * Connects the game's purchase calls to the Midas payment SDK and reports failures through
 * JniExportClass.onIabError. setAccountInfo must run first. It stores the session fields and, for
 * accepted account types, initializes the SDK, which sets _isValid; the buy paths and
 * requestMarkettingInfo stop until then. buyItem parses the caller's JSON and takes one of three
 * routes: a game-money top-up, a goods purchase with a token supplied by the caller, or a POST to
 * the game's web server whose reply, handled in BuyItemCallback, supplies the token for the goods
 * purchase. Each SDK launch is posted to the activity's UI thread, and results return through the
 * shared static callbacks.
 */
package com.obbetix.blackdesertm;

import static com.obbetix.blackdesertm.InAppBillingCommon.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APMidasNetRequest;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingHelper implements IInAppBillingHelper
{
	public static enum PaymentType
	{
		ePaymentType_GameMoney,
		ePaymentType_Item,
		ePaymentType_Count,
	}

	/**
	 * Selects which Midas request subclass mekeDefaultRequest builds; eRequestType_Count has no
	 * case there and yields null.
	 */
	public static enum RequestType
	{
		eRequestType_Game,
		eRequestType_Goods,
		eRequestType_Marketting,
		eRequestType_Count,
	}

	/**
	 * Sent as resId on game-money requests built by buyGameMoney.
	 */
	private static final int MIDAS_COIN_ICON = 0;

	/**
	 * mekeDefaultRequest puts this offer id on each request it builds; the private buyItem
	 * replaces it only when a non-null offer id is passed in.
	 */
	private static final String MIDAS_OFFER_ID = "YOUR_MIDAS_OFFER_ID";

	private Activity _mainActivity;
	/**
	 * True only after setAccountInfo receives an accepted account type; initSDK refuses to run
	 * while it is false.
	 */
	private boolean _isLogin;
	/**
	 * Set only at the end of initSDK and cleared by onDestroy and clearAccountInfo; buyGameMoney,
	 * the private buyItem and requestMarkettingInfo check it before doing anything.
	 */
	private boolean _isValid;

	private String _openId;
	private String _openKey;
	private String _sessionId;
	private String _sessionType;
	private String _pf;
	private String _pfKey;
	/**
	 * _worldNo, _accountType and _zoneId are written while the public buyItem parses its JSON and
	 * read later by the private buyItem, possibly from BuyItemCallback after the HTTP reply, so
	 * they carry state across the asynchronous step.
	 */
	private String _worldNo;
	private String _accountType;
	private String _zoneId;

	/**
	 * Static, so every instance and every launch shares one payment callback and one
	 * marketing-info callback.
	 */
	private static final PaymentCallBack _paymentCallback = new PaymentCallBack();
	private static final RequestMarkettingInfoCallback _markettingCallback = new RequestMarkettingInfoCallback();

	public InAppBillingHelper(Activity activity)
	{
		_mainActivity = activity;
		_isLogin = false;
		_isValid = false;

		Tencent.setIsPermissionGranted(true);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Always reports the activity result as handled, without inspecting it.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onDestroy()
	{
		// With _isValid reset, the purchase and info paths stop before launching anything after
		// destroy.
		_mainActivity = null;
		_isLogin = false;
		_isValid = false;
	}

	@Override
	public boolean buyItem(String cashProductKey, String productId, String customInfo)
	{
		try
		{
			// Any missing key or malformed customInfo throws JSONException, which ends in the
			// catch below and returns false.
			JSONObject customObj = new JSONObject(customInfo);

			// When isgoods is true, the game-money path runs; count becomes the top-up amount and
			// the amount is fixed because isCanChange is false.
			if (true == customObj.getBoolean("isgoods"))
			{
				String count = customObj.getString("count");
				String zoneid = customObj.getString("zoneid");

				return buyGameMoney(count, zoneid, false);
			}

			// getBoolean throws when isLinksee is absent, so this key must be present whenever
			// isgoods is false.
			if (true == customObj.getBoolean("isLinksee"))
			{
				String token = customObj.getString("token");
				String cashProductCount = customObj.getString("cashproductcount");
				String customInfoPf = customObj.getString("pf");
				String offerId = customObj.getString("offerid");
				_zoneId = customObj.getString("zoneid");

				// The purchase is launched asynchronously; this path reports false to the caller.
				buyItem(cashProductKey, token, customInfoPf, offerId, cashProductCount, 1);
				return false;
			}
			else
			{
				// In this branch the purchase token is not in customInfo; it is requested from the
				// game's web server and used in BuyItemCallback.
				String customCashProductKey = customObj.getString("cashproductkey");
				String apiWebServerUrl = customObj.getString("apiwebserverurl");
				_worldNo = customObj.getString("worldno");
				_accountType = customObj.getString("accounttype");
				// Joins the login pf, world number and account type. For example, pf "p", worldNo
				// "3" and accountType "1" give "p-3_1". The private buyItem builds the same string
				// when it gets a null pf.
				String PfInfo = _pf + "-" + _worldNo + "_" + _accountType;
				String itemName = customObj.getString("itemname");
				String itemDesc = customObj.getString("itemDesc");
				String cashproductcount = customObj.getString("cashproductcount");
				_zoneId = customObj.getString("zoneid");

				// The path is appended directly, so apiwebserverurl must already end with a slash
				// for the URL to join correctly.
				String requestTokenURL = apiWebServerUrl + "API/RequestTToken";

				final JSONObject jsonObj = new JSONObject();
				jsonObj.put("openid", _openId);
				jsonObj.put("openkey", _openKey);
				jsonObj.put("pf", PfInfo);
				jsonObj.put("pfkey", _pfKey);
				jsonObj.put("sessionid", _sessionId);
				jsonObj.put("sessiontype", _sessionType);
				jsonObj.put("cashproductkey", customCashProductKey);
				jsonObj.put("cashproductcount", cashproductcount);
				jsonObj.put("itemname", itemName);
				jsonObj.put("itemdesc", itemDesc);
				jsonObj.put("zoneId", _zoneId);

				// The POST runs asynchronously. true is returned once it is sent, not when the
				// purchase finishes.
				final AsyncHttpUrlRequest request = new AsyncHttpUrlRequest();
				request.setSecurityHeader("/api/requestttoken");
				request.request(requestTokenURL, jsonObj.toString(), AsyncHttpUrlRequest.Method.POST, new BuyItemCallback());
			}

		}
		catch (JSONException e)
		{
			JniExportClass.onIabError(OPERATION_FAIL_PARSINGJSON, makeErrorMessage(OPERATION_FAIL_PARSINGJSON),
					"Failed Json Parsing");
			return false;
		}

		return true;
	}

	/**
	 * Handles the token server's reply. A nonzero ret reports an error; a zero ret with valid
	 * fields starts the goods purchase, using url_params as the token URL.
	 */
	class BuyItemCallback implements IHttpAsyncCallback
	{
		public BuyItemCallback()
		{
		}

		@Override
		public void onSuccess(String responseText)
		{
			try
			{
				JSONObject jsonObj = new JSONObject(responseText);
				int retCode = jsonObj.getInt("ret");
				if (0 != retCode)
				{
					String errMsg = jsonObj.getString("msg");
					// 1018 maps to the needs-login error, and every other nonzero code maps to the
					// invalid-result error.
					if (1018 == retCode) // 로그인 세션 끊김
						JniExportClass.onIabError(OPERATION_FAIL_NEEDLOGIN, makeErrorMessage(OPERATION_FAIL_NEEDLOGIN), "Failed Invalid Result[" + errMsg + "]");
					else
						JniExportClass.onIabError(OPERATION_FAIL_INVALIDRESULT, makeErrorMessage(OPERATION_FAIL_INVALIDRESULT), "Failed Invalid Result[" + errMsg + "]");
				}
				else
				{
					long cashPrice = jsonObj.getLong("cashPrice");
					long cashProductCount = jsonObj.getLong("cashProductCount");
					String urlParams = jsonObj.getString("url_params");
					String productId = jsonObj.getString("productId");
					// Rejects a negative price, a zero or negative count, or an empty url_params
					// or productId; a price of exactly 0 is accepted.
					if (cashPrice < 0 || cashProductCount <= 0 ||
							urlParams == null || urlParams.length() == 0 ||
							productId == null || productId.length() == 0)
					{
						JniExportClass.onIabError(OPERATION_FAIL_INVALIDRESULT, makeErrorMessage(OPERATION_FAIL_INVALIDRESULT), "Failed Invalid Result[DataError]");
						return;
					}

					JniExportClass.writePaymentOperationLog(productId, OPERATION_SUCCESS_REQUESTTOKEN, "Success Request Token");
					// pf and offerId are null, so the private buyItem rebuilds pf from the stored
					// login, world and account fields and keeps the default offer id. payType 1
					// selects the pay launch.
					buyItem(productId, jsonObj.getString("url_params"), null, null, "" + cashProductCount, 1);
				}
			}
			catch (JSONException e)
			{
				JniExportClass.onIabError(OPERATION_FAIL_PARSINGJSON, makeErrorMessage(OPERATION_FAIL_PARSINGJSON), "Failed Parsing Request Result");
			}
		}

		@Override
		public void onFail(String error)
		{
			// Only the exact string MalformedURLException maps to the URL error; any other failure
			// text is reported as a web error.
			if (error.equals("MalformedURLException"))
			{
				JniExportClass.onIabError(OPERATION_FAIL_URLERROR, makeErrorMessage(OPERATION_FAIL_URLERROR), "Failed Http Url");
			}
			else
			{
				JniExportClass.onIabError(OPERATION_FAIL_WEBERROR, makeErrorMessage(OPERATION_FAIL_WEBERROR), "Failed Http Web Call");
			}
		}
	}

	@Override
	public void getRemainPurchaseAsync()
	{
	}

	@Override
	public void getInAppPurchaseInfo(InAppPurchaseInfo[] inAppPurchaseInfos, long requestId)
	{
	}

	@Override
	public void getReceipts(boolean forceUpdate, long requestId)
	{
	}

	@Override
	public void consumeAll()
	{
	}

	@Override
	public void consume(String purchaseToken)
	{
	}

	@Override
	public boolean consumeSync(String purchaseToken)
	{
		// Reports success without consuming anything.
		return true;
	}

	public String getMidasPluginVersion()
	{
		return APMidasPayAPI.getMidasPluginVersion();
	}

	public String getMidasCoreVersion()
	{
		return APMidasPayAPI.getMidasCoreVersion(_mainActivity);
	}

	public boolean isLoginAccount()
	{
		return _isLogin;
	}

	public void setAccountInfo(int accountType, String openId, String openKey, String pf, String pfKey, String sessionId, String sessionType, boolean isTestMode)
	{
		// Only account types 1, 2, 3 and 15 store the session and run SDK setup. Any other value
		// only clears _isLogin and leaves the earlier session fields and _isValid untouched.
		if (1 == accountType || 2 == accountType || 3 == accountType || 15 == accountType)
		{
			_isLogin = true;
			_openId = openId;
			_openKey = openKey;
			_sessionId = sessionId;
			_sessionType = sessionType;
			_pf = pf;
			_pfKey = pfKey;
			// Runs after the fields are stored because initSDK builds its init request from them.
			initSDK(isTestMode);
		}
		else
			_isLogin = false;
	}

	/**
	 * Blanks every session string and both flags, so setAccountInfo must succeed again before any
	 * purchase.
	 */
	public void clearAccountInfo()
	{
		_openId = "";
		_openKey = "";
		_sessionId = "";
		_sessionType = "";
		_pf = "";
		_pfKey = "";
		_worldNo = "";
		_accountType = "";
		_zoneId = "";
		_isLogin = false;
		_isValid = false;
	}

	public void requestMarkettingInfo(String json)
	{
		if (!isValid())
		{
			JniExportClass.onIabError(OPERATION_FAIL_REQUESTINFOERROR, makeErrorMessage(OPERATION_FAIL_REQUESTINFOERROR), "invalid SDK init");
			return;
		}

		// The cast holds because eRequestType_Marketting makes mekeDefaultRequest build an
		// APMidasNetRequest.
		APMidasNetRequest request = (APMidasNetRequest) mekeDefaultRequest(RequestType.eRequestType_Marketting);
		if (null == request)
		{
			JniExportClass.onIabError(OPERATION_FAIL_SDKINIT, makeErrorMessage(OPERATION_FAIL_SDKINIT), "Failed Alloc Request/Unsupport Request Type");
			return;
		}

		try
		{
			JSONObject jsonObj = new JSONObject(json);
			final String zoneId = jsonObj.getString("zoneid");
			request.zoneId = zoneId;
			request.reqType = "mp";

			// Carries the prepared request into a UI-thread call to getInfo, with the reply going
			// to the shared _markettingCallback.
			class RequestMarkettingInfoRunnable implements Runnable
			{
				APMidasNetRequest _request;

				RequestMarkettingInfoRunnable(APMidasNetRequest request)
				{
					_request = request;
				}

				@Override
				public void run()
				{
					APMidasPayAPI.getInfo(_mainActivity, "mp", _request, _markettingCallback);
				}
			}

			_mainActivity.runOnUiThread(new RequestMarkettingInfoRunnable(request));
		}
		catch (JSONException e)
		{
			JniExportClass.onIabError(OPERATION_FAIL_REQUESTINFOERROR, makeErrorMessage(OPERATION_FAIL_REQUESTINFOERROR), "Failed Json Parsing(Marketting)");
			return;
		}

	}

	/**
	 * Creates the subclass for the requested type and fills the fields common to all Midas
	 * requests from the stored session. Callers set per-purchase fields afterwards and cast to the
	 * subclass they asked for.
	 */
	private APMidasBaseRequest mekeDefaultRequest(RequestType requestType)
	{
		APMidasBaseRequest request = null;
		switch (requestType)
		{
		case eRequestType_Game:
			request = new APMidasGameRequest();
			break;

		case eRequestType_Goods:
			request = new APMidasGoodsRequest();
			break;

		case eRequestType_Marketting:
			request = new APMidasNetRequest();
			break;

		default:
			return null;
		}

		if (null == request)
			return null;

		request.offerId = MIDAS_OFFER_ID;
		request.openId = _openId;
		request.openKey = _openKey;
		request.sessionId = _sessionId;
		request.sessionType = _sessionType;
		request.pf = _pf;
		request.pfKey = _pfKey;

		Log.e("Abyss", "[LoginDataBug] Call mekeDefaultRequest [" + request.openId + "]");

		return request;
	}

	private boolean initSDK(boolean isSandbox)
	{
		// Runs only once setAccountInfo has marked the user logged in.
		if (false == _isLogin)
		{
			JniExportClass.onIabError(OPERATION_FAIL_UNSETUSERINFO, makeErrorMessage(OPERATION_FAIL_UNSETUSERINFO), "Failed Unset Login User");

			return false;
		}

		APMidasBaseRequest request = mekeDefaultRequest(RequestType.eRequestType_Game);
		if (null == request)
		{
			JniExportClass.onIabError(OPERATION_FAIL_SDKINIT, makeErrorMessage(OPERATION_FAIL_SDKINIT), "Failed Alloc Request/Unsupport Request Type");

			return false;
		}

		// Sandbox mode selects the test environment with SDK logging on; otherwise release with
		// logging off. The environment is set before init.
		if (true == isSandbox)
		{
			APMidasPayAPI.setEnv("test");
			APMidasPayAPI.setLogEnable(true);

			Log.e("Abyss", "!!!!!ASSERT!!!!! MIDAS TEST Env !!!!!ASSERT!!!!!");
		}
		else
		{
			APMidasPayAPI.setEnv("release");
			APMidasPayAPI.setLogEnable(false);
		}
		APMidasPayAPI.init(_mainActivity, request);
		// Marks the helper valid only after the environment has been chosen and init has been
		// called.
		_isValid = true;

		return true;
	}

	private boolean isValid()
	{
		return _isValid;
	}

	/**
	 * Returns false without reporting an error when the SDK is not initialized. A true result only
	 * means the launch was queued on the UI thread.
	 */
	private boolean buyGameMoney(String count, String zoneid, boolean isCanChange)
	{
		if (isValid() == false)
			return false;

		APMidasGameRequest request = (APMidasGameRequest) mekeDefaultRequest(RequestType.eRequestType_Game);
		if (null == request)
		{
			JniExportClass.onIabError(OPERATION_FAIL_SDKINIT, makeErrorMessage(OPERATION_FAIL_SDKINIT), "Failed Alloc Request/Unsupport Request Type");
			return false;
		}

		request.zoneId = zoneid;
		request.acctType = "common";
		request.resId = MIDAS_COIN_ICON;
		request.saveValue = count;
		request.isCanChange = isCanChange;

		class BuyGameMoneyRunnable implements Runnable
		{
			APMidasBaseRequest _request;

			BuyGameMoneyRunnable(APMidasBaseRequest request)
			{
				_request = request;
			}

			@Override
			public void run()
			{
				APMidasPayAPI.launchPay(_mainActivity, _request, _paymentCallback);
			}
		}

		_mainActivity.runOnUiThread(new BuyGameMoneyRunnable(request));

		return true;
	}

	/**
	 * Builds a goods request from the stored session plus _zoneId, which the public buyItem must
	 * have set earlier. The token is passed as goodsTokenUrl with tokenType 1.
	 */
	private boolean buyItem(String prodcutId, String token, String pf, String offerId, String count, int payType)
	{
		if (isValid() == false)
			return false;

		APMidasGoodsRequest request = (APMidasGoodsRequest) mekeDefaultRequest(RequestType.eRequestType_Goods);
		if (null == request)
		{
			JniExportClass.onIabError(OPERATION_FAIL_SDKINIT, makeErrorMessage(OPERATION_FAIL_SDKINIT), "Failed Alloc Request/Unsupport Request Type");
			return false;
		}

		request.zoneId = _zoneId;
		request.acctType = "common";
		request.tokenType = 1;
		request.prodcutId = prodcutId;
		request.saveValue = count;
		request.goodsTokenUrl = token;
		request.isCanChange = false;

		// A null pf means the caller came through the server-token path, so the composite pf is
		// rebuilt from stored fields.
		if (pf == null)
			request.pf = String.format("%s-%s_%s", _pf, _worldNo, _accountType);
		else
			request.pf = pf;

		if (offerId != null)
		{
			request.offerId = offerId;
		}

		// Only payType 1 launches a payment. Type 2 and any other value report an unsupported mode
		// and return false.
		if (1 == payType)
		{

			class BuyGoodsRunnable implements Runnable
			{
				APMidasGoodsRequest _request;

				BuyGoodsRunnable(APMidasGoodsRequest request)
				{
					_request = request;
				}

				@Override
				public void run()
				{
					APMidasPayAPI.launchPay(_mainActivity, _request, _paymentCallback);
				}
			}

			_mainActivity.runOnUiThread(new BuyGoodsRunnable(request));

			return true;
		}
		else if (2 == payType)
		{
			// 미구현.
			JniExportClass.onIabError(OPERATION_FAIL_UNSUPPORTMODE, makeErrorMessage(OPERATION_FAIL_UNSUPPORTMODE), "Failed Unsupport Goods Mode");

			return false;
		}

		JniExportClass.onIabError(OPERATION_FAIL_UNSUPPORTMODE, makeErrorMessage(OPERATION_FAIL_UNSUPPORTMODE), "Failed Unsupport Goods Mode");
		return false;
	}

	private String makeErrorMessage(int errorCode)
	{
		// Appends the code in parentheses to the localized error string; for example, code 7
		// yields the PaymentError1 text followed by "(7)". This needs a live activity for the
		// resource lookup.
		return String.format("%s(%d)", _mainActivity.getString(R.string.PaymentError1), errorCode);
	}
};
