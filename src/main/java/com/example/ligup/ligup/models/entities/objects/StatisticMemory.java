/*
 * Pairs a list of header strings with a list of PlayerEntry rows; nothing here checks that the
 * lists agree in size or are non-null.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class StatisticMemory {
    private List<String> headers;
    private List<PlayerEntry> stats;

    public List<String> getHeaders() {
        return headers;
    }

    public List<PlayerEntry> getStats() {
        return stats;
    }
}
