/*
 * Identifies a collective by id and region_id and gives its short name, full name and logo, each
 * as a read-only string.
 */
package com.example.ligup.ligup.models.entities.objects;

public class CollectiveEntry {
    private String id;
    private String logo;
    private String fullname;
    private String name;
    private String region_id;

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getFullname() {
        return fullname;
    }

    public String getName() {
        return name;
    }

    public String getRegion_id() {
        return region_id;
    }
}
