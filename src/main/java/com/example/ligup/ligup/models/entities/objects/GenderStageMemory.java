/*
 * Middle level of the event tree: a named stage that sits inside EventGroupMemory and holds
 * GroupedEventMemory items. It carries the same string isHeader flag and name as its parent. Its
 * list also uses the JSON key stages, so both levels share one key layout.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;

public class GenderStageMemory {

    private List<GroupedEventMemory> stages;
    private String isHeader;
    private String name;

    public List<GroupedEventMemory> getStages() {
        return stages;
    }

    public void setStages(List<GroupedEventMemory> stages) {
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

    public static GenderStageMemory create(String json){
        return new Gson().fromJson(json, GenderStageMemory.class);
    }

}
