/*
 * Wraps a page of AlbumPhotosEntry items with total and to strings, converted from and to JSON by
 * Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.AlbumPhotosEntry;

import com.google.gson.Gson;

import java.util.List;

public class PhotosHeader {
    private List<AlbumPhotosEntry> data;
    /**
     * Kept as text, so a JSON number here is read as its string form.
     */
    private String total;
    private String to;

    public List<AlbumPhotosEntry> getData() {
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

    public static PhotosHeader create(String json) {
        return new Gson().fromJson(json, PhotosHeader.class);
    }
}
