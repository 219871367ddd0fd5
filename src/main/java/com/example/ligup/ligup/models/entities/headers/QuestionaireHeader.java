/*
 * Wraps one EvaluationFormsMemory under data and converts it to and from JSON with Gson. Callers
 * can also replace the form object.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.EvaluationFormsMemory;

import com.google.gson.Gson;

public class QuestionaireHeader {
    private EvaluationFormsMemory data;

    public EvaluationFormsMemory getData() {
        return data;
    }

    /**
     * A replaced form is what a later serialize call writes out.
     */
    public void setData(EvaluationFormsMemory data) {
        this.data = data;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static QuestionaireHeader create(String json) {
        return new Gson().fromJson(json, QuestionaireHeader.class);
    }
}
