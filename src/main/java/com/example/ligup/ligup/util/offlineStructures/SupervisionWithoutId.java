/*
 * Holds a list of strings stored as JSON. serialize writes it with Gson and create reads that text
 * back, using the field name supervisions as the key.
 */
package com.example.ligup.ligup.util.offlineStructures;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SupervisionWithoutId {
    private ArrayList<String> supervisions;

    public ArrayList<String> getSupervisions() {
        return supervisions;
    }

    public void setSupervisions(ArrayList<String> supervisions) {
        this.supervisions = supervisions;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static SupervisionWithoutId create(String json) {
        return new Gson().fromJson(json, SupervisionWithoutId.class);
    }
}
