/*
 * Wraps a page of ComplexEntry items with total and to, and converts the whole header to and from
 * JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.ComplexEntry;

import com.google.gson.Gson;

import java.util.List;

public class ComplexHeader {
    private List<ComplexEntry> data;
    private String total;
    private String to;

    public List<ComplexEntry> getData() {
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
     * Each call builds a new Gson instance, so no parser state is shared between calls.
     */
    public static ComplexHeader create(String json) {
        return new Gson().fromJson(json, ComplexHeader.class);
    }
}
