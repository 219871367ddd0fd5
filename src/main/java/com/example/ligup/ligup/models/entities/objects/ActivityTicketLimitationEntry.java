/*
 * Describes who a ticket is for: an age range given by two strings, plus a gender, each readable
 * but not settable.
 */
package com.example.ligup.ligup.models.entities.objects;

public class ActivityTicketLimitationEntry {
    private String age_start;
    private String age_end;
    private String gender;

    public String getAge_start() {
        return age_start;
    }

    public String getAge_end() {
        return age_end;
    }

    public String getGender() {
        return gender;
    }
}
