/*
 * Holds one time slot of an activity: a day plus start and end times, all kept as strings.
 */
package com.example.ligup.ligup.models.entities.objects;

public class ActivityTimeEntry {
    private String day;
    private String start_time;
    private String end_time;
    private String id;
    private String activity_id;

    public String getDay() {
        return day;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public ActivityTimeEntry() {
    }

    /**
     * Arguments run id, activity_id, day, start_time, end_time, which is not the field order. All
     * are strings, so a swapped pair compiles without error.
     */
    public ActivityTimeEntry(String id, String activity_id, String day, String start_time, String end_time) {
        this.id = id;
        this.activity_id = activity_id;
        this.day = day;
        this.start_time = start_time;
        this.end_time = end_time;
    }
}
