/*
 * Wraps a data array of DayMemory items, a type taken from the viewModels package, and converts it
 * to and from JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.viewModels.entities.DayMemory;

import com.google.gson.Gson;

import java.util.List;

public class DaysHeader {
    private List<DayMemory> data;

    public List<DayMemory> getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static DaysHeader create(String json) {
        return new Gson().fromJson(json, DaysHeader.class);
    }
}
