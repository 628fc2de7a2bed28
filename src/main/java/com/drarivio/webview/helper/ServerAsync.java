/*
 * Fetches the app's config on a background thread: it reads the whole reply from the server_url
 * resource, decrypts the trimmed text with MCrypt, stores it in ServerCache if it parses as JSON,
 * and hands true or false to the ServerResult callback on the main thread.
 */
package com.drarivio.webview.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.drarivio.webview.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerAsync extends AsyncTask<Void, Void, Boolean> {
    public interface ServerResult {
        void serverResult(Boolean result);
    }

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private ServerResult result;

    public ServerAsync(Context context, ServerResult result) {
        this.context = context;
        this.result = result;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(R.string.server_url)).openConnection();
            // A server that doesn't answer fails the task instead of holding it open; each connect
            // or read waits at most 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                body.write(buffer, 0, n);
            in.close();

            String json = new MCrypt().decrypt(body.toString("UTF-8").trim());
            // The parsed object is thrown away; this only checks the text, since a JSONException
            // jumps to the catch and skips the save.
            new JSONObject(json);
            new ServerCache(context).save(json);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        result.serverResult(ok);
    }
}
