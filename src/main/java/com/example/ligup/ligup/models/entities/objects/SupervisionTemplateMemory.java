/*
 * Wraps a list of evaluation forms so it can be sent to and from JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;

public class SupervisionTemplateMemory {
    private List<EvaluationFormsMemory> evaluationForms;

    /**
     * The accessors say evaluations, but Gson reads and writes the field itself, so the JSON key
     * stays evaluationForms.
     */
    public List<EvaluationFormsMemory> getEvaluations() {
        return evaluationForms;
    }

    public void setEvaluations(List<EvaluationFormsMemory> evaluationForms) {
        this.evaluationForms = evaluationForms;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }
    public static SupervisionTemplateMemory create(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json,SupervisionTemplateMemory.class);
    }
}
