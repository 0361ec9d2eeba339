// Stand-in for the MSDK vendor SDK (not available here): the result of a push registration.
package com.tencent.gcloud.msdk.api.push;

import com.tencent.gcloud.msdk.api.MSDKRet;

public class MSDKPushRet extends MSDKRet {
}
