/*
 * Holds a data array of UserEntry items, with no paging values.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.UserEntry;

import java.util.List;

public class FoundParticipantHeader {
    private List<UserEntry> data;

    public List<UserEntry> getData() {
        return data;
    }
}
