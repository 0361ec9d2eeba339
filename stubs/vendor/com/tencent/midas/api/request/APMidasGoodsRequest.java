// Stand-in for the Midas billing SDK's APMidasGoodsRequest (the vendor SDK is not available here):
// a goods purchase request (the field name prodcutId is spelled as the app spells it).
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int tokenType;
    public String prodcutId;
    public String goodsTokenUrl;
}
