/*
 * Links a document name to its url, both read-only strings.
 */
package com.example.ligup.ligup.models.entities.objects;

public class DocumentEntry {
    private String url;
    private String name;

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
