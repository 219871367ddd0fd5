/*
 * Holds an account record of string fields plus an error map, turned to and from JSON with Gson
 * and convertible to a ParticipantSubMemory. Gson reads and writes the private fields directly by
 * name, so snake_case names such as api_token are the JSON keys, and every field round-trips
 * whether or not it has a getter or setter. Several fields can only be written, or only be read,
 * through methods, yet each still appears in serialize output when it is non-null.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class UserEntry {
    private String id;
    private String api_token;
    private String customer_subdomain;
    private String photo;
    private String m_lastname;
    private String customer_id;
    private String customer_url;
    private String birthdate;
    private String last_login;
    private String rut;
    private String email;
    private String username;
    private String name;
    private String notifications_seen_at;
    private String gender;
    private String f_lastname;
    private String real_username;
    private String supervisor;
    private String code;
    private String message;
    private String activation_date;
    private String activity_id;
    private String identity_document_type_id;
    private String country_id;
    /**
     * Maps string keys to lists of strings; only create can fill it, since no setter or
     * constructor assigns it, and it is null when the JSON lacks it.
     */
    private Map<String, List<String>> errors;
    /**
     * Neither phone nor adress is set by a constructor or setter, so only create gives them
     * values; keep the spelling adress, since it is also the JSON key.
     */
    private String phone;
    private String adress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApi_token() {
        return api_token;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public String getCustomer_subdomain() {
        return customer_subdomain;
    }

    public void setCustomer_subdomain(String customer_subdomain) {
        this.customer_subdomain = customer_subdomain;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getM_lastname() {
        return m_lastname;
    }

    public void setM_lastname(String m_lastname) {
        this.m_lastname = m_lastname;
    }

    /**
     * customer_id, last_login, username, notifications_seen_at, real_username, supervisor and code
     * have setters but no getters; their values are still visible through serialize.
     */
    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_url() {
        return customer_url;
    }

    public void setCustomer_url(String customer_url) {
        this.customer_url = customer_url;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public String getRut() {
        return rut;
    }

    public void setRut(String rut) {
        this.rut = rut;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotifications_seen_at(String notifications_seen_at) {
        this.notifications_seen_at = notifications_seen_at;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getF_lastname() {
        return f_lastname;
    }

    public void setF_lastname(String f_lastname) {
        this.f_lastname = f_lastname;
    }

    public void setReal_username(String real_username) {
        this.real_username = real_username;
    }

    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getActivation_date() {
        return activation_date;
    }

    public void setActivation_date(String activation_date) {
        this.activation_date = activation_date;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getIdentity_document_type_id() {
        return identity_document_type_id;
    }

    public String getCountry_id() {
        return country_id;
    }

    public Map<String, List<String>> getErrors() {
        return errors;
    }

    public String getPhone() {
        return phone;
    }

    public String getAdress() {
        return adress;
    }

    /**
     * Gives create a no-arg constructor for Gson's fromJson, which builds the object through it
     * and then fills the fields.
     */
    public UserEntry() {
    }

    /**
     * Fills the 18 fields that toParticipantSubMemory passes on, in the same order; the other
     * nine, including errors, phone and adress, stay null.
     */
    public UserEntry(String id, String name, String customer_subdomain, String f_lastname, String customer_url, String rut, String birthdate, String last_login, String api_token, String username, String m_lastname, String customer_id, String notifications_seen_at, String email, String photo, String gender, String country_id, String identity_document_type_id) {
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
     * Sets only nine profile fields; id, api_token and the rest stay null, and serialize then
     * leaves them out, since Gson skips null fields by default.
     */
    public UserEntry(String m_lastname, String birthdate, String rut, String email, String name, String gender, String f_lastname, String country_id, String identity_document_type_id) {
        this.m_lastname = m_lastname;
        this.birthdate = birthdate;
        this.rut = rut;
        this.email = email;
        this.name = name;
        this.gender = gender;
        this.f_lastname = f_lastname;
        this.country_id = country_id;
        this.identity_document_type_id = identity_document_type_id;
    }

    /**
     * Passes the same 18 values, in the same order, as UserLoginMultipleMemory does.
     */
    public ParticipantSubMemory toParticipantSubMemory() {
        // Drops real_username, supervisor, code, message, activation_date, activity_id, errors,
        // phone and adress, so those values are lost in the converted object.
        return new ParticipantSubMemory(id, name, customer_subdomain, f_lastname, customer_url, rut, birthdate, last_login, api_token,
                username, m_lastname, customer_id, notifications_seen_at, email, photo, gender, country_id, identity_document_type_id);
    }

    public String serialize() {
        // Builds a new default Gson on each call; null fields are left out of the output, and the
        // errors map becomes a nested JSON object of string arrays.
        return new Gson().toJson(this);
    }

    public static UserEntry create(String json) {
        // Returns null for null or empty input, throws JsonSyntaxException on malformed JSON, and
        // ignores keys that match no field, so a misspelled key silently leaves its field null.
        return new Gson().fromJson(json, UserEntry.class);
    }
}
