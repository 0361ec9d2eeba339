// Stand-in for the MSDK vendor SDK (not available here): a friend request (message, share, add friend).
package com.tencent.gcloud.msdk.api.friend;

public class MSDKFriendReqInfo {
    public int type;
    public String title = "";
    public String desc = "";
    public String link = "";
    public String user = "";
    public String imagePath = "";
    public String mediaPath = "";
    public String extraJson = "";
}
