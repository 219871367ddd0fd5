/*
 * Pairs an attendance count with a total, both kept as strings, and converts the pair to and from
 * JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

public class AttendancesNumbers {
    private String attendances;
    private String total;

    public String getAttendances() {
        return attendances;
    }

    public void setAttendances(String attendances) {
        this.attendances = attendances;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Gson does not call this constructor, since it takes arguments and no no-arg one exists;
     * parsed objects get their fields set reflectively, and absent keys stay null.
     */
    public AttendancesNumbers(String attendances, String total) {
        this.attendances = attendances;
        this.total = total;
    }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static AttendancesNumbers create(String entry) {
        Gson gson = new Gson();
        return gson.fromJson(entry, AttendancesNumbers.class);
    }
}
