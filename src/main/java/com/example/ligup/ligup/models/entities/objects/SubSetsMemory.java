/*
 * Describes one set of game results: a name, a label per game, a grid of results held as rows of
 * strings, and a text flag isTitle. Gson serializes all of it to and from JSON.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;

public class SubSetsMemory {
    private String name;
    private List<String> game_labels;
    /**
     * Each inner list is one row. Nothing here ties a row's length to the size of game_labels.
     */
    private List<List<String>> results;
    private String isTitle;

    /**
     * Leaves results null. It must be set through setResults before getResults returns a list.
     */
    public SubSetsMemory(String name, List<String> game_labels, String isTitle) {
        this.name = name;
        this.game_labels = game_labels;
        this.isTitle = isTitle;
    }

    public SubSetsMemory() {}

    public String getName() {
        return name;
    }

    public String getIsTitle() {
        return isTitle;
    }

    public void setIsTitle(String isTitle) {
        this.isTitle = isTitle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getGame_labels() {
        return game_labels;
    }

    public void setGame_labels(List<String> game_labels) {
        this.game_labels = game_labels;
    }

    public List<List<String>> getResults() {
        return results;
    }

    public void setResults(List<List<String>> results) {
        this.results = results;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }
    public static SubSetsMemory create(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json,SubSetsMemory.class);
    }
}
