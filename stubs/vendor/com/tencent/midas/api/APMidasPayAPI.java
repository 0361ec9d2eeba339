// Stand-in for the Midas billing SDK's APMidasPayAPI (the vendor SDK is not available here).
// It logs each call and its arguments under the tag "APMidasPayAPI" and answers on the main looper:
// launchPay answers UNPAID (resultCode -1) unless a test called setAnswerPaidForTest(true);
// getInfo answers MidasNetFinish with the given request type and the request's offerId and zoneId.
package com.tencent.midas.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APMidasNetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class APMidasPayAPI {
    private static final String TAG = "APMidasPayAPI";
    private static final String VERSION = "stand-in";

    private static volatile boolean answerPaid = false;

    private APMidasPayAPI() {
    }

    /** For tests only (nothing in the app calls it): makes launchPay answer paid (resultCode 0). */
    public static void setAnswerPaidForTest(boolean paid) {
        Log.d(TAG, "setAnswerPaidForTest(" + paid + ")");
        answerPaid = paid;
    }

    public static String getMidasPluginVersion() {
        Log.d(TAG, "getMidasPluginVersion()");
        // Both version getters return the same fixed string, not a real plugin or core version.
        return VERSION;
    }

    public static String getMidasCoreVersion(Context context) {
        Log.d(TAG, "getMidasCoreVersion(" + context + ")");
        return VERSION;
    }

    public static void setEnv(String env) {
        Log.d(TAG, "setEnv(" + env + ")");
    }

    public static void setLogEnable(boolean enable) {
        Log.d(TAG, "setLogEnable(" + enable + ")");
    }

    public static void init(Activity activity, APMidasBaseRequest request) {
        Log.d(TAG, "init(" + activity + ", " + describe(request) + ")");
    }

    public static void launchPay(Activity activity, APMidasBaseRequest request, final IAPMidasPayCallBack callback) {
        Log.d(TAG, "launchPay(" + activity + ", " + describe(request) + ", " + callback + ")");
        final APMidasResponse response = new APMidasResponse();
        // The answer comes without any payment screen or user action, unlike the SDK's launchPay,
        // which runs a payment flow. Here the outcome depends only on answerPaid, and
        // MidasPayNeedLogin is never called.
        response.resultCode = answerPaid ? 0 : -1;
        response.payReserve2 = "";
        if (request instanceof APMidasGoodsRequest) {
            String productId = ((APMidasGoodsRequest) request).prodcutId;
            response.extendInfo = productId == null ? "" : productId;
        } else {
            response.extendInfo = "0";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "answer MidasPayCallBack(resultCode=" + response.resultCode + ", extendInfo="
                        + response.extendInfo + ", payReserve2=" + response.payReserve2 + ")");
                callback.MidasPayCallBack(response);
            }
        });
    }

    public static void getInfo(Activity activity, final String reqType, APMidasBaseRequest request,
            final IAPMidasNetCallBack callback) {
        Log.d(TAG, "getInfo(" + activity + ", " + reqType + ", " + describe(request) + ", " + callback + ")");
        final String json;
        try {
            JSONObject result = new JSONObject();
            // The SDK fetches the requested information from its server. Here the JSON only echoes
            // the request's offerId and zoneId, with null as JSON null. MidasNetError and
            // MidasNetStop are never called.
            result.put("offerId", request.offerId == null ? JSONObject.NULL : request.offerId);
            result.put("zoneId", request.zoneId == null ? JSONObject.NULL : request.zoneId);
            json = result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "answer MidasNetFinish(" + reqType + ", " + json + ")");
                callback.MidasNetFinish(reqType, json);
            }
        });
    }

    private static String describe(APMidasBaseRequest r) {
        if (r == null) {
            return "null";
        }
        StringBuilder s = new StringBuilder(r.getClass().getSimpleName()).append('{')
                .append("offerId=").append(r.offerId)
                .append(", openId=").append(r.openId)
                .append(", openKey=").append(r.openKey)
                .append(", sessionId=").append(r.sessionId)
                .append(", sessionType=").append(r.sessionType)
                .append(", pf=").append(r.pf)
                .append(", pfKey=").append(r.pfKey)
                .append(", zoneId=").append(r.zoneId)
                .append(", acctType=").append(r.acctType)
                .append(", saveValue=").append(r.saveValue)
                .append(", isCanChange=").append(r.isCanChange);
        if (r instanceof APMidasGameRequest) {
            s.append(", resId=").append(((APMidasGameRequest) r).resId);
        } else if (r instanceof APMidasGoodsRequest) {
            APMidasGoodsRequest g = (APMidasGoodsRequest) r;
            s.append(", tokenType=").append(g.tokenType)
                    .append(", prodcutId=").append(g.prodcutId)
                    .append(", goodsTokenUrl=").append(g.goodsTokenUrl);
        } else if (r instanceof APMidasNetRequest) {
            s.append(", reqType=").append(((APMidasNetRequest) r).reqType);
        }
        return s.append('}').toString();
    }
}
