/*
 * Maps a JSON reply with a data array of AlbumEntry items and total and to strings; create and
 * serialize convert in each direction with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.AlbumEntry;

import com.google.gson.Gson;

import java.util.List;

public class AlbumHeader {
    private List<AlbumEntry> data;
    private String total;
    private String to;

    public List<AlbumEntry> getData() {
        return data;
    }

    public String getTotal() {
        return total;
    }

    public String getTo() {
        return to;
    }

    /**
     * Gson leaves null fields out of the output by default.
     */
    public String serialize() {
        return new Gson().toJson(this);
    }

    public static AlbumHeader create(String json) {
        return new Gson().fromJson(json, AlbumHeader.class);
    }
}
