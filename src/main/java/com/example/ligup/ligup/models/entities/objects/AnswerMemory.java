/*
 * Stores an answer as either one text value or a list of chosen options, optionally tagged with an
 * id. Every field also has a setter.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class AnswerMemory {
    private String id;
    private String value;
    private List<AnswerOptionMemory> options;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<AnswerOptionMemory> getOptions() {
        return options;
    }

    public void setOptions(List<AnswerOptionMemory> options) {
        this.options = options;
    }

    public AnswerMemory() {
    }

    public AnswerMemory(String value) {
        this.value = value;
    }

    /**
     * The String and List constructors overload each other, so new AnswerMemory(null) does not
     * compile without a cast.
     */
    public AnswerMemory(List<AnswerOptionMemory> options) {
        this.options = options;
    }

    /**
     * Value comes before id: new AnswerMemory("Alexis", "7") sets value to Alexis and id to 7, and
     * leaves options null.
     */
    public AnswerMemory(String value, String id) {
        this.value = value;
        this.id = id;
    }

    public AnswerMemory(List<AnswerOptionMemory> options, String id) {
        this.options = options;
        this.id = id;
    }
}
