// Stand-in for the MSDK vendor SDK (not available here): the crash observer interface (never called here).
package com.tencent.gcloud.msdk.api.crash;

public interface MSDKCrashObserver {
    String OnCrashExtraMessageNotify();

    byte[] OnCrashExtraDataNotify();
}
