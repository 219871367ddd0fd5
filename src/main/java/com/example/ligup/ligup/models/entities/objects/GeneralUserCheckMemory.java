/*
 * Result of a user check: a valid flag held as a string plus the UserEntry it refers to, converted
 * through Gson. When the JSON has a boolean true for valid, Gson reads it into the string "true".
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

public class GeneralUserCheckMemory {

    private String valid;
    private UserEntry user;

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public UserEntry getUser() {
        return user;
    }

    public void setUser(UserEntry user) {
        this.user = user;
    }

    public String serialize(){
        return new Gson().toJson(this);
    }

    public static GeneralUserCheckMemory create(String json){
        return new Gson().fromJson(json, GeneralUserCheckMemory.class);
    }
}
