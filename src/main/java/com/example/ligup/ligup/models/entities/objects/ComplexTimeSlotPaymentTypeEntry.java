/*
 * Groups the payment methods of a time slot in a list returned by reference.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class ComplexTimeSlotPaymentTypeEntry {
    private List<ComplexTimeSlotPaymentTypeMethodEntry> methods;

    public List<ComplexTimeSlotPaymentTypeMethodEntry> getMethods() {
        return methods;
    }
}
