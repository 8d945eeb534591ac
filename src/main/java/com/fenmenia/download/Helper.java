package com.fenmenia.download;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class Helper {

    public static void showSnackbar(String msg, View view) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * Returns the lowercase extension, or null if the last path part has no dot. The query is
     * dropped first, then the result is cut at '%'. For example, "a/Clip.MP4?x=1" gives "mp4".
     */
    public static String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") <= url.lastIndexOf("/")) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            return ext.toLowerCase();

        }
    }


}
