/*
 * Carries a participant reply made of a list of questions, the user, and a flat list of message
 * strings rather than a map keyed by string.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class ParticipantResponseMemory {
    private List<QuestionParticipantCreateMemory> questions;
    private UserEntry user;
    private List<String> message;

    public List<QuestionParticipantCreateMemory> getQuestions() {
        return questions;
    }

    public UserEntry getUser() {
        return user;
    }

    public List<String> getMessage() {
        return message;
    }
}
