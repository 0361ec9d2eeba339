// Stand-in for the Midas billing SDK's APMidasResponse (the vendor SDK is not available here):
// the result of a launchPay call. Its String fields are never null.
package com.tencent.midas.api;

public class APMidasResponse {
    public int resultCode;
    public String payReserve2 = "";
    public String extendInfo = "";
}
