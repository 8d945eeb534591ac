package com.fenmenia.download.utils;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yausername.youtubedl_android.DownloadProgressCallback;
import com.yausername.youtubedl_android.YoutubeDLRequest;

/**
 * One row of the download queue: its T_DWONLOADINFO values, its running request and the views of
 * its line in the queue dialog.
 */
public class CDownloadinfo {
    public String videourl;
    public String mTitle;
    public String completeurl;
    public int indexCode;

    public boolean isComplete = false;
    public boolean isFailed = false;
    public boolean isStart = false;
    public boolean isNotStart = false;
    public boolean isNo = false;

    public float progress = 0;
    public float before_progress = 0;
    public long etaInSeconds = 0;
    public long stoptime = 0;

    public DownloadProgressCallback callback;
    public YoutubeDLRequest request;

    public TextView tvDownloadStatus;
    public TextView tv_downtitle;
    public ProgressBar progressBar;
    public Button bt_retry;
    public LinearLayout id_progressbarview;
}
