/*
 * Describes one answer option of a question. It has an id, ids pointing to its own question and to
 * the question or page to jump to, optional free text, and a list of question ids. It converts to
 * and from JSON through Gson.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OptionMemory {

    private String id;
    private String name;
    private String evaluation_question_id;
    private String jump_to_question_id;
    private String text_input;
    private String jump_to_page_id;
    /**
     * Set at declaration, so every constructor, including the one Gson uses in create, starts with
     * an empty list instead of null.
     */
    private List<String> questions = new ArrayList<>();

    /**
     * Gives five of the string fields non-null defaults so callers can read them without null
     * checks. jump_to_page_id is not among them and stays null.
     */
    public OptionMemory(){
        id = "";
        name = "";
        evaluation_question_id = "";
        jump_to_question_id = "";
        text_input = "";
    }

    /**
     * Unlike the no-argument constructor, this one stores the arguments as given, nulls included,
     * and leaves jump_to_page_id null.
     */
    public OptionMemory(String id, String name, String evaluation_question_id, String jump_to_question_id, String text_input){
        this.id = id;
        this.name = name;
        this.evaluation_question_id = evaluation_question_id;
        this.jump_to_question_id = jump_to_question_id;
        this.text_input = text_input;
    }

    /**
     * Returns the live list, so adding ids to it changes this option and what serialize writes.
     */
    public List<String> getQuestions() {
        return questions;
    }

    public void setQuestions(List<String> questions) {
        this.questions = questions;
    }

    public String getJump_to_page_id() {
        return jump_to_page_id;
    }

    public void setJump_to_page_id(String jump_to_page_id) {
        this.jump_to_page_id = jump_to_page_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getText_input() {
        return text_input;
    }

    public void setText_input(String text_input) {
        this.text_input = text_input;
    }

    public String serialize(){
        return new Gson().toJson(this);
    }

    public static OptionMemory create(String json){
        return new Gson().fromJson(json, OptionMemory.class);
    }

}
