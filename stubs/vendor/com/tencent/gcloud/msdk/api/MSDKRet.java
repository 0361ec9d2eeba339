// Stand-in for the MSDK vendor SDK (not available here): the base result that MSDK observers receive.
package com.tencent.gcloud.msdk.api;

public class MSDKRet {
    public int methodNameID;
    public int retCode;
    public String retMsg = "";
    public String extraJson = "";

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{methodNameID=" + methodNameID + ", retCode=" + retCode
                + ", retMsg=" + retMsg + ", extraJson=" + extraJson + "}";
    }
}
