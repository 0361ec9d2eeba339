// Stand-in for the MSDK vendor SDK (not available here): a local notification for MSDKPush.
package com.tencent.gcloud.msdk.api.push;

public class MSDKLocalNotification {
    public int actionType;
    public int type;
    public String content = "";
    public String title = "";
    public String date = "";
    public String hour = "";
    public String min = "";
}
