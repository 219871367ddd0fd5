/*
 * Wraps one SupervisionTemplateMemory under data and converts it to and from JSON with Gson, so
 * create(serialize()) rebuilds an equivalent header.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.SupervisionTemplateMemory;

import com.google.gson.Gson;

public class SupervisionTemplateHeader {
    private SupervisionTemplateMemory data;

    public SupervisionTemplateMemory getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static SupervisionTemplateHeader create(String json) {
        return new Gson().fromJson(json, SupervisionTemplateHeader.class);
    }
}
