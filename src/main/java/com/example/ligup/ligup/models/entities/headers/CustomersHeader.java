/*
 * Carries a list of CustomersEntry items with total and to values. create parses it and serialize
 * writes it back via Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.CustomersEntry;

import com.google.gson.Gson;

import java.util.List;

public class CustomersHeader {
    private List<CustomersEntry> data;
    private String total;
    private String to;

    public List<CustomersEntry> getData() {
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
     * A null json argument makes Gson return null instead of a header.
     */
    public static CustomersHeader create(String json) {
        return new Gson().fromJson(json, CustomersHeader.class);
    }
}
