/*
 * Shows a splash screen whose enter button starts a ServerAsync check; serverResult then either
 * opens MainActivity or shows the connection dialog built in onCreate.
 */
package com.drarivio.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.drarivio.webview.helper.ServerAsync;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, ServerAsync.ServerResult {
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitle(getString(R.string.app_label));
        setContentView(R.layout.activity_splash);
        findViewById(R.id.enter).setOnClickListener(this);

        // Built once and shown again on each failed check; OK just closes it, leaving the user
        // here to try again.
        dialog = new AlertDialog.Builder(this).setNeutralButton("OK", null).create();
        dialog.setMessage("Check your connection!\nTry Again");
    }

    @Override
    public void onClick(View v) {
        // Each click starts a new task, so repeated clicks each lead to their own serverResult
        // call.
        new ServerAsync(SplashActivity.this, this).execute();
    }

    @Override
    public void serverResult(Boolean result) {
        if (!result) {
            dialog.show();
            return;
        }

        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Finishing removes the splash, so back from MainActivity does not return here.
        finish();
    }
}
