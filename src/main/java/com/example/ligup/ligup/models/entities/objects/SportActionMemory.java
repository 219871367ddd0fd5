/*
 * Pairs a sport action's key with its display name, both strings.
 */
package com.example.ligup.ligup.models.entities.objects;

public class SportActionMemory {
    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
