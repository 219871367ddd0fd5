/*
 * Wraps a data array of SqueduleGroupMemory items and converts it to and from JSON with Gson,
 * without paging values.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.SqueduleGroupMemory;

import com.google.gson.Gson;

import java.util.List;

public class SqueduleGroupHeader {
    private List<SqueduleGroupMemory> data;

    public List<SqueduleGroupMemory> getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static SqueduleGroupHeader create(String json) {
        return new Gson().fromJson(json, SqueduleGroupHeader.class);
    }
}
