/*
 * Shows one downloaded image with pinch zoom and lets the user save it or set it as wallpaper.
 * onCreate reads the "url" extra, starts initImage to fetch the image into the shared bitmap field
 * off the main thread, and builds the dialog the floating button opens. onClick serves that button
 * and the dialog's download and set-as buttons, and both of those do nothing until bitmap is
 * filled. On Android M and later it asks for storage and wallpaper permissions at start.
 */
package com.drarivio.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drarivio.webview.helper.ImageLoader;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class WallpaperActivity extends AppCompatActivity implements View.OnClickListener {
    String url = "";
    PhotoViewAttacher photoViewAttacher;
    AlertDialog.Builder dialog;
    AlertDialog alert, ad;
    ImageView img;
    Bitmap bitmap;
    ImageLoader imageLoader;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.app_label));
        setContentView(R.layout.activity_wallpaper);
        imageLoader = new ImageLoader(this);
        url = getIntent().getStringExtra("url");

        img = findViewById(R.id.img);
        initImage();

        photoViewAttacher = new PhotoViewAttacher(img);
        photoViewAttacher.update();

        findViewById(R.id.fab).setOnClickListener(this);

        dialog = new AlertDialog.Builder(this);
        dialog.setView(R.layout.dialog_wallpaper);
        dialog.setCancelable(false);
        dialog.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert = dialog.create();

        // Asked at start so a later save can write to shared storage.
        permissionPopup();
        ad = new AlertDialog.Builder(this).setNeutralButton("OK", null).create();
    }

    void permissionPopup() {
        // Before M these permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are asked together, but only when storage write is not yet granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER}, 1);
        }
    }

    /**
     * Loads the full image with Glide on a background thread, then shows it in onPostExecute on
     * the main thread. If the load is interrupted or fails, the trace is printed, bitmap stays
     * null, and the view gets no image.
     */
    @SuppressLint("StaticFieldLeak")
    void initImage() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // get blocks until Glide finishes, which is why this call sits in
                    // doInBackground.
                    bitmap = Glide.with(WallpaperActivity.this).load(url).asBitmap().into(-1, -1).get();
                    return null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                img.setImageBitmap(bitmap);
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // The dialog must be showing before findViewById can reach its banner holder, and clearing
        // the holder first keeps repeated opens from stacking ads.
        if (v.getId() == R.id.fab){
            alert.show();
            ViewGroup view = alert.findViewById(R.id.banner);
            view.removeAllViews();
            imageLoader.banner(view, AdSize.MEDIUM_RECTANGLE);
        }
        if (v.getId() == R.id.download) {
            // There is nothing to save until initImage has produced a bitmap.
            if (bitmap == null)
                return;
            String root = Environment.getExternalStorageDirectory().toString();
            // Named by the current time in milliseconds, so each save makes a new file.
            File file = new File(root, new Date().getTime() + ".png");
            try {
                OutputStream fOut = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                // Adds a copy to the media gallery so the saved image shows up there.
                MediaStore.Images.Media
                        .insertImage(this.getContentResolver(), file.getAbsolutePath(),
                                file.getName(), file.getName());
                alert.dismiss();
                Toast t = Toast.makeText(this, "Download complete", Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            } catch (FileNotFoundException e) {
                // On failure the dialog stays open and no toast appears.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (v.getId() == R.id.setas) {
            if (bitmap == null)
                return;
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
            try {
                // Applies the bitmap as the system wallpaper at the size it was loaded.
                myWallpaperManager.setBitmap(bitmap);
                alert.dismiss();
                Toast t = Toast.makeText(this, "Wallpaper applied", Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
