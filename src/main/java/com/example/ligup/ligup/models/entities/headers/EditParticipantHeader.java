/*
 * Receives a reply carrying an error string and an EditParticipantMemory under data; either field
 * is null when its key is absent.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.EditParticipantMemory;

public class EditParticipantHeader {
    private String error;
    private EditParticipantMemory data;

    public String getError() {
        return error;
    }

    public EditParticipantMemory getData() {
        return data;
    }
}
