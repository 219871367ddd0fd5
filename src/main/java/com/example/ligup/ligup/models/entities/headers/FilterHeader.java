/*
 * Holds a data array of FilterPlacementMemoryEntry items, converted from and to JSON with Gson
 * through create and serialize.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.FilterPlacementMemoryEntry;

import com.google.gson.Gson;

import java.util.List;

public class FilterHeader {
    private List<FilterPlacementMemoryEntry> data;

    public List<FilterPlacementMemoryEntry> getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static FilterHeader create(String json) {
        return new Gson().fromJson(json, FilterHeader.class);
    }
}
