/*
 * Wraps one SqueduleMemory object under data, converted to and from JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.SqueduleMemory;

import com.google.gson.Gson;

public class TeamsFixtureHeader {
    /**
     * Expects a JSON object; an array under data makes fromJson throw.
     */
    private SqueduleMemory data;

    public SqueduleMemory getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static TeamsFixtureHeader create(String json) {
        return new Gson().fromJson(json, TeamsFixtureHeader.class);
    }
}
