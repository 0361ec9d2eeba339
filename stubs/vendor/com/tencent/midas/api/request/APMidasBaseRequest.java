// Stand-in for the Midas billing SDK's APMidasBaseRequest (the vendor SDK is not available here):
// the fields every Midas request carries.
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String pf;
    public String pfKey;
    public String zoneId;
    public String acctType;
    public String saveValue;
    public boolean isCanChange;
}
