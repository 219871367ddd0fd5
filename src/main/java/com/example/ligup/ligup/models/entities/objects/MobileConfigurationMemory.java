/*
 * Holds a mobile app setup in three lists plus an update string. configuration and
 * global_configuration share the MobileMacroConfigurationMemory type and differ only by key, and
 * modules lists MobileModuleMemory items. The class has no Gson methods of its own, and each list
 * stays null until it is set.
 */
package com.example.ligup.ligup.models.entities.objects;

import java.util.List;

public class MobileConfigurationMemory {

    private List<MobileMacroConfigurationMemory> configuration;
    private List<MobileModuleMemory> modules;
    private List<MobileMacroConfigurationMemory> global_configuration;
    private String update;

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public List<MobileMacroConfigurationMemory> getConfiguration() {
        return configuration;
    }

    /**
     * Reads the global_configuration key, which is kept apart from getConfiguration even though
     * both hold the same element type.
     */
    public List<MobileMacroConfigurationMemory> getGlobal_configuration() {
        return global_configuration;
    }

    public void setGlobal_configuration(List<MobileMacroConfigurationMemory> global_configuration) {
        this.global_configuration = global_configuration;
    }

    public void setConfiguration(List<MobileMacroConfigurationMemory> configuration) {
        this.configuration = configuration;
    }

    public List<MobileModuleMemory> getModules() {
        return modules;
    }

    public void setModules(List<MobileModuleMemory> modules) {
        this.modules = modules;
    }
}
