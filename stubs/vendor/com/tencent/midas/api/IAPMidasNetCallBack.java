// Stand-in for the Midas billing SDK's IAPMidasNetCallBack (the vendor SDK is not available here):
// receives the result of APMidasPayAPI.getInfo.
package com.tencent.midas.api;

public interface IAPMidasNetCallBack {
    void MidasNetError(String reqType, int errorCode, String errorMessage);

    void MidasNetStop(String reqType);

    void MidasNetFinish(String reqType, String resultJson);
}
