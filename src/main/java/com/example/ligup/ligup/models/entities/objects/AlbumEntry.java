/*
 * Describes a photo album by name and id, with its creation time, its photo count as a string, and
 * both a single cover and a list of covers, all read-only.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class AlbumEntry {
    private String created_at;
    private String photos_count;
    private String name;
    private String cover;
    private List<String> covers;
    private String id;

    public String getCreated_at() {
        return created_at;
    }

    public String getPhotos_count() {
        return photos_count;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public List<String> getCovers() {
        return covers;
    }

    public String getId() {
        return id;
    }
}
