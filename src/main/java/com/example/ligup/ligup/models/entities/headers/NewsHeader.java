/*
 * Holds a page of NewsEntry items with total and to, converted to and from JSON with Gson.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.NewsEntry;

import com.google.gson.Gson;

import java.util.List;

public class NewsHeader {
    private List<NewsEntry> data;
    private String total;
    private String to;

    public List<NewsEntry> getData() {
        return data;
    }

    public String getTotal() {
        return total;
    }

    /**
     * Unlike data, total and to can be replaced after parsing, and a later serialize call writes
     * the new values.
     */
    public void setTotal(String total) {
        this.total = total;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static NewsHeader create(String json) {
        return new Gson().fromJson(json, NewsHeader.class);
    }
}
