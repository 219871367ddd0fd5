/*
 * Points at one entity through its type and id, both strings.
 */
package com.example.ligup.ligup.models.entities.objects;

public class NotificationContextMemory {
    private String entity_type;
    private String entity_id;

    public String getEntity_type() {
        return entity_type;
    }

    public String getEntity_id() {
        return entity_id;
    }
}
