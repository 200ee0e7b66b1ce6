/*
 * Hands an APK file to the system installer and clears the AppConfig install flags.
 */
package com.galneza.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.galneza.config.AppConfig;

import java.io.File;

public class ApkInstaller {

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path))
                : Uri.parse("file://" + path), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void resetState() {
        AppConfig.installConfirmed = false;
        AppConfig.installDeclined = false;
    }
}
