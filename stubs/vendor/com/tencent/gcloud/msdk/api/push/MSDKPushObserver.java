// Stand-in for the MSDK vendor SDK (not available here): receives the answers of MSDKPush.
package com.tencent.gcloud.msdk.api.push;

import com.tencent.gcloud.msdk.api.MSDKRet;

public interface MSDKPushObserver {
    void onPushOptNotify(MSDKRet ret);

    void onPushRetNotify(MSDKPushRet ret);
}
