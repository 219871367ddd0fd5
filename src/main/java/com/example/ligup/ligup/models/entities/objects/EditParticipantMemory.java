/*
 * Carries the result of editing a participant: error message lists keyed by string, the resulting
 * user, and a list of questions.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;
import java.util.Map;

public class EditParticipantMemory {
    private Map<String, List<String>> errors;
    private UserEntry user;
    private List<QuestionParticipantCreateMemory> questions;

    public Map<String, List<String>> getErrors() {
        return errors;
    }

    public UserEntry getUser() {
        return user;
    }

    public List<QuestionParticipantCreateMemory> getQuestions() {
        return questions;
    }
}
