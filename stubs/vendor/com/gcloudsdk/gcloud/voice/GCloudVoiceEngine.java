// Stand-in for the GVoice SDK's GCloudVoiceEngine (the vendor SDK is not available here).
// It only logs each call and its arguments under the tag "GCloudVoiceEngine".
package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GCloudVoiceEngine {
    private static final String TAG = "GCloudVoiceEngine";

    private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();

    private GCloudVoiceEngine() {
    }

    public static GCloudVoiceEngine getInstance() {
        Log.d(TAG, "getInstance()");
        return INSTANCE;
    }

    public void init(Context context, Activity activity) {
        Log.d(TAG, "init(" + context + ", " + activity + ")");
    }

    public void Resume() {
        Log.d(TAG, "Resume()");
    }

    public void Pause() {
        Log.d(TAG, "Pause()");
    }
}
