/*
 * Groups athlete data parsed from one JSON object: a code, a list of PlayerEntry under the key
 * user, and lists of results and history. create reads it and serialize writes it, each through a
 * default Gson.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;

public class AthleteDetailMemory {
    private String code;
    /**
     * user is a list, so the JSON must send an array under "user"; a single object there makes
     * Gson throw JsonSyntaxException.
     */
    private List<PlayerEntry> user;
    private List<AthleteResultMemory> results;
    private List<AthleteHistoryMemory> history;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<PlayerEntry> getUser() {
        return user;
    }

    public void setUser(List<PlayerEntry> user) {
        this.user = user;
    }

    public List<AthleteResultMemory> getResults() {
        return results;
    }

    public void setResults(List<AthleteResultMemory> results) {
        this.results = results;
    }

    public List<AthleteHistoryMemory> getHistory() {
        return history;
    }

    public void setHistory(List<AthleteHistoryMemory> history) {
        this.history = history;
    }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static AthleteDetailMemory create (String entry) {
        Gson gson = new Gson();
        return gson.fromJson(entry, AthleteDetailMemory.class);
    }
}
