/*
 * Wraps a data array of GroupedStatisticsTeamMemory items and converts the header to and from JSON
 * with Gson. Each array item becomes one such object.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.GroupedStatisticsTeamMemory;

import com.google.gson.Gson;

import java.util.List;

public class TeamStatisticsHeader {
    private List<GroupedStatisticsTeamMemory> data;

    public List<GroupedStatisticsTeamMemory> getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static TeamStatisticsHeader create(String json) {
        return new Gson().fromJson(json, TeamStatisticsHeader.class);
    }
}
