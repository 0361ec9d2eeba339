// Stand-in for the MSDK vendor SDK (not available here): the result of a group call.
package com.tencent.gcloud.msdk.api.group;

public class MSDKGroupRet {
    public int methodNameID;
    public int retCode;
    /** 1 when this run created or joined the group, else 0. */
    public int status;
    public String groupID = "";
    public String thirdMsg = "";
}
