/*
 * Read-only view of a day entry with id, order, name, start and end, all strings. With no
 * constructor or setters, they stay null unless set by reflection.
 */
package com.example.ligup.ligup.viewModels.entities;

public class DayMemory {
    private String id;
    private String order;
    private String name;
    private String start;
    private String end;

    public String getId() {
        return id;
    }

    public String getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
