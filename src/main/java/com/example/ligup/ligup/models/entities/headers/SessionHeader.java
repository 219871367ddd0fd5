/*
 * Parses a page of ActivitySessionEntry items under data, with total and to, and writes it back as
 * JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.ActivitySessionEntry;

import com.google.gson.Gson;

import java.util.List;

public class SessionHeader {
    /**
     * Gson builds each array item through ActivitySessionEntry's no-argument constructor.
     */
    private List<ActivitySessionEntry> data;
    private String total;
    private String to;

    public List<ActivitySessionEntry> getData() {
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

    public static SessionHeader create(String json) {
        return new Gson().fromJson(json, SessionHeader.class);
    }
}
