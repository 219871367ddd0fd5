/*
 * Parses a reply listing ChampionshipEntry items under data, with total and to, and re-serializes
 * it through Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.ChampionshipEntry;

import com.google.gson.Gson;

import java.util.List;

public class ChampionshipsHeader {
    /**
     * Typed as String; Gson's String adapter also accepts a JSON number and keeps its text.
     */
    private String total;
    private List<ChampionshipEntry> data;
    private String to;

    public String getTotal() {
        return total;
    }

    public List<ChampionshipEntry> getData() {
        return data;
    }

    public String getTo() {
        return to;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static ChampionshipsHeader create(String json) {
        return new Gson().fromJson(json, ChampionshipsHeader.class);
    }
}
