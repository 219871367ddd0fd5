/*
 * Holds one ComplexFacilitiesMemory under data, filled by Gson's field reflection without a
 * setter.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.ComplexFacilitiesMemory;

public class ComplexFacilitiesHeader {
    private ComplexFacilitiesMemory data;

    public ComplexFacilitiesMemory getData() {
        return data;
    }
}
