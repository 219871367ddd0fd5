/*
 * Carries a GeneralUserCheckMemory under data and an error string; Gson leaves either null when
 * its key is missing.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.GeneralUserCheckMemory;

public class GeneralUserCheckHeader {
    private GeneralUserCheckMemory data;
    private String error;

    public GeneralUserCheckMemory getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
