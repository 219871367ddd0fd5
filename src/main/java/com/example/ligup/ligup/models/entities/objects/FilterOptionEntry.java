/*
 * Describes one filter option with an id, a name, a value, a query_appends string and a counter,
 * all strings. It converts to and from JSON through Gson, which uses the field names, underscores
 * included, as JSON keys.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

public class FilterOptionEntry {

    private String id;
    private String option_name;
    private String option_value;
    private String query_appends;
    private String counter;

    /**
     * Gson calls this constructor in create, so fields missing from the JSON stay null.
     */
    public FilterOptionEntry(){

    }

    /**
     * Leaves counter null until setCounter is called or JSON supplies it.
     */
    public FilterOptionEntry(String id, String option_name, String option_value, String query_appends){
        this.id = id;
        this.option_name = option_name;
        this.option_value = option_value;
        this.query_appends = query_appends;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuery_appends() {
        return query_appends;
    }

    public void setQuery_appends(String query_appends) {
        this.query_appends = query_appends;
    }

    public String getOption_name() {
        return option_name;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public void setOption_name(String option_name) {
        this.option_name = option_name;
    }

    public String getOption_value() {
        return option_value;
    }

    public void setOption_value(String option_value) {
        this.option_value = option_value;
    }

    public String serialize(){
        return new Gson().toJson(this);
    }

    /**
     * Malformed JSON makes Gson throw JsonSyntaxException instead of returning a partial entry.
     */
    public static FilterOptionEntry create(String json){
        return new Gson().fromJson(json, FilterOptionEntry.class);
    }

}
