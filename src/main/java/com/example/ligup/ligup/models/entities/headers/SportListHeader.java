/*
 * Holds a page of SportMemory items plus total and to strings, and converts it to and from JSON
 * with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.SportMemory;

import com.google.gson.Gson;

import java.util.List;

public class SportListHeader {
    private List<SportMemory> data;
    private String total;
    private String to;

    public List<SportMemory> getData() {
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
     * Invalid JSON makes fromJson throw JsonSyntaxException rather than return a partial header.
     */
    public static SportListHeader create(String json) {
        return new Gson().fromJson(json, SportListHeader.class);
    }
}
