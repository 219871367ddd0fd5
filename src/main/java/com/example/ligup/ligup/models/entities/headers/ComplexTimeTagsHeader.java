/*
 * Holds a data JSON object as a map keyed by its string keys, with each value built by Gson as a
 * ComplexRentTimeTagMemory.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.ComplexRentTimeTagMemory;

import java.util.Map;

public class ComplexTimeTagsHeader {
    private Map<String, ComplexRentTimeTagMemory> data;

    public Map<String, ComplexRentTimeTagMemory> getData() {
        return data;
    }
}
