// Stand-in for StartApp's ad SDK (not served here): init only notes the call in the log.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {
    public static void init(Activity activity, String appId, boolean returnAds) {
        Log.d("StartApp", "init " + appId);
    }
}
