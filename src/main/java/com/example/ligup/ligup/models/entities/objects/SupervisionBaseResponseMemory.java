/*
 * Carries a code and an entity evaluation id as strings, with getters only.
 */
package com.example.ligup.ligup.models.entities.objects;

public class SupervisionBaseResponseMemory {
    private String code;
    private String entity_evaluation_id;

    public String getCode() {
        return code;
    }

    public String getEntity_evaluation_id() {
        return entity_evaluation_id;
    }
}
