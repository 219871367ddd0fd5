/*
 * Reads a data array of TemplateSportMemory items from JSON through create; the class offers no
 * way to write it back.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.TemplateSportMemory;

import com.google.gson.Gson;

import java.util.List;

public class TemplateSportHeader {
    private List<TemplateSportMemory> data;

    public List<TemplateSportMemory> getData() {
        return data;
    }

    public static TemplateSportHeader create(String json) {
        return new Gson().fromJson(json, TemplateSportHeader.class);
    }
}
