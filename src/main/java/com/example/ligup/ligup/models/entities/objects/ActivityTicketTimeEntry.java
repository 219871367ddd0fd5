/*
 * Wraps a single date string, which its getter returns unparsed.
 */
package com.example.ligup.ligup.models.entities.objects;

public class ActivityTicketTimeEntry {
    private String date;

    public String getDate() {
        return date;
    }
}
