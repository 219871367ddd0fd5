/*
 * Describes one collective's place in a grouped event. It holds is_home and points as strings,
 * entity and collective objects, a full name and a list of players.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class GroupedCollectiveMemory {
    private CollectiveEntry entity;
    private String is_home;
    private String id;
    private String points;
    private CollectiveEntry collective;
    private String fullname;
    private List<PlayerEntry> players;
    private String entity_id;

    public CollectiveEntry getEntity() {
        return entity;
    }

    public String getIs_home() {
        return is_home;
    }

    public String getId() {
        return id;
    }

    public String getPoints() {
        return points;
    }

    public CollectiveEntry getCollective() {
        return collective;
    }

    public String getFullname() {
        return fullname;
    }

    public List<PlayerEntry> getPlayers() {
        return players;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public GroupedCollectiveMemory() {
    }

    /**
     * Sets only id. Every other field, including both CollectiveEntry references and the players
     * list, stays null.
     */
    public GroupedCollectiveMemory(String id) {
        this.id = id;
    }
}
