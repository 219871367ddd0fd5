/*
 * Wraps one UserEntry read from a user key.
 */
package com.example.ligup.ligup.models.entities.objects;

public class ActivityResponsiblesEntry {
    private UserEntry user;

    public UserEntry getUser() {
        return user;
    }
}
