/*
 * Top level of a three-level tree: a named group holds GenderStageMemory items, and each of those
 * holds GroupedEventMemory items. isHeader is kept as a string rather than a boolean. serialize
 * and create convert the whole tree to and from JSON through Gson in one call.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;

public class EventGroupMemory {

    private List<GenderStageMemory> stages;
    private String isHeader;
    private String name;

    public List<GenderStageMemory> getStages() {
        return stages;
    }

    public void setStages(List<GenderStageMemory> stages) {
        this.stages = stages;
    }

    public String getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(String isHeader) {
        this.isHeader = isHeader;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String serialize(){
        return new Gson().toJson(this);
    }

    public static EventGroupMemory create(String json){
        return new Gson().fromJson(json, EventGroupMemory.class);
    }

}
