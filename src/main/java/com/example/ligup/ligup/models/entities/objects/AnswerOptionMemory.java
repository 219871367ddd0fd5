/*
 * Holds one answer option with its own id, the question it belongs to, a question to jump to, and
 * name and free-text fields. serialize and create convert it to and from JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

public class AnswerOptionMemory {
    private String id;
    private String evaluation_question_id;
    /**
     * Carried as plain text; nothing in this class acts on it, and it is null when the JSON omits
     * it.
     */
    private String jump_to_question_id;
    private String name;
    private String text_input;

    public AnswerOptionMemory() {

    }

    /**
     * Sets only id and leaves the other four fields null, so serialize on such an object writes
     * just the id key when id is non-null.
     */
    public AnswerOptionMemory(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEvaluation_question_id() {
        return evaluation_question_id;
    }

    public void setEvaluation_question_id(String evaluation_question_id) {
        this.evaluation_question_id = evaluation_question_id;
    }

    public String getJump_to_question_id() {
        return jump_to_question_id;
    }

    public void setJump_to_question_id(String jump_to_question_id) {
        this.jump_to_question_id = jump_to_question_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText_input() {
        return text_input;
    }

    public void setText_input(String text_input) {
        this.text_input = text_input;
    }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static AnswerOptionMemory create(String entry) {
        Gson gson = new Gson();
        return gson.fromJson(entry, AnswerOptionMemory.class);
    }

}
