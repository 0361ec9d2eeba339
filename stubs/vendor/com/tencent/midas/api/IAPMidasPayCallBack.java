// Stand-in for the Midas billing SDK's IAPMidasPayCallBack (the vendor SDK is not available here):
// receives the result of APMidasPayAPI.launchPay.
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void MidasPayNeedLogin();

    void MidasPayCallBack(APMidasResponse response);
}
