/*
 * Callback for an update's start, progress, end and failure.
 */
package com.yausername.youtubedl_android;

public interface UpdateLoading {
    void onStart();

    void onUpdate(int progress);

    void onUpdateEnd();

    void onUpdatefailed();
}
