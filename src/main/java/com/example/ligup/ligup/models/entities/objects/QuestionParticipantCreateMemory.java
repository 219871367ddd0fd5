/*
 * Models one question of a participant form: name, code, type, required flag, selectable options
 * and the answer given. Its id, value, link_route and conditional_userOptionalData have no setter
 * or constructor argument, so only reflection, such as Gson's field mapping, can fill them.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class QuestionParticipantCreateMemory {
    private String conditional_userOptionalData;
    private List<OptionParticipantCreate> options;
    private String id;
    private String type;
    /**
     * required is a string rather than a boolean, so callers compare its text.
     */
    private String required;
    private String name;
    /**
     * Holds the reply to this question. Along with options, it is one of the two fields that
     * setters may change after construction.
     */
    private AnswerMemory answer;
    private String value;
    private String link_route;
    private String code;

    public String getConditional_userOptionalData() {
        return conditional_userOptionalData;
    }

    public List<OptionParticipantCreate> getOptions() {
        return options;
    }

    public void setOptions(List<OptionParticipantCreate> options) {
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getRequired() {
        return required;
    }

    public String getName() {
        return name;
    }

    public AnswerMemory getAnswer() {
        return answer;
    }

    public void setAnswer(AnswerMemory answer) {
        this.answer = answer;
    }

    public String getValue() {
        return value;
    }

    public String getLink_route() {
        return link_route;
    }

    public String getCode() {
        return code;
    }

    /**
     * Leaves every field null, which is the starting state for a reflection-based mapper.
     */
    public QuestionParticipantCreateMemory() {
    }

    /**
     * example is a sample answer such as "Alexis"; it is not the question's value, which only the
     * server's questions carry and which the form takes as the answer.
     */
    public QuestionParticipantCreateMemory(String name, String code, String example, String type, String required, List<OptionParticipantCreate> options) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.required = required;
        this.options = options;
    }

    /**
     * Works like the six-argument constructor but also attaches an answer, for instance one built
     * with new AnswerMemory(options, id).
     */
    public QuestionParticipantCreateMemory(String name, String code, String example, String type, String required, List<OptionParticipantCreate> options, AnswerMemory answer) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.required = required;
        this.options = options;
        this.answer = answer;
    }
}
