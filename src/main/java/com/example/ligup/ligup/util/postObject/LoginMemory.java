/*
 * Groups a username, password and customer subdomain set once in the constructor. With no getters,
 * the fields can only be read by reflection.
 */
package com.example.ligup.ligup.util.postObject;

public class LoginMemory {
    private String username;
    private String password;
    private String customer_subdomain;

    public LoginMemory(String username, String password, String customer_subdomain) {
        this.username = username;
        this.password = password;
        this.customer_subdomain = customer_subdomain;
    }
}
