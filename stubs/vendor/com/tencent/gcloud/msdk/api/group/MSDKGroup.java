// Stand-in for the MSDK vendor SDK (not available here): logs each call and answers the group observer
// on the main looper with retCode 0, the methodNameID the app reads for that call (createGroup 311,
// getGroupState 314, joinGroup 315, unbindGroup 316, getGroupRelation 319), the group id passed in,
// and status 1 when this run created or joined that group (0 otherwise). It keeps the ids of the
// groups created or joined in this run; unbindGroup removes its id.
package com.tencent.gcloud.msdk.api.group;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class MSDKGroup {
    private static final String TAG = "MSDKGroup";

    private static final int METHOD_CREATE = 311;
    private static final int METHOD_GET_STATE = 314;
    private static final int METHOD_JOIN = 315;
    private static final int METHOD_UNBIND = 316;
    private static final int METHOD_GET_RELATION = 319;

    private static volatile MSDKGroupObserver observer;
    private static final Set<String> boundGroups = new HashSet<String>();

    public static void setGroupObserver(MSDKGroupObserver groupObserver) {
        Log.d(TAG, "setGroupObserver(" + groupObserver + ")");
        observer = groupObserver;
    }

    public static void createGroup(String groupName, String bindingType, String reserveInfo, String thirdGroupID,
                                   String reserveInfo2, String unionID) {
        Log.d(TAG, "createGroup(" + groupName + ", " + bindingType + ", " + reserveInfo + ", " + thirdGroupID + ", "
                + reserveInfo2 + ", " + unionID + ")");
        String id = orEmpty(thirdGroupID);
        synchronized (boundGroups) { boundGroups.add(id); }
        deliver(METHOD_CREATE, id, true, "created group " + groupName);
    }

    public static void joinGroup(String reserveInfo, String groupID, String unionID, String openID, String invitor) {
        Log.d(TAG, "joinGroup(" + reserveInfo + ", " + groupID + ", " + unionID + ", " + openID + ", " + invitor + ")");
        String id = orEmpty(groupID);
        synchronized (boundGroups) { boundGroups.add(id); }
        deliver(METHOD_JOIN, id, true, "joined group");
    }

    public static void getGroupState(String bindingType, String reserveInfo, String thirdGroupID) {
        Log.d(TAG, "getGroupState(" + bindingType + ", " + reserveInfo + ", " + thirdGroupID + ")");
        String id = orEmpty(thirdGroupID);
        boolean bound;
        synchronized (boundGroups) { bound = boundGroups.contains(id); }
        deliver(METHOD_GET_STATE, id, bound, bound ? "bound" : "not bound");
    }

    /** No group id is passed here: status says whether this run has created or joined any group. */
    public static void getGroupRelation(String bindingType, String reserveInfo) {
        Log.d(TAG, "getGroupRelation(" + bindingType + ", " + reserveInfo + ")");
        boolean any;
        synchronized (boundGroups) { any = !boundGroups.isEmpty(); }
        deliver(METHOD_GET_RELATION, "", any, any ? "in a group" : "in no group");
    }

    /** status says whether the group was created or joined in this run before this call. */
    public static void unbindGroup(String reserveInfo, String groupID, String unionID, String openID, String invitor) {
        Log.d(TAG, "unbindGroup(" + reserveInfo + ", " + groupID + ", " + unionID + ", " + openID + ", " + invitor + ")");
        String id = orEmpty(groupID);
        boolean wasBound;
        synchronized (boundGroups) { wasBound = boundGroups.remove(id); }
        deliver(METHOD_UNBIND, id, wasBound, wasBound ? "unbound" : "was not bound");
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static void deliver(int methodNameID, String groupID, boolean bound, String thirdMsg) {
        final MSDKGroupRet ret = new MSDKGroupRet();
        ret.methodNameID = methodNameID;
        ret.retCode = 0;
        ret.status = bound ? 1 : 0;
        ret.groupID = groupID;
        ret.thirdMsg = thirdMsg;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                MSDKGroupObserver o = observer;
                if (o != null) o.onLoadGroupData(ret);
            }
        });
    }
}
