/*
 * Gets a companion APK into the public Downloads directory and hands it to ApkInstaller. The APK
 * comes either from a copy already in that directory, from a bundled asset, or from a
 * DownloadManager download. Once the companion app is installed, it launches that app's login
 * activity with a payment page URL built from PayInfo. The static apkReady flag links the two
 * halves: the install paths set it, and installIfReady uses it up once to open payment. When the
 * app is missing, a TipDialog is shown whose button handler receives this instance and the
 * download URL.
 */
package com.galneza.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galneza.remote.bean.PayInfo;
import com.galneza.wight.TipDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ApkDownloader {

    /**
     * Bundled asset page that buildPayUrl appends query parameters to; GameBoxLauncher builds its
     * payment URL from the same constant.
     */
    public static final String PAY_URL = "file:///android_asset/www/sdk_pay.html";
    /**
     * Request codes passed to startActivityForResult here and in GameBoxLauncher, so the hosting
     * Activity's onActivityResult must compare against these values.
     */
    public static final int REQUEST_CODE_LOGIN = 200;
    public static final int REQUEST_CODE_PAY = 555;
    private static final String LOGIN_ACTIVITY_CLASS = "com.dordavex.bbsapp.activity.LoginActivity";
    Context context;
    TipDialog tipDialog;
    DownloadCallback callback;
    /**
     * Static, so it is shared by every instance. It is set when an existing APK file is handed to
     * ApkInstaller and cleared by installIfReady.
     */
    public static boolean apkReady = false;

    public ApkDownloader(Context context, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
    }


    /**
     * Looks for Downloads/apkName. If it exists, the file is installed, apkReady is set and 0 is
     * returned. Otherwise the asset of the same name is copied to that path and 1 is returned
     * without installing, whatever copyAssetToFile reports, so a second call finds the file and
     * installs it.
     */
    private long checkOrInstallApk(Context context, String apkName) {

        String apkDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String apk_name = apkDir + File.separator  + apkName;
        Logger.debug("file=" + apk_name);
        File file = new File(apk_name);
        Logger.debug("file=" + file.exists() );
        if (file.exists()) {
            ApkInstaller.installApk(context, apk_name);
            ApkInstaller.resetState();
            apkReady = true;

            return 0;
        }
        else{
            copyAssetToFile(context, apkName, apk_name);
            return 1;
        }
    }

    /**
     * Returns 0 when context is null, the url is empty, or the file already exists; otherwise it
     * returns the DownloadManager id.
     */
    final long downloadApk(Context context, String url) {
        String apkDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        long downloadId = 0L;

        if (context != null && !TextUtils.isEmpty(url)) {

            String apkName = url.substring(url.lastIndexOf("/") + 1);
            String apk_name = apkDir + File.separator + apkName;

            Logger.info("download apk:" + url);
            Logger.info("apk_name:" + apk_name);

            File file = new File(apk_name);
            // A file already at the target path is installed directly instead of downloaded again.
            if (file.exists()) {
                ApkInstaller.installApk(context, apk_name);
                ApkInstaller.resetState();
                apkReady = true;
            } else {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                //设置下载路径

                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
                //设置Notification的显示
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // The system performs the download and posts the completion notification; nothing
                // here waits for it, so callers learn of completion elsewhere.
                downloadId = dm.enqueue(request);

                Logger.info("下载id：" + downloadId);


                // The callback fires only when a download was actually enqueued, not when an
                // existing file was installed.
                if(callback != null){
                    callback.onDownloadStarted();
                }

            }
        }


        return downloadId;
    }





    /**
     * Values are appended exactly as PayInfo returns them, in the fixed order partnerid, prepayid,
     * noncestr, timestamp, sign, appid; a null info gives an empty string.
     */
    private String buildPayUrl(PayInfo info) {
        if (info == null) {
            return "";
        }

        return PAY_URL + "?partnerid=" + info.getPartnerId() + "&prepayid=" + info.getPrepayId() + "&noncestr=" + info.getNonceStr() + "&timestamp=" + info.getTimestamp() + "&sign=" + info.getSign() + "&appid=" + info.getAppId();

    }


    /**
     * Each call replaces the tipDialog field, so only the latest dialog is reachable from this
     * object.
     */
    public void showTipDialog(String msg, String url) {
        tipDialog = new TipDialog(context, msg, new DownloadDialogButtonHandler(this, url));
        tipDialog.show();
    }


    /**
     * Copies in 1 KB chunks until read returns 0 or -1. Both streams close via try-with-resources.
     * Any IOException is printed and yields false, and a partly written file may remain.
     */
    public boolean copyAssetToFile(Context context, String assetName, String destFilePath) {
        boolean ret = false;
        try (InputStream is = context.getAssets().open(assetName);
             FileOutputStream fos = new FileOutputStream(new File(destFilePath))) {
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = is.read(buffer)) > 0) {
                fos.write(buffer, 0, byteCount);
            }
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Consumes apkReady: the payment launch runs at most once per time the flag is set, and false
     * means nothing was attempted.
     */
    public boolean installIfReady(PayInfo payInfo) {
        if (apkReady) {
            installAndOpenPay(payInfo);
            apkReady = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans every installed package with a case-insensitive name match; a matching package counts
     * only if its versionCode is above 18, so an older install reports false.
     */
    public boolean isAppInstalled(String packageName) {

        Log.e("kk", "isMobile_spExist -------------->"+packageName);
        List<PackageInfo> infoList = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < infoList.size(); ++i) {
            PackageInfo info = infoList.get(i);
            if (info.packageName.equalsIgnoreCase(packageName)) {
                if (info.versionCode > 18) {
                    Log.e("kk", "isMobile_spExist -------------->true");
                    return true;
                }
            }
        }

        Log.e("kk", "isMobile_spExist -------------->false");
        return false;
    }

    /**
     * When the app is installed, starts LOGIN_ACTIVITY_CLASS inside info's package with the
     * payment URL as the "url" extra; otherwise offers info's download URL through the tip dialog.
     */
    public void installAndOpenPay(PayInfo info) {

        String packageName = info.getPackageName();
        Log.e("kk", "installApk finish-------------->" + info.getPackageName());

        if (isAppInstalled(packageName)) {
            try {

                Intent intent = new Intent(Intent.ACTION_MAIN);

                Bundle bundle = new Bundle();

                String url = buildPayUrl(info);
                Log.v("kk", "url-------------->" + url);

                bundle.putString("url", url);

                intent.putExtras(bundle);

                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The context must be an Activity for startActivityForResult; any exception,
                // including a failed cast, is caught and only printed.
                intent.setClassName(packageName, LOGIN_ACTIVITY_CLASS);
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE_PAY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showTipDialog("微信支付，需安装49游戏APP。", info.getDownloadUrl());
        }
    }

}
