/*
 * Holds a data array of SectionEntry items and converts the header to and from JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.SectionEntry;

import com.google.gson.Gson;

import java.util.List;

public class SectionHeader {
    private List<SectionEntry> data;

    public List<SectionEntry> getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static SectionHeader create(String json) {
        return new Gson().fromJson(json, SectionHeader.class);
    }
}
