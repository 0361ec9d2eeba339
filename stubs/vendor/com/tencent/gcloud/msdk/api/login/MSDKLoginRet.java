// Stand-in for the MSDK vendor SDK (not available here): a login result; every String field is "" until set.
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

public class MSDKLoginRet extends MSDKRet {
    public String openID = "";
    public String token = "";
    public String channel = "";
    public String pf = "";
    public String pfKey = "";
    public String userName = "";
    public String pictureUrl = "";
    public String regChannelDis = "";
    /** Epoch seconds. */
    public long tokenExpire;
    /** 1 WeChat, 2 QQ, 3 Guest. */
    public int channelID;
}
