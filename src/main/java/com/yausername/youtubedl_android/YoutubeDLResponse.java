package com.yausername.youtubedl_android;

import java.util.List;

/**
 * What a youtube-dl run gave: its command, exit code, elapsed time and output.
 */
public class YoutubeDLResponse {
    private final List<String> command;
    private final int exitCode;
    private final long elapsedTime;
    private final String out;
    private final String err;

    YoutubeDLResponse(List<String> command, int exitCode, long elapsedTime, String out, String err) {
        this.command = command;
        this.exitCode = exitCode;
        this.elapsedTime = elapsedTime;
        this.out = out;
        this.err = err;
    }

    public List<String> getCommand() {
        return command;
    }

    public int getExitCode() {
        return exitCode;
    }

    /**
     * Milliseconds from start to exit.
     */
    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * The standard output text.
     */
    public String getOut() {
        return out;
    }

    /**
     * The standard error text.
     */
    public String getErr() {
        return err;
    }
}
