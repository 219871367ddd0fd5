/*
 * Holds a photo string read from JSON, with a getter only.
 */
package com.example.ligup.ligup.models.entities.objects;

public class ActivityCategoryEntry {
    private String photo;

    public String getPhoto() {
        return photo;
    }
}
