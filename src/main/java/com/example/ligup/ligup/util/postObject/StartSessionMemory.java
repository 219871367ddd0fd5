/*
 * Carries a session's start time and coordinates, all as strings. serialize writes them with Gson
 * under the field names start_time, longitude and latitude.
 */
package com.example.ligup.ligup.util.postObject;

import com.google.gson.Gson;

public class StartSessionMemory {
    private String start_time;
    private String longitude;
    private String latitude;

    public StartSessionMemory(String start_time, String longitude, String latitude) {
        this.start_time = start_time;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }
}
