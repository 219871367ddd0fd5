/*
 * Holds one message's content and creation time, both as read-only strings.
 */
package com.example.ligup.ligup.models.entities.objects;

public class MessageMemory {
    private String content;
    private String created_at;

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }
}
