/*
 * Holds DelegationMemory items under data, with total and to, read from and written to JSON with
 * Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.DelegationMemory;

import com.google.gson.Gson;

import java.util.List;

public class DelegationsHeader {
    /**
     * A key absent from the JSON leaves this null, not an empty list.
     */
    private List<DelegationMemory> data;
    private String total;
    private String to;

    public List<DelegationMemory> getData() {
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

    public static DelegationsHeader create(String json) {
        return new Gson().fromJson(json, DelegationsHeader.class);
    }
}
