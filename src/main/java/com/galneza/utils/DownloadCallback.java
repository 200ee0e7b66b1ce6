/*
 * Called once a download has been queued; the tests count its calls.
 */
package com.galneza.utils;

public interface DownloadCallback {
    void onDownloadStarted();
}
