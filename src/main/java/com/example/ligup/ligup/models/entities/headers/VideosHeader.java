/*
 * Holds a page of VideosEntry items with total and to strings, and converts it to and from JSON
 * with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.VideosEntry;

import com.google.gson.Gson;

import java.util.List;

public class VideosHeader {
    /**
     * The item type comes from the generic declaration, so Gson builds VideosEntry objects.
     */
    private List<VideosEntry> data;
    private String total;
    private String to;

    public List<VideosEntry> getData() {
        return data;
    }

    public String getTotal() {
        return total;
    }

    public String getTo() {
        return to;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static VideosHeader create(String json) {
        return new Gson().fromJson(json, VideosHeader.class);
    }
}
