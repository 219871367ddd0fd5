/*
 * Carries a participant-creation reply: lists of messages keyed by string, the related ticket, and
 * an annual-fee-paid flag kept as a string.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;
import java.util.Map;

public class CreateParticipantMemory {
    private Map<String, List<String>> message;
    private ActivityTicketEntry ticket;
    private String isAnnualFeePaid;

    public Map<String, List<String>> getMessage() {
        return message;
    }

    public ActivityTicketEntry getTicket() {
        return ticket;
    }

    public String getIsAnnualFeePaid() {
        return isAnnualFeePaid;
    }
}
