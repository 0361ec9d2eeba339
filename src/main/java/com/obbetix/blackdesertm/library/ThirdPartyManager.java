/*
 * Gathers the game's third-party SDK wrappers and helpers behind one object that the activity and
 * the native side call into. onCreate must run first: it builds an ordered list of BaseThirdParty
 * wrappers, creates each one, and then sets up the billing, mini-forum and hardware-performance
 * helpers. After that, each activity lifecycle callback is passed to every list entry in list
 * order. The feature methods find their wrapper with getThirdParty and pass the call on, and for
 * web views a shared flag records which view later close, back, script and cache calls reach.
 */
package com.obbetix.blackdesertm.library;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.obbetix.blackdesertm.DialogWebView;
import com.obbetix.blackdesertm.InAppBillingHelper;
import com.obbetix.blackdesertm.InAppPurchaseInfo;
import com.obbetix.blackdesertm.JniExportClass;
import com.obbetix.blackdesertm.Loader;
import com.obbetix.blackdesertm.SocialLoginCallback;
import com.obbetix.blackdesertm.SocialLoginWebView;
import com.obbetix.blackdesertm.hardwarePerformance.HardwarePerformanceHelper;
import com.obbetix.blackdesertm.library.CrashSight.CrashSight;
import com.obbetix.blackdesertm.library.GCloud.GCloud;
import com.obbetix.blackdesertm.library.GCloudCore.GCloudCore;
import com.obbetix.blackdesertm.library.GCloudTss.GCloudTss;
import com.obbetix.blackdesertm.library.GVoice.GVoice;
import com.obbetix.blackdesertm.library.TGPA.TGPA;
import com.obbetix.blackdesertm.library.miniForum.MiniForum;
import com.obbetix.blackdesertm.library.msdkBeacon.MSDKBeacon;
import com.obbetix.blackdesertm.library.msdkBugly.MSDKBugly;
import com.obbetix.blackdesertm.library.msdkCore.MSDKCore;
import com.obbetix.blackdesertm.library.msdkQQ.MSDKQQ;
import com.obbetix.blackdesertm.library.msdkSocialFriend.MSDKSocialFriend;
import com.obbetix.blackdesertm.library.msdkSocialLogin.MSDKSocialLogin;
import com.obbetix.blackdesertm.library.msdkSystem.MSDKSystem;
import com.obbetix.blackdesertm.library.msdkTDM.MSDKTDM;
import com.obbetix.blackdesertm.library.msdkWeChat.MSDKWeChat;
import com.obbetix.blackdesertm.library.msdkWebView.MSDKWebView;
import com.obbetix.blackdesertm.library.msdkXG.MSDKXG;
import com.tencent.gcloud.msdk.api.tools.MSDKTools;
import com.tencent.gcloud.msdk.tools.IT;

import java.util.HashMap;
import java.util.Vector;

public class ThirdPartyManager {
    
    /**
     * Owning activity, set only by onCreate; isValid and every call that reaches the package
     * manager, content resolver or application context depend on it.
     */
    private Loader                  _mainActivity   = null;
    /**
     * Wrappers in the order onCreate adds them; every lifecycle forward and every getThirdParty
     * lookup walks this order.
     */
    private Vector<BaseThirdParty>  _thirdParties   = new Vector<BaseThirdParty>();
    /**
     * Created in onCreate after the wrappers; the billing and payment-account methods return early
     * while it is null.
     */
    private InAppBillingHelper      _inAppBillingHelper = null;
    /**
     * Last custom dialog opened by OpenWebView; OpenWebView closes it before handling the next
     * request, whatever type that request is.
     */
    private DialogWebView           _webView = null;
    /**
     * Set by accountSocialLogin and reset to null by closeSocialLogin, so
     * setSocialLoginWebViewScale does nothing while no login page is held.
     */
    private SocialLoginWebView      _socialLoginWebView = null;
    private MiniForum               _miniForum = null;
    /**
     * Routing flag for CloseWebView, GoBackWebView, callJavaScript and clearWebviewCache; only the
     * custom and publisher branches of OpenWebView change it.
     */
    private boolean                 _isPearAbyssWebview = false;
    /**
     * Account last passed to getXGInstanceIdToken, kept so deleteXGInstanceIdToken removes that
     * same account; it stays empty until the first set.
     */
    private String                  _idToken = "";
    /**
     * Created in onCreate; the throttling and frequency-level methods call it without a null
     * check, so they need onCreate to have run first.
     */
    private HardwarePerformanceHelper _hardwarePerformanceHelper = null;
    

