/*
 * Holds one album photo as a single file string.
 */
package com.example.ligup.ligup.models.entities.objects;

public class AlbumPhotosEntry {
    private String file;

    public String getFile() {
        return file;
    }
}
