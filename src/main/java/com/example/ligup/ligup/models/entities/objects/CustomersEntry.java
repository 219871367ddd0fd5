/*
 * Names a customer along with its logo and subdomain, three strings readable but not settable.
 */
package com.example.ligup.ligup.models.entities.objects;

public class CustomersEntry {
    private String name;
    private String logo;
    private String subdomain;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getSubdomain() {
        return subdomain;
    }
}
