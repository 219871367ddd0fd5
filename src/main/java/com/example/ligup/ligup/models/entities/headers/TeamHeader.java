/*
 * Holds a page of TeamEntry items with total and to strings, and converts it to and from JSON with
 * Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.TeamEntry;

import com.google.gson.Gson;

import java.util.List;

public class TeamHeader {
    private List<TeamEntry> data;
    private String total;
    private String to;

    public List<TeamEntry> getData() {
        return data;
    }

    public String getTotal() {
        return total;
    }

    public String getTo() {
        return to;
    }

    /**
     * Gson's defaults leave null fields out of the JSON.
     */
    public String serialize() {
        return new Gson().toJson(this);
    }

    public static TeamHeader create(String json) {
        return new Gson().fromJson(json, TeamHeader.class);
    }
}
