/*
 * Checks helper rules directly, without the activities: decryption of the server's replies,
 * ServerCache defaults and loading, and the download bridge's name check.
 */
package com.drarivio.webview.helper;

import android.app.DownloadManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import configserver.ConfigServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the helpers that the splash, the ads and the bridge rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    static final String CONFIG = "{\"startapp\": \"s\", \"admob_banner\": \"b\", \"admob_interstitial\": \"i\", \"publish\": 1}";

    @Test
    public void decryptReadsServerRepliesAndRefusesBrokenHex() throws Exception {
        MCrypt mcrypt = new MCrypt();
        // Text encrypted the way ConfigServer does decrypts back unchanged; empty input, an odd
        // count of hex digits and a 30-digit hex string all give an empty string instead of
        // throwing.
        assertEquals(CONFIG, mcrypt.decrypt(ConfigServer.encrypt(CONFIG)));
        assertEquals("", mcrypt.decrypt(""));
        assertEquals("", mcrypt.decrypt("abc"));
        assertEquals("", mcrypt.decrypt("00112233445566778899aabbccddee"));
    }

    @Test
    public void serverCacheKeepsDefaultsUnlessConfigIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        // Each check builds a new ServerCache, so values come from what save stored; text that
        // isn't JSON leaves the default PUBLISH false.
        assertFalse(new ServerCache(context).PUBLISH);

        new ServerCache(context).save("not json");
        assertFalse(new ServerCache(context).PUBLISH);

        new ServerCache(context).save(CONFIG);
        ServerCache cache = new ServerCache(context);
        assertTrue(cache.PUBLISH);
        assertEquals("s", cache.STARTAPP);
        assertEquals("b", cache.ADMOB_BAN);
        assertEquals("i", cache.ADMOB_INT);
    }

    @Test
    public void downloadRefusesNamesThatLeaveDownloads() {
        Context context = RuntimeEnvironment.getApplication();
        // A name with .. would put the file outside the download folder, so no request reaches
        // DownloadManager.
        new WebApp(context).download("http://a.example/x", "../x");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
    }
}
