/*
 * Parses a page of MessageMemory items under data, with total and to strings, and writes it back
 * as JSON via Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.MessageMemory;

import com.google.gson.Gson;

import java.util.List;

public class MessageHeader {
    private List<MessageMemory> data;
    private String total;
    private String to;

    public List<MessageMemory> getData() {
        return data;
    }

    public String getTotal() {
        return total;
    }

    public String getTo() {
        return to;
    }

    public String serialize() {
        // Fields left null, such as a data key missing on input, are dropped from the output by
        // Gson's defaults.
        return new Gson().toJson(this);
    }

    public static MessageHeader create(String json) {
        return new Gson().fromJson(json, MessageHeader.class);
    }
}
