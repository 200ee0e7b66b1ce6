/*
 * Handles clicks on GameBoxLauncher's tip dialog by matching the view id against ids resolved by
 * name. Confirm opens the downloaded APK and sets AppConfig.installConfirmed, decline sets
 * installDeclined, and both dismiss the dialog. The login button retries startThirdPartyLogin with
 * the launcher's stored loginType.
 */
package com.galneza.utils;

import android.view.View;

import com.galneza.config.AppConfig;
import com.galneza.wight.DialogClickListener;

class DialogButtonHandler implements DialogClickListener {
    final GameBoxLauncher launcher;

    DialogButtonHandler(GameBoxLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getResourceId(launcher.context, "resultbutton", "id")) {
            launcher.openDownloadedApk();
            AppConfig.installConfirmed = true;
            launcher.tipDialog.dismiss();
        } else if (v.getId() == ResourceUtil.getResourceId(launcher.context, "resultbutton_e", "id")) {
            AppConfig.installDeclined = true;
            launcher.tipDialog.dismiss();
        } else if (v.getId() == ResourceUtil.getResourceId(launcher.context, "loginbutton", "id")) {
            launcher.startThirdPartyLogin(launcher.loginType, AppConfig.appId, AppConfig.agent);
        }
    }
}
