/*
 * Wraps one StatisticMemory object under data and converts it to and from JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.StatisticMemory;

import com.google.gson.Gson;

public class StatisticHeader {
    private StatisticMemory data;

    public StatisticMemory getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static StatisticHeader create(String json) {
        return new Gson().fromJson(json, StatisticHeader.class);
    }
}
