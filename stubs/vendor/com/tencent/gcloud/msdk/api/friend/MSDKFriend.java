// Stand-in for the MSDK vendor SDK (not available here): logs each call and answers the friend observer
// on the main looper with retCode 0. sendMessage, share and addFriend answer onDeliverMessageNotify
// (methodNameID 212, 213, 214); queryFriends answers onQueryFriendNotify (215). The answer carries the
// request's extraJson.
package com.tencent.gcloud.msdk.api.friend;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.gcloud.msdk.api.MSDKRet;

public class MSDKFriend {
    private static final String TAG = "MSDKFriend";

    private static final int METHOD_SEND_MESSAGE = 212;
    private static final int METHOD_SHARE = 213;
    private static final int METHOD_ADD_FRIEND = 214;
    private static final int METHOD_QUERY_FRIENDS = 215;

    private static volatile MSDKFriendObserver observer;

    public static void setFriendObserver(MSDKFriendObserver friendObserver) {
        Log.d(TAG, "setFriendObserver(" + friendObserver + ")");
        observer = friendObserver;
    }

    public static void sendMessage(MSDKFriendReqInfo reqInfo, String channel) {
        Log.d(TAG, "sendMessage(" + describe(reqInfo) + ", " + channel + ")");
        deliverMessage(METHOD_SEND_MESSAGE, channel, reqInfo);
    }

    public static void share(MSDKFriendReqInfo reqInfo, String channel) {
        Log.d(TAG, "share(" + describe(reqInfo) + ", " + channel + ")");
        deliverMessage(METHOD_SHARE, channel, reqInfo);
    }

    public static void addFriend(MSDKFriendReqInfo reqInfo, String channel) {
        Log.d(TAG, "addFriend(" + describe(reqInfo) + ", " + channel + ")");
        deliverMessage(METHOD_ADD_FRIEND, channel, reqInfo);
    }

    public static void queryFriends(int count, int page, boolean isInGame, String channel, String query, String extraJson) {
        Log.d(TAG, "queryFriends(" + count + ", " + page + ", " + isInGame + ", " + channel + ", " + query + ", "
                + extraJson + ")");
        final MSDKFriendRet ret = new MSDKFriendRet();
        ret.methodNameID = METHOD_QUERY_FRIENDS;
        ret.retCode = 0;
        ret.retMsg = "queryFriends on " + channel;
        ret.extraJson = extraJson == null ? "" : extraJson;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                MSDKFriendObserver o = observer;
                if (o != null) o.onQueryFriendNotify(ret);
            }
        });
    }

    /**
     * Every answer has retCode 0 and nothing is sent to any channel, so no request fails here
     * whatever its type or channel, and queryFriends delivers no friend data.
     */
    private static void deliverMessage(int methodNameID, String channel, MSDKFriendReqInfo reqInfo) {
        final MSDKRet ret = new MSDKRet();
        ret.methodNameID = methodNameID;
        ret.retCode = 0;
        ret.retMsg = "type " + (reqInfo == null ? "null" : String.valueOf(reqInfo.type)) + " on " + channel;
        ret.extraJson = reqInfo == null || reqInfo.extraJson == null ? "" : reqInfo.extraJson;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                MSDKFriendObserver o = observer;
                if (o != null) o.onDeliverMessageNotify(ret);
            }
        });
    }

    private static String describe(MSDKFriendReqInfo r) {
        if (r == null) return "null";
        return "{type=" + r.type + ", title=" + r.title + ", desc=" + r.desc + ", link=" + r.link + ", user=" + r.user
                + ", imagePath=" + r.imagePath + ", mediaPath=" + r.mediaPath + ", extraJson=" + r.extraJson + "}";
    }
}
