/*
 * Parses a page of ParticipantMemory items under data, with total and to strings, and
 * re-serializes it through Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.ParticipantMemory;

import com.google.gson.Gson;

import java.util.List;

public class ParticipantHeader {
    /**
     * The generic element type drives Gson, so each array item becomes a ParticipantMemory rather
     * than a map.
     */
    private List<ParticipantMemory> data;
    private String total;
    private String to;

    public List<ParticipantMemory> getData() {
        return data;
    }

    public String getTotal() {
        return total;
    }

    public String getTo() {
        return to;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static ParticipantHeader create(String json) {
        return new Gson().fromJson(json, ParticipantHeader.class);
    }
}
