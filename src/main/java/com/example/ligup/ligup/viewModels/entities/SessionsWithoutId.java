/*
 * Read-only holder of a string map named attendancesWithRut, an activity id and a date string,
 * exposed through getters only, with no constructor or setters.
 */
package com.example.ligup.ligup.viewModels.entities;

import java.util.Map;

public class SessionsWithoutId {
    private Map<String, String> attendancesWithRut;
    private String activity_id;
    private String date;

    public Map<String, String> getAttendancesWithRut() {
        return attendancesWithRut;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getDate() {
        return date;
    }
}
