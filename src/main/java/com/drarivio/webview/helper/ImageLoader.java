/*
 * Shows AdMob and StartApp ads, all gated by the PUBLISH flag read once from ServerCache when the
 * object is built. The constructor starts loading an AdMob interstitial right away, even when
 * PUBLISH is false. banner() adds an AdMob view to a container, and if that view fails to load, it
 * swaps in a StartApp banner. interstitial_show() shows a StartApp ad, then queues display of the
 * preloaded AdMob interstitial and reloads it. dialog_ads() wraps a medium-rectangle banner in a
 * confirmation dialog whose Yes button finishes the given activity.
 */
package com.drarivio.webview.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class ImageLoader {
    /**
     * Created on the constructing thread's looper, so the interstitial display posted from
     * interstitial_show runs on that thread.
     */
    Handler handler;
    /**
     * Values are read only in ServerCache's constructor, so settings saved later are not seen by
     * this instance.
     */
    ServerCache serverCache;
    InterstitialAd interstitialAd;
    Context context;

    public ImageLoader(Context context) {
        this.context = context;
        this.handler = new Handler();
        serverCache = new ServerCache(context);
        admob_init();
    }

    public void admob_init() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(serverCache.ADMOB_INT);

        AdRequest r = new AdRequest.Builder().build();
        interstitialAd.loadAd(r);
    }

    /**
     * Starts the StartApp SDK with the cached app id and shows its splash for this activity; it
     * does nothing unless PUBLISH is set.
     */
    public void Startapp_init(Activity activity, Bundle savedInstance) {
        if (!serverCache.PUBLISH) return;

        StartAppSDK.init(activity, serverCache.STARTAPP, true);
        StartAppAd.showSplash(activity, savedInstance);

    }

    public void banner(ViewGroup group) {
        banner(group, AdSize.SMART_BANNER);
    }

    public void banner(final ViewGroup group, AdSize adSize) {
        if (!serverCache.PUBLISH) return;

        // The AdView is added to the group before loading starts, so it takes its place in the
        // layout even while empty.
        AdView adView = new AdView(context);
        adView.setAdUnitId(serverCache.ADMOB_BAN);
        adView.setAdSize(adSize);
        group.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // The fallback below removes this AdView, along with every other child of the
                // group.
                super.onAdFailedToLoad(i);
                // Fall back to a StartApp banner when AdMob has no ad
                banner_startapp(group);
            }
        });

        AdRequest r = new AdRequest.Builder().build();
        adView.loadAd(r);
    }

    void banner_startapp(final ViewGroup group) {
        if (!serverCache.PUBLISH) return;

        // Clearing first leaves the StartApp banner as the group's only child.
        group.removeAllViews();
        group.addView(new Banner(context));
    }

    public void interstitial_show() {
        if (!serverCache.PUBLISH) return;

        // The StartApp ad shows immediately, and the AdMob interstitial is shown on a later pass
        // of the handler's loop, so both can appear for one call.
        StartAppAd.showAd(context);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the previous load has not finished, nothing is shown for AdMob, but a fresh
                // load is still requested so an ad can be ready for the next call.
                if (interstitialAd.isLoaded()) interstitialAd.show();

                AdRequest r = new AdRequest.Builder().build();
                interstitialAd.loadAd(r);

            }
        });
    }

    public void dialog_ads(String message, final Activity activity) {
        // The builder uses the stored context, while only the activity argument is finished on
        // Yes.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setPadding(5, 0, 0, 0);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setTitle(message);
        dialog.setView(layout);

        // When PUBLISH is false, banner returns early and the dialog shows only its title and
        // buttons.
        banner(layout, AdSize.MEDIUM_RECTANGLE);

        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });

        dialog.setNegativeButton("No", null);
        AlertDialog alertDialog = dialog.create();
        // A non-cancelable dialog ignores back presses and outside touches, so the user must pick
        // Yes or No.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

}
