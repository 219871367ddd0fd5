/*
 * Links one user to an activity as a participant. It holds ids, an offline flag, a status and a
 * payment status as strings, plus the UserEntry itself and its list of UserAdditionalDataEntry
 * items. All of it, nested objects included, converts to and from JSON through Gson.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;

public class ParticipantMemory {

    private String id;
    private String offline;
    private String id_registro;
    private String activity_id;
    private String status;
    private String payment_status;
    private String activity_idUser;
    private UserEntry user;
    private List<UserAdditionalDataEntry> additionaldata;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public String getId_registro() {
        return id_registro;
    }

    public void setId_registro(String id_registro) {
        this.id_registro = id_registro;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getActivity_idUser() {
        return activity_idUser;
    }

    public void setActivity_idUser(String activity_idUser) {
        this.activity_idUser = activity_idUser;
    }

    public UserEntry getUser() {
        return user;
    }

    public void setUser(UserEntry user) {
        this.user = user;
    }

    /**
     * Sets only the user; every other field, the additional data list included, stays null until
     * set.
     */
    public ParticipantMemory(UserEntry user){
        this.user = user;
    }

    /**
     * Gson's create goes through this constructor, so keys missing from the JSON leave their
     * fields null.
     */
    public ParticipantMemory(){

    }

    /**
     * Returns null rather than an empty list when neither a setter nor the JSON supplied the list,
     * so check before iterating.
     */
    public List<UserAdditionalDataEntry> getAdditionaldata() {
        return additionaldata;
    }

    public void setAdditionaldata(List<UserAdditionalDataEntry> additionaldata) {
        this.additionaldata = additionaldata;
    }

    /**
     * Writes the nested UserEntry and each additional data entry as JSON objects inside this one.
     */
    public String serialize(){
        return new Gson().toJson(this);
    }

    public static ParticipantMemory create(String json){
        return new Gson().fromJson(json, ParticipantMemory.class);
    }


}
