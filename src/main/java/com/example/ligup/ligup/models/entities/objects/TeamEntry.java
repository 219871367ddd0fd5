/*
 * Carries one team record: its ids, name, logo and gender, plus the sport and collective it
 * belongs to, held both as ids and as nested SportMemory and CollectiveEntry objects, and flat
 * collective name, logo and region id strings. Gson turns the whole record into JSON and back
 * through serialize and create, nested objects included. Gson reads the fields directly rather
 * than through the accessors.
 */
package com.example.ligup.ligup.models.entities.objects;

import com.google.gson.Gson;

public class TeamEntry {

    private String id;
    /**
     * Held beside sport_id. The setters change each one on its own, so nothing here keeps the
     * nested sport and its id in step.
     */
    private SportMemory sport;
    private String gender;
    private String customer_id;
    private String collective_id;
    private String collective_region_id;
    private String name;
    private String logo;
    private String sport_id;
    private String sport_category_id;
    private String updated_by;
    private String fullname;
    /**
     * collective_logo and collective_name are flat strings kept apart from the nested collective
     * object, so a record can carry either form, both, or neither.
     */
    private String collective_logo;
    private String collective_name;
    /**
     * Every id in this class is a String. A numeric id in the JSON is stored as its text.
     */
    private String championship_stage_collectives_id;
    private CollectiveEntry collective;


    public String getCollective_logo() {
        return collective_logo;
    }

    public void setCollective_logo(String collective_logo) {
        this.collective_logo = collective_logo;
    }

    public String getCollective_region_id() {
        return collective_region_id;
    }

    public void setCollective_region_id(String collective_region_id) {
        this.collective_region_id = collective_region_id;
    }

    public String getCollective_name() {
        return collective_name;
    }

    public void setCollective_name(String collective_name) {
        this.collective_name = collective_name;
    }


    public String getChampionship_stage_collectives_id() {
        return championship_stage_collectives_id;
    }

    public void setChampionship_stage_collectives_id(String championship_stage_collectives_id) {
        this.championship_stage_collectives_id = championship_stage_collectives_id;
    }

    public SportMemory getSport() {
        return sport;
    }

    public void setSport(SportMemory sport) {
        this.sport = sport;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCollective_id() {
        return collective_id;
    }

    public void setCollective_id(String collective_id) {
        this.collective_id = collective_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSport_id() {
        return sport_id;
    }

    public void setSport_id(String sport_id) {
        this.sport_id = sport_id;
    }

    public String getSport_category_id() {
        return sport_category_id;
    }

    public void setSport_category_id(String sport_category_id) {
        this.sport_category_id = sport_category_id;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUpdated_by() {
        return updated_by;
    }

    public void setUpdated_by(String updated_by) {
        this.updated_by = updated_by;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public CollectiveEntry getCollective() {
        return collective;
    }

    public void setCollective(CollectiveEntry collective) {
        this.collective = collective;
    }

    /**
     * Builds a new Gson per call and writes sport and collective as nested JSON objects. Null
     * fields, including nested objects that were never set, are left out.
     */
    public String serialize() {
        return new Gson().toJson(this);
    }
    /**
     * Returns a fresh TeamEntry. JSON keys must match the snake_case field names, so a key such as
     * sportId is ignored and sport_id stays null.
     */
    public static TeamEntry create(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json,TeamEntry.class);
    }
}
