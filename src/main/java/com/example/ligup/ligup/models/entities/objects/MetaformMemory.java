/*
 * Holds the ordered list of pages that make up a form.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class MetaformMemory {
    private List<SupervisionPageMemory> pages;

    public List<SupervisionPageMemory> getPages() {
        return pages;
    }
}
