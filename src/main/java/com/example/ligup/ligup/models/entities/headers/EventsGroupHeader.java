/*
 * Wraps a data array of GroupedEventMemory items and converts it to and from JSON with Gson, with
 * no total or to values.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.GroupedEventMemory;

import com.google.gson.Gson;

import java.util.List;

public class EventsGroupHeader {
    private List<GroupedEventMemory> data;

    public List<GroupedEventMemory> getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static EventsGroupHeader create(String json) {
        return new Gson().fromJson(json, EventsGroupHeader.class);
    }
}
