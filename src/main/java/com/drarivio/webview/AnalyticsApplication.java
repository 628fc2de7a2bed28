/*
 * Reports usage to Google Analytics through one Tracker built in onCreate from a string resource,
 * and every send method uses that tracker, so none may run before onCreate. Screen names and event
 * categories are both prefixed with the package name, and start-up reports a screen named by the
 * package name alone.
 */
package com.drarivio.webview;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.google_analytic));
        sendScreen("");
    }

    @Override
    public void onTerminate() {
        mTracker.setScreenName(null);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onTerminate();
    }

    public void sendEvent(String category, String action) {
        sendEvent(category, action, "");
    }

    public void sendEvent(String category, String action, String label) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getPackageName() + " - " + category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public void sendScreen(String text) {
        // An empty text leaves the bare package name, while "home" becomes the package name
        // followed by ".home".
        text = (text.isEmpty()) ? "" : "." + text;
        mTracker.setScreenName(getPackageName() + text);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
