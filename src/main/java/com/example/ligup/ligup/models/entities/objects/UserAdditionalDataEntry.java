/*
 * Immutable pair of name and value strings, both set once by the constructor and only read
 * afterwards.
 */
package com.example.ligup.ligup.models.entities.objects;

public class UserAdditionalDataEntry {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public UserAdditionalDataEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