    /**
     * Must run before any other method: it stores the activity and fills _thirdParties in a fixed
     * order, starting with GCloudCore and MSDKCore and ending with CrashSight, so both creation
     * and later lookups follow that order.
     */
    public void onCreate(Bundle savedInstanceState, Loader onwerActivity ) {
        _mainActivity = onwerActivity;
        
        //필요한 객체 요기서 생성
        _thirdParties.add(new GCloudCore());
        _thirdParties.add(new MSDKCore());
        _thirdParties.add(new MSDKSystem());
        _thirdParties.add(new MSDKQQ());
        _thirdParties.add(new MSDKWeChat());
        _thirdParties.add(new MSDKBeacon());
        _thirdParties.add(new MSDKBugly());
        _thirdParties.add(new MSDKSocialLogin());
        _thirdParties.add(new MSDKSocialFriend());
        _thirdParties.add(new MSDKTDM());
        _thirdParties.add(new MSDKWebView());
        _thirdParties.add(new MSDKXG());
        _thirdParties.add(new GCloudTss());
        _thirdParties.add(new GCloud());
        _thirdParties.add(new GVoice());
        _thirdParties.add(new TGPA());
        _thirdParties.add(new CrashSight());
        
        //먼저 생성된 application을 활성화 한다.
        for (BaseThirdParty iter : _thirdParties)
        {
        	// Each wrapper is created with the same activity and saved state before the helpers
        	// below are built, so the helpers start only after every wrapper has finished its own
        	// onCreate.
        	iter.onCreate(onwerActivity, savedInstanceState);
        }
        
        // The billing helper is not in _thirdParties, so only onDestroy and onActivityResult below
        // pass anything on to it.
        _inAppBillingHelper = new InAppBillingHelper(onwerActivity);
        _inAppBillingHelper.onCreate(savedInstanceState);
        
        _miniForum = new MiniForum();
        _miniForum.onCreate(onwerActivity, savedInstanceState);

        _hardwarePerformanceHelper = new HardwarePerformanceHelper(onwerActivity);
        _hardwarePerformanceHelper.onCreate();
    }
    
    /**
     * Only checks that onCreate has stored an activity; accountLogIn and requestAddSocialFriend
     * use it to ignore calls made before setup.
     */
    private boolean isValid()
    {
    	if(null == _mainActivity)
    	{
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Each forward from here to onNewIntent calls the same-named method on every wrapper in list
     * order, so a wrapper added earlier in onCreate also handles each event earlier.
     */
    public void onStart(){
        for (BaseThirdParty iter : _thirdParties)
        {
        	iter.onStart();
        }
    }
    
    public void onResume(){
        for (BaseThirdParty iter : _thirdParties)
        {
        	iter.onResume();
        }
    }

    public void onPause(){
        for (BaseThirdParty iter : _thirdParties)
        {
        	iter.onPause();
        }
    }
    
    public void onStop(){
        for (BaseThirdParty iter : _thirdParties)
        {
        	iter.onStop();
        }
    }
    
    /**
     * The wrappers are torn down first and the billing helper after them; the mini-forum and
     * hardware helpers get no call here.
     */
    public void onDestroy(){
        for (BaseThirdParty iter : _thirdParties)
        {
        	iter.onDestroy();
        }
        if(null != _inAppBillingHelper)
        {
            _inAppBillingHelper.onDestroy();
        }
    }
    
    public void onRestart(){
        for (BaseThirdParty iter : _thirdParties)
        {
        	iter.onRestart();
        }
    }
    
    /**
     * Every wrapper sees the result, whatever its request code, and the billing helper sees it
     * last, so each receiver has to ignore codes it does not own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        for (BaseThirdParty iter : _thirdParties)
        {
        	iter.onActivityResult(requestCode, resultCode, data);
        }
        if(null != _inAppBillingHelper)
        {
            _inAppBillingHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        for (BaseThirdParty iter : _thirdParties)
        {
        	iter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    public void onNewIntent(Intent intent) {
        for (BaseThirdParty iter : _thirdParties)
        {
            iter.onNewIntent(intent);
        }
    }
    
    /**
     * Linear search that returns the first wrapper whose type matches, or null when none does.
     * Many callers below cast the result and use it at once, while others check it for null first.
     */
    private BaseThirdParty getThirdParty(BaseThirdParty.ThirdPartyType thirdParty)
    {
        for (BaseThirdParty iter : _thirdParties)
        {
            if(thirdParty == iter.getThirdPartyType()) {
                return iter;
            }
        }
        return null;
    }
    
    /////////////////////////////////////////////////////////////////////////////
    
    private String[] getAppVersion() {
        // Defaults to {"0", "0"}; if the package lookup throws, the defaults are returned. For
        // example, versionName "1.2.0" and versionCode 45 give {"1.2.0", "45"}.
        String versionInfo[] = {"0", "0"};
        PackageInfo packageInfo;
        try {
            packageInfo = _mainActivity.getPackageManager().getPackageInfo(_mainActivity.getPackageName(), 0);
            versionInfo[0] = packageInfo.versionName;
            versionInfo[1] = "" + packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionInfo;
    }

    //-----------------------------------------------------------------------------------------
    //요기서 자기가 필요한 기능을 제공해줍니다.
    
    //Login
    public void accountLogIn(Loader.LoginType loginType, boolean showPopup)
    {
        // Ignored until onCreate has stored the activity.
        if(true != isValid())
        {
        	return;
        }
		// Default scope, kept by the Guest case because that case does not overwrite it; QQ
		// replaces it with "all", and any type not listed clears it.
		String permissions = "snsapi_userinfo,snsapi_friend,snsapi_message";
		String loginThirdParty = "";
		String loginThirdPartyURL = "";
		String extraInfo = "";
		switch (loginType) 
		{
			// Maps the login type to the provider name passed to MSDKSocialLogin. For example,
			// eLoginType_ChinaGuest gives provider "Guest" with the default permission string,
			// while an unlisted type sends an empty provider and empty permissions.
			case eLoginType_QQ:
				loginThirdParty = "QQ";
				permissions = "all";
                break;
			case eLoginType_Wechat:
				loginThirdParty = "WeChat";
				permissions = "snsapi_userinfo,snsapi_friend,snsapi_message";
				//qr code
				if(false == MSDKTools.isAppInstalled("com.tencent.mm"))
				{
					// When the app package checked just above is not installed, the login is asked
					// to show a QR code instead, passed as JSON in extraInfo; in every other case
					// extraInfo stays empty.
					extraInfo = "{\"QRCode\":true}";
				}
                break;
			case eLoginType_ChinaGuest:
				loginThirdParty = "Guest";
                break;

			default:
				permissions = "";
        }

        // The URL argument is always empty here; only provider, permissions, extra info and
        // showPopup change from call to call.
        MSDKSocialLogin socialLogin = (MSDKSocialLogin)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialLogin);
        socialLogin.login(loginThirdParty, permissions, loginThirdPartyURL, extraInfo, showPopup);
    }
    
    //Logout
    public void accountLogOut(Loader.LoginType loginType)
    {
        // Unlike accountLogIn, this does not check isValid, and a login type not listed below
        // makes no logout call at all.
        String loginThirdParty = "";
        
        MSDKSocialLogin socialLogin = (MSDKSocialLogin)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialLogin);
        
        // Each listed type logs out its own provider with empty extra info and false as the last
        // argument, the same flag whatever the type.
        switch (loginType) {
        case eLoginType_QQ:
            loginThirdParty = "QQ";
            socialLogin.logout(loginThirdParty, "", false);
            break;
        case eLoginType_Wechat:
            loginThirdParty = "WeChat";
            socialLogin.logout(loginThirdParty, "", false);
            break;
        case eLoginType_ChinaGuest:
            loginThirdParty = "Guest";
            socialLogin.logout(loginThirdParty, "", false);
            break;
        default:
            break;
    }
        
    }
    
    //Auto Login
    public void checkLoginAuthorityState()
    {
        // Null-checked lookup, so this does nothing when no social-login wrapper is registered.
        MSDKSocialLogin socialLogin = (MSDKSocialLogin)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialLogin);
        if(null != socialLogin) {
            socialLogin.checkLoginAuthorityState();
        }
    }
    
