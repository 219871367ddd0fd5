/*
 * Holds an id, name, logo and two banner strings read from JSON, each exposed read-only.
 */
package com.example.ligup.ligup.models.entities.objects;

public class ActivityModuleEntry {
    private String id;
    private String name;
    private String logo;
    /**
     * The snake_case name matches the JSON key that Gson reads, so renaming it breaks parsing.
     */
    private String banner_mobile;
    private String banner;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getBanner_mobile() {
        return banner_mobile;
    }

    public String getBanner() {
        return banner;
    }
}
