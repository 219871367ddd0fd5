/*
 * Holds five string attributes of a sport record, readable through getters only; nothing in the
 * class assigns them, so each stays null unless reflection fills it.
 */
package com.example.ligup.ligup.models.entities.objects;

public class SportMemory {
    private String key;
    private String name;
    private String id;
    private String type;
    private String color;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }
}
