/*
 * Groups a named list of scheduled games under one sport and round-trips it through JSON with
 * Gson. Gson nests the SportMemory and each SqueduleMemory in games as JSON objects under the
 * field names.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;

public class SqueduleGroupMemory {
    private SportMemory sport;
    private String name;
    private List<SqueduleMemory> games;

    public SportMemory getSport() {
        return sport;
    }

    public void setSport(SportMemory sport) {
        this.sport = sport;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SqueduleMemory> getGames() {
        return games;
    }

    public void setGames(List<SqueduleMemory> games) {
        this.games = games;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }
    /**
     * Returns null for null JSON. Malformed JSON makes Gson throw rather than return a partial
     * group.
     */
    public static SqueduleGroupMemory create(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json,SqueduleGroupMemory.class);
    }
}
