/*
 * Models one attendance record as plain string fields plus a nested ActivityRegistrationEntry,
 * converted to and from JSON through Gson by serialize and create. The public no-arg constructor
 * lets Gson build instances normally, so field initializers run before JSON values are applied.
 * Callers can take a shallow copy through clone, and the changed field starts at "0" unless JSON
 * or a setter replaces it.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

public class ActivityAttendanceEntry implements Cloneable {
    /**
     * rut has no parameter in the private constructor; it is set only through setRut or a "rut"
     * key in the JSON.
     */
    private String rut;
    private String id;
    private String activity_session_id;
    private String activity_registration_id;
    private String attendance;
    private String note;
    private String access_count;
    private String api_origin;
    private String deleted_at;
    private String created_at;
    private String updated_at;
    /**
     * Because Gson builds instances through the no-arg constructor, a parsed record without a
     * "changed" key keeps "0"; a record built with the private constructor takes whatever is
     * passed, including null.
     */
    private String changed = "0";
    private ActivityRegistrationEntry registration;

    public ActivityAttendanceEntry() {
    }

    /**
     * Takes every field except rut, which therefore stays null on instances made here.
     */
    private ActivityAttendanceEntry(String id, String activity_session_id, String activity_registration_id, String attendance, String note, String access_count, String api_origin, String deleted_at, String created_at, String updated_at, String changed, ActivityRegistrationEntry registration) {
        this.id = id;
        this.activity_session_id = activity_session_id;
        this.activity_registration_id = activity_registration_id;
        this.attendance = attendance;
        this.note = note;
        this.access_count = access_count;
        this.api_origin = api_origin;
        this.deleted_at = deleted_at;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.changed = changed;
        this.registration = registration;
    }

    public String getRut() {
        return rut;
    }

    public void setRut(String rut) {
        this.rut = rut;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActivity_session_id() {
        return activity_session_id;
    }

    public void setActivity_session_id(String activity_session_id) {
        this.activity_session_id = activity_session_id;
    }

    public String getActivity_registration_id() {
        return activity_registration_id;
    }

    public void setActivity_registration_id(String activity_registration_id) {
        this.activity_registration_id = activity_registration_id;
    }

    public String getAttendance() {
        return attendance;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAccess_count() {
        return access_count;
    }

    public void setAccess_count(String access_count) {
        this.access_count = access_count;
    }

    public String getApi_origin() {
        return api_origin;
    }

    public void setApi_origin(String api_origin) {
        this.api_origin = api_origin;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getChanged() {
        return changed;
    }

    public void setChanged(String changed) {
        this.changed = changed;
    }

    public ActivityRegistrationEntry getRegistration() {
        return registration;
    }

    public void setRegistration(ActivityRegistrationEntry registration) {
        this.registration = registration;
    }

    /**
     * Public override of the protected Object.clone; since the class implements Cloneable,
     * super.clone does not throw here. The copy is shallow: string fields are immutable, but
     * registration points to the same ActivityRegistrationEntry as the original, so edits to it
     * show in both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Parses JSON into a new instance; a null argument yields null and malformed text raises
     * JsonSyntaxException.
     */
    public static ActivityAttendanceEntry create (String entry) {
        Gson gson = new Gson();
        return gson.fromJson(entry, ActivityAttendanceEntry.class);
    }
}
