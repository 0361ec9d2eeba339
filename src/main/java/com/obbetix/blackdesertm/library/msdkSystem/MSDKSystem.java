/*
 * Fetches notice data through MSDK and passes it to native code as one JSON string. The native
 * side calls getLoadNoticeData to start the MSDK request, and the result returns through
 * onLoadNoticeData to the observer that onCreate registers and onDestroy removes.
 * handleNoticeResult copies selected fields of each notice into a JSON object, collects the
 * objects in an array under noticeInfoList and sends the text to
 * JniExportClass.onRequestNoticeData.
 */
package com.obbetix.blackdesertm.library.msdkSystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbetix.blackdesertm.JniExportClass;
import com.obbetix.blackdesertm.library.BaseThirdParty;
import com.tencent.gcloud.msdk.api.notice.MSDKNotice;
import com.tencent.gcloud.msdk.api.notice.MSDKNoticeInfo;
import com.tencent.gcloud.msdk.api.notice.MSDKNoticeObserver;
import com.tencent.gcloud.msdk.api.notice.MSDKNoticeRet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSDKSystem extends BaseThirdParty implements MSDKNoticeObserver {

    //---------------------------------------------------------------------------------------------//
    public MSDKSystem() {this._thirdPartyType = ThirdPartyType.eMSDK_System; }

    //---------------------------------------------------------------------------------------------//
    //Override

    // LifeCycle
    @Override public void onStart() {}
    @Override public void onRestart() {}
    @Override public void onStop() {}
    @Override public void onResume() {}
    @Override public void onPause() {}

    // MSDK
    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        // Notice results reach onLoadNoticeData only while this object is registered.
        MSDKNotice.setNoticeObserver(this);
    }
    @Override
    public void onDestroy() { MSDKNotice.setNoticeObserver(null); }
    @Override
    public void onNewIntent(Intent newIntent) {}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    //---------------------------------------------------------------------------------------------//
    // Observer
    @Override
    public void onLoadNoticeData(MSDKNoticeRet msdkNoticeRet) { handleNoticeResult(msdkNoticeRet); }

    //---------------------------------------------------------------------------------------------//
    public void getLoadNoticeData(String via, String via2, String url, String inGame, int isNeedNormalHtml) { MSDKNotice.loadNoticeData(via, via2, isNeedNormalHtml, url, inGame); }
    /**
     * Example: two notices give {"noticeInfoList":[{...},{...}]}, each object holding the same
     * twelve keys; an empty notice list gives {"noticeInfoList":[]}.
     */
    private void handleNoticeResult(MSDKNoticeRet ret)
    {
        JSONObject noticeResultJson = null;
        try{
            JSONArray noticeInfoArrayJson = new JSONArray();
            for(MSDKNoticeInfo noticeInfo : ret.noticeInfoList)
            {
                JSONObject noticeJson = new JSONObject();
                noticeJson.put("noticeGroup", noticeInfo.noticeGroup);
                noticeJson.put("language", noticeInfo.language);
                noticeJson.put("webUrl", noticeInfo.webUrl);
                noticeJson.put("extraJson", noticeInfo.extraJson);
                // The title, content and redirect url come from the nested textInfo but are
                // flattened into the same object as the other fields.
                noticeJson.put("noticeTitle", noticeInfo.textInfo.noticeTitle);
                noticeJson.put("noticeContent", noticeInfo.textInfo.noticeContent);
                noticeJson.put("noticeRedirectUrl", noticeInfo.textInfo.noticeRedirectUrl);
                noticeJson.put("noticeID", noticeInfo.noticeID);
                noticeJson.put("noticeType", noticeInfo.noticeType);
                noticeJson.put("order", noticeInfo.order);
                noticeJson.put("beginTime", noticeInfo.beginTime);
                noticeJson.put("endTime", noticeInfo.endTime);

                noticeInfoArrayJson.put(noticeJson);
            }
            noticeResultJson = new JSONObject();
            noticeResultJson.put("noticeInfoList",noticeInfoArrayJson);

            // The call sits inside the try, so native code receives either the complete JSON text
            // or, from the catch below, an empty string.
            JniExportClass.onRequestNoticeData(noticeResultJson.toString());
        }catch(JSONException e){
            // Any JSONException while the result is built sends an empty string instead of partial
            // JSON.
            JniExportClass.onRequestNoticeData("");
        }
    }
}
