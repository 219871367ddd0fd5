/*
 * Pairs a result name with its full mark name, both read-only strings.
 */
package com.example.ligup.ligup.models.entities.objects;

public class AthleteResultMemory {
    private String result_name;
    private String full_mark_name;

    public String getResult_name() {
        return result_name;
    }

    public String getFull_mark_name() {
        return full_mark_name;
    }
}
