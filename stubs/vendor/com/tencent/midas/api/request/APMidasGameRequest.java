// Stand-in for the Midas billing SDK's APMidasGameRequest (the vendor SDK is not available here):
// a game-currency purchase request.
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
    public int resId;
}
