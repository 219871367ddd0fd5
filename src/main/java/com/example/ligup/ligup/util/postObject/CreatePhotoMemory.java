/*
 * Holds one file string for a request body; it has no getters.
 */
package com.example.ligup.ligup.util.postObject;

public class CreatePhotoMemory {
    private String file;

    public CreatePhotoMemory(String file) {
        this.file = file;
    }
}
