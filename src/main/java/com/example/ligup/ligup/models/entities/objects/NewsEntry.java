/*
 * Describes one news item: header, photo, body, publication date and id, with attached documents,
 * tags and a redirect_to string. All are exposed only through getters.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class NewsEntry {
    private String header;
    private String photo;
    private String body;
    private String published_date;
    private String id;
    private List<DocumentEntry> documents;
    private List<TagMemory> tags;
    /**
     * redirect_to is kept as a raw string; nothing in this class checks or resolves it.
     */
    private String redirect_to;

    public String getHeader() {
        return header;
    }

    public String getPhoto() {
        return photo;
    }

    public String getBody() {
        return body;
    }

    public String getPublished_date() {
        return published_date;
    }

    public String getId() {
        return id;
    }

    public List<DocumentEntry> getDocuments() {
        return documents;
    }

    public List<TagMemory> getTags() {
        return tags;
    }

    public String getRedirect_to() {
        return redirect_to;
    }
}
