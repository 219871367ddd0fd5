/*
 * Wraps a list of supervision responses under the JSON key responses and converts it to and from
 * JSON with Gson. A missing key leaves the list null rather than empty.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;

public class SupervisionsMemory {
    private List<SupervisionMemory> responses;

    public List<SupervisionMemory> getResponses() {
        return responses;
    }

    public void setResponses(List<SupervisionMemory> responses) {
        this.responses = responses;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }
    public static SupervisionsMemory create(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json,SupervisionsMemory.class);
    }
}
