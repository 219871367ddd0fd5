/*
 * Holds a single MobileConfigurationMemory read from a data key by Gson's field reflection.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.MobileConfigurationMemory;

public class MobileConfigurationHeader {
    private MobileConfigurationMemory data;

    public MobileConfigurationMemory getData() {
        return data;
    }
}
