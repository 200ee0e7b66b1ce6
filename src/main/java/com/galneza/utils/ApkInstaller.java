package com.galneza.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galneza.config.AppConfig;

public class ApkInstaller {

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void resetState() {
        AppConfig.installConfirmed = false;
        AppConfig.installDeclined = false;
    }
}
