/*
 * Records a follow by its own id and the followed entity_id, both strings.
 */
package com.example.ligup.ligup.models.entities.objects;

public class FollowMemory {
    private String entity_id;
    private String id;

    public String getEntity_id() {
        return entity_id;
    }

    public String getId() {
        return id;
    }
}