    /**
     * Closing and then dropping the reference makes a second call a no-op, and it also stops later
     * scale calls from reaching a page that has been closed.
     */
    public void closeSocialLogin()
    {
        if(null != _socialLoginWebView)
        {
            _socialLoginWebView.close();
            _socialLoginWebView = null;
        }
    }

    public void requestAddSocialFriend(String openID, String openKey, String nickName) {
        if(true != isValid())
        {
        	return;
        }

        if(true != openID.isEmpty() && true != openKey.isEmpty())
        {
            nickName.isEmpty();
            //TODO : 정의되면 작업
        }
    }
    
    //Account
    public String getAccountOpenID()
    {
    	// This getter and the ones after it each repeat the lookup and read a single field of the
    	// current login state from MSDKSocialLogin; none of them caches the value.
    	MSDKSocialLogin socialLogin = (MSDKSocialLogin)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialLogin);
    	return socialLogin.getOpenID();
    }

    //Account
    public String getAccountOpenKey()
    {
    	MSDKSocialLogin socialLogin = (MSDKSocialLogin)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialLogin);
    	return socialLogin.getOpenKey();
    }
    
    public String getAccountPf()
    {
    	MSDKSocialLogin socialLogin = (MSDKSocialLogin)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialLogin);
    	return socialLogin.getPf();
    }
    
    public String getAccountPfKey()
    {
    	MSDKSocialLogin socialLogin = (MSDKSocialLogin)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialLogin);
    	return socialLogin.getPfKey();
    }
    
    public String getAccountSessionId()
    {
    	MSDKSocialLogin socialLogin = (MSDKSocialLogin)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialLogin);
    	return socialLogin.getSessionId();
    }
    
    public String getAccountSessionType()
    {
    	MSDKSocialLogin socialLogin = (MSDKSocialLogin)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialLogin);
    	return socialLogin.getSessionType();
    }
    
    public String getAccountNickName()
    {
    	MSDKSocialLogin socialLogin = (MSDKSocialLogin)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialLogin);
    	return socialLogin.getNickName();
    }
    
    public String getAccountPictureUrl()
    {
    	MSDKSocialLogin socialLogin = (MSDKSocialLogin)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialLogin);
    	return socialLogin.getPictureUrl();
    }
    
    public String getAccountRegistChannelDis()
    {
    	MSDKSocialLogin socialLogin = (MSDKSocialLogin)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialLogin);
    	return socialLogin.getRegistChannelDis();
    }
    
    //계정으로 체널을 캐치한다.
    public int getAccountChannelId() {
    	MSDKSocialLogin socialLogin = (MSDKSocialLogin)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialLogin);
    	return socialLogin.getChannelId();
    }
    
    //계정 정보를 한꺼번에 얻는다.
    public String[] getAccountInfo()
    {
    	// The array length and each slot come from AccountInfoType values, so the field order on
    	// the native side is set by that enum and not by the order of the lines below. Nine slots
    	// are filled here, and any further index below eCount stays null.
    	String[] socialInfo = new String[MSDKSocialLogin.AccountInfoType.eCount.getValue()];
    	
    	socialInfo[MSDKSocialLogin.AccountInfoType.eOpenId.getValue()]				= getAccountOpenID();
    	socialInfo[MSDKSocialLogin.AccountInfoType.eOpenKey.getValue()]             = getAccountOpenKey();
    	socialInfo[MSDKSocialLogin.AccountInfoType.ePf.getValue()]                  = getAccountPf();
    	socialInfo[MSDKSocialLogin.AccountInfoType.ePfKey.getValue()]               = getAccountPfKey();
    	socialInfo[MSDKSocialLogin.AccountInfoType.eSessionId.getValue()]           = getAccountSessionId();
    	socialInfo[MSDKSocialLogin.AccountInfoType.eSessionType.getValue()]         = getAccountSessionType();
    	socialInfo[MSDKSocialLogin.AccountInfoType.eProfileImage.getValue()]        = getAccountPictureUrl();
    	socialInfo[MSDKSocialLogin.AccountInfoType.eNickName.getValue()]            = getAccountNickName();
        socialInfo[MSDKSocialLogin.AccountInfoType.eRegistChannelDis.getValue()]	= getAccountRegistChannelDis();
        
        
        Log.e("Abyss", "[LoginDataBug] Call getAccountInfo");
        
        return socialInfo;
    }
    
    public void accountSocialLogin(final Loader.LoginType loginType, String loginData) {
        // loginData is the URL of the login page. The page hands its token back through
        // SocialLoginCallback, and a dismissed popup is reported to the native side.
        _socialLoginWebView = new SocialLoginWebView(_mainActivity);
        _socialLoginWebView.registerCallback(new SocialLoginCallback(new SocialLoginCallback.SocialLoginInterface() {
            @Override
            public void onDismiss() {
                JniExportClass.closeSocialLoginUI();
            }

            @Override
            public void onReceiveToken(String token) {
                // The native side gets the login type as its enum ordinal, so adding or reordering
                // LoginType constants changes the number it receives.
                JniExportClass.receiveIDToken(token, loginType.ordinal());
            }
        }));
        _socialLoginWebView.open(loginData);
    }
    
    public void accountSocialLogout() {
        
    }
    
    public void accountLoginByQRCode() {

	}
    
    public void loginEventAccount(Loader.EventLoginType loginType) {

    }

    public void logoutEventAccount(Loader.EventLoginType loginType) {

    }
    
    /**
     * Has an effect only between accountSocialLogin and closeSocialLogin.
     */
    public void setSocialLoginWebViewScale(int width, int height) {
        if(null != _socialLoginWebView)
        {
            _socialLoginWebView.setScale(width, height);
        }
	}
    
    /**
     * This method and the three after it pass straight through to the hardware helper, so they
     * depend on onCreate having created it.
     */
    public void updateThrottlingMeasure(float measuredFps, int level) {
		_hardwarePerformanceHelper.updateThrottlingMeasure(measuredFps, level);
	}
    
    public boolean isThrottlingCheckSupport() {
		// True when any of the helper's measures can read throttling on this device.
		return _hardwarePerformanceHelper.isThrottlingCheckSupport();
	}
	
    public void startThrottlingMeasure() {
		_hardwarePerformanceHelper.startMeasure();
	}
	
    public void stopThrottlingMeasure() {
		_hardwarePerformanceHelper.stopMeasure();
	}
	
    public void setAppleSocialFastLoginCache(String key, byte[] data) {
		
	}

    public void clearAppleFastLoginCache() {
        
    }
    
    //-----------------------------------------------------------------------------------------
    // MSDKFriend
    //-----------------------------------------------------------------------------------------
    public void sendSocialMessage(int sns_type, int msg_type, String struct_msg) {
    	// This method and the next two cast the social-friend wrapper and pass the arguments on
    	// unchanged; the message struct string is passed through as given.
    	MSDKSocialFriend socialFriend = (MSDKSocialFriend)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialFriend);
    	socialFriend.sendMessage(sns_type, msg_type, struct_msg);
    }

    public void manageSocialGroup(String struct_msg) {
    	MSDKSocialFriend socialFriend = (MSDKSocialFriend)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialFriend);
    	socialFriend.manageGroup(struct_msg);
    }

    public void shareToPlatform(int sns_type, int ope, String content_url, String custom_txt) {
    	MSDKSocialFriend socialFriend = (MSDKSocialFriend)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialFriend);
    	socialFriend.share(sns_type, ope, content_url, custom_txt);
    }
    
    //-----------------------------------------------------------------------------------------
    // MSDKBeacon
    //-----------------------------------------------------------------------------------------
    public void eventReport(String event, HashMap<String, String> params, String appKey)
    {
    	// Event, parameters and app key go to the beacon wrapper unchanged, together with a fixed
    	// true flag.
    	MSDKBeacon MSDKBeacon = (MSDKBeacon)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_Beacon);
    	MSDKBeacon.reportEvent(event, params, appKey, true);
    }
    
    //-----------------------------------------------------------------------------------------
    // MSDKTDM
    //-----------------------------------------------------------------------------------------
	public void eventReportByTDM(int level, String event, HashMap<String, String> params) {
		// The log level is passed first, then the event name and its parameters, all unchanged.
		MSDKTDM TDM = (MSDKTDM)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_TDM);
		TDM.reportEvent(level, event, params);
	}
   
	//-----------------------------------------------------------------------------------------
	// MSDKXG
	//-----------------------------------------------------------------------------------------
    public void getXGInstanceIdToken(String xgAccount) {
		MSDKXG XG = (MSDKXG)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_XG);
		// The account is stored before it is set on the XG wrapper, so deleteXGInstanceIdToken can
		// later remove exactly this account.
		_idToken = xgAccount;
        XG.setAccount(_idToken);
	}

    /**
     * Removes the account stored by the last getXGInstanceIdToken call; if that method has never
     * run, the empty string is passed instead.
     */
    public void deleteXGInstanceIdToken() {
        MSDKXG XG = (MSDKXG)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_XG);
        XG.deleteAccount(_idToken);
	}

    /**
     * Tag subscriptions are passed directly to the XG wrapper and are not recorded here, so
     * unsubscribePushTopic must be given the same tag string.
     */
    public void subscribePushTopic(String tag) {
        MSDKXG XG = (MSDKXG)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_XG);
        XG.subscribeTagPush(tag);
    }

    public void unsubscribePushTopic(String tag) {
        MSDKXG XG = (MSDKXG)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_XG);
        XG.unsubscribeTagPush(tag);
    }
    
    //-----------------------------------------------------------------------------------------
 	// GCloud
 	//-----------------------------------------------------------------------------------------
    public void requestCloudMessagingToken() {
        // Subscribes with an empty argument on the XG wrapper first and only then starts the
        // native push setup, so both run one after the other on the same call.
        MSDKXG XG = (MSDKXG)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_XG);
        XG.subscribePush("");

        JniExportClass.initFirebasePush();

    }

	//-----------------------------------------------------------------------------------------
    // CrashSight
    //-----------------------------------------------------------------------------------------
    public void crashlyticsSetCustomKey(String key, String value) {
    	// Custom keys are given the application context rather than the activity.
    	CrashSight crashSight = (CrashSight)getThirdParty(BaseThirdParty.ThirdPartyType.eGCloud_CrashSight);
        crashSight.setCustomKey(_mainActivity.getApplicationContext(), key, value);
    }
    
    public void logCrashlytics(String message) {
    	CrashSight crashSight = (CrashSight)getThirdParty(BaseThirdParty.ThirdPartyType.eGCloud_CrashSight);
        // Every message is written at Log.ERROR priority with a null tag, whatever its content.
        crashSight.log(Log.ERROR, null, message);
    }

    public void crashlyticsSetUserId(String userId) {

    }
    
  //-----------------------------------------------------------------------------------------
    // GVoiceSDKL
    //-----------------------------------------------------------------------------------------
 	public int openSpeechToText(int state) {
 		return 0;
 	}
    
	public void changeLanguageSpeechToText(int itemIndex) {		
		
	}

	public void startSpeechToText() {
		
	}
	
	public void stopSpeechToText(boolean recordOnly) {
		
	}
    
    public void startTextToSpeech(String serverName, String script, String format, boolean temporaryCapturing) {
    	
    }
    
    public void stopTextToSpeech() {
    	
    }
	
	//-----------------------------------------------------------------------------------------
    // InAppBilling
    //-----------------------------------------------------------------------------------------
 	public void getInAppPurchaseInfo(InAppPurchaseInfo[] info, long timeOutSec) {}
 	public void getReceipts(boolean buildQueryString, long timeOutSec) {}
	public void getRemainPurchaseAsync() {}
   
	/**
	 * Returns without doing anything if the billing helper was never created. The subscription
	 * flag is not passed on, and after the helper is called an operation log entry for the product
	 * is written through JNI.
	 */
	public void buyItem(String productId, String serverID, String userEncKey, boolean subscription)
    {
		if(null == _inAppBillingHelper) {
			return;
		}
		_inAppBillingHelper.buyItem(productId, serverID, userEncKey);
		JniExportClass.writePaymentOperationLog(productId, 500, "");
    }
    
    /**
     * Copies the channel ID, open ID and key, pf and pf key, and session ID and type held by the
     * social-login wrapper at call time into the billing helper. Run it after login has filled
     * those values, and again whenever they change.
     */
    public void setupPaymentAccountInfo(boolean isPearAbyssTestEnv)
    {
    	Log.e("Abyss", "[LoginDataBug] call setupPaymentAccountInfo");
        if(null == _inAppBillingHelper)
        {
            Log.e("Abyss", "[LoginDataBug] call setupPaymentAccountInfo failed 1");
        	return;
        }
        Log.e("Abyss", "[LoginDataBug] call setupPaymentAccountInfo setup");
        
    	MSDKSocialLogin socialLogin = (MSDKSocialLogin)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_SocialLogin);
    	_inAppBillingHelper.setAccountInfo(socialLogin.getChannelId(), 
                                     socialLogin.getOpenID(), 
                                     socialLogin.getOpenKey(), 
                                     socialLogin.getPf(),
                                     socialLogin.getPfKey(),
                                     socialLogin.getSessionId(),
                                     socialLogin.getSessionType(),
                                     isPearAbyssTestEnv);
    }
    
    /**
     * Logs first, then clears the helper's stored account only when the helper exists; if it is
     * null, nothing is cleared.
     */
    public void clearPaymentAccountInfo()
    {
        Log.e("Abyss", "[LoginDataBug] call clearPaymentAccountInfo");
    	if(null == _inAppBillingHelper) {
    		return ;
        } else {
            Log.e("Abyss", "[LoginDataBug] call clearPaymentAccountInfo success");
		}
		_inAppBillingHelper.clearAccountInfo();
    }
    
    /**
     * Only the market info string reaches the helper; purchaseMatch is not passed on.
     */
    public void requestInAppBillingMarkettingInfo(String marketInfo, boolean purchaseMatch)
    {
    	if(null == _inAppBillingHelper) {
    		return ;
		}
		_inAppBillingHelper.requestMarkettingInfo(marketInfo);
    }

    public void consume(String productPurchaseData) {}

    public void consumeAll() {}

    public boolean consumeSync(String productPurchaseData) { return true; }

    //-----------------------------------------------------------------------------------------
    // Game Cloud
    //-----------------------------------------------------------------------------------------
    public void sendLogEvent(String event, String value) {}

    public void sendTrackingEvent(String event, String value) {}

    public void sendTrackingRevenueEvent(String id, String currency, String event, float price) {}

    public void setUserProperty(String key, String value) {}

    public void setCurrentScreen(String screen) {}

    public void unlockAchievement(int achieveId) {}

    public void openAchievementPopup() {}

    public void sendNonFatalExeption(String exception) {}

    public void setUserConsentData(boolean consent, boolean consent2) {

    }

    public void sendAdjustUserConsentData(boolean consent, boolean facebook, boolean tiktok) {

    }

    public void trySetFrequencyLevel(int engine, int api) { _hardwarePerformanceHelper.trySetFrequencyLevel(api, engine); }
    public int getCurrentLevel(int apiId) { return _hardwarePerformanceHelper.getCurrentLevel(apiId); }

    //-----------------------------------------------------------------------------------------
    // Web View
    //-----------------------------------------------------------------------------------------
    
    public String getDeviceAdvertiseID()
    {
    	return "";
    }  

    public String getFirebaseInstallationId(){
        return "";
    }
    public void  requestFirebaseInstallationId(){
    }
    public String getCloudMessagingToken(){
        return "";
    }
	/**
	 * Returns whatever the MSDK tool gives for the configured channel ID, with an empty string as
	 * the argument.
	 */
	public String getApplicationDeployedMarket(){
		String marketName = "";
		marketName = IT.getConfigChannelID(marketName);
		return marketName;
	}
    
	/**
	 * Passes the name straight to MSDKTools.isAppInstalled and boxes the result.
	 */
	public Boolean isInstalledApplication(String appName)
	{
		return MSDKTools.isAppInstalled(appName);
	}

    /**
     * Reads Settings.Secure.ANDROID_ID through the activity's content resolver and returns it.
     */
    public String getAndroidID()
    {
        String androidId;

        androidId = Settings.Secure.getString(_mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Settings.Secure.getString can return null, so null is turned into an empty string for
		// the caller.
		if( androidId != null ) {
			return androidId;
		}

        return "";
    }
    
    /**
     * Passes the notice request to the system wrapper unchanged; the result is not returned here,
     * since this method returns void.
     */
    public void requestLoadNoticeData(String url, String appID, String zoneAreaID, String UserNo, int targetType)
    {
    	MSDKSystem system = (MSDKSystem)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_System);
    	system.getLoadNoticeData(url, appID, zoneAreaID, UserNo, targetType); 
    }

    
    /**
     * The TGPA lookup is null-checked, so a missing wrapper gives "" instead of an exception;
     * getOAID below works the same way.
     */
    public String getXID()
    {
    	TGPA tgpa = (TGPA)getThirdParty(BaseThirdParty.ThirdPartyType.eTGPA);
    	if (tgpa == null)
    		return "";
    	return tgpa.getXID();
    }
    
    public String getOAID()
    {
    	TGPA tgpa = (TGPA)getThirdParty(BaseThirdParty.ThirdPartyType.eTGPA);
    	if (tgpa == null)
    		return "";
    	return tgpa.getOAID();
    }
    

    /**
     * Closes any earlier custom dialog, then takes one of three branches chosen by webviewType.
     * Only the custom branch uses the position, size, display and URL types and the POST
     * arguments; the publisher branch uses just the URL and whether the display is full screen,
     * and the mini-forum branch uses just the URL.
     */
    public void OpenWebView(String url, int method, int postContentType, String postContent, float x, float y, float width, float height, int webviewType, int scaleType, int urlType, boolean bFullscreenMode) {
        if(null != _webView)
        {
            _webView.closeWebView();
        }
        
        // An integer that matches no type reaches the default branch at the end, which logs and
        // returns once the earlier dialog has been closed.
        DialogWebView.WEBVIEW_TYPE webViewType = DialogWebView.WEBVIEW_TYPE.fromInteger(webviewType);
        switch (webViewType) {
            case eWEBVIEW_TYPE_PACustom:
            {
                // Until a publisher web view is opened, close, back, script and cache calls go
                // to _webView rather than the MSDK web view.
                _isPearAbyssWebview = true;
                
                // A new dialog is created on every open; the flag was set just before, so the
                // routing methods reach it even if a display or URL check below fails.
                _webView = new DialogWebView(_mainActivity);
                // The display type sets position and size and the open mode. Only full screen
                // always adds the focusable pop-up option; ratio and fixed size add it only when
                // bFullscreenMode is true.
                DialogWebView.WebView_Display_Type display_type = DialogWebView.WebView_Display_Type.fromInteger(scaleType);
                switch (display_type) 
                {
                    case eFullScreen:
                    {
                        // Full screen ignores the x, y, width and height arguments and always uses
                        // the fixed values 0, 0, 1, 1.
                        _webView.setPositionAndScale(0, 0, 1, 1);
                        _webView.addViewOpenOption(DialogWebView.VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_FULLSCREEN);
                        _webView.addPopUpOption(DialogWebView.POPUP_OPTION.ePOPUP_OPTION_ENABLE_FOCUSABLE);
                    }
                    break;
                    case eRatio:
                    {   
                        // Ratio and fixed-size modes receive the same position and size values and
                        // differ only in the open option they add.
                        _webView.setPositionAndScale(x, y, width, height);
                        _webView.addViewOpenOption(DialogWebView.VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_RATIO);
                        if(true == bFullscreenMode)
                        {
                            _webView.addPopUpOption(DialogWebView.POPUP_OPTION.ePOPUP_OPTION_ENABLE_FOCUSABLE);
                        }
                    }
                    break;
                    case eFixedSize:
                    {
                        _webView.setPositionAndScale(x, y, width, height);
                        _webView.addViewOpenOption(DialogWebView.VIEW_OPEN_OPTION.eVIEW_OPEN_OPTION_WINDOW);
                        if(true == bFullscreenMode)
                        {
                            _webView.addPopUpOption(DialogWebView.POPUP_OPTION.ePOPUP_OPTION_ENABLE_FOCUSABLE);
                        }
                    }
                    break;
                    // The new dialog is closed and the method returns, leaving _webView pointing
                    // at that closed dialog and the flag still true.
                    default:
                    {
                        Log.e("Abyss", "Failed To Open WebView [Invalid Web View Display Type]");
                        _webView.closeWebView();
                        return;
                    }
                }
                
                // Checked only after the display setup, so it can undo that setup. An external
                // link adds nothing; an internal link allows asset files and removes the focusable
                // option, even when the display step added it.
                DialogWebView.WebView_Url_Type url_type = DialogWebView.WebView_Url_Type.fromInteger(urlType);
                switch (url_type) {
                    case eExternalLink:
                    {
                    }
                    break;
                    case eInternalLink:
                    {
                        _webView.addWebViewOption(DialogWebView.WEBVIEW_OPTION.eWEBVIEW_OPTION_ENABLE_ASSETFILE);
                        // For example, full screen with an internal link first adds focusable and
                        // then removes it here, then adds the apply-window option below.
                        _webView.removePopUpOption(DialogWebView.POPUP_OPTION.ePOPUP_OPTION_ENABLE_FOCUSABLE);
                    }
                    break;
                    default:
                    {
                        Log.e("Abyss", "Failed To Open WebView [Invalid Web View URL Type]");
                        _webView.closeWebView();
                        return;
                    }
                }
                
                // Only an internal full-screen page gets the apply-window option; every other
                // valid pair gets the dismiss listener. For example, ratio with an external link
                // and bFullscreenMode true ends up with the focusable option and the dismiss
                // listener.
                if(DialogWebView.WebView_Url_Type.eInternalLink == url_type && DialogWebView.WebView_Display_Type.eFullScreen == display_type)
                {
                    _webView.addPopUpOption(DialogWebView.POPUP_OPTION.ePOPUP_OPTION_ENABLE_APPLYWINDOW);
                }
                else
                {
                    _webView.addPopUpOption(DialogWebView.POPUP_OPTION.ePOPUP_OPTION_ENABLE_DISMISSLISTENER);
                }
                
                
                // Method and POST content type are turned from integers into enums just before the
                // page is opened; the POST content is passed as given.
                _webView.openWebView(url, DialogWebView.WebViewMethod.fromInteger(method), DialogWebView.WebViewPostContentType.fromInteger(postContentType), postContent);
            }
            break;

            case eWEBVIEW_TYPE_ChinaPublisher:
            {
                // From here on, the routing methods reach the MSDK web view, even if the wrapper
                // lookup below finds nothing.
                _isPearAbyssWebview = false;

                MSDKWebView webView = (MSDKWebView)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_WebView);
                if(null != webView)
                {
                	// Full screen is true only when scaleType maps to eFullScreen; the other
                	// arguments are fixed values, the same on every call.
                	webView.openWebView(url, "", 1, (DialogWebView.WebView_Display_Type.eFullScreen == DialogWebView.WebView_Display_Type.fromInteger(scaleType)) ? true : false, true, false);
                }
            }
            break;
            
            // This branch leaves _isPearAbyssWebview unchanged, so later close or script calls
            // still reach whichever view the last custom or publisher open selected.
            case eWEBVIEW_TYPE_ChinaPublisherMiniForum:
            {
            	if(null != _miniForum)
            	{
                	_miniForum.openWebView(url, "");
            	}
            }
            break;

            // Any earlier custom dialog has already been closed at the top of the method, so an
            // invalid type still removes it.
            default:
                Log.e("Abyss", "Failed To Open WebView [Invalid Web View Type]");
                return;
        }
    }

    public void CloseWebView() {
        // The flag decides the target. The custom dialog is used from its opening until a
        // publisher web view is opened; otherwise the MSDK web view is used.
        if(true == _isPearAbyssWebview)
        {
            if(null != _webView)
            {
                _webView.closeWebView();
            }
        } else {
            MSDKWebView webView = (MSDKWebView)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_WebView);
            if(null != webView)
            {
                webView.closeWebView();
            }
        }
	}

    
    /**
     * Back navigation exists only for the custom dialog; while the flag selects the publisher
     * view, the call does nothing.
     */
    public void GoBackWebView() {
        if(true == _isPearAbyssWebview)
        {
            if(null != _webView)
            {
                _webView.goBack();
            }
        } else {
            //일단 pa 웹뷰만 제공
        }
	}
    
    /**
     * The script goes to the view that the flag selects; when that view is missing, the script is
     * dropped without an error.
     */
    public void callJavaScript(String script)
    {
        if(true == _isPearAbyssWebview)
        {
            if(null != _webView)
            {
                _webView.runJavaScript(script);
            }
        } else {
            MSDKWebView webView = (MSDKWebView)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_WebView);
            if(null != webView)
            {
                webView.callJavaScript(script);
            }
        }
    }
    
    /**
     * Like GoBackWebView, this reaches only the custom dialog; while the flag is false, nothing is
     * cleared.
     */
    public void clearWebviewCache() {
        if(true == _isPearAbyssWebview)
        {
            if(null != _webView)
            {
                _webView.clearWebviewCache();
            }
        } else {
            //일단 pa 웹뷰만 제공
        }
    }

    /**
     * Always uses the MSDK web view, whatever the routing flag says, and returns "" when that
     * wrapper is not registered.
     */
    public String getEncryptedUrl(String url)
    {
        MSDKWebView webView = (MSDKWebView)getThirdParty(BaseThirdParty.ThirdPartyType.eMSDK_WebView);
        if(null != webView)
        {
        	return webView.getEncryptedUrl(url);
        }
       
        return "";
    }
}
