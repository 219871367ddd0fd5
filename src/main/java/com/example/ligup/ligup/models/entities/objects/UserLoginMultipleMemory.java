/*
 * Holds the user record returned by a login and turns it into the app's other user shapes.
 * transformToOneMessage builds a UserEntry and toParticipantSubMemory builds a
 * ParticipantSubMemory, each from a different subset of the fields. Instances are filled by Gson
 * in create and written back with serialize. When converted to a UserEntry, the message list is
 * cut down to its first entry, while the other fields pass across as plain strings.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;

public class UserLoginMultipleMemory {
    /**
     * Gson maps JSON keys to these field names directly, so a key must match the snake_case name
     * exactly for its value to arrive.
     */
    private String id;
    private String name;
    private String real_username;
    private String customer_subdomain;
    private String f_lastname;
    private String customer_url;
    private String rut;
    private String birthdate;
    private String last_login;
    private String api_token;
    private String username;
    private String m_lastname;
    private String customer_id;
    private String notifications_seen_at;
    private String email;
    private String photo;
    private String gender;
    private String activity_id;
    private String activation_date;
    private String country_id;
    private String identity_document_type_id;
    /**
     * The only list field. The JSON may carry several messages, but a UserEntry receives just one
     * string.
     */
    private List<String> message;
    private String code;
    private String supervisor;

    /**
     * Copies every field except country_id and identity_document_type_id into a new UserEntry, so
     * the result lacks those two even when the login carried them. A null or empty message list
     * leaves the entry's message unset. For ["a","b"], the entry gets "a".
     */
    public UserEntry transformToOneMessage() {
        UserEntry retorno = new UserEntry();
        retorno.setId(getId());
        retorno.setCustomer_subdomain(getCustomer_subdomain());
        retorno.setPhoto(getPhoto());
        retorno.setM_lastname(getM_lastname());
        retorno.setCustomer_id(getCustomer_id());
        retorno.setCustomer_url(getCustomer_url());
        retorno.setBirthdate(getBirthdate());
        retorno.setLast_login(getLast_login());
        retorno.setRut(getRut());
        retorno.setEmail(getEmail());
        retorno.setUsername(getUsername());
        retorno.setName(getName());
        retorno.setNotifications_seen_at(getNotifications_seen_at());
        retorno.setGender(getGender());
        retorno.setApi_token(getApi_token());
        retorno.setF_lastname(getF_lastname());
        retorno.setReal_username(getReal_username());
        retorno.setSupervisor(getSupervisor());
        retorno.setCode(getCode());
        // only the first message is kept
        if(getMessage() != null && getMessage().size() > 0) retorno.setMessage(getMessage().get(0));

        retorno.setActivation_date(getActivation_date());
        retorno.setActivity_id(getActivity_id());


        return retorno;
    }

    /**
     * Every getter here except getMessage is private. Other classes therefore see these values
     * only through transformToOneMessage, toParticipantSubMemory or serialize.
     */
    private String getActivation_date() {
        return activation_date;
    }

    public void setActivation_date(String activation_date) {
        this.activation_date = activation_date;
    }


    private String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    /**
     * Passes eighteen values by position, so their order must match the ParticipantSubMemory
     * constructor's parameters. real_username, message, code, supervisor, activity_id and
     * activation_date are not passed. country_id and identity_document_type_id, which
     * transformToOneMessage drops, are passed.
     */
    public ParticipantSubMemory toParticipantSubMemory() {
        return new ParticipantSubMemory(id,name,customer_subdomain,f_lastname,customer_url,rut,birthdate,last_login,api_token
                ,username,m_lastname,customer_id,notifications_seen_at,email,photo,gender, country_id, identity_document_type_id);
    }



    private String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getMessage() {
        return message;
    }

    public void setMessage(List<String> message) {
        this.message = message;
    }

    private String getSupervisor() {
        return supervisor;
    }

    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
    }

    private String getCustomer_subdomain() {
        return customer_subdomain;
    }

    public void setCustomer_subdomain(String customer_subdomain) {
        this.customer_subdomain = customer_subdomain;
    }

    private String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    private String getM_lastname() {
        return m_lastname;
    }

    public void setM_lastname(String m_lastname) {
        this.m_lastname = m_lastname;
    }

    private String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    private String getCustomer_url() {
        return customer_url;
    }

    public void setCustomer_url(String customer_url) {
        this.customer_url = customer_url;
    }

    private String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    private String getLast_login() {
        return last_login;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    private String getRut() {
        return rut;
    }

    public void setRut(String rut) {
        this.rut = rut;
    }

    private String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    private String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String getNotifications_seen_at() {
        return notifications_seen_at;
    }

    public void setNotifications_seen_at(String notifications_seen_at) {
        this.notifications_seen_at = notifications_seen_at;
    }

    private String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    private String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String getApi_token() {
        return api_token;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    private String getF_lastname() {
        return f_lastname;
    }

    public void setF_lastname(String f_lastname) {
        this.f_lastname = f_lastname;
    }

    private String getReal_username() {
        return real_username;
    }

    public void setReal_username(String real_username) {
        this.real_username = real_username;
    }

    /**
     * Sets the same eighteen values, in the same order, that toParticipantSubMemory passes. The
     * other six fields stay null.
     */
    private UserLoginMultipleMemory(String id, String name, String customer_subdomain, String f_lastname, String customer_url, String rut, String birthdate, String last_login, String api_token, String username, String m_lastname, String customer_id, String notifications_seen_at, String email, String photo, String gender, String country_id, String identity_document_type_id) {
        this.id = id;
        this.name = name;
        this.customer_subdomain = customer_subdomain;
        this.f_lastname = f_lastname;
        this.customer_url = customer_url;
        this.rut = rut;
        this.birthdate = birthdate;
        this.last_login = last_login;
        this.api_token = api_token;
        this.username = username;
        this.m_lastname = m_lastname;
        this.customer_id = customer_id;
        this.notifications_seen_at = notifications_seen_at;
        this.email = email;
        this.photo = photo;
        this.gender = gender;
        this.country_id=country_id;
        this.identity_document_type_id=identity_document_type_id;
    }

    /**
     * Also sets real_username and takes its values in another order. Every parameter is a String,
     * so swapped arguments still compile. activity_id, activation_date, message, code and
     * supervisor stay null.
     */
    private UserLoginMultipleMemory(String customer_subdomain, String photo, String m_lastname, String customer_id, String customer_url, String birthdate, String last_login, String rut, String email, String username, String name, String notifications_seen_at, String gender, String id, String api_token, String f_lastname, String real_username,String country_id,String identity_document_type_id) {
        this.customer_subdomain = customer_subdomain;
        this.photo = photo;
        this.m_lastname = m_lastname;
        this.customer_id = customer_id;
        this.customer_url = customer_url;
        this.birthdate = birthdate;
        this.last_login = last_login;
        this.rut = rut;
        this.email = email;
        this.username = username;
        this.name = name;
        this.notifications_seen_at = notifications_seen_at;
        this.gender = gender;
        this.id = id;
        this.api_token = api_token;
        this.f_lastname = f_lastname;
        this.real_username = real_username;
        this.country_id=country_id;
        this.identity_document_type_id=identity_document_type_id;
    }

    /**
     * Sets only nine values: the three name fields, birthdate, rut, email, gender and the two id
     * fields. The other fifteen fields stay null.
     */
    private UserLoginMultipleMemory(String m_lastname, String birthdate, String rut, String email, String name, String gender, String f_lastname,String country_id,String identity_document_type_id) {
        this.m_lastname = m_lastname;
        this.birthdate = birthdate;
        this.rut = rut;
        this.email = email;
        this.name = name;
        this.gender = gender;
        this.f_lastname = f_lastname;
        this.country_id=country_id;
        this.identity_document_type_id=identity_document_type_id;
    }

    /**
     * Gson can build instances through this private no-argument constructor and then set fields by
     * reflection, so every field starts null before the JSON is applied.
     */
    private UserLoginMultipleMemory(){}

    /**
     * Writes every non-null field under its field name, api_token and the full message list
     * included. Gson's defaults leave null fields out.
     */
    public String serialize() {
        return new Gson().toJson(this);
    }
    /**
     * Keys that match no field are ignored, and missing keys leave their fields null. Malformed
     * JSON makes Gson throw rather than return a partial object.
     */
    public static UserLoginMultipleMemory create(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json,UserLoginMultipleMemory.class);
    }

}
