// Stand-in for the MSDK vendor SDK (not available here): receives the answers of MSDKLogin.
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

public interface MSDKLoginObserver {
    void onBaseRetNotify(MSDKRet ret);

    void onLoginRetNotify(MSDKLoginRet ret);
}
