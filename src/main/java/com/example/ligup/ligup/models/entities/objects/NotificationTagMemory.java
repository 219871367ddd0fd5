/*
 * Groups an action string with the list of entity contexts it refers to.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class NotificationTagMemory {
    private String action;
    private List<NotificationContextMemory> contexts;

    public String getAction() {
        return action;
    }

    public List<NotificationContextMemory> getContexts() {
        return contexts;
    }
}
