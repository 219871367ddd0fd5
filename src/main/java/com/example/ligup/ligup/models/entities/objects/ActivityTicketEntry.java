/*
 * Holds one ticket option for an activity: price, annual fee, name, quantity, an audience
 * limitation and a registration window. Every value is exposed only through a getter.
 * Numeric-looking values such as price and quantity stay strings, so callers parse them and handle
 * null.
 */
package com.example.ligup.ligup.models.entities.objects;

public class ActivityTicketEntry {
    private String id;
    private String price;
    private String annual_fee;
    private String name;
    private ActivityTicketLimitationEntry limitation;
    private TypeOfQuestionMemory type;
    private String quantity;
    /**
     * Registration start and end are separate objects, each wrapping a single date string.
     */
    private ActivityTicketTimeEntry registrationStartTime;
    private ActivityTicketTimeEntry registrationExpirationTime;

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getAnnual_fee() {
        return annual_fee;
    }

    public String getName() {
        return name;
    }

    public ActivityTicketLimitationEntry getLimitation() {
        return limitation;
    }

    public TypeOfQuestionMemory getType() {
        return type;
    }

    public String getQuantity() {
        return quantity;
    }

    public ActivityTicketTimeEntry getRegistrationStartTime() {
        return registrationStartTime;
    }

    public ActivityTicketTimeEntry getRegistrationExpirationTime() {
        return registrationExpirationTime;
    }
}
