/*
 * Splits synced messages into editable entries, each an EditableMessagesSyncMemory, and
 * non-editable ones kept as plain strings. Unlike its siblings it has no serialize or create
 * method, so converting it to or from JSON is left to the caller.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class MessagesSyncMemory {

    private List<EditableMessagesSyncMemory> editable;
    private List<String> noEditable;

    public List<EditableMessagesSyncMemory> getEditable() {
        return editable;
    }

    public void setEditable(List<EditableMessagesSyncMemory> editable) {
        this.editable = editable;
    }

    public List<String> getNoEditable() {
        return noEditable;
    }

    public void setNoEditable(List<String> noEditable) {
        this.noEditable = noEditable;
    }
}
