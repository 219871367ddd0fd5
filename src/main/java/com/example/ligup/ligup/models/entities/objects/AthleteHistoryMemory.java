/*
 * Records one history entry of an athlete as a name with start and end dates, all unparsed
 * strings.
 */
package com.example.ligup.ligup.models.entities.objects;

public class AthleteHistoryMemory {
    private String history_name;
    private String start_date;
    private String end_date;

    public String getHistory_name() {
        return history_name;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }
}
