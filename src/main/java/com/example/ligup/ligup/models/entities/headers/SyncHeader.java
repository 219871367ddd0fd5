/*
 * Holds one reply with three parts: a MessagesSyncMemory under messages, a SyncBodyMemory under
 * data and an error string. Each is null when its key is absent.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.MessagesSyncMemory;
import com.example.ligup.ligup.models.entities.objects.SyncBodyMemory;

public class SyncHeader {
    private MessagesSyncMemory messages;
    private SyncBodyMemory data;
    private String error;

    public MessagesSyncMemory getMessages() {
        return messages;
    }

    public SyncBodyMemory getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
