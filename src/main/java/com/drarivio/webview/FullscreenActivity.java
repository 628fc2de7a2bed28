/*
 * Shows one page full screen with no title bar: onCreate reads the "url" extra, and init_webview
 * loads it with JavaScript on and the cache bypassed.
 */
package com.drarivio.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FullscreenActivity extends AppCompatActivity {
    private WebView fs;
    String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitle(getString(R.string.app_label));
        setContentView(R.layout.activity_fullscreen);
        // Set by the starting intent, such as the one MainActivity.redirectURL sends with the
        // "fs:" prefix removed.
        url = getIntent().getStringExtra("url");

        init_webview();
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    void init_webview() {
        fs = findViewById(R.id.fullscreen);
        WebSettings ws = fs.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        fs.loadUrl(url);
        fs.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
