/*
 * Holds a page of ActivityEntry items plus total and to values from one JSON reply. create parses
 * it and serialize writes it back, both through Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.ActivityEntry;

import com.google.gson.Gson;

import java.util.List;

public class ActivityListHeader {
    /**
     * Gson reads the element type from this generic declaration, so each item arrives as an
     * ActivityEntry object.
     */
    private List<ActivityEntry> data;
    private String total;
    private String to;

    public List<ActivityEntry> getData() {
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

    public static ActivityListHeader create(String json) {
        return new Gson().fromJson(json, ActivityListHeader.class);
    }
}
