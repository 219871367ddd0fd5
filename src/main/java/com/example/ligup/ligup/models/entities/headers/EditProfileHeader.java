/*
 * Holds an error string and an EditProfileMemory from one reply; a key missing from the JSON
 * leaves its field null.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.EditProfileMemory;

public class EditProfileHeader {
    private String error;
    private EditProfileMemory data;

    public String getError() {
        return error;
    }

    public EditProfileMemory getData() {
        return data;
    }
}
