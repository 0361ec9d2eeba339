// Stand-in for the MSDK vendor SDK (not available here): getConfigChannelID returns its argument.
package com.tencent.gcloud.msdk.tools;

import android.util.Log;

public class IT {
    public static String getConfigChannelID(String channel) {
        Log.d("IT", "getConfigChannelID(" + channel + ")");
        return channel;
    }
}
