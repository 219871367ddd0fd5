/*
 * Parses a page of StageMemory items under data, plus total and to, and serializes it back with
 * Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.StageMemory;

import com.google.gson.Gson;

import java.util.List;

public class EventsHeader {
    private List<StageMemory> data;
    private String total;
    private String to;

    public List<StageMemory> getData() {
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

    /**
     * Gson fills the private fields directly, so no setters are needed for parsing.
     */
    public static EventsHeader create(String json) {
        return new Gson().fromJson(json, EventsHeader.class);
    }
}
