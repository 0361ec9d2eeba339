// Stand-in for the MSDK vendor SDK (not available here): logs each call; loadNoticeData answers the
// notice observer on the main looper with the notices a run has put in NOTICES (empty until then).
package com.tencent.gcloud.msdk.api.notice;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MSDKNotice {
    private static final String TAG = "MSDKNotice";

    /** The notices loadNoticeData answers with; a run fills it. */
    public static final List<MSDKNoticeInfo> NOTICES = Collections.synchronizedList(new ArrayList<MSDKNoticeInfo>());

    private static volatile MSDKNoticeObserver observer;

    public static void setNoticeObserver(MSDKNoticeObserver noticeObserver) {
        Log.d(TAG, "setNoticeObserver(" + noticeObserver + ")");
        observer = noticeObserver;
    }

    /** Parameter names follow the app's caller (MSDKSystem.getLoadNoticeData); the stand-in only logs them. */
    public static void loadNoticeData(String via, String via2, int isNeedNormalHtml, String url, String inGame) {
        Log.d(TAG, "loadNoticeData(" + via + ", " + via2 + ", " + isNeedNormalHtml + ", " + url + ", " + inGame + ")");
        final MSDKNoticeRet ret = new MSDKNoticeRet();
        synchronized (NOTICES) {
            ret.noticeInfoList.addAll(NOTICES);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                MSDKNoticeObserver o = observer;
                if (o != null) o.onLoadNoticeData(ret);
            }
        });
    }
}
