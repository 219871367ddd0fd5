/*
 * Holds one delegation record as strings: name, rut, customer and type ids, parent (father_id),
 * commune, region and sport ids, and contact details (address, email, website, phone). It also
 * keeps a logo, a description, a status and the modified and updated_by values. Name, logo and id
 * are the only fields with setters, so an instance can be renamed, given a new logo or re-keyed
 * while the rest stays as first set.
 */
package com.example.ligup.ligup.models.entities.objects;

public class DelegationMemory {
    private String name;
    private String logo;
    private String region_id;
    private String id;
    private String updated_by;
    private String modified;
    private String status;
    private String description;
    private String phone;
    private String website;
    private String email;
    private String address;
    private String sport_id;
    private String commune_id;
    private String father_id;
    private String collective_type_id;
    private String customer_id;
    /**
     * rut is kept as a plain string with no format check anywhere in this class.
     */
    private String rut;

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

    public String getRegion_id() {
        return region_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpdated_by() {
        return updated_by;
    }

    public String getModified() {
        return modified;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getSport_id() {
        return sport_id;
    }

    public String getCommune_id() {
        return commune_id;
    }

    public String getFather_id() {
        return father_id;
    }

    public String getCollective_type_id() {
        return collective_type_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getRut() {
        return rut;
    }

    /**
     * Leaves every field null, which is the state a reflection-based mapper such as Gson starts
     * from before filling fields by name.
     */
    public DelegationMemory() {
    }

    /**
     * Takes eighteen positional string arguments in an order different from the field
     * declarations, starting id, name, rut, customer_id. Because every type is String, passing
     * region_id where commune_id belongs still compiles and stores the wrong value.
     */
    public DelegationMemory(String id, String name, String rut, String customer_id, String collective_type_id, String father_id, String commune_id, String region_id, String sport_id, String address, String email, String website, String phone, String logo, String description, String status, String modified, String updated_by) {
        this.id = id;
        this.name = name;
        this.rut = rut;
        this.customer_id = customer_id;
        this.collective_type_id = collective_type_id;
        this.father_id = father_id;
        this.commune_id = commune_id;
        this.region_id = region_id;
        this.sport_id = sport_id;
        this.address = address;
        this.email = email;
        this.website = website;
        this.phone = phone;
        this.logo = logo;
        this.description = description;
        this.status = status;
        this.modified = modified;
        this.updated_by = updated_by;
    }
}
