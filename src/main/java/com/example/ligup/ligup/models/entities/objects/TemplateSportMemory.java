/*
 * Describes a sport template: its id, name, key and type, the values sets_time, sets_number and
 * sets_extra, a substitutions value, and the list of stat actions that belong to it. Gson
 * serializes and rebuilds the template directly from these fields, including each
 * SportMacroActionMemory in stats.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;

public class TemplateSportMemory {
    private String id;
    private String name;
    private String key;
    private String type;
    /**
     * sets_time, sets_number and sets_extra are strings, so callers must parse them to get
     * numbers. Gson reads a JSON number into such a field as its text, so 3 becomes "3".
     */
    private String sets_time;
    private String sets_number;
    private String sets_extra;
    private String substitutions;
    /**
     * Null when the JSON has no stats key, rather than an empty list.
     */
    private List<SportMacroActionMemory> stats;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSets_time() {
        return sets_time;
    }

    public void setSets_time(String sets_time) {
        this.sets_time = sets_time;
    }

    public String getSets_number() {
        return sets_number;
    }

    public void setSets_number(String sets_number) {
        this.sets_number = sets_number;
    }

    public String getSets_extra() {
        return sets_extra;
    }

    public void setSets_extra(String sets_extra) {
        this.sets_extra = sets_extra;
    }

    public String getSubstitutions() {
        return substitutions;
    }

    public void setSubstitutions(String substitutions) {
        this.substitutions = substitutions;
    }

    public List<SportMacroActionMemory> getStats() {
        return stats;
    }

    public void setStats(List<SportMacroActionMemory> stats) {
        this.stats = stats;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }
    public static TemplateSportMemory create(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json,TemplateSportMemory.class);
    }

}
