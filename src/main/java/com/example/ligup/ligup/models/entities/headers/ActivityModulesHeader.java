/*
 * Parses a JSON reply whose data array holds ActivityModuleEntry items, alongside total and to,
 * and writes it back as JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.ActivityModuleEntry;

import com.google.gson.Gson;

import java.util.List;

public class ActivityModulesHeader {
    /**
     * A missing data key leaves this null rather than empty, so getData can return null.
     */
    private List<ActivityModuleEntry> data;
    private String total;
    private String to;

    public List<ActivityModuleEntry> getData() {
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

    public static ActivityModulesHeader create(String json) {
        return new Gson().fromJson(json, ActivityModulesHeader.class);
    }
}
