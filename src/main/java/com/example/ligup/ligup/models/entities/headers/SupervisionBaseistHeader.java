/*
 * Holds a list of SupervisionBaseMemory items under data, which callers can also replace through
 * setData.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.SupervisionBaseMemory;

import java.util.List;

public class SupervisionBaseistHeader {
    private List<SupervisionBaseMemory> data;

    public List<SupervisionBaseMemory> getData() {
        return data;
    }

    public void setData(List<SupervisionBaseMemory> data) {
        this.data = data;
    }
}
