/*
 * Drives an optional reporting library reached only through reflection on the TDataMaster class
 * and its native library, plus an optional MSDKSensitive switch. A shared static flag,
 * tdmReportDisabled, is set when the native library fails to load, when getInstance can't be
 * reached, or when the app's meta-data asks for it; once set, every TDM call returns early. init
 * should run first so the flag reflects the meta-data and TDM is initialized and enabled.
 * reportEvent also passes through willReport, which samples about one process in a hundred.
 */
package com.tencent.gcloud.msdk.core.policy.v1;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MSDKPolicyTDMHelper {

    private static final String MSDK_SENSITIVE_CLASS_V3 = "com.tencent.msdk.api.MSDKSensitive";
    private static final String TDM_CLASS_NAME = "com.tencent.tdm.TDataMaster";
    private static final int TDM_SRC_ID = 2003;
    private static final String MSDK_POLICY_ACTIVITY_EVENT = "MSDK_POLICY_ACTIVITY_EVENT";
    private static final String MSDK_POLICY_ACTIVITY_EVENT_KEY = "action";

    private static boolean tdmReportDisabled;

    static {
        try {
            System.loadLibrary("TDataMaster");
        } catch (Throwable e) {
            MSDKPolicyLog.w("load TDM failed : " + e.getMessage());
            tdmReportDisabled = true;
        }
    }

    /**
     * Resolves the singleton through reflection on each call; any failure also sets
     * tdmReportDisabled, so one failed lookup turns off every later call too.
     */
    private static Object getTDMInstance() {
        Object tdmInstance = null;
        try {
            Class<?> cls = Class.forName(TDM_CLASS_NAME);
            Method method = cls.getMethod("getInstance");
            tdmInstance = method.invoke(null);
        } catch (Exception exception) {
            MSDKPolicyLog.w("get TDM failed : " + exception.getMessage());
            tdmReportDisabled = true;
        }
        return tdmInstance;
    }

    public static void init(Context context) {
        // Reporting is switched on only when initialize was invoked without an exception.
        if (initTDM(context)) {
            enableReport(true);
        }
    }

    private static boolean initTDM(Context context) {

        String MSDK_POLICY_TDM_REPORT_DISABLE = "MSDK_POLICY_TDM_REPORT_DISABLE";
        Bundle bundle = MSDKPolicyHelper.getMetaDataInActivity(context);
        // A missing meta-data key reads as false, so reporting is enabled unless the key is set
        // or TDM was already found missing (a failed library load keeps it disabled).
        tdmReportDisabled = tdmReportDisabled || bundle.getBoolean(MSDK_POLICY_TDM_REPORT_DISABLE);

        MSDKPolicyLog.d("MSDK_POLICY_TDM_REPORT_DISABLE : " + tdmReportDisabled);

        // Returning false here keeps init from calling enableReport.
        if (tdmReportDisabled) {
            return false;
        }

        MSDKPolicyLog.i("initTDM start");
        boolean success = false;
        try {
            Object tdmInstance = getTDMInstance();
            if (tdmInstance != null) {
                Class<?> tdmCls = tdmInstance.getClass();
                Method initTDM = tdmCls.getMethod("initialize");
                initTDM.invoke(tdmInstance);
                success = true;
            } else {
                MSDKPolicyLog.d(" tdm is null");
            }
        } catch (Exception exception) {
            // Exceptions thrown inside the invoked method arrive wrapped in
            // InvocationTargetException, whose message is usually null, hence the fallback text.
            String message = exception.getMessage();
            if (message == null) {
                message = "failed with invocation of initialize";
            }
            MSDKPolicyLog.w(message);
        }
        return success;
    }

    /**
     * The MSDKSensitive switch is tried first and regardless of tdmReportDisabled, so it still
     * runs when TDM is off; its failure is only logged at info level.
     */
    public static void enableDeviceInfo(boolean enable) {

        try {
            MSDKPolicyLog.i("enable device info : " + enable);
            Class<?> v3SensitiveCls = Class.forName(MSDK_SENSITIVE_CLASS_V3);
            Method v3SensitiveMethod = v3SensitiveCls.getMethod("setCouldCollectSensitiveInfo", boolean.class);
            v3SensitiveMethod.invoke(null, enable);
        } catch (Exception exception) {
            MSDKPolicyLog.i("enable v3 device info failed : " + exception.getMessage());
        }

        if (tdmReportDisabled) {
            return;
        }
        MSDKPolicyLog.i("enableDeviceInfo start with " + enable);
        try {
            Object tdmInstance = getTDMInstance();
            if (tdmInstance != null) {
                Class<?> tdmCls = tdmInstance.getClass();
                Method enableDeviceInfoMethod = tdmCls.getMethod("enableDeviceInfo", boolean.class);
                enableDeviceInfoMethod.invoke(tdmInstance, enable);
            } else {
                MSDKPolicyLog.d(" tdm is null");
            }
        } catch (Exception exception) {
            String message = exception.getMessage();
            if (message == null) {
                message = "failed with invocation of enableDeviceInfo";
            }
            MSDKPolicyLog.w(message);
        }
    }

    /**
     * eventInfo must be non-null because its toString is logged before the call; events go out
     * under TDM_SRC_ID and the MSDK_POLICY_ACTIVITY_EVENT name.
     */
    public static void reportEvent(Map<String, String> eventInfo) {
        if (tdmReportDisabled) {
            return;
        }
        if (!willReport()) {
            return;
        }
        MSDKPolicyLog.i("reportEvent start with srcID: " + TDM_SRC_ID + " evenInfo: " + eventInfo.toString());
        try {
            Object tdmInstance = getTDMInstance();
            if (tdmInstance != null) {
                Class<?> tdmCls = tdmInstance.getClass();
                Method reportEventMethod = tdmCls.getMethod("reportEvent",
                        int.class, String.class, Map.class);
                reportEventMethod.invoke(tdmInstance, TDM_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT, eventInfo);
            } else {
                MSDKPolicyLog.d("tdm is null");
            }
        } catch (Exception exception) {
            final String message = exception.getMessage();
            MSDKPolicyLog.w(message == null ? "failed with invocation of reportEvent" : message);
        }
    }

    /**
     * Passes the flag straight to TDM's enableReport; init calls it with true after a successful
     * initialize.
     */
    public static void enableReport(boolean enable) {

        if (tdmReportDisabled) {
            return;
        }

        MSDKPolicyLog.i("enableReport start with " + enable);

        try {
            Object tdmInstance = getTDMInstance();
            if (tdmInstance != null) {
                Class<?> tdmCls = tdmInstance.getClass();
                Method enableReportMethod = tdmCls.getMethod("enableReport", boolean.class);
                enableReportMethod.invoke(tdmInstance, enable);
            } else {
                MSDKPolicyLog.d("tdm is null");
            }
        } catch (Exception exception) {
            final String message = exception.getMessage();
            MSDKPolicyLog.w(message == null ? "failed with invocation of enableReport" : message);
        }
    }

    /**
     * Builds a fresh mutable map with the single key action; for example getEventMap("confirm")
     * gives {action=confirm}, ready for reportEvent.
     */
    public static Map<String, String> getEventMap(String eventAction) {
        Map<String, String> eventsMap = new HashMap<>();
        eventsMap.put(MSDK_POLICY_ACTIVITY_EVENT_KEY, eventAction);
        return eventsMap;
    }

    /**
     * Cache for willReport: the random draw happens once per process and is then kept.
     */
    private static boolean hasGetReportFlag = false;
    private static int willReport = -1;

    /**
     * Under the class lock, the first call draws nextInt(100), a value from 0 to 99, and later
     * calls reuse it; only a draw of exactly 1 returns true, so about 1 in 100 processes report. A
     * process that drew 1 reports every event, one that drew 42 reports none.
     */
    public static boolean willReport() {
        synchronized (MSDKPolicyTDMHelper.class) {
            if (!hasGetReportFlag) {
                hasGetReportFlag = true;
                Random random = new Random();
                willReport = random.nextInt(100);
            }
            return willReport == 1;
        }
    }

}
