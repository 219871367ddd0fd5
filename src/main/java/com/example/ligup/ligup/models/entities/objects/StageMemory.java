/*
 * Describes a stage that can nest: children holds further StageMemory objects, so stages form a
 * tree that callers walk by recursing through getChildren. Apart from the id constructor, no code
 * here assigns fields, and status, start, end and isHeader are all kept as strings.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class StageMemory {
    private String id;
    private TypeOfQuestionMemory type;
    private List<StageMemory> children;
    private String status;
    private String fullname;
    private String name;
    private String consolidated;
    private String end;
    private String start;
    private String isHeader;

    public String getId() {
        return id;
    }

    public TypeOfQuestionMemory getType() {
        return type;
    }

    /**
     * A stage whose children were never filled returns null here rather than an empty list.
     */
    public List<StageMemory> getChildren() {
        return children;
    }

    public String getStatus() {
        return status;
    }

    public String getFullname() {
        return fullname;
    }

    public String getName() {
        return name;
    }

    public String getConsolidated() {
        return consolidated;
    }

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public String getIsHeader() {
        return isHeader;
    }

    public StageMemory() {
    }

    /**
     * Declaring this constructor removes Java's implicit default one, which is why the empty
     * constructor above is written out; only id is set, and every other field stays null.
     */
    public StageMemory(String id) {
        this.id = id;
    }
}
