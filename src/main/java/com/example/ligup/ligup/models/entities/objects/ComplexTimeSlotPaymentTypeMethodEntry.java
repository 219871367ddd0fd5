/*
 * Describes one payment method. It exposes key, title and content through getters, while its ids
 * and timestamps are only set by the constructor.
 */
package com.example.ligup.ligup.models.entities.objects;

public class ComplexTimeSlotPaymentTypeMethodEntry {
    private String key;
    private String content;
    private String title;
    private String id;
    private String payment_type_id;
    private String created_at;
    private String updated_at;

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Declaring this constructor removes the implicit no-argument one. All seven arguments are
     * strings in the order shown, so swapped positions compile without error.
     */
    public ComplexTimeSlotPaymentTypeMethodEntry(String id, String payment_type_id, String key, String title, String content, String created_at, String updated_at) {
        this.id = id;
        this.payment_type_id = payment_type_id;
        this.key = key;
        this.title = title;
        this.content = content;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }
}
