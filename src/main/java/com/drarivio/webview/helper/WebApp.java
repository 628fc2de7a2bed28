/*
 * Gives page JavaScript a set of native actions through its @JavascriptInterface methods: store
 * and share links, toasts and dialogs, ads via ImageLoader, downloads into the public Downloads
 * folder, and analytics events. The constructor registers a receiver for download-complete
 * broadcasts, and release() unregisters it, so each instance should be released once through the
 * same context. download() records the DownloadManager and the id of the newest request. The
 * receiver uses both to query that request's status and show a toast when it succeeded. Events
 * reach analytics only after setAnalytics has supplied an instance.
 */
package com.drarivio.webview.helper;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.drarivio.webview.AnalyticsApplication;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.IOException;

public class WebApp {
    private Context context;
    ImageLoader imageLoader;
    private DownloadManager downloadManager;
    /**
     * Holds only the most recently enqueued id, so each completion broadcast reports on that
     * download alone.
     */
    private long downloadId;
    private AnalyticsApplication analytics;
    private Handler handler;
    private BroadcastReceiver receiver;

    public WebApp(Context context) {
        this.context = context;
        this.handler = new Handler(this.context.getMainLooper());
        imageLoader = new ImageLoader(this.context);
        initdownload();
    }

    public void setAnalytics(AnalyticsApplication analytics) {
        this.analytics = analytics;
    }

    private void initdownload() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // The broadcast is system-wide and may arrive before any download was started here
                    if (downloadManager == null) return;

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = downloadManager.query(query);
                    // moveToFirst is false when the id has no matching row; the cursor is closed
                    // in either case.
                    if (c.moveToFirst()) {

                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // Only a successful status produces feedback; failed downloads end
                        // silently.
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            Toast.makeText(WebApp.this.context, "Download complete!", Toast.LENGTH_LONG).show();
                        }
                    }
                    c.close();
                }
            }
        };

        // Registered as soon as the object is built, before any download exists, which is why
        // onReceive checks downloadManager for null.
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void release() {
        // Must use the same context that registered the receiver; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }

    @JavascriptInterface
    public void RateUs() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void ShareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(share);
    }


    @JavascriptInterface
    public void showStart() {
        // Shows a StartApp ad directly, gated by the same PUBLISH flag ImageLoader uses.
        if (imageLoader.serverCache.PUBLISH) StartAppAd.showAd(context);
    }

    @JavascriptInterface
    public void Toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void Alert(String msg) {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).setNeutralButton("OK", null).create();

        alertDialog.setMessage(msg);
        alertDialog.show();
    }

    @JavascriptInterface
    public void AlertDelay(final String msg, int delay) {

        // The delay is in milliseconds, and the progress dialog blocks the screen until the posted
        // alert replaces it.
        Handler handler = new Handler();

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("loading...");
        dialog.setCancelable(false);
        dialog.show();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();

                AlertDialog alertDialog = new AlertDialog.Builder(context).setNeutralButton("OK", null).create();

                alertDialog.setMessage(msg);
                alertDialog.show();
            }
        }, delay);
    }

    @JavascriptInterface
    public void showInt() {
        imageLoader.interstitial_show();
    }

    @JavascriptInterface
    public void download(String url, String filname) {
        // Names that resolve outside the Downloads folder are dropped without any message.
        if (!isInsideDownloads(filname)) return;

        Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show();
        // The receiver relies on this field being set here, and ignores completion broadcasts
        // until the first download.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setShowRunningNotification(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filname);

        // Overwrites the previous id, so an earlier download still running will no longer be
        // reported.
        downloadId = downloadManager.enqueue(request);
    }

    private boolean isInsideDownloads(String name) {
        if (name == null) return false;
        try {
            // Both paths are made canonical so ".." segments and symlinks are resolved before
            // comparing. For example, "a/../b.pdf" resolves to base/b.pdf and is accepted, while
            // "../b.pdf" resolves outside and is rejected.
            File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // Adding the separator rejects the folder itself (from "" or ".") and sibling folders
            // whose names merely start with the same text.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public void Event(String Category, String Action, String Label) {
        // Without an analytics instance, events are silently discarded.
        if (analytics == null) return;

        analytics.sendEvent(Category, Action, Label);
    }
}
