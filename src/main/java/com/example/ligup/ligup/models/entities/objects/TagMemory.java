/*
 * Immutable pair of a type and a text string, both fixed by the constructor, with no setters
 * afterwards.
 */
package com.example.ligup.ligup.models.entities.objects;

public class TagMemory {
    private String type;
    private String text;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public TagMemory(String type, String text) {
        this.type = type;
        this.text = text;
    }
}
