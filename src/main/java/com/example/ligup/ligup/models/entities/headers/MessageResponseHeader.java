/*
 * Holds one MessageMemory object read from a data key.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.MessageMemory;

public class MessageResponseHeader {
    private MessageMemory data;

    public MessageMemory getData() {
        return data;
    }
}
