/*
 * Holds a generic reply as a code string plus lists of messages keyed by string.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;
import java.util.Map;

public class SimpleResponseMemory {
    private Map<String, List<String>> message;
    private String code;

    public Map<String, List<String>> getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
