/*
 * Hosts the main browser screen: a WebView beside a navigation drawer whose items come from
 * MenuApp, with ads from ImageLoader and a script bridge from WebApp. onCreate must build webApp
 * before init_webview exposes it to page scripts, and init_webview must run before initMenu, which
 * loads the first menu URL into web. Links the page follows pass through redirectURL, which sends
 * store and video links and other sites elsewhere, and routes the "wallpaper:", "video:" and "fs"
 * schemes to this app's own activities. Back, toolbar and drawer exits share one path: a confirm
 * dialog plus an interstitial.
 */
package com.drarivio.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.drarivio.webview.helper.ImageLoader;
import com.drarivio.webview.helper.ServerCache;
import com.drarivio.webview.helper.WebApp;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    WebView web;
    ImageLoader imageLoader;
    /**
     * Its PUBLISH flag picks which MenuApp list fills the drawer.
     */
    ServerCache sc;
    /**
     * Loading indicator, shown by wvc from page start until page finish.
     */
    View refresh;
    WebApp webApp;
    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoader(MainActivity.this);
        sc = new ServerCache(MainActivity.this);

        imageLoader.Startapp_init(this, savedInstanceState);
        setTitle(getString(R.string.app_name));
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        refresh = findViewById(R.id.loading);

        webApp = new WebApp(this);
        webApp.setAnalytics((AnalyticsApplication) getApplication());
        init_webview();
        initMenu();

        imageLoader.banner(findViewById(R.id.banner));
        imageLoader.banner(findViewById(R.id.banner2));
    }

    @Override
    protected void onDestroy() {
        webApp.release();
        super.onDestroy();
    }

    /**
     * Turns each "label>url" row into a drawer item in group 100, the group
     * onNavigationItemSelected acts on. Ids start at 100 and rise only for rows containing ">", so
     * a row without one is skipped without using an id. For example, three valid rows get ids 100,
     * 101 and 102, and the first row's URL is loaded straight away.
     */
    void initMenu() {
        Menu m = navigationView.getMenu();
        String[] menu;

        if (sc.PUBLISH)
            menu = MenuApp.menu_utama;
        else
            menu = MenuApp.menu_review;

        int i = 100;
        for (String row : menu) {
            if (row.contains(">")) {
                String menuText = row.split(">")[0].trim();
                // Only the first two pieces count, and there must be text after the ">" for index
                // 1 to exist.
                String menuUrl = row.split(">")[1].trim();
                // The URL rides in the item's intent, where onNavigationItemSelected reads it
                // back.
                Intent intent = new Intent();
                intent.putExtra("url", menuUrl);
                m.add(100, i, Menu.NONE, menuText).setIcon(R.drawable.ic_nav).setIntent(intent);
                if (i == 100)
                    web.loadUrl(menuUrl);
                i++;
            }
        }
        // Exclusive, so checking one drawer item clears the others.
        m.setGroupCheckable(100, true, true);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    void init_webview() {
        web = findViewById(R.id.web);
        WebSettings ws = web.getSettings();
        ws.setJavaScriptEnabled(true);
        // Pages cannot read device files, though the bundled privacy page still loads from
        // android_asset.
        ws.setAllowFileAccess(false);
        ws.setDomStorageEnabled(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.setWebViewClient(wvc);
        // Page scripts reach webApp's exposed methods as window.Android.
        web.addJavascriptInterface(webApp, "Android");
    }

    WebViewClient wvc = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            refresh.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            refresh.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // True stops the WebView from loading the URL because redirectURL already handled it,
            // and false lets the WebView follow the link.
            return redirectURL(MainActivity.this, url);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return super.onKeyDown(keyCode, event);

        // Back closes an open drawer first, then steps back in page history, and asks to exit only
        // when neither applies. Returning true consumes the key, so the default back action never
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);

            if (drawer.isDrawerOpen(GravityCompat.START))
                drawer.closeDrawer(GravityCompat.START);

            else if (web.canGoBack())
                web.goBack();

            else {
                imageLoader.dialog_ads("Are you sure to exit?", this);
                imageLoader.interstitial_show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.content_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_reload) {
            web.reload();
            imageLoader.interstitial_show();
            return true;
        }

        if (id == R.id.menu_exit) {
            imageLoader.dialog_ads("Are you sure to exit?", this);
            imageLoader.interstitial_show();
            return true;
        }

        if (id == R.id.menu_privacy) {
            web.loadUrl("file:///android_asset/privacy.html");
            imageLoader.interstitial_show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Group 100 holds only the items initMenu added, each carrying its URL in its intent.
        if (item.getGroupId() == 100) {
            String url = item.getIntent().getStringExtra("url");
            Log.d("navvv", "onNavigationItemSelected: " + url);

            // The "exit" row returns before the drawer is closed.
            if (url.equals("exit")) {
                imageLoader.interstitial_show();
                imageLoader.dialog_ads("Are you sure to exit?", this);
                return true;
            }

            web.loadUrl(url);
            imageLoader.interstitial_show();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    Boolean redirectURL(Context c, String url) {
        String baseUrl = url;
        baseUrl = baseUrl.replace("&target=blank", "");
        baseUrl = baseUrl.replace("?target=blank", "");
        baseUrl = baseUrl.replace("wallpaper:", "");
        baseUrl = baseUrl.replace("video:", "");
        baseUrl = baseUrl.replace("fs:", "");

        // For an http URL any match lies past index 0, so indexOf above 0 works as a contains test
        // here.
        if (url.startsWith("http") && url.indexOf("target=blank") > 0) {
            browserUrl(c, baseUrl);
            return true;
        }
        if (url.startsWith("http") && url.indexOf("play.google.com") > 0) {
            browserUrl(c, baseUrl);
            return true;
        }
        if (url.startsWith("http") && url.indexOf("youtube.com/watch") > 0) {
            browserUrl(c, baseUrl);
            return true;
        }
        if (url.startsWith("http") && url.indexOf("youtu.be") > 0) {
            browserUrl(c, baseUrl);
            return true;
        }

        if (url.startsWith("wallpaper:")) {
            Intent i = new Intent(this, WallpaperActivity.class);
            i.putExtra("url", baseUrl);
            startActivity(i);
            return true;
        }
        if (url.startsWith("video:")) {
            Intent i = new Intent(this, VideoActivity.class);
            i.putExtra("url", baseUrl);
            startActivity(i);
            return true;
        }
        // Matches any URL starting with "fs", but only an "fs:" prefix was stripped from baseUrl.
        if (url.startsWith("fs")) {
            Intent i = new Intent(this, FullscreenActivity.class);
            i.putExtra("url", baseUrl);
            startActivity(i);
            return true;
        }
        // The "Android" bridge is for the site's own pages: a link to another site opens in a browser
        String host = Uri.parse(url).getHost();
        // Compares with the host of the page on screen. Before any page loads, getUrl is null,
        // String.valueOf gives "null", whose parsed host is null, so the link goes to a browser.
        if (url.startsWith("http") && host != null && !host.equals(Uri.parse(String.valueOf(web.getUrl())).getHost())) {
            browserUrl(c, url);
            return true;
        }
        return false;
    }

    /**
     * Offers a chooser limited to apps that can view the URL and whose package name holds none of
     * the blocked words at an index above 0. The first kept intent becomes the chooser's target
     * and the rest its initial intents, so each kept app appears once: with three kept apps, one
     * is the target and two are extras. With none kept, only a "No Apps found" toast appears.
     */
    void browserUrl(Context c, String url) {
        String[] block = new String[]{"uc", "opera", "baidu", "apus", "ksmobile"};
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> availableApps = c.getPackageManager().queryIntentActivities(webIntent, 0);
        List<Intent> availableWorkingBrowser = new ArrayList<Intent>();

        for (ResolveInfo resInfo : availableApps) {
            Boolean next = false;
            String packageName = resInfo.activityInfo.packageName;
            for (String bad : block)
                if (packageName.indexOf(bad) > 0)
                    next = true;
            if (next) continue;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(packageName);
            availableWorkingBrowser.add(intent);
        }

        if (availableWorkingBrowser.size() > 0) {
            Intent chooserIntent = Intent.createChooser(availableWorkingBrowser.remove(0), "Open with");
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    availableWorkingBrowser.toArray(new Parcelable[]{}));
            c.startActivity(chooserIntent);
        } else
            Toast.makeText(c, "No Apps found", Toast.LENGTH_SHORT).show();
    }
}
