// Stand-in for Umeng's analytics agent, an outside service that no registry here serves. Online
// parameters come from the stand-in's own SharedPreferences file, its local copy of them; the
// visit calls are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static final String PARAMS_FILE = "umeng_online_params";
    private static final String TAG = "MobclickAgent";

    /** The value kept under key, or null when there is none. */
    public static String getConfigParams(Context context, String key) {
        // Reads only a local preferences file, whereas Umeng's agent returns parameters fetched
        // from its server.
        return context.getSharedPreferences(PARAMS_FILE, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }
}
