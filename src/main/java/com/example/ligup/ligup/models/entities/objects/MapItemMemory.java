/*
 * Describes one map item: name, type, map icon, id, coordinates and the list of its activity time
 * slots.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class MapItemMemory {
    private String name;
    private List<ActivityTimeEntry> activitytimes;
    private String map_icon;
    private String type;
    private String id;
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public List<ActivityTimeEntry> getActivitytimes() {
        return activitytimes;
    }

    public String getMap_icon() {
        return map_icon;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Latitude and longitude stay strings, so callers must parse them, for example turning
     * "-33.45" into a double. Every other field is null after this constructor.
     */
    public MapItemMemory(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
