/*
 * Wraps one ActivityEntry under a data key and converts it to and from JSON with Gson, so
 * create(serialize()) rebuilds an equivalent header.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.ActivityEntry;

import com.google.gson.Gson;

public class ActivityHeader {
    private ActivityEntry data;

    public ActivityEntry getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static ActivityHeader create(String json) {
        return new Gson().fromJson(json, ActivityHeader.class);
    }
}
