/*
 * Plays one video full screen. onCreate takes the "url" extra, hands it to an EasyVideoPlayer set
 * to start on its own, and registers this activity for the player's callbacks. Only errors are
 * acted on, with a toast and closing the screen; the other callbacks do nothing.
 */
package com.drarivio.webview;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;

public class VideoActivity extends AppCompatActivity implements EasyVideoCallback {
    private EasyVideoPlayer player;
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitle(getString(R.string.app_label));
        setContentView(R.layout.activity_video);

        // Comes from MainActivity.redirectURL with the "video:" prefix removed.
        url = getIntent().getStringExtra("url");

        player = findViewById(R.id.player);
        player.setCallback(this);
        player.setAutoPlay(true);
        player.setSource(Uri.parse(url));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here keeps playback from going on while the activity is hidden.
        player.pause();
    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {
        // Any player exception, not only a missing file, shows this message and returns to the
        // previous screen.
        Toast.makeText(this, "Video Not Found", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onStarted(EasyVideoPlayer player) {
    }

    @Override
    public void onPaused(EasyVideoPlayer player) {
    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {
    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {
    }

    @Override
    public void onBuffering(int percent) {
    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {
    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {
    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {
    }
}
