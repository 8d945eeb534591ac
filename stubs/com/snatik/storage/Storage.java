/*
 * Small replacement for com.snatik.storage.Storage, which no registry serves: only the members
 * the app calls.
 */
package com.snatik.storage;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class Storage {
    public Storage(Context context) {
    }

    /**
     * The file's length in the largest binary unit that keeps it at 1 or more, e.g. 1536 gives
     * "1.5 KB".
     */
    public String getReadableSize(File file) {
        double size = file.length();
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + " B" : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}
