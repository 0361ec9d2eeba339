// Stand-in for the MSDK vendor SDK (not available here): receives the answers of MSDKGroup.
package com.tencent.gcloud.msdk.api.group;

public interface MSDKGroupObserver {
    void onLoadGroupData(MSDKGroupRet ret);
}
