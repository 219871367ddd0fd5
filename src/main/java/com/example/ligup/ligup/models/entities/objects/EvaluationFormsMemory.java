/*
 * Names an evaluation form by id and name and holds its metaform, which lists the form's pages.
 */
package com.example.ligup.ligup.models.entities.objects;

public class EvaluationFormsMemory {
    private MetaformMemory metaform;
    private String id;
    private String name;

    public MetaformMemory getMetaform() {
        return metaform;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
