/*
 * Holds a list of ComplexFacilityEntry items and a two-level map from string keys to
 * string-to-string maps. The whole object converts to and from JSON with Gson, which uses the
 * field names facilities and prices as keys.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class ComplexFacilitiesMemory {

    private List<ComplexFacilityEntry> facilities;
    private Map<String, Map<String, String>> prices;

    public List<ComplexFacilityEntry> getFacilities() {
        return facilities;
    }

    public void setFacilities(List<ComplexFacilityEntry> facilities) {
        this.facilities = facilities;
    }

    public Map<String, Map<String, String>> getPrices() {
        return prices;
    }

    public void setPrices(Map<String, Map<String, String>> prices) {
        this.prices = prices;
    }

    /**
     * Fields left null are omitted from the output, because a default Gson instance skips nulls.
     */
    public String serialize(){
        return new Gson().toJson(this);
    }

    public static ComplexFacilitiesMemory create(String json){
        return new Gson().fromJson(json, ComplexFacilitiesMemory.class);
    }

}
