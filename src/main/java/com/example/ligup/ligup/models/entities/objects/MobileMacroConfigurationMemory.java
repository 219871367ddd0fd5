/*
 * Holds one configuration setting as a key and value pair of strings.
 */
package com.example.ligup.ligup.models.entities.objects;

public class MobileMacroConfigurationMemory {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
