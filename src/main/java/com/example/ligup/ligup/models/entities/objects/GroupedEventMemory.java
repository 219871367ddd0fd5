/*
 * Describes one event with an id, name, full name, start and end strings, its sport, and the
 * collectives taking part, each of which carries its own players and points.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class GroupedEventMemory {
    private String id;
    private String name;
    private String start;
    private String end;
    private List<GroupedCollectiveMemory> collectives;
    private SportMemory sport;
    private String fullname;

    public String getId() {
        return id;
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

    public List<GroupedCollectiveMemory> getCollectives() {
        return collectives;
    }

    public SportMemory getSport() {
        return sport;
    }

    public String getFullname() {
        return fullname;
    }
}
