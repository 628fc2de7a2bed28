/*
 * Walks the real launch path once and prints what it finds instead of asserting: it starts the
 * app's launcher activity, taps Enter without starting a server here, and on success starts the
 * next activity and lists its title, its drawer rows with each row's url extra, the WebView's page
 * and what fills each banner slot.
 */
package com.drarivio.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the launcher's and the user's part under Robolectric, the app's host here.
 * Start the config server first (see README.md), then: mvn -B test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    static Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so any activity the app names can be built;
        // asSubclass throws ClassCastException for a class that isn't an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("Launched " + splash.getClass().getSimpleName() + "; tapping Enter");
        // Null config text means enter serves nothing itself, so the result depends on a server
        // already listening on the port.
        Intent next = FeaturesTest.enter((SplashActivity) splash, null);
        if (next == null) {
            // A shown dialog means the fetch failed; no dialog means enter's wait ran out with no
            // answer.
            System.out.println("The splash stays: " + (((SplashActivity) splash).dialog.isShowing() ? "\"Check your connection!\" dialog" : "no answer"));
            return;
        }

        Activity main = start(next);
        System.out.println("Opened " + main.getClass().getSimpleName() + ", titled " + main.getTitle());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        System.out.println("Drawer rows (" + menu.size() + "):");
        for (int i = 0; i < menu.size(); i++)
            System.out.println("  " + menu.getItem(i).getItemId() + " " + menu.getItem(i).getTitle()
                    + " > " + menu.getItem(i).getIntent().getStringExtra("url"));
        System.out.println("WebView URL: " + shadowOf((WebView) main.findViewById(R.id.web)).getLastLoadedUrl());
        for (int id : new int[]{R.id.banner, R.id.banner2}) {
            ViewGroup banner = main.findViewById(id);
            System.out.println(main.getResources().getResourceEntryName(id) + ": "
                    + (banner.getChildCount() == 0 ? "empty" : banner.getChildAt(0).getClass().getName()));
        }
    }
}
