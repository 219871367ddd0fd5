/*
 * Carries a profile-edit reply: a map of message lists alongside name, two last names, email,
 * gender and birthdate, all read-only strings.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;
import java.util.Map;

public class EditProfileMemory {
    /**
     * Each key maps to a list rather than one string, so a single key can carry several messages.
     */
    private Map<String, List<String>> message;
    private String name;
    private String f_lastname;
    private String m_lastname;
    private String email;
    private String gender;
    private String birthdate;

    public Map<String, List<String>> getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getF_lastname() {
        return f_lastname;
    }

    public String getM_lastname() {
        return m_lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthdate() {
        return birthdate;
    }
}
