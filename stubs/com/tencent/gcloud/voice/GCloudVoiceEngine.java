/*
 * Stand-in for the GCloud voice engine, a native voice service that is not rebuilt here: init keeps
 * what it is given and reports success.
 */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine
{
    private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();
    private Context context;
    private Activity activity;

    public static GCloudVoiceEngine getInstance() {
        return INSTANCE;
    }

    /** Returns 0, the engine's code for success. */
    public int init(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        return 0;
    }
}
