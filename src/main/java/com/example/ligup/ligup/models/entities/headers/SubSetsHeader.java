/*
 * Parses a page of SubSetsMemory items with total and to strings, and writes it back as JSON with
 * Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.SubSetsMemory;

import com.google.gson.Gson;

import java.util.List;

public class SubSetsHeader {
    private List<SubSetsMemory> data;
    /**
     * Gson fills this from the total key by field name, so renaming the field breaks that match.
     */
    private String total;
    private String to;

    public List<SubSetsMemory> getData() {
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

    public static SubSetsHeader create(String json) {
        return new Gson().fromJson(json, SubSetsHeader.class);
    }
}
