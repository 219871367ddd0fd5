/*
 * Holds a record with a provisional id alongside a real id, a published value and creation time as
 * strings, an offline string and a SimpleUserMemory. Every field has both a getter and a setter,
 * so callers can fill the object piece by piece.
 */
package com.example.ligup.ligup.models.entities.objects;

public class SupervisionMemory {
    /**
     * Kept apart from id, so one record can carry both at once; nothing here links them or clears
     * either one when the other is set.
     */
    private String provisionalId;
    private String published;
    private String created_at;
    private String offlineString;
    private String id;
    private SimpleUserMemory user;

    public String getProvisionalId() {
        return provisionalId;
    }

    public void setProvisionalId(String provisionalId) {
        this.provisionalId = provisionalId;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getOfflineString() {
        return offlineString;
    }

    public void setOfflineString(String offlineString) {
        this.offlineString = offlineString;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SimpleUserMemory getUser() {
        return user;
    }

    public void setUser(SimpleUserMemory user) {
        this.user = user;
    }
}
