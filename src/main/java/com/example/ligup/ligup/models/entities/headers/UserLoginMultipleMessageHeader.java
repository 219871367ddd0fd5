/*
 * Holds an envelope with action and error strings and a single UserLoginMultipleMemory under data.
 * create turns JSON text into this object and serialize turns it back, each through a newly built
 * Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.UserLoginMultipleMemory;
import com.google.gson.Gson;

public class UserLoginMultipleMessageHeader {
    private String action;
    private String error;
    private UserLoginMultipleMemory data;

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

    public UserLoginMultipleMemory getData() {
        return data;
    }

    public void setData(UserLoginMultipleMemory data) {
        this.data = data;
    }

    /**
     * Gson bypasses this private constructor because it takes arguments, so fields come straight
     * from the JSON and any missing key stays null.
     */
    private UserLoginMultipleMessageHeader(String action, String error, UserLoginMultipleMemory data) {
        this.action = action;
        this.error = error;
        this.data = data;
    }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static UserLoginMultipleMessageHeader create(String entry) {
        Gson gson = new Gson();
        return gson.fromJson(entry, UserLoginMultipleMessageHeader.class);
    }
}
