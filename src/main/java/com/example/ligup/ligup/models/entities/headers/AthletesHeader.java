/*
 * Holds a data array of PlayerEntry items plus total and to strings, converted from and to JSON
 * with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.PlayerEntry;

import com.google.gson.Gson;

import java.util.List;

public class AthletesHeader {
    private List<PlayerEntry> data;
    /**
     * Gson maps by field name, so renaming total or to changes the JSON keys read and written.
     */
    private String total;
    private String to;

    public List<PlayerEntry> getData() {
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

    public static AthletesHeader create(String json) {
        return new Gson().fromJson(json, AthletesHeader.class);
    }
}
