/*
 * Groups what a sync carries: participant entries, sessions that still lack an id and sessions
 * that already have one, each kept in its own list. Unlike the classes beside it, it has no
 * serialize or create helper, and all three lists stay null until they are set.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.example.ligup.ligup.viewModels.entities.SessionsWithId;
import com.example.ligup.ligup.viewModels.entities.SessionsWithoutId;

import java.util.List;

public class SyncBodyMemory {
    private List<UserEntry> participants;
    private List<SessionsWithoutId> sessionsWithoutId;
    private List<SessionsWithId> sessionsWithId;

    public List<UserEntry> getParticipants() {
        return participants;
    }

    public void setParticipants(List<UserEntry> participants) {
        this.participants = participants;
    }

    public List<SessionsWithoutId> getSessionsWithoutId() {
        return sessionsWithoutId;
    }

    public void setSessionsWithoutId(List<SessionsWithoutId> sessionsWithoutId) {
        this.sessionsWithoutId = sessionsWithoutId;
    }

    public List<SessionsWithId> getSessionsWithId() {
        return sessionsWithId;
    }

    public void setSessionsWithId(List<SessionsWithId> sessionsWithId) {
        this.sessionsWithId = sessionsWithId;
    }

}
