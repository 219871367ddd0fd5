/*
 * Holds an error string and a ParticipantResponseMemory from one reply, and can write itself back
 * as JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.ParticipantResponseMemory;

import com.google.gson.Gson;

public class ParticipantResponseHeader {
    private String error;
    private ParticipantResponseMemory data;

    public String getError() {
        return error;
    }

    public ParticipantResponseMemory getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }
}
