// Stand-in for the MSDK vendor SDK (not available here): receives the answers of MSDKFriend.
package com.tencent.gcloud.msdk.api.friend;

import com.tencent.gcloud.msdk.api.MSDKRet;

public interface MSDKFriendObserver {
    void onDeliverMessageNotify(MSDKRet ret);

    void onQueryFriendNotify(MSDKFriendRet ret);
}
