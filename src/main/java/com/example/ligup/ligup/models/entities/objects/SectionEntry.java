/*
 * Describes a section with a title, a body and two icons. It nests further sections through
 * children, which forms a tree.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class SectionEntry {
    /**
     * A recursive walk of the tree stops only where children is null or empty.
     */
    private List<SectionEntry> children;
    private String body;
    private String title;
    private String icon_selected;
    private String icon;

    public List<SectionEntry> getChildren() {
        return children;
    }

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon_selected() {
        return icon_selected;
    }

    public String getIcon() {
        return icon;
    }
}
