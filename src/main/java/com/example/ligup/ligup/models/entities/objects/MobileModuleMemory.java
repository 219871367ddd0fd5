/*
 * Names a module and holds its list of configurations, each pairing a type string with a status.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class MobileModuleMemory {
    private List<MobileModuleConfigurationMemory> configurations;
    private String name;

    public List<MobileModuleConfigurationMemory> getConfigurations() {
        return configurations;
    }

    public String getName() {
        return name;
    }
}
