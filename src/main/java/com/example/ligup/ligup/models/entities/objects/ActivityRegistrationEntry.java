/*
 * Pairs a status string with a ParticipantSubMemory user; both can be read and replaced after
 * parsing.
 */
package com.example.ligup.ligup.models.entities.objects;

public class ActivityRegistrationEntry {
    private String status;
    private ParticipantSubMemory user;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ParticipantSubMemory getUser() {
        return user;
    }

    public void setUser(ParticipantSubMemory user) {
        this.user = user;
    }
}
