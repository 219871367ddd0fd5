/*
 * Pairs a FilterEntry with its FilterPlacementEntry and converts both to and from JSON through
 * Gson, with each nested as its own object.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

public class FilterPlacementMemoryEntry {

    private FilterPlacementEntry placement;
    private FilterEntry filter;

    /**
     * Both fields start null, and create fills whichever keys the JSON has.
     */
    public FilterPlacementMemoryEntry(){

    }

    /**
     * Sets only the filter and leaves placement null until setPlacement is called. Output written
     * by serialize before then has no placement key.
     */
    public FilterPlacementMemoryEntry(FilterEntry filter){
        this.filter = filter;
    }

    public FilterPlacementEntry getPlacement() {
        return placement;
    }

    public void setPlacement(FilterPlacementEntry placement) {
        this.placement = placement;
    }

    public FilterEntry getFilter() {
        return filter;
    }

    public void setFilter(FilterEntry filter) {
        this.filter = filter;
    }

    public String serialize(){
        return new Gson().toJson(this);
    }

    public static FilterPlacementMemoryEntry create(String json){
        return new Gson().fromJson(json, FilterPlacementMemoryEntry.class);
    }

}
