/*
 * Holds a code, a payment order code and an error map from string keys to lists of strings, read
 * through getters only.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;
import java.util.Map;

public class TimeAssignationMemory {
    private String code;
    private String paymentOrderCode;
    /**
     * Null, not empty, when never filled, so check it before looking up keys.
     */
    private Map<String, List<String>> error;

    public String getCode() {
        return code;
    }

    public String getPaymentOrderCode() {
        return paymentOrderCode;
    }

    public Map<String, List<String>> getError() {
        return error;
    }
}
