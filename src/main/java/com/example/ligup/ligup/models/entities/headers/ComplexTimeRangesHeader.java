/*
 * Holds a data JSON object as a string-to-string map.
 */
package com.example.ligup.ligup.models.entities.headers;

import java.util.Map;

public class ComplexTimeRangesHeader {
    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
