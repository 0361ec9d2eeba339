/*
 * Receives Midas network-request callbacks and forwards them to native code through
 * JniExportClass. Only request type "mp" is handled. A finish passes its JSON result on, while an
 * error or a stop becomes onIabError with its own operation code and string code. Any other
 * request type produces the same not-supported error with code "16005" in all three callbacks.
 */
package com.obbetix.blackdesertm;

import android.util.Log;

import com.tencent.midas.api.IAPMidasNetCallBack;

//callback
class RequestMarkettingInfoCallback implements IAPMidasNetCallBack {
    static final String REQ_TYPE = "mp"; // request info type

    public void MidasNetError(String reqType, int errorCode, String errordesc) {
        Log.e("Abyss", "Callback Midas MidasNetError Function!");
        if(true == REQ_TYPE.equals(reqType)) {
            // The Midas error code and description are folded into the message text.
            JniExportClass.onIabError(InAppBillingCommon.OPERATION_FAIL_CALLBACKERRORMARKETINFO, "16003", "result code : "+ errorCode +" / result message : "+ errordesc);
        } else {
            JniExportClass.onIabError(InAppBillingCommon.OPERATION_FAIL_CALLBACKNOTSUPPORTTYPE, "16005", "Not support request info type");
        }
    }

    public void MidasNetStop(String reqType) {
        Log.e("Abyss", "Callback Midas MidasNetStop Function!");

        if(true == REQ_TYPE.equals(reqType)) {
            JniExportClass.onIabError(InAppBillingCommon.OPERATION_FAIL_CALLBACKSTOPMARKETINFO, "16002", "Matketting ");
        } else {
            JniExportClass.onIabError(InAppBillingCommon.OPERATION_FAIL_CALLBACKNOTSUPPORTTYPE, "16005", "Not support request info type");
        }
    }

    public void MidasNetFinish(String reqType, String resultJson) {
        Log.e("Abyss", "Callback Midas MidasNetFinish Function!");
        if(true == REQ_TYPE.equals(reqType)) {
            JniExportClass.onIabResponseMarkettingInfo(resultJson);
        } else {
            JniExportClass.onIabError(InAppBillingCommon.OPERATION_FAIL_CALLBACKNOTSUPPORTTYPE, "16005", "Not support request info type");
        }
    }
}
