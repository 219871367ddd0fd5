/*
 * Describes a championship through its list of stages plus id, url, logo, name, customer_url,
 * customer_ssl, root_type and modality strings.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class ChampionshipEntry {
    private List<StageMemory> stages;
    private String id;
    private String url;
    private String logo;
    private String name;
    private String customer_url;
    private String customer_ssl;
    private String root_type;
    private String modality;

    public List<StageMemory> getStages() {
        return stages;
    }

    /**
     * Only stages and url have setters, so these two can be replaced after the object is built.
     * The other fields keep whatever they were first given.
     */
    public void setStages(List<StageMemory> stages) {
        this.stages = stages;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getCustomer_url() {
        return customer_url;
    }

    public String getCustomer_ssl() {
        return customer_ssl;
    }

    public String getRoot_type() {
        return root_type;
    }

    public String getModality() {
        return modality;
    }
}
