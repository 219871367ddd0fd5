/*
 * Describes one facility of a complex through its id, name and accepted payment type.
 */
package com.example.ligup.ligup.models.entities.objects;

public class ComplexFacilityEntry {
    /**
     * is_selected is a string flag rather than a boolean, and it is the only field with a setter,
     * so it alone can change after the object exists.
     */
    private String is_selected;
    private String id;
    private String name;
    private ComplexTimeSlotPaymentTypeEntry payment_type;

    public String getIs_selected() {
        return is_selected;
    }

    public void setIs_selected(String is_selected) {
        this.is_selected = is_selected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ComplexTimeSlotPaymentTypeEntry getPayment_type() {
        return payment_type;
    }
}
