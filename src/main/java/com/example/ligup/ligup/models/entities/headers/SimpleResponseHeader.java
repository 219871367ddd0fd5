/*
 * Wraps an envelope whose data key holds one SimpleResponseMemory alongside action and error
 * strings. create and serialize move it between JSON text and this object using a default Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.SimpleResponseMemory;
import com.google.gson.Gson;

public class SimpleResponseHeader {
    private String action;
    private String error;
    private SimpleResponseMemory data;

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

    public SimpleResponseMemory getData() {
        return data;
    }

    public void setData(SimpleResponseMemory data) {
        this.data = data;
    }

    /**
     * Not used by Gson, which sets the fields directly, so instances from create reflect only the
     * keys present in the JSON.
     */
    private SimpleResponseHeader(String action, String error, SimpleResponseMemory data) {
        this.action = action;
        this.error = error;
        this.data = data;
    }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static SimpleResponseHeader create(String entry) {
        Gson gson = new Gson();
        return gson.fromJson(entry, SimpleResponseHeader.class);
    }
}
