/*
 * Wraps a JSON envelope holding an action string, an error string and a list of ActivityTypeEntry
 * records. create parses such text with a fresh default Gson, and serialize writes the object back
 * the same way, matching JSON keys to field names as spelled.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.ActivityTypeEntry;
import com.google.gson.Gson;

import java.util.List;

public class ActivityTypeHeader {
    private String action;
    private String error;
    /**
     * Null when the JSON has no data key; an empty JSON array gives an empty list.
     */
    private List<ActivityTypeEntry> data;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<ActivityTypeEntry> getData() {
        return data;
    }

    public void setData(List<ActivityTypeEntry> data) {
        this.data = data;
    }

    private ActivityTypeHeader(String action, String error, List<ActivityTypeEntry> data) {
        this.action = action;
        this.error = error;
        this.data = data;
    }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static ActivityTypeHeader create(String entry) {
        Gson gson = new Gson();
        return gson.fromJson(entry, ActivityTypeHeader.class);
    }
}
