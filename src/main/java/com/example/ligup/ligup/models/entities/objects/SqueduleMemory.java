/*
 * Holds one dated entry with two score strings, a full name, id, subset results and status, plus
 * nested collectives and per-player stats lists. Only getters exist, so every value arrives by
 * reflection or stays null.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class SqueduleMemory {
    private String date;
    private List<GroupedCollectiveMemory> collectives;
    private String score_home;
    private String score_foreign;
    private String fullname;
    private String id;
    private String results_subsets;
    private String status;
    /**
     * Either list is null, not empty, when it was never filled, so callers that iterate over
     * collectives or stats must check for null first.
     */
    private List<PlayerEntry> stats;

    public String getDate() {
        return date;
    }

    public List<GroupedCollectiveMemory> getCollectives() {
        return collectives;
    }

    public String getScore_home() {
        return score_home;
    }

    public String getScore_foreign() {
        return score_foreign;
    }

    public String getFullname() {
        return fullname;
    }

    public String getId() {
        return id;
    }

    public String getResults_subsets() {
        return results_subsets;
    }

    public String getStatus() {
        return status;
    }

    public List<PlayerEntry> getStats() {
        return stats;
    }
}
