/*
 * Holds a data array of SqueduleMemory items and converts the header to and from JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.SqueduleMemory;

import com.google.gson.Gson;

import java.util.List;

public class SqueduleHeader {
    /**
     * The input must hold a JSON array under data; a single object here makes fromJson throw.
     */
    private List<SqueduleMemory> data;

    public List<SqueduleMemory> getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static SqueduleHeader create(String json) {
        return new Gson().fromJson(json, SqueduleHeader.class);
    }
}
