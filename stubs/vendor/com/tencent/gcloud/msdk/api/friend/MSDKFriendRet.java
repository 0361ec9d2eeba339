// Stand-in for the MSDK vendor SDK (not available here): the result of a friend query.
package com.tencent.gcloud.msdk.api.friend;

import com.tencent.gcloud.msdk.api.MSDKRet;

public class MSDKFriendRet extends MSDKRet {
}
