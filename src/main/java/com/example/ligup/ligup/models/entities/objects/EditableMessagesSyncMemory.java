/*
 * Pairs a rut string with a map of message lists keyed by string. Both fields have setters, so the
 * object can be filled in step by step.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;
import java.util.Map;

public class EditableMessagesSyncMemory {
    private String rut;
    private Map<String, List<String>> message;

    public String getRut() {
        return rut;
    }

    public void setRut(String rut) {
        this.rut = rut;
    }

    public Map<String, List<String>> getMessage() {
        return message;
    }

    public void setMessage(Map<String, List<String>> message) {
        this.message = message;
    }
}
