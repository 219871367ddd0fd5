/*
 * Holds a participant's user record as read from JSON, with every value kept as a string, and
 * turns it into a UserEntry through toUserLoginMemory. Three constructors each set a different
 * subset of the fields; one is public and two are private, and Gson fills the fields directly in
 * create. The activated and real_name fields exist only on this class: toUserLoginMemory drops
 * them, so they are lost once the record becomes a UserEntry.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

public class ParticipantSubMemory {

    private String id;
    private String name;
    private String activated;
    private String customer_subdomain;
    private String f_lastname;
    private String customer_url;
    private String rut;
    private String real_name;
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
    private String country_id;
    private String identity_document_type_id;

    /**
     * Passes eighteen strings by position, so their order must match the UserEntry constructor
     * exactly. Because all are String, swapping two, say email and photo, still compiles but
     * stores each in the other's slot. Fields that are null here are passed on as null.
     */
    public UserEntry toUserLoginMemory(){
        return new UserEntry(
                id,
                name,
                customer_subdomain,
                f_lastname,
                customer_url,
                rut,
                birthdate,
                last_login,
                api_token,
                username,
                m_lastname,
                customer_id,
                notifications_seen_at,
                email,
                photo,
                gender,
                country_id,
                identity_document_type_id
        );
    }

    public String getIdentity_document_type_id() {
        return identity_document_type_id;
    }

    public void setIdentity_document_type_id(String identity_document_type_id) {
        this.identity_document_type_id = identity_document_type_id;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * activated is not carried into toUserLoginMemory, so a value set here survives only in this
     * object and in serialize output.
     */
    public String getActivated() {
        return activated;
    }

    public void setActivated(String activated) {
        this.activated = activated;
    }

    public String getCustomer_subdomain() {
        return customer_subdomain;
    }

    public void setCustomer_subdomain(String customer_subdomain) {
        this.customer_subdomain = customer_subdomain;
    }

    public String getF_lastname() {
        return f_lastname;
    }

    public void setF_lastname(String f_lastname) {
        this.f_lastname = f_lastname;
    }

    public String getCustomer_url() {
        return customer_url;
    }

    public void setCustomer_url(String customer_url) {
        this.customer_url = customer_url;
    }

    public String getRut() {
        return rut;
    }

    public void setRut(String rut) {
        this.rut = rut;
    }

    public String getReal_name() {
        return real_name;
    }

    /**
     * Like activated, real_name is left out of the UserEntry that toUserLoginMemory builds.
     */
    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getLast_login() {
        return last_login;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    /**
     * api_token is one of the values passed on to UserEntry, and serialize also writes it whenever
     * it is non-null.
     */
    public String getApi_token() {
        return api_token;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getM_lastname() {
        return m_lastname;
    }

    public void setM_lastname(String m_lastname) {
        this.m_lastname = m_lastname;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getNotifications_seen_at() {
        return notifications_seen_at;
    }

    public void setNotifications_seen_at(String notifications_seen_at) {
        this.notifications_seen_at = notifications_seen_at;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Sets all twenty fields in declaration order; being private, it can be called only from
     * inside this class.
     */
    private ParticipantSubMemory(String id, String name, String activated, String customer_subdomain, String f_lastname, String customer_url, String rut, String real_name, String birthdate, String last_login, String api_token, String username, String m_lastname, String customer_id, String notifications_seen_at, String email, String photo, String gender, String country_id, String identity_document_type_id) {
        this.id = id;
        this.name = name;
        this.activated = activated;
        this.customer_subdomain = customer_subdomain;
        this.f_lastname = f_lastname;
        this.customer_url = customer_url;
        this.rut = rut;
        this.real_name = real_name;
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
        this.country_id = country_id;
        this.identity_document_type_id = identity_document_type_id;
    }

    /**
     * Takes the same eighteen values, in the same order, that toUserLoginMemory hands to
     * UserEntry; activated and real_name stay null.
     */
    public ParticipantSubMemory(String id, String name, String customer_subdomain, String f_lastname, String customer_url, String rut, String birthdate, String last_login, String api_token, String username, String m_lastname, String customer_id, String notifications_seen_at, String email, String photo, String gender, String country_id, String identity_document_type_id) {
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
        this.country_id = country_id;
        this.identity_document_type_id = identity_document_type_id;
    }

    /**
     * Takes eleven values in an order unlike the field declaration order, starting with m_lastname
     * and birthdate, so callers must follow this signature rather than the field list. activated,
     * customer_subdomain, customer_url, real_name, last_login, api_token, username, customer_id
     * and notifications_seen_at stay null.
     */
    private ParticipantSubMemory(String m_lastname, String birthdate, String rut, String f_lastname, String name, String email, String photo, String gender, String id, String country_id, String identity_document_type_id){
        this.m_lastname = m_lastname;
        this.birthdate = birthdate;
        this.rut = rut;
        this.f_lastname = f_lastname;
        this.name = name;
        this.email = email;
        this.photo = photo;
        this.gender = gender;
        this.id = id;
        this.country_id = country_id;
        this.identity_document_type_id = identity_document_type_id;
    }

    /**
     * Writes each non-null field under its own name, including activated and real_name, which
     * toUserLoginMemory does not carry.
     */
    public String serialize(){
        return new Gson().toJson(this);
    }

    /**
     * The class has no no-argument constructor, so Gson builds the instance without running any of
     * the three constructors. Fields absent from the JSON come back null.
     */
    public static ParticipantSubMemory create(String json){
        return new Gson().fromJson(json, ParticipantSubMemory.class);
    }

}
