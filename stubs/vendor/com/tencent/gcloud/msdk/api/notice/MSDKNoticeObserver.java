// Stand-in for the MSDK vendor SDK (not available here): receives the answers of MSDKNotice.
package com.tencent.gcloud.msdk.api.notice;

public interface MSDKNoticeObserver {
    void onLoadNoticeData(MSDKNoticeRet ret);
}
