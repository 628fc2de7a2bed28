// Stand-in for StartApp's ad SDK (not served here): no ad is shown; each call is noted in the log.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd {
    public static void showSplash(Activity activity, Bundle savedInstanceState) {
        Log.d("StartApp", "showSplash");
    }

    public static void showAd(Context context) {
        Log.d("StartApp", "showAd");
    }
}
