/*
 * Holds an error string and a TimeAssignationMemory from one reply; Gson leaves either null when
 * its key is missing.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.TimeAssignationMemory;

public class TimeAssignationHeader {
    private String error;
    private TimeAssignationMemory data;

    public String getError() {
        return error;
    }

    public TimeAssignationMemory getData() {
        return data;
    }
}
