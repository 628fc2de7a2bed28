/*
 * Checks the failure paths and link rules the features rest on: a splash whose config fetch fails
 * stays put with its dialog, and links that leave the app go through a chooser from which a
 * blocked browser is dropped.
 */
package com.drarivio.webview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.drarivio.webview.FeaturesTest.enter;
import static com.drarivio.webview.FeaturesTest.main;
import static com.drarivio.webview.FeaturesTest.splash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths that the features rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void splashStaysWithDialogWhenConfigCannotBeHad() throws Exception {
        SplashActivity down = splash();
        // No server is started, so this expects nothing to listen on the port; served text that
        // isn't a valid config fails the same way.
        assertNull(enter(down, null));
        assertTrue(down.dialog.isShowing());
        assertFalse(down.isFinishing());

        SplashActivity garbled = splash();
        assertNull(enter(garbled, "not the config"));
        assertTrue(garbled.dialog.isShowing());
        assertFalse(garbled.isFinishing());
    }

    static void install(String url, String packageName) {
        // Registers an activity of the given package that answers a view intent for exactly this
        // URL, so the app's query for browsers finds it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    @Test
    public void outsideLinksGoToChooserOfUnblockedBrowsers() throws Exception {
        MainActivity main = main(0);
        String[] links = {"http://a.example/page?target=blank", "https://play.google.com/store/apps/details?id=x",
                "https://www.youtube.com/watch?v=x", "https://youtu.be/x"};
        for (String link : links) {
            // The app drops ?target=blank before handing the link on, so browsers are registered
            // for the stripped URL.
            String url = link.replace("?target=blank", "");
            install(url, "com.good.browser");
            install(url, "com.opera.browser");
            assertTrue(main.redirectURL(main, link));
            Intent chooser = shadowOf(main).getNextStartedActivity();
            // Both packages resolve, yet the chooser's target names only the first and no initial
            // intents are offered, so the second package is filtered out, for all four links
            // alike.
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("com.good.browser", target.getPackage());
            assertEquals(url, target.getDataString());
            assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        }

        // With nothing registered for this URL, no chooser starts and the app toasts instead.
        main.browserUrl(main, "http://none.example/");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("No Apps found", ShadowToast.getTextOfLatestToast());
    }
}
