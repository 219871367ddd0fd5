/*
 * Read-only holder of a string-to-string map named attendancesWithRut, an activity id and an
 * activity session id, exposed through getters only. It matches SessionsWithoutId except that a
 * session id takes the place of the date.
 */
package com.example.ligup.ligup.viewModels.entities;

import java.util.Map;

public class SessionsWithId {
    private Map<String, String> attendancesWithRut;
    private String activity_id;
    private String activity_session_id;

    public Map<String, String> getAttendancesWithRut() {
        return attendancesWithRut;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getActivity_session_id() {
        return activity_session_id;
    }
}
