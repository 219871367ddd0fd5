/*
 * Wraps an envelope of action, error and a list of SessionAssistanceMemory records under data.
 * create converts it from JSON and serialize converts it back, each building its own Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.SessionAssistanceMemory;
import com.google.gson.Gson;

import java.util.List;

public class SessionAssistanceHeader {
    private String action;
    private String error;
    private List<SessionAssistanceMemory> data;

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

    /**
     * Returns the stored list itself, so a caller's edits change what serialize later writes.
     */
    public List<SessionAssistanceMemory> getData() {
        return data;
    }

    public void setData(List<SessionAssistanceMemory> data) {
        this.data = data;
    }

    private SessionAssistanceHeader(String action, String error, List<SessionAssistanceMemory> data) {
        this.action = action;
        this.error = error;
        this.data = data;
    }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * A null argument returns null; malformed JSON makes Gson throw JsonSyntaxException.
     */
    public static SessionAssistanceHeader create(String entry) {
        Gson gson = new Gson();
        return gson.fromJson(entry, SessionAssistanceHeader.class);
    }
}
