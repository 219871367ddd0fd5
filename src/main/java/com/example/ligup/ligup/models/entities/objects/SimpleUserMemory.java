/*
 * Holds a user's id, name, two last names, email and photo. Only the name parts can be read or
 * changed, while id, email and photo are set once by the constructor.
 */
package com.example.ligup.ligup.models.entities.objects;

public class SimpleUserMemory {
    private String id;
    private String name;
    private String f_lastname;
    private String m_lastname;
    private String email;
    private String photo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getF_lastname() {
        return f_lastname;
    }

    public void setF_lastname(String f_lastname) {
        this.f_lastname = f_lastname;
    }

    public String getM_lastname() {
        return m_lastname;
    }

    public void setM_lastname(String m_lastname) {
        this.m_lastname = m_lastname;
    }

    /**
     * Takes six positional strings, so new SimpleUserMemory("1", "A", "B", "C", ...) puts B in
     * f_lastname and C in m_lastname.
     */
    public SimpleUserMemory(String id, String name, String f_lastname, String m_lastname, String email, String photo) {
        this.id = id;
        this.name = name;
        this.f_lastname = f_lastname;
        this.m_lastname = m_lastname;
        this.email = email;
        this.photo = photo;
    }
}
