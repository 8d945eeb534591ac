package com.yausername.youtubedl_android;

/**
 * Callbacks for a download's progress and for a download that broke off.
 */
public interface DownloadProgressCallback {
    /**
     * Called for each progress line; callback is the callback itself, so one can tell downloads apart.
     */
    void onProgressUpdate(float progress, long etaInSeconds, DownloadProgressCallback callback);

    /**
     * Called with the run's code when a download fails after progress had begun.
     */
    void onDownloadfailed(int indexcode);
}
