/*
 * Holds a single SupervisionBaseResponseMemory read from a data key.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.SupervisionBaseResponseMemory;

public class SupervisionBaseResponseHeader {
    private SupervisionBaseResponseMemory data;

    public SupervisionBaseResponseMemory getData() {
        return data;
    }
}
