/*
 * Holds just the name of a commune, readable but not settable.
 */
package com.example.ligup.ligup.models.entities.objects;

public class CommuneEntry {
    private String name;

    public String getName() {
        return name;
    }
}
