/*
 * Package-private holder for three string fields with no getters or setters, so outside this class
 * they are reached through its Gson serialize and create.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

class PivoteMemory {

    private String required;
    private String user_optional_data_id;
    private String activity_id;

    public String serialize(){
        return new Gson().toJson(this);
    }

    public static PivoteMemory create(String json){
        return new Gson().fromJson(json, PivoteMemory.class);
    }

}
