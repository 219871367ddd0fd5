/*
 * Holds a name, an id and a key; the only constructor sets name, leaving id and key null unless
 * reflection fills them.
 */
package com.example.ligup.ligup.models.entities.objects;

public class TypeOfQuestionMemory {
    private String name;
    private String id;
    private String key;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public TypeOfQuestionMemory(String name) {
        this.name = name;
    }
}
