/*
 * Carries an envelope of action and error strings plus one UserEntry under data. create parses it
 * from JSON and serialize writes it back with a default Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.google.gson.Gson;

public class UserLoginHeader {
    private String action;
    private String error;
    private UserEntry data;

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

    public UserEntry getData() {
        return data;
    }

    public void setData(UserEntry data) {
        this.data = data;
    }

    private UserLoginHeader(String action, String error, UserEntry data) {
        this.action = action;
        this.error = error;
        this.data = data;
    }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Unknown keys in the JSON are ignored; a data value that is neither an object nor null makes
     * Gson throw JsonSyntaxException.
     */
    public static UserLoginHeader create(String entry) {
        Gson gson = new Gson();
        return gson.fromJson(entry, UserLoginHeader.class);
    }
}
