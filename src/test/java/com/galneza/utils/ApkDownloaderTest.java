/*
 * Checks how ApkDownloader reaches paying through a separate pay app. It opens that app when
 * installed, else offers a download through the tip dialog. An already downloaded file goes to the
 * installer, and pay opens once the app appears. apkReady is static and is reset in setUp, so
 * download state never leaks between tests.
 */
package com.galneza.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.galneza.config.AppConfig;
import com.galneza.remote.bean.PayInfo;

import example.GameHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    Activity game;
    /**
     * Counts DownloadCallback calls, that is, downloads actually queued.
     */
    int started;
    ApkDownloader downloader;
    PayInfo pay = GameHost.payInfo("com.galneza.pay49");
    File apk;

    @Before
    public void setUp() {
        game = GameHost.start("105000", "agent7");
        downloader = new ApkDownloader(game, () -> started++);
        ApkDownloader.apkReady = false;
        // Where the pay app's download is expected to land; a file here counts as already
        // downloaded.
        apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "49game.apk");
    }

    @Test
    public void installAndOpenPayOpensPayAppOrOffersDownload() {
        downloader.installAndOpenPay(pay);
        assertEquals("微信支付，需安装49游戏APP。", GameBoxLauncherTest.tip());

        // Version 19 of the pay package counts as installed; the pay page then opens for result
        // with request code 555 and the order's appid ending its url.
        GameHost.install("com.galneza.pay49", 19);
        downloader.installAndOpenPay(pay);
        ShadowActivity.IntentForResult open = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(555, open.requestCode);
        assertEquals("com.dordavex.bbsapp.activity.LoginActivity", open.intent.getComponent().getClassName());
        assertTrue(open.intent.getStringExtra("url").endsWith("&appid=wxapp"));
    }

    @Test
    public void downloadButtonQueuesMissingFile() {
        downloader.installAndOpenPay(pay);
        GameBoxLauncherTest.click("resultbutton");

        ShadowDownloadManager dm = shadowOf((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        assertEquals(1, started);
        assertNull(GameBoxLauncherTest.tip());
    }

    @Test
    public void downloadedFileGoesToInstallerThenPayOpensOnce() throws Exception {
        apk.getParentFile().mkdirs();
        // Two bytes are enough: the installer is only checked to read the same bytes, not a valid
        // APK.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        AppConfig.installConfirmed = true;
        downloader.installAndOpenPay(pay);
        GameBoxLauncherTest.click("resultbutton");

        Intent install = shadowOf(game.getApplication()).getNextStartedActivity();
        GameBoxLauncherTest.assertInstallerReads(apk, install);
        // Handing the file to the installer resets installConfirmed, and nothing is queued because
        // the file already exists.
        assertFalse(AppConfig.installConfirmed);
        assertEquals(0, started);

        GameHost.install("com.galneza.pay49", 19);
        // Once the app is installed, installIfReady opens pay and returns true only the first
        // time; the second call finds nothing pending.
        assertTrue(downloader.installIfReady(pay));
        assertEquals(555, shadowOf(game).getNextStartedActivityForResult().requestCode);
        assertFalse(downloader.installIfReady(pay));
    }
}
