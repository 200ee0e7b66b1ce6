/*
 * Drives the companion game box app. Before each launch, prepareApk copies the bundled APK into
 * the cache if the box is not installed. The code then either starts the box's login activity with
 * login, payment or third-party login extras, or shows a TipDialog whose DialogButtonHandler reads
 * back context, tipDialog and loginType. Installing is separate: installCachedApk opens the cached
 * temp.apk, openDownloadedApk opens a copy under external storage, and startDownloadThread runs a
 * DownloadTask.
 */
package com.galneza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.galneza.remote.bean.PayInfo;
import com.galneza.wight.TipDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GameBoxLauncher {

    /**
     * Two different literals are compared, which is always false, so PACKAGE_NAME and
     * LOGIN_ACTIVITY always take their second values.
     */
    private static final String PACKAGE_NAME = "dordavex".equals("jbg") ? "com.dordavex.gamebox" : "com.youni.gamebox";

    private static final String LOGIN_ACTIVITY = "dordavex".equals("jbg") ? "com.dordavex.gamebox.activity.LoginActivity" : "com.youni.gamebox.activity.LoginActivity";

    /**
     * Serves both as the asset name copied by prepareApk and as the file name openDownloadedApk
     * looks for.
     */
    private static final String APK_NAME = "49gamebox.apk";
    Context context;
    TipDialog tipDialog;
    /**
     * Written by startThirdPartyLogin and read by DialogButtonHandler to repeat the same login
     * type.
     */
    String loginType;

    public GameBoxLauncher(Context context) {
        this.context = context;
    }


    /**
     * While the box is absent, every call overwrites cache/temp.apk from the asset; the copy
     * result is ignored, and nothing is installed here.
     */
    public void prepareApk() {
        boolean installed = isGameBoxInstalled();
        Log.v("kk", "isMobile_spExist finish-------------->");
        if (!installed) {

            String destApkPath = context.getCacheDir().getAbsolutePath() + "/temp.apk";
            copyAssetToFile(context, APK_NAME, destApkPath);
        }
    }

    /**
     * The installed check runs after prepareApk, but since prepareApk only copies a file, it
     * reflects whatever is installed right now. The action string comes from the caller, the
     * extras go under keys "moredjq", "us", "to" and "ui", and the result arrives under
     * REQUEST_CODE_LOGIN.
     */
    public void launchGameBoxUi(Context context, String action, int moreDjq, String ui, String uname, String pwd) {
        prepareApk();
        if (isGameBoxInstalled()) {
            try {
                Intent intent = new Intent(action);
                intent.putExtra("moredjq", moreDjq);
                intent.putExtra("us", uname);
                intent.putExtra("to", pwd);
                intent.putExtra("ui", ui);
                intent.setClassName(PACKAGE_NAME, LOGIN_ACTIVITY);
                Logger.debug("tobox=" + "moredjq:" + moreDjq + "-----us:" + uname + "--------to:" + pwd + "----------ui:" + ui);
                ((Activity) context).startActivityForResult(intent, ApkDownloader.REQUEST_CODE_LOGIN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showTipDialog("在游戏盒子可以领取海量代金券\n  精彩无限，\n先到先得");
        }
    }

    /**
     * The installed check uses the fixed PACKAGE_NAME, while the launch targets info's package
     * with the fixed LOGIN_ACTIVITY class name.
     */
    public void installAndOpenPay(PayInfo info) {
        prepareApk();

        String packageName = info.getPackageName();
        Log.e("kk", "installApk finish-------------->" + info.getPackageName());

        if (isGameBoxInstalled()) {
            try {

                Intent intent = new Intent(Intent.ACTION_MAIN);

                Bundle bundle = new Bundle();

                String url = buildPayUrl(info);
                Log.v("kk", "url-------------->" + url);

                bundle.putString("url", url);

                intent.putExtras(bundle);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                intent.setClassName(packageName, LOGIN_ACTIVITY);
                ((Activity) context).startActivityForResult(intent, ApkDownloader.REQUEST_CODE_PAY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showTipDialog("微信支付，需安装49游戏APP。");
        }
    }

    /**
     * Builds the same query string as ApkDownloader: the values are unencoded, in a fixed order,
     * and a null info gives an empty string.
     */
    private String buildPayUrl(PayInfo info) {
        if(info == null){
            return "";
        }
        return ApkDownloader.PAY_URL + "?partnerid="+info.getPartnerId()+"&prepayid="+info.getPrepayId()+"&noncestr="+info.getNonceStr()+"&timestamp="+info.getTimestamp()+"&sign="+info.getSign()+"&appid="+info.getAppId();
    }


    /**
     * The handler holds this launcher, so it can reach tipDialog for dismissal once it is
     * assigned.
     */
    public void showTipDialog(String msg) {
        tipDialog = new TipDialog(context, msg, new DialogButtonHandler(this));
        tipDialog.show();
    }


    /**
     * loginType is stored before anything else so a retry from the dialog reuses it. "qq" selects
     * action "loginqq" and any other value selects "loginww". The result returns under request
     * code 100, distinct from ApkDownloader's codes.
     */
    public void startThirdPartyLogin(String type, int appid, String agent) {
        this.loginType = type;
        prepareApk();

        if (isGameBoxInstalled()) {
            try {

                Bundle bundle = new Bundle();
                bundle.putInt("appid", appid);
                bundle.putString("agent", agent);

                Intent intent;

                if (type.equals("qq")) {
                    intent = new Intent("loginqq");
                } else {
                    intent = new Intent("loginww");
                }
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                intent.setClassName(PACKAGE_NAME, LOGIN_ACTIVITY);
                ((Activity) context).startActivityForResult(intent, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showTipDialog("第三方登录，需安装游戏盒子，此安装不消耗流量，安装完请确认");

        }
    }

    /**
     * Starts a chmod process without waiting for it or reading its exit status; only a failure to
     * start is caught.
     */
    public void chmodFile(String mode, String pathName) {
        try {
            Runtime.getRuntime().exec("chmod " + mode + " " + pathName);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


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
     * Same rule as ApkDownloader.isAppInstalled, fixed to PACKAGE_NAME: a case-insensitive name
     * match with versionCode above 18.
     */
    public boolean isGameBoxInstalled() {

        Log.v("kk", "isMobile_spExist -------------->");
        List<PackageInfo> infoList = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < infoList.size(); ++i) {
            PackageInfo info = infoList.get(i);
            if (info.packageName.equalsIgnoreCase(PACKAGE_NAME)) {
                if (info.versionCode > 18) {
                    return true;
                }
            }
        }


        return false;
    }

    public void installCachedApk() {
        String destApkPath = context.getCacheDir().getAbsolutePath() + "/temp.apk";
        chmodFile("644", destApkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(destApkPath))
                : Uri.parse("file://" + destApkPath), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * Each call starts a new, separate thread; nothing prevents two DownloadTasks from running at
     * once.
     */
    public void startDownloadThread() {
        Thread thread = new Thread(new DownloadTask(this));

        thread.start();
    }


    /**
     * Looks only in the "49app" folder of external storage; if the file is absent, nothing happens
     * and no feedback is given.
     */
    public void openDownloadedApk() {


        File dir = new File(Environment.getExternalStorageDirectory(), "49app");

        File file = new File(dir, APK_NAME);

        if (file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(file);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                }


                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
