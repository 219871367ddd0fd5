/*
 * Holds a video's name, type, video id and url as strings, readable through getters only.
 */
package com.example.ligup.ligup.models.entities.objects;

public class VideosEntry {
    private String name;
    private String type;
    private String video_id;
    private String url;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getUrl() {
        return url;
    }
}
