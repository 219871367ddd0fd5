/*
 * Describes a player by team, user, collective id, stats list, key and relative time, and converts
 * itself to and from JSON through Gson.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;

public class PlayerEntry {
    private TeamEntry team;
    private String id;
    private UserEntry user;
    private String collective_id;
    private List<String> stats;
    private String key;
    private String relative_time;
    /**
     * Unlike the string fields this is an int, so it defaults to 0. Because it is not transient,
     * serialize writes it to JSON with everything else.
     */
    private int numberOfExtraStats;

    public TeamEntry getTeam() {
        return team;
    }

    public String getId() {
        return id;
    }

    public UserEntry getUser() {
        return user;
    }

    public String getCollective_id() {
        return collective_id;
    }

    public List<String> getStats() {
        return stats;
    }

    public String getKey() {
        return key;
    }

    public String getRelative_time() {
        return relative_time;
    }

    public int getNumberOfExtraStats() {
        return numberOfExtraStats;
    }

    public void setNumberOfExtraStats(int numberOfExtraStats) {
        this.numberOfExtraStats = numberOfExtraStats;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    /**
     * Parses JSON in the shape serialize produces into a new PlayerEntry, building a fresh Gson
     * for each call.
     */
    public static PlayerEntry create(String json) {
        return new Gson().fromJson(json, PlayerEntry.class);
    }
}
