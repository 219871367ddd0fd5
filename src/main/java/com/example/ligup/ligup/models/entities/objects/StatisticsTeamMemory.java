/*
 * Holds one named statistic with separate home and foreign values, both as strings, readable only
 * through getters.
 */
package com.example.ligup.ligup.models.entities.objects;

public class StatisticsTeamMemory {
    private String home_stat;
    private String foreign_stat;
    private String name;

    public String getHome_stat() {
        return home_stat;
    }

    public String getForeign_stat() {
        return foreign_stat;
    }

    public String getName() {
        return name;
    }
}
