/*
 * Connects the MSDK login API to the native game layer. onCreate registers this object as the
 * login observer and onDestroy removes it, while the native side drives login, logout, account
 * switching and authority checks through the public methods. Results return through the observer
 * callbacks, which turn return codes into a success flag or a strange-account type and forward
 * tokens, failures or a popup through JniExportClass. Two flags are set by login and
 * checkLoginAuthorityState and used up by onLoginRetNotify, which tells apart a requested login, a
 * silent check and an ordinary login. The account getters read the login result from MSDK on each
 * call.
 */
package com.obbetix.blackdesertm.library.msdkSocialLogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.obbetix.blackdesertm.JniExportClass;
import com.obbetix.blackdesertm.Loader;
import com.obbetix.blackdesertm.library.BaseThirdParty;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginObserver;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;

public class MSDKSocialLogin extends BaseThirdParty implements MSDKLoginObserver {
    /**
     * Set while a silent autoLogin check is in flight, and blocks a second check from starting
     * until onLoginRetNotify clears it.
     */
    private boolean _isCheckLoginState = false;
    /**
     * Set when login is called with isNeedRequest; the next onLoginRetNotify clears it and
     * forwards nothing to the native side for that result.
     */
    private boolean _isRequestAuthority = false;


    /**
     * Integer codes for account fields; eCount (9) equals the number of entries before it.
     */
    public enum AccountInfoType {
        eOpenId(0),
        eOpenKey(1),
        ePf(2),
        ePfKey(3),
        eSessionId(4),
        eSessionType(5),
        eProfileImage(6),
        eNickName(7),
        eRegistChannelDis(8),
        eCount(9);

        private final int _value;

        AccountInfoType(int value) { this._value = value; }

        public int getValue() { return this._value; }
    }

    /**
     * Codes sent to the native side by handleStrangeAccount; eCount (5) is sent when the return
     * code matches no known case.
     */
    public enum AccountStrangeType{
        eSuccess(0),
        eRefresh(1),
        eUrlUserLogin(2),
        eSelectAccount(3),
        eNeedLogin(4),
        eCount(5);

        private final int _value;
        AccountStrangeType(int value){this._value = value; }
        public int getValue(){return this._value;}
    }

    /**
     * Returned by getSessionId and getSessionType for each channel; getOpenKey and getPfKey return
     * the last two for channel 3 instead of the cached token and pf key.
     */
    public static final String GUEST_SESSION_ID = "kp_actoken";
    public static final String GUEST_SESSION_TYPE = "wc_actoken";
    public static final String APPLE_SESSION_ID = "hy_gameid";
    public static final String APPLE_SESSION_TYPE = "st_apple_v5";
    public static final String QQ_WECHAT_SESSION_ID = "itopid";
    public static final String QQ_WECHAT_SESSION_TYPE = "itop";
    public static final String GUEST_PF_KEY = "pfkey";
    public static final String GUEST_OPEN_KEY = "openkey";

    //---------------------------------------------------------------------------------------------//
    public MSDKSocialLogin() {this._thirdPartyType = ThirdPartyType.eMSDK_SocialLogin; }

    //---------------------------------------------------------------------------------------------//
    //Override

    // LifeCycle
    @Override
    public void onStart() {}
    @Override
    public void onRestart() {}
    @Override
    public void onStop() {}
    @Override
    public void onResume() {}
    @Override
    public void onPause() {}

