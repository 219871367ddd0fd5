/*
 * Wraps a single AthleteDetailMemory object under a data key, with Gson converting in both
 * directions.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.AthleteDetailMemory;

import com.google.gson.Gson;

public class AthleteDetailHeader {
    /**
     * Must be a JSON object in the input; an array here makes fromJson throw.
     */
    private AthleteDetailMemory data;

    public AthleteDetailMemory getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static AthleteDetailHeader create(String json) {
        return new Gson().fromJson(json, AthleteDetailHeader.class);
    }
}
