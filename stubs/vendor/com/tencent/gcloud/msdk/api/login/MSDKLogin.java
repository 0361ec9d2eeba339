// Stand-in for the MSDK vendor SDK (not available here): logs each call and answers the login observer
// on the main looper. login on "QQ", "WeChat" or "Guest" succeeds with a fresh openID and token valid
// for two hours; getLoginRet returns the last successful login; autoLogin resumes it while unexpired;
// logout forgets it.
package com.tencent.gcloud.msdk.api.login;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.gcloud.msdk.api.MSDKRet;

import java.util.UUID;

public class MSDKLogin {
    private static final String TAG = "MSDKLogin";

    // methodNameIDs of this stand-in's answers (119 is the app's strange-account id, not used here).
    private static final int METHOD_LOGIN = 101;
    private static final int METHOD_AUTO_LOGIN = 102;
    private static final int METHOD_LOGOUT = 103;
    private static final int METHOD_SWITCH_USER = 104;

    private static final int RET_UNKNOWN_CHANNEL = 1;
    private static final int RET_NO_VALID_LOGIN = 2;

    private static final long TOKEN_LIFETIME_SECONDS = 2 * 60 * 60;

    private static volatile MSDKLoginObserver observer;
    /** The last successful login, or null. */
    private static volatile MSDKLoginRet lastLogin;

    public static void setLoginObserver(MSDKLoginObserver loginObserver) {
        Log.d(TAG, "setLoginObserver(" + loginObserver + ")");
        observer = loginObserver;
    }

    public static void login(String channel, String permissions, String subChannel, String extraJson) {
        Log.d(TAG, "login(" + channel + ", " + permissions + ", " + subChannel + ", " + extraJson + ")");
        MSDKLoginRet ret = new MSDKLoginRet();
        ret.methodNameID = METHOD_LOGIN;
        ret.channel = channel == null ? "" : channel;
        ret.channelID = channelIdOf(ret.channel);
        if (ret.channelID == 0) {
            ret.retCode = RET_UNKNOWN_CHANNEL;
            ret.retMsg = "unsupported login channel: \"" + ret.channel + "\"";
        } else {
            ret.retCode = 0;
            ret.retMsg = "success";
            // openID and token are random local values that no login service issues, so each login
            // gets a new openID, even on the same channel.
            ret.openID = UUID.randomUUID().toString().replace("-", "");
            ret.token = UUID.randomUUID().toString().replace("-", "");
            ret.tokenExpire = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
            lastLogin = copy(ret);
        }
        deliverLogin(ret);
    }

    public static void autoLogin() {
        Log.d(TAG, "autoLogin()");
        MSDKLoginRet last = lastLogin;
        MSDKLoginRet ret;
        if (last != null && System.currentTimeMillis() / 1000 <= last.tokenExpire) {
            ret = copy(last);
        } else {
            ret = new MSDKLoginRet();
            if (last != null) {
                ret.channel = last.channel;
                ret.channelID = last.channelID;
            }
            ret.retCode = RET_NO_VALID_LOGIN;
            ret.retMsg = last == null ? "no earlier login" : "login token expired";
        }
        ret.methodNameID = METHOD_AUTO_LOGIN;
        deliverLogin(ret);
    }

    /** The last successful login, or an empty ret (all String fields "") before any. Never null. */
    public static MSDKLoginRet getLoginRet() {
        Log.d(TAG, "getLoginRet()");
        MSDKLoginRet last = lastLogin;
        return last == null ? new MSDKLoginRet() : copy(last);
    }

    public static void logout(String channel, String reason, boolean flag) {
        Log.d(TAG, "logout(" + channel + ", " + reason + ", " + flag + ")");
        lastLogin = null;
        deliverBase(METHOD_LOGOUT);
    }

    public static void switchUser(boolean isGrant, String channel) {
        Log.d(TAG, "switchUser(" + isGrant + ", " + channel + ")");
        deliverBase(METHOD_SWITCH_USER);
    }

    private static int channelIdOf(String channel) {
        switch (channel) {
            case "WeChat": return 1;
            case "QQ": return 2;
            case "Guest": return 3;
            default: return 0;
        }
    }

    private static MSDKLoginRet copy(MSDKLoginRet src) {
        MSDKLoginRet ret = new MSDKLoginRet();
        ret.methodNameID = src.methodNameID;
        ret.retCode = src.retCode;
        ret.retMsg = src.retMsg;
        ret.extraJson = src.extraJson;
        ret.openID = src.openID;
        ret.token = src.token;
        ret.channel = src.channel;
        ret.pf = src.pf;
        ret.pfKey = src.pfKey;
        ret.userName = src.userName;
        ret.pictureUrl = src.pictureUrl;
        ret.regChannelDis = src.regChannelDis;
        ret.tokenExpire = src.tokenExpire;
        ret.channelID = src.channelID;
        return ret;
    }

    private static void deliverLogin(final MSDKLoginRet ret) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                MSDKLoginObserver o = observer;
                if (o != null) o.onLoginRetNotify(ret);
            }
        });
    }

    private static void deliverBase(int methodNameID) {
        final MSDKRet ret = new MSDKRet();
        ret.methodNameID = methodNameID;
        ret.retCode = 0;
        ret.retMsg = "success";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                MSDKLoginObserver o = observer;
                if (o != null) o.onBaseRetNotify(ret);
            }
        });
    }
}
