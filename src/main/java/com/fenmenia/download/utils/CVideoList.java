package com.fenmenia.download.utils;

import android.graphics.drawable.BitmapDrawable;

import java.io.File;

/**
 * One entry of the scanned download folder. matchcode is the indexCode of the download whose title
 * the file name holds, or -1 when none does.
 */
public class CVideoList {
    public String title;
    public String path;
    public String filesize;
    public String createTime;
    public long mTime;
    public int index;
    public int matchcode = -1;

    public boolean mDirectory = false;
    public boolean mRootnode = false;

    public File mFile;
    public BitmapDrawable bitmapDrawable;
}
