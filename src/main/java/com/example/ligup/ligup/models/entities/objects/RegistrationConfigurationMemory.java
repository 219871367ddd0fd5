/*
 * Holds the registration options as four string-to-string maps, one pair for the home choices and
 * one pair for the full sets of countries and identity document types, and converts the whole
 * object to and from JSON with Gson. Gson reads and writes the fields directly, so the JSON keys
 * are the snake_case field names and the accessors play no part in it.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.Map;

public class RegistrationConfigurationMemory {
    private Map<String, String> home_country;
    private Map<String, String> countries;
    private Map<String, String> home_identity_document_type;
    private Map<String, String> identity_document_types;

    public Map<String, String> getHome_country() {
        return home_country;
    }

    public void setHome_country(Map<String, String> home_country) {
        this.home_country = home_country;
    }

    public Map<String, String> getCountries() {
        return countries;
    }

    public void setCountries(Map<String, String> countries) {
        this.countries = countries;
    }

    public Map<String, String> getHome_identity_document_type() {
        return home_identity_document_type;
    }

    public void setHome_identity_document_type(Map<String, String> home_identity_document_type) {
        this.home_identity_document_type = home_identity_document_type;
    }

    public Map<String, String> getIdentity_document_types() {
        return identity_document_types;
    }

    public void setIdentity_document_types(Map<String, String> identity_document_types) {
        this.identity_document_types = identity_document_types;
    }

    /**
     * Builds a fresh Gson on each call. Maps that are null are left out of the output.
     */
    public String serialize() {
        return new Gson().toJson(this);
    }
    public static RegistrationConfigurationMemory create(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json,RegistrationConfigurationMemory.class);
    }
}
