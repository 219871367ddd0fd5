/*
 * Holds a name, a location and an id; name and id can be set, while location has no setter and is
 * only read.
 */
package com.example.ligup.ligup.models.entities.objects;

public class SupervisionBaseMemory {
    private String name;
    private String location;
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
