/*
 * Describes a filter through its id, name, type, query_appends string and list of options.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class FilterEntry {
    private String id;
    private List<FilterOptionEntry> options;
    private String query_appends;
    private String name;
    private TypeOfQuestionMemory type;

    public String getId() {
        return id;
    }

    public List<FilterOptionEntry> getOptions() {
        return options;
    }

    public String getQuery_appends() {
        return query_appends;
    }

    public String getName() {
        return name;
    }

    public TypeOfQuestionMemory getType() {
        return type;
    }

    /**
     * Sets only id, query_appends and options, leaving name and type null. Since this is the sole
     * constructor, there is no no-argument one.
     */
    public FilterEntry(String id, String query_appends, List<FilterOptionEntry> options) {
        this.id = id;
        this.query_appends = query_appends;
        this.options = options;
    }
}
