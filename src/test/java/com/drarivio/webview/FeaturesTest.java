/*
 * Drives each feature of the app end to end under Robolectric: a test runs the splash against a
 * local config server, starts MainActivity with the intent the splash started, then acts through
 * the WebView's client, the JavaScript bridge, menus, keys and dialogs and checks the results in
 * Robolectric's shadows and logs. The shared helpers fix the order: enter serves the config and
 * waits for the splash, main builds on it, and opened starts whatever activity the last step
 * launched. Since each splash run saves the config it fetched into ServerCache, every main call
 * stores its config afresh.
 */
package com.drarivio.webview;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivio.webview.helper.ServerCache;
import com.drarivio.webview.helper.WebApp;
import com.startapp.android.publish.ads.banner.Banner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import configserver.ConfigServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a feature of the app, each through the app's own classes as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {

    /**
     * Plain config JSON for enter to serve; publish 0 gives the review setup (one drawer row, no
     * ads) and 1 the full menu and ads, as the tests below check.
     */
    static String config(int publish) {
        return "{\"startapp\": \"sa-id\", \"admob_banner\": \"ban-id\", \"admob_interstitial\": \"int-id\", \"publish\": " + publish + "}";
    }

    /** Taps Enter with the stand-in config server serving this text (when null it starts none, and whatever runs on the port answers); gives what the splash started. */
    static Intent enter(SplashActivity splash, String configText) throws Exception {
        // With text given, it is written to a temp file and served by ConfigServer on the fixed
        // port 8089; the finally stops that server again so the next call can bind the same port.
        HttpServer server = null;
        if (configText != null) {
            File file = File.createTempFile("config", ".json");
            Files.write(file.toPath(), configText.getBytes("UTF-8"));
            server = ConfigServer.start(8089, file.getPath());
        }
        try {
            splash.findViewById(R.id.enter).performClick();
            // The fetch takes real time and the main looper runs only when idled, so this idles
            // and sleeps 25 ms up to 400 times, about 10 seconds, matching ServerAsync's timeouts,
            // until the splash shows its dialog (a failed fetch) or finishes (a good one).
            for (int i = 0; i < 400 && !splash.dialog.isShowing() && !splash.isFinishing(); i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(25);
            }
            // Null when the splash started nothing, as after a failed fetch.
            return shadowOf(splash).getNextStartedActivity();
        } finally {
            if (server != null) server.stop(0);
        }
    }

    static SplashActivity splash() {
        // setup runs the splash through create, start and resume, so its Enter button is live.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    static MainActivity main(int publish) throws Exception {
        // Runs a successful splash first so MainActivity reads the stored config, then starts it
        // with the intent the splash built.
        return Robolectric.buildActivity(MainActivity.class, enter(splash(), config(publish))).setup().get();
    }

    static <T extends Activity> T opened(Activity from, Class<T> type) {
        // A null intent throws on the next line and a different class fails the assert; otherwise
        // the activity is built and set up from that intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static ShadowWebView web(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.web));
    }

    /**
     * Each message is followed by a newline, so an empty result means nothing was logged under the
     * tag and endsWith tests the last entry.
     */
    static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            text.append(item.msg).append('\n');
        return text.toString();
    }

    static AlertDialog latestDialog() {
        // Throws ClassCastException when the latest dialog is not an AppCompat AlertDialog, such
        // as a ProgressDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Stands for the frames that a closing drawer's animation needs. */
    static void settle(DrawerLayout drawer) {
        // Advancing the clock a second lets the animation's time pass; computeScroll then moves
        // the drawer to its end position, and the last idle runs whatever that posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
    }

    static String dialogText(int id) {
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }

    static void click(int button) {
        latestDialog().getButton(button).performClick();
        // AlertDialog buttons deliver their click through a handler message, so the listener runs
        // only after this idle.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void splashEnterFetchesConfigAndOpensMain() throws Exception {
        SplashActivity splash = splash();
        Intent next = enter(splash, config(1));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A new ServerCache reads what was stored, so PUBLISH true shows that the served publish 1
        // was saved.
        assertTrue(new ServerCache(splash).PUBLISH);
    }

    @Test
    public void reviewModeShowsReviewMenuAndRunsNoAds() throws Exception {
        MainActivity main = main(0);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals(1, menu.size());
        assertEquals("Welcome", menu.getItem(0).getTitle().toString());

        // With publish 0 the two ad calls and the exit dialog log nothing under StartApp, and the
        // main banner slot stays empty.
        main.webApp.showInt();
        main.webApp.showStart();
        shadowOf(main).clickMenuItem(R.id.menu_exit);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.banner)).getChildCount());
        assertEquals("", log("StartApp"));

        // A second run with publish 1 in the same test gives the full menu, so the stored flag,
        // not the order of tests, decides the rows.
        menu = ((NavigationView) main(1).findViewById(R.id.nav_view)).getMenu();
        assertEquals(MenuApp.menu_utama.length, menu.size());
    }

    @Test
    public void mainScreenBuildsDrawerAndLoadsFirstRow() throws Exception {
        MainActivity main = main(0);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(toolbar.getTitle(), main.getSupportActionBar().getTitle());
        assertEquals(main.getString(R.string.navigation_drawer_open), toolbar.getNavigationContentDescription());

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Drawer rows are numbered from 100, group and item id alike, and the WebView starts on
        // the first row's page.
        assertEquals(100, menu.getItem(0).getGroupId());
        assertEquals(100, menu.getItem(0).getItemId());
        assertEquals("http://blog.example/2018/03/penjelasan.html", web(main).getLastLoadedUrl());

        View loading = main.findViewById(R.id.loading);
        // The client's callbacks are called directly: a page start shows the loading view and its
        // finish hides it again.
        web(main).getWebViewClient().onPageStarted(main.web, "http://a.example/", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        web(main).getWebViewClient().onPageFinished(main.web, "http://a.example/");
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void drawerRowLoadsItsUrlAndExitRowAsks() throws Exception {
        MainActivity main = main(1);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Opened without animation so the drawer is open at once, before a row is picked.
        drawer.openDrawer(GravityCompat.START, false);

        // Picking a row loads its page, logs a StartApp showAd since publish is 1, and closes the
        // drawer, whose close needs settle to finish.
        menu.performIdentifierAction(102, 0);
        settle(drawer);
        assertEquals("http://blog.example/p/mantrajawa-kuno.html", web(main).getLastLoadedUrl());
        assertTrue(log("StartApp").contains("showAd"));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Row 112 loads no page; it opens the exit question.
        menu.performIdentifierAction(112, 0);
        assertTrue(latestDialog().isShowing());
        assertEquals("Are you sure to exit?", dialogText(android.support.v7.appcompat.R.id.alertTitle));
    }

    @Test
    public void optionsMenuReloadsShowsPrivacyAndExits() throws Exception {
        MainActivity main = main(0);
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        assertEquals(1, web(main).getReloadInvocations());

        shadowOf(main).clickMenuItem(R.id.menu_privacy);
        assertEquals("file:///android_asset/privacy.html", web(main).getLastLoadedUrl());
        // Opening the asset shows privacy.html is packaged; open throws IOException when it isn't.
        main.getAssets().open("privacy.html").close();

        shadowOf(main).clickMenuItem(R.id.menu_exit);
        // The negative button keeps the activity; the positive one finishes it.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        shadowOf(main).clickMenuItem(R.id.menu_exit);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backKeyClosesDrawerThenGoesBackThenAsks() throws Exception {
        MainActivity main = main(0);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Back is handled in this order: an open drawer is closed first, then the WebView goes
        // back if it can, and only with neither does the exit question appear.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        drawer.openDrawer(GravityCompat.START, false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        web(main).setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web(main).getGoBackInvocations());
        // Robolectric resets the latest dialog between tests, so null here means going back opened
        // no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        web(main).setCanGoBack(false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Are you sure to exit?", dialogText(android.support.v7.appcompat.R.id.alertTitle));
        // Keys other than back are not consumed: onKeyDown gives false.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void prefixedLinkOpensItsScreenAndPlainLinkStays() throws Exception {
        MainActivity main = main(0);
        // A link on the drawer pages' host returns false and stays in the WebView; one on another
        // host returns true and goes outside, and with no app registered for it here the app
        // toasts.
        assertFalse(web(main).getWebViewClient().shouldOverrideUrlLoading(main.web, "http://blog.example/page"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.web.getSettings().getAllowFileAccess());
        assertTrue(web(main).getWebViewClient().shouldOverrideUrlLoading(main.web, "http://a.example/page"));
        assertEquals("No Apps found", ShadowToast.getTextOfLatestToast());

        // The fs: prefix opens FullscreenActivity with the prefix stripped from its url.
        assertTrue(web(main).getWebViewClient().shouldOverrideUrlLoading(main.web, "fs:http://a.example/full"));
        assertEquals("http://a.example/full", opened(main, FullscreenActivity.class).url);
    }

    @Test
    public void bridgeCallsReachTheirIntentsDialogsAndDownloads() throws Exception {
        MainActivity main = main(0);
        // The bridge is the object registered with the WebView under the name Android, the one
        // page scripts call.
        WebApp bridge = (WebApp) web(main).getJavascriptInterface("Android");

        // RateUs starts a view intent on the store page of the app's own package; ShareApp sends
        // that page's link as text.
        bridge.RateUs();
        assertEquals("http://play.google.com/store/apps/details?id=com.drarivio.webview",
                shadowOf(main).getNextStartedActivity().getDataString());
        bridge.ShareApp();
        assertEquals("https://play.google.com/store/apps/details?id=com.drarivio.webview",
                shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        bridge.Toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        bridge.Alert("alert text");
        assertEquals("alert text", dialogText(android.R.id.message));

        // AlertDelay shows a ProgressDialog first and the alert after the given delay; idling one
        // second covers the 1000 ms asked for.
        bridge.AlertDelay("later", 1000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("later", dialogText(android.R.id.message));

        bridge.download("http://a.example/file.zip", "file.zip");
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // Marking the enqueued request successful before the completion broadcast lets the app's
        // receiver find a finished download and toast.
        shadowOf(shadowOf(manager).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(getMainLooper()).idle();
        assertEquals("Download complete!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallpaperLoadsImageThenDownloadsAndSetsIt() throws Exception {
        // A real 8 by 8 PNG is served so that decoding in native graphics mode gets valid image
        // data.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the system pick any free port; the URL below reads the chosen one back.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        try {
            // publish 1, so the wallpaper dialog gets a banner.
            MainActivity main = main(1);
            String url = "http://localhost:" + server.getAddress().getPort() + "/w.png";
            main.redirectURL(main, "wallpaper:" + url);
            WallpaperActivity wallpaper = opened(main, WallpaperActivity.class);
            assertEquals(url, wallpaper.url);
            ImageView img = wallpaper.findViewById(R.id.img);
            // The image arrives after real network time, so this idles and sleeps up to 400 times,
            // as enter does.
            for (int i = 0; i < 400 && img.getDrawable() == null; i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertNotNull(img.getDrawable());

            wallpaper.findViewById(R.id.fab).performClick();
            assertTrue(((ViewGroup) wallpaper.alert.findViewById(R.id.banner)).getChildAt(0) instanceof Banner);
            // Downloading writes a .png into external storage and adds one row through the content
            // resolver.
            wallpaper.alert.findViewById(R.id.download).performClick();
            assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
            assertTrue(Arrays.toString(Environment.getExternalStorageDirectory().list()).contains(".png"));
            assertEquals(1, shadowOf(wallpaper.getContentResolver()).getInsertStatements().size());

            wallpaper.findViewById(R.id.fab).performClick();
            wallpaper.alert.findViewById(R.id.setas).performClick();
            assertEquals("Wallpaper applied", ShadowToast.getTextOfLatestToast());
            assertNotNull(shadowOf(WallpaperManager.getInstance(wallpaper)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void videoPlaysAtOncePausesWithActivityAndClosesOnError() throws Exception {
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // The create listener keeps the shadow of the player the app makes, so its state can be
        // read afterwards.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = shadow;
            }
        });
        // Media info of 5000 ms length and 0 ms preparation delay lets the player prepare on the
        // next idle; the missing URL gets none, so ShadowMediaPlayer refuses it as a source and
        // the app toasts and finishes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://a.example/v.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MainActivity main = main(0);
        main.redirectURL(main, "video:http://a.example/v.mp4");
        ActivityController<VideoActivity> playing = Robolectric.buildActivity(VideoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // This idle lets the asynchronous prepare finish, after which playback starts without any
        // tap.
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // Pausing the activity pauses playback.
        playing.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());

        main.redirectURL(main, "video:http://a.example/missing.mp4");
        VideoActivity video = opened(main, VideoActivity.class);
        assertEquals("Video Not Found", ShadowToast.getTextOfLatestToast());
        assertTrue(video.isFinishing());
    }

    @Test
    public void fullscreenLoadsUrlAndKeepsLinksInside() throws Exception {
        MainActivity main = main(0);
        main.redirectURL(main, "fs:http://a.example/full");
        FullscreenActivity full = opened(main, FullscreenActivity.class);
        WebView fs = full.findViewById(R.id.fullscreen);
        assertEquals("http://a.example/full", shadowOf(fs).getLastLoadedUrl());

        assertTrue(shadowOf(fs).getWebViewClient().shouldOverrideUrlLoading(fs, "http://a.example/next"));
        assertEquals("http://a.example/next", shadowOf(fs).getLastLoadedUrl());
    }

    @Test
    public void analyticsSendsScreenEventAndClearedScreen() throws Exception {
        // Checked before any activity is built, so this screen view was sent while the application
        // started.
        assertTrue(log("Tracker").contains("screen=com.drarivio.webview {type=screenview}"));

        MainActivity main = main(0);
        ((WebApp) web(main).getJavascriptInterface("Android")).Event("c", "a", "l");
        // The event category carries the package name in front of the category the bridge passed.
        assertTrue(log("Tracker").contains("{action=a, category=com.drarivio.webview - c, label=l, type=event}"));

        // Terminating the application sends a last screen view with no screen.
        main.getApplication().onTerminate();
        assertTrue(log("Tracker").endsWith("screen=null {type=screenview}\n"));
    }

    @Test
    public void publishedAppRunsStartAppAndFallsBackFromAdMob() throws Exception {
        MainActivity main = main(1);
        // Ads start with the StartApp id from the config, then a splash ad.
        assertTrue(log("StartApp").startsWith("init sa-id\nshowSplash\n"));
        assertTrue(((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0) instanceof Banner);
        assertTrue(((ViewGroup) main.findViewById(R.id.banner2)).getChildAt(0) instanceof Banner);

        // Clearing the log leaves only the two ad calls below to count.
        ShadowLog.clear();
        main.webApp.showInt();
        main.webApp.showStart();
        assertEquals("showAd\nshowAd\n", log("StartApp"));

        shadowOf(main).clickMenuItem(R.id.menu_exit);
        Dialog exit = ShadowDialog.getLatestDialog();
        // The exit dialog holds a custom layout whose first view is a Banner.
        ViewGroup layout = (ViewGroup) ((ViewGroup) exit.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof Banner);
    }
}
