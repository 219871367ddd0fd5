/*
 * Describes one option of a participant question: id, display text, value and a nested list of
 * questions of unspecified element type.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.ArrayList;

public class OptionParticipantCreate {
    private String id;
    private ArrayList<Object> questions;
    private String text;
    private String value;

    public String getId() {
        return id;
    }

    public ArrayList<Object> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<Object> questions) {
        this.questions = questions;
    }

    public String getText() {
        return text;
    }

    /**
     * The questions list is not set here and stays null until setQuestions is called.
     */
    public OptionParticipantCreate(String id, String value, String text) {
        this.id = id;
        this.value = value;
        this.text = text;
    }
}
