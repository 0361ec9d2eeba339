// Stand-in for the MSDK vendor SDK (not available here): logs each call and answers the push observer
// on the main looper with retCode 0 and one methodNameID per operation: registerPush 511 and
// unregisterPush 512 answer onPushRetNotify; setTag 513, deleteTag 514, addLocalNotification 515,
// clearLocalNotifications 516, setAccount 520 and deleteAccount 521 answer onPushOptNotify.
package com.tencent.gcloud.msdk.api.push;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.gcloud.msdk.api.MSDKRet;

public class MSDKPush {
    private static final String TAG = "MSDKPush";

    private static final int METHOD_REGISTER_PUSH = 511;
    private static final int METHOD_UNREGISTER_PUSH = 512;
    private static final int METHOD_SET_TAG = 513;
    private static final int METHOD_DELETE_TAG = 514;
    private static final int METHOD_ADD_LOCAL_NOTIFICATION = 515;
    private static final int METHOD_CLEAR_LOCAL_NOTIFICATIONS = 516;
    private static final int METHOD_SET_ACCOUNT = 520;
    private static final int METHOD_DELETE_ACCOUNT = 521;

    private static volatile MSDKPushObserver observer;

    public static void setPushObserver(MSDKPushObserver pushObserver) {
        Log.d(TAG, "setPushObserver(" + pushObserver + ")");
        observer = pushObserver;
    }

    public static void registerPush(String channel, String account) {
        Log.d(TAG, "registerPush(" + channel + ", " + account + ")");
        deliverRet(METHOD_REGISTER_PUSH, "registerPush " + account + " on " + channel);
    }

    public static void unregisterPush(String channel) {
        Log.d(TAG, "unregisterPush(" + channel + ")");
        deliverRet(METHOD_UNREGISTER_PUSH, "unregisterPush on " + channel);
    }

    public static void setTag(String channel, String tag) {
        Log.d(TAG, "setTag(" + channel + ", " + tag + ")");
        deliverOpt(METHOD_SET_TAG, "setTag " + tag + " on " + channel);
    }

    public static void deleteTag(String channel, String tag) {
        Log.d(TAG, "deleteTag(" + channel + ", " + tag + ")");
        deliverOpt(METHOD_DELETE_TAG, "deleteTag " + tag + " on " + channel);
    }

    public static void addLocalNotification(String channel, MSDKLocalNotification n) {
        String desc = n == null ? "null"
                : "{actionType=" + n.actionType + ", type=" + n.type + ", content=" + n.content + ", title=" + n.title
                + ", date=" + n.date + ", hour=" + n.hour + ", min=" + n.min + "}";
        Log.d(TAG, "addLocalNotification(" + channel + ", " + desc + ")");
        deliverOpt(METHOD_ADD_LOCAL_NOTIFICATION, "addLocalNotification " + desc + " on " + channel);
    }

    public static void clearLocalNotifications(String channel) {
        Log.d(TAG, "clearLocalNotifications(" + channel + ")");
        deliverOpt(METHOD_CLEAR_LOCAL_NOTIFICATIONS, "clearLocalNotifications on " + channel);
    }

    public static void setAccount(String channel, String account) {
        Log.d(TAG, "setAccount(" + channel + ", " + account + ")");
        deliverOpt(METHOD_SET_ACCOUNT, "setAccount " + account + " on " + channel);
    }

    public static void deleteAccount(String channel, String account) {
        Log.d(TAG, "deleteAccount(" + channel + ", " + account + ")");
        deliverOpt(METHOD_DELETE_ACCOUNT, "deleteAccount " + account + " on " + channel);
    }

    private static void deliverRet(int methodNameID, String retMsg) {
        final MSDKPushRet ret = new MSDKPushRet();
        ret.methodNameID = methodNameID;
        // Every operation reports success here (retCode 0) whatever its arguments, including a
        // null channel or account. The SDK's push calls go through its push service, whereas this
        // stub never gives a nonzero retCode.
        ret.retCode = 0;
        ret.retMsg = retMsg;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                MSDKPushObserver o = observer;
                if (o != null) o.onPushRetNotify(ret);
            }
        });
    }

    private static void deliverOpt(int methodNameID, String retMsg) {
        final MSDKRet ret = new MSDKRet();
        ret.methodNameID = methodNameID;
        ret.retCode = 0;
        ret.retMsg = retMsg;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                MSDKPushObserver o = observer;
                if (o != null) o.onPushOptNotify(ret);
            }
        });
    }
}
