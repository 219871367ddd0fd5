/*
 * Declares an empty type with no fields, so its instances carry no data.
 */
package com.example.ligup.ligup.models.entities.objects;

public class ActivityTypeEntry {

}
