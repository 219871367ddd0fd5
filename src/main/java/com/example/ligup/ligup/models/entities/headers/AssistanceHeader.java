/*
 * Carries a list of ActivityAttendanceEntry records under data, with total and to, read from and
 * written to JSON through Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.ActivityAttendanceEntry;

import com.google.gson.Gson;

import java.util.List;

public class AssistanceHeader {
    private List<ActivityAttendanceEntry> data;
    private String total;
    private String to;

    public List<ActivityAttendanceEntry> getData() {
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
     * Malformed JSON makes Gson throw JsonSyntaxException, and a data value that is not an array
     * fails the same way.
     */
    public static AssistanceHeader create(String json) {
        return new Gson().fromJson(json, AssistanceHeader.class);
    }
}
