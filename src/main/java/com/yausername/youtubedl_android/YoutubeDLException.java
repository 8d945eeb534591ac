package com.yausername.youtubedl_android;

/**
 * Thrown when youtube-dl can't be found, run or updated, or when a run fails.
 */
public class YoutubeDLException extends Exception {

    public YoutubeDLException(String message) {
        super(message);
    }

    public YoutubeDLException(String message, Throwable cause) {
        super(message, cause);
    }
}
