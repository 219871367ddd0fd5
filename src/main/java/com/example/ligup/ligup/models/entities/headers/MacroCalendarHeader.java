/*
 * Wraps a data array of plain strings and converts it to and from JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.google.gson.Gson;

import java.util.List;

public class MacroCalendarHeader {
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static MacroCalendarHeader create(String json) {
        return new Gson().fromJson(json, MacroCalendarHeader.class);
    }
}
