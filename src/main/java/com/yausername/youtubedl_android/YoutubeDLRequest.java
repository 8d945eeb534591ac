package com.yausername.youtubedl_android;

import java.util.ArrayList;
import java.util.List;

/**
 * A url and the options youtube-dl gets for it.
 */
public class YoutubeDLRequest {
    private final String url;
    private final List<String> options = new ArrayList<>();

    public YoutubeDLRequest(String url) {
        this.url = url;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public void addOption(String option, String argument) {
        options.add(option);
        options.add(argument);
    }

    /**
     * The program's arguments: the options in the order added, then the url.
     */
    List<String> buildCommand() {
        List<String> command = new ArrayList<>(options);
        command.add(url);
        return command;
    }
}
