/*
 * Wraps one RegistrationConfigurationMemory under a data key and converts it to and from JSON with
 * Gson, so create can rebuild a serialized header.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.RegistrationConfigurationMemory;

import com.google.gson.Gson;

public class RegistrationConfigurationHeader {
    private RegistrationConfigurationMemory data;

    public RegistrationConfigurationMemory getData() {
        return data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static RegistrationConfigurationHeader create(String json) {
        return new Gson().fromJson(json, RegistrationConfigurationHeader.class);
    }
}
