/*
 * Holds permission values for one controller, with create, edit and show each kept as a string.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

public class PermissionEntry {
    private String create;
    private String edit;
    private String controller;
    private String show;

    public String getCreate() {
        return create;
    }

    public void setCreate(String create) {
        this.create = create;
    }

    public String getEdit() {
        return edit;
    }

    public String getController() {
        return controller;
    }

    public String getShow() {
        return show;
    }

    /**
     * Builds a fresh Gson for each call and maps JSON keys onto the same-named fields. Malformed
     * JSON throws JsonSyntaxException.
     */
    public static PermissionEntry create(String json) {
        return new Gson().fromJson(json, PermissionEntry.class);
    }
}
