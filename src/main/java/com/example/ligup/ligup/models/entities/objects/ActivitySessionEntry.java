/*
 * Describes one session with dates, a start time, an ActivityTimeEntry, attendance counts, an id,
 * an offline value and a status. Gson or the six-argument constructor builds it.
 */
package com.example.ligup.ligup.models.entities.objects;

public class ActivitySessionEntry {
    /**
     * Field names mirror the JSON keys, so date_end and start_time keep snake_case for Gson.
     */
    private String date;
    private String date_end;
    private ActivityTimeEntry activitytime;
    private AttendancesNumbers attendances_numbers;
    private String start_time;
    private String id;
    private String offline;
    private String status;

    public String getDate() {
        return date;
    }

    public String getDate_end() {
        return date_end;
    }

    public ActivityTimeEntry getActivitytime() {
        return activitytime;
    }

    public void setActivitytime(ActivityTimeEntry activitytime) {
        this.activitytime = activitytime;
    }

    public AttendancesNumbers getAttendances_numbers() {
        return attendances_numbers;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getId() {
        return id;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    /**
     * Declaring the six-argument constructor removes Java's implicit no-argument one, so this
     * restores it for callers and for Gson.
     */
    public ActivitySessionEntry() {
    }

    /**
     * Leaves date_end and start_time null; start_time can be filled later through setStart_time.
     */
    public ActivitySessionEntry(String id, String date, String status, AttendancesNumbers attendances_numbers, ActivityTimeEntry activitytime, String offline) {
        this.id = id;
        this.date = date;
        this.status = status;
        this.attendances_numbers = attendances_numbers;
        this.activitytime = activitytime;
        this.offline = offline;
    }
}
