/*
 * Pairs a configuration type string with a status held as a TypeOfQuestionMemory object.
 */
package com.example.ligup.ligup.models.entities.objects;

public class MobileModuleConfigurationMemory {
    private TypeOfQuestionMemory status;
    private String type;

    public TypeOfQuestionMemory getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}
