/*
 * Names a group of team statistics and holds its list of entries.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class GroupedStatisticsTeamMemory {
    private String name;
    private List<StatisticsTeamMemory> stats;

    public String getName() {
        return name;
    }

    public List<StatisticsTeamMemory> getStats() {
        return stats;
    }
}
