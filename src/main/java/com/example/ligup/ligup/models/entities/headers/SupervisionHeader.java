/*
 * Wraps a page of SupervisionMemory items with total and to, converted from and to JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.SupervisionMemory;

import com.google.gson.Gson;

import java.util.List;

public class SupervisionHeader {
    /**
     * A missing or null data key leaves this null, not empty.
     */
    private List<SupervisionMemory> data;
    private String total;
    private String to;

    public List<SupervisionMemory> getData() {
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

    public static SupervisionHeader create(String json) {
        return new Gson().fromJson(json, SupervisionHeader.class);
    }
}
