/*
 * Describes one bottom-menu entry: a name, normal and selected icons each with a URL, a position
 * index and a selected flag. Only the flag can change after construction.
 */
package com.example.ligup.ligup.viewModels.entities;

public class MenuBottomMemory {
    private boolean selected;
    private int index;
    private String icon_url;
    private String icon;
    private String icon_selected_url;
    private String icon_selected;
    private String name;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getIcon() {
        return icon;
    }

    public String getIcon_selected_url() {
        return icon_selected_url;
    }

    public String getIcon_selected() {
        return icon_selected;
    }

    public String getName() {
        return name;
    }

    /**
     * The argument order differs from the field order: name, icon, icon_url, icon_selected,
     * icon_selected_url, selected, index. Each icon is followed by its own URL.
     */
    public MenuBottomMemory(String name, String icon, String icon_url, String icon_selected, String icon_selected_url, boolean selected, int index) {
        this.name = name;
        this.icon = icon;
        this.icon_url = icon_url;
        this.icon_selected = icon_selected;
        this.icon_selected_url = icon_selected_url;
        this.selected = selected;
        this.index = index;
    }
}
