// Stand-in for the Midas billing SDK's APMidasNetRequest (the vendor SDK is not available here):
// an information (network) request such as marketing info.
package com.tencent.midas.api.request;

public class APMidasNetRequest extends APMidasBaseRequest {
    public String reqType;
}
