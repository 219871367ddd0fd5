/*
 * Holds a data array of MapItemMemory items and converts the header to and from JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.MapItemMemory;

import com.google.gson.Gson;

import java.util.List;

public class MapsHeader {
    private List<MapItemMemory> data;

    public List<MapItemMemory> getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static MapsHeader create(String json) {
        return new Gson().fromJson(json, MapsHeader.class);
    }
}
