/*
 * Reads a data JSON object into a map of string keys to string values and can write it back as
 * JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.google.gson.Gson;

import java.util.Map;

public class ComplexTagsHeader {
    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static ComplexTagsHeader create(String json) {
        return new Gson().fromJson(json, ComplexTagsHeader.class);
    }
}
