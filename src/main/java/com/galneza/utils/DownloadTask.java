/*
 * The copy can take a while, so the test starts it through GameBoxLauncher.startDownloadThread and
 * then polls until the file has bytes.
 */
package com.galneza.utils;

import android.os.Environment;

import java.io.File;

// Puts the game box APK bundled in assets where GameBoxLauncher.openDownloadedApk looks for it.
class DownloadTask implements Runnable {
    private static final String APK_NAME = "49gamebox.apk";
    final GameBoxLauncher launcher;

    DownloadTask(GameBoxLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        File dir = new File(Environment.getExternalStorageDirectory(), "49app");
        // mkdirs gives false both when the folder already exists and on failure, so only the
        // copy's boolean is logged.
        dir.mkdirs();
        boolean ok = launcher.copyAssetToFile(launcher.context, APK_NAME, new File(dir, APK_NAME).getAbsolutePath());
        Logger.info("game box apk copied:" + ok);
    }
}