    // MSDK
    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        MSDKSensitive.setCouldCollectSensitiveInfo(true);
        // Login results reach the observer methods below only while this registration holds.
        MSDKLogin.setLoginObserver(this);
    }
    @Override
    public void onDestroy() {
        // Unregistering keeps later login results from reaching this object after destroy.
        MSDKLogin.setLoginObserver(null);
    }
    @Override
    public void onNewIntent(Intent newIntent) {}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    // Observer
    @Override
    public void onBaseRetNotify(MSDKRet ret) {
        // Unlike onLoginRetNotify, this path reads and clears neither pending-request flag.
        Log.e("Abyss", "MSDKLogin callback type 1. [" + ret.retCode + "][" + ret.retMsg + "]");

        // 119: account strange notification
        if (119 == ret.methodNameID)
            handleStrangeAccount(ret);
        else
            handleLoginResult(ret);
    }
    @Override
    public void onLoginRetNotify(MSDKLoginRet ret) {
        Log.e("Abyss", "MSDKLogin callback type 2.");
        Log.e("Abyss", "[LoginDataBug] Callback onLoginRetNotify");

        boolean isSuccess = false;
        boolean isStrangeAccountEvent = false;

        // The flags are copied and cleared before anything else, so each callback uses up one
        // pending request. A pending authority login owns this callback; a check made meanwhile
        // keeps its flag for the answer to its own delayed autoLogin.
        boolean checkLoginState = _isCheckLoginState;
        boolean requestAuthority = _isRequestAuthority;

        // Example: login with isNeedRequest sets the request flag, then checkLoginAuthorityState
        // sets the check flag; the first callback sees both, counts as the request's, and leaves
        // _isCheckLoginState true for the delayed autoLogin's answer.
        if(true == requestAuthority)
            checkLoginState = false;
        else
            _isCheckLoginState = false;
        _isRequestAuthority = false;

        // 119: account strange notification
        if (119 == ret.methodNameID)
        {
            isStrangeAccountEvent = true;
        }
        else
            isSuccess = handleLoginResult(ret);

        // The order of these checks matters. An authority check or a requested login takes
        // priority over a strange-account event. During a check, the native side hears nothing
        // except the popup on failure, and a strange-account event is dropped.
        if(true == checkLoginState)
        {
            if(false == isSuccess)
            {
                JniExportClass.showSocialLoginAuthorityPopup();
            }
            return;
        }

        if(true == requestAuthority)
        {
            return;
        }

        if(true == isStrangeAccountEvent)
        {
            handleStrangeAccount(ret);
            return;
        }

        if(false == isSuccess)
        {
            Log.e("Abyss", "MSDKLogin callback type 2 case 2.");
            // On failure an empty token string is sent with the LoginType ordinal for the channel;
            // an unknown channel sends the ordinal of eLoginType_Count.
            JniExportClass.receiveIDToken("",convertMSDKChannelToAccountType(ret.channelID).ordinal());
        }
        else
        {
            Log.e("Abyss", "MSDKLogin callback type 2 case 3.");
            // openID and token are joined by a bar, so openID abc and token xyz are sent as
            // abc|xyz.
            JniExportClass.receiveIDToken(ret.openID + "|" + ret.token,convertMSDKChannelToAccountType(ret.channelID).ordinal());
        }
    }

    //---------------------------------------------------------------------------------------------//
    public void login(String via, String permissions, String via2, String extraJson, boolean isNeedRequest)
    {
        Log.e("Abyss", "MSDKLogin login. [" + via + "][" + permissions + "][" + via2 + "][" + extraJson + "]");
        // With isNeedRequest a full login always runs, and its callback is marked as a request's.
        if(true == isNeedRequest)
        {
            _isRequestAuthority = true;
            MSDKLogin.login(via, permissions, via2, extraJson);
        }
        else
        {
            MSDKLoginRet socialLoginInfo = MSDKLogin.getLoginRet();
            // Otherwise a cached login is reused through autoLogin only when openID is non-empty,
            // the token has not expired and the cached channel string equals via; every other case
            // runs a full login.
            if(socialLoginInfo.openID.length() != 0)
            {
                // tokenExpire is compared in seconds, so the millisecond clock is divided by 1000;
                // for example 5,999 ms gives 5, and a tokenExpire of 5 still counts as valid
                // because the test is <=.
                long current = System.currentTimeMillis() / 1000;
                if((current <= socialLoginInfo.tokenExpire) && (socialLoginInfo.channel.compareTo(via) == 0))
                {
                    Log.e("Abyss", "MSDKLogin login case 1.");
                    MSDKLogin.autoLogin();
                }
                else
                {
                    Log.e("Abyss", "MSDKLogin login case 2.");
                    MSDKLogin.login(via, permissions, via2, extraJson);
                }
            }
            else
            {
                Log.e("Abyss", "MSDKLogin login case 3.");
                MSDKLogin.login(via, permissions, via2, extraJson);
            }
        }
    }

    public void logout(String via, String reason, boolean unknown)
    {
        Log.e("Abyss", "MSDKLogin logout. [" + via + "][" + reason + "][" + Boolean.toString(unknown) +"]");

        // No flag is set here, so any onLoginRetNotify caused by this call takes the ordinary
        // path.
        MSDKLogin.logout(via, reason, unknown);
    }

    public void switchAccount(String via, boolean isGrant)
    {
        Log.e("Abyss", "MSDKLogin switch account. [" + via + "][" + Boolean.toString(isGrant) + "]");

        // switchUser takes isGrant first and then via, the reverse of this method's parameter
        // order.
        MSDKLogin.switchUser(isGrant,via);
    }

    public void checkLoginAuthorityState()
    {
        // A call made while a check is pending does nothing; the flag is cleared only by an
        // onLoginRetNotify that does not belong to a requested login.
        if(false == _isCheckLoginState)
        {
            _isCheckLoginState = true;
            // If an authority request is still pending, autoLogin is delayed by 500 ms, and the
            // request's own callback is not taken as the check's. The Handler posts to the
            // looper of the calling thread.
            if(true == _isRequestAuthority)
            {
                (new Handler()).postDelayed(new Runnable() {@Override public void run() { MSDKLogin.autoLogin(); }}, 500);
            }
            else
                MSDKLogin.autoLogin();
        }
    }

    public String getOpenID() { return MSDKLogin.getLoginRet().openID; };
    public String getOpenKey() {
        // For channel 3 (the guest login type in convertMSDKChannelToAccountType) a fixed key is
        // returned instead of the token.
        if (3 == MSDKLogin.getLoginRet().channelID)
            return GUEST_OPEN_KEY;
        return MSDKLogin.getLoginRet().token;
    }
    public String getPf() { return MSDKLogin.getLoginRet().pf; }
    public String getPfKey() {
        // Channel 3 returns a fixed key here as well, not the cached pfKey.
        if (3 == MSDKLogin.getLoginRet().channelID)
            return GUEST_PF_KEY;
        return MSDKLogin.getLoginRet().pfKey;
    }
    public String getSessionId() { return convertToSessionIdFromChannelId(MSDKLogin.getLoginRet().channelID); }
    public String getSessionType() { return convertToSessionTypeFromChannelId(MSDKLogin.getLoginRet().channelID); }
    public String getNickName() { return MSDKLogin.getLoginRet().userName; }
    public String getPictureUrl() { return MSDKLogin.getLoginRet().pictureUrl; }
    public String getRegistChannelDis() { return MSDKLogin.getLoginRet().regChannelDis; }
    public int getChannelId() { return MSDKLogin.getLoginRet().channelID; }

    private boolean handleLoginResult(MSDKRet ret)
    {
        Log.e("Abyss", "MSDKLogin handle. [" + ret.toString() + "]");

        boolean isSuccess = true;
        // Only retCode 0 counts as success; any other value, including a negative one, is a
        // failure.
        if(ret.retCode != 0)
        {
            Log.e("Abyss", "MSDKLogin handle failed. [" + Integer.toString(ret.retCode) + "]");
            isSuccess = false;
        }
        else
            Log.e("Abyss", "MSDKLogin handle success.");

        return isSuccess;
    }

    private void handleStrangeAccount(MSDKRet ret)
    {
        // Starting at eCount means an unlisted return code is forwarded as 5; for example, retCode
        // 1012 becomes eNeedLogin, value 4.
        int accountStrangeType = AccountStrangeType.eCount.getValue();

        switch(ret.retCode)
        {
            case 0:
                accountStrangeType = AccountStrangeType.eSuccess.getValue();
                break;
            case 1014:
                accountStrangeType = AccountStrangeType.eRefresh.getValue();
                break;
            case 1012:
                accountStrangeType = AccountStrangeType.eNeedLogin.getValue();
                break;
            case 1011:
                accountStrangeType = AccountStrangeType.eUrlUserLogin.getValue();
                break;
            case 1013:
                accountStrangeType = AccountStrangeType.eSelectAccount.getValue();
                break;
        }

        // extraJson from the result is forwarded unchanged along with the code.
        JniExportClass.receiveStrangeSocialAccount(accountStrangeType, ret.extraJson);
    }

    private Loader.LoginType convertMSDKChannelToAccountType(int value){
        // An unlisted channel is logged and yields eLoginType_Count, whose ordinal the callers
        // still send to native code.
        Loader.LoginType ret = Loader.LoginType.eLoginType_Count;
        switch (value) {
            case 2:
                ret = Loader.LoginType.eLoginType_QQ;
                break;
            case 3:
                ret = Loader.LoginType.eLoginType_ChinaGuest;
                break;
            case 1:
                ret = Loader.LoginType.eLoginType_Wechat;
                break;
            case 15:
                ret = Loader.LoginType.eLoginType_ChinaApple;
                break;
            default:
                Log.e("Abyss","Login Type Error !! (loginType :  " + value + ")");
                break;
        }
        return ret;
    }

    private String convertToSessionIdFromChannelId(int channelId)
    {
        // Channels 2 and 1 share one session id, and an unknown channel gives an empty string.
        switch(channelId)
        {
            case 2:
            case 1:
                return QQ_WECHAT_SESSION_ID;
            case 15:
                return APPLE_SESSION_ID;
            case 3:
                return GUEST_SESSION_ID;
            default:
                return "";
        }
    }

    private String convertToSessionTypeFromChannelId(int channelId)
    {
        // The channels map the same way as in convertToSessionIdFromChannelId, with an empty
        // string for unknown ones.
        switch(channelId)
        {
            case 2:
            case 1:
                return QQ_WECHAT_SESSION_TYPE;
            case 15:
                return APPLE_SESSION_TYPE;
            case 3:
                return GUEST_SESSION_TYPE;
            default:
                return "";
        }
    }
}
