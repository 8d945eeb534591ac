package com.yausername.youtubedl_android.mapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The title and description from youtube-dl's --dump-json output.
 */
public class VideoInfo {
    private final String title;
    private final String description;

    /**
     * Reads the first JSON object of the text; a missing or null field gives null.
     */
    public VideoInfo(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        title = object.isNull("title") ? null : object.getString("title");
        description = object.isNull("description") ? null : object.getString("description");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
