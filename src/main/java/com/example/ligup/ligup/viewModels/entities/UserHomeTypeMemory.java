/*
 * Holds a name and a type from the constructor; only the type has a getter.
 */
package com.example.ligup.ligup.viewModels.entities;

public class UserHomeTypeMemory {
    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public UserHomeTypeMemory(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
