/*
 * Groups sport actions under a name and type, holding each action as a key and name pair.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class SportMacroActionMemory {
    private List<SportActionMemory> items;
    private String type;
    private String name;

    public List<SportActionMemory> getItems() {
        return items;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
