/*
 * Holds one labelled rental time tag: a tag label, a route, a range, a date and start and end
 * times. All are unparsed strings exposed only through getters.
 */
package com.example.ligup.ligup.models.entities.objects;

public class ComplexRentTimeTagMemory {
    private String tag_label;
    private String route;
    private String range;
    private String date;
    private String start_time;
    private String end_time;

    public String getTag_label() {
        return tag_label;
    }

    public String getRoute() {
        return route;
    }

    public String getRange() {
        return range;
    }

    public String getDate() {
        return date;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
