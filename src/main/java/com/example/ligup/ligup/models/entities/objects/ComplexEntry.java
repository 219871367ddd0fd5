/*
 * Describes a complex by name, id, address and photo, plus an offers map of string keys to string
 * values. The getter hands back the stored map itself.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.Map;

public class ComplexEntry {
    private String name;
    private String id;
    private String address;
    private String photo;
    private Map<String, String> offers;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoto() {
        return photo;
    }

    public Map<String, String> getOffers() {
        return offers;
    }
}
