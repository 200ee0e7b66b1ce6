/*
 * Routes the tip dialog's clicks for a download offer to the downloader that owns the dialog and
 * the url.
 */
package com.galneza.utils;

import android.view.View;

import com.galneza.wight.DialogClickListener;

class DownloadDialogButtonHandler implements DialogClickListener {
    final ApkDownloader downloader;
    final String url;

    DownloadDialogButtonHandler(ApkDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by ids looked up by name: resultbutton downloads and then
        // dismisses, resultbutton_e only dismisses, and loginbutton falls through and does
        // nothing.
        if (v.getId() == ResourceUtil.getResourceId(downloader.context, "resultbutton", "id")) {
            downloader.downloadApk(downloader.context, url);
            downloader.tipDialog.dismiss();
        } else if (v.getId() == ResourceUtil.getResourceId(downloader.context, "resultbutton_e", "id")) {
            downloader.tipDialog.dismiss();
        }
    }
}
