/*
 * Holds a filter's default value and an app_external_show flag, both kept as strings.
 */
package com.example.ligup.ligup.models.entities.objects;

public class FilterPlacementEntry {
    private String default_value;
    private String app_external_show;

    public String getDefault_value() {
        return default_value;
    }

    public String getApp_external_show() {
        return app_external_show;
    }
}
