/*
 * Wraps a response envelope of action and error strings plus a single CreateParticipantMemory
 * under data. create parses JSON text into it with Gson, and serialize writes it back, leaving out
 * null fields.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.CreateParticipantMemory;
import com.google.gson.Gson;

public class CreateParticipantHeader {
    private String action;
    private String error;
    private CreateParticipantMemory data;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public CreateParticipantMemory getData() {
        return data;
    }

    public void setData(CreateParticipantMemory data) {
        this.data = data;
    }

    /**
     * Gson does not use this private constructor; it fills the fields reflectively, so a key
     * absent from the JSON leaves its field null.
     */
    private CreateParticipantHeader(String action, String error, CreateParticipantMemory data) {
        this.action = action;
        this.error = error;
        this.data = data;
    }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static CreateParticipantHeader create(String entry) {
        Gson gson = new Gson();
        return gson.fromJson(entry, CreateParticipantHeader.class);
    }
}
