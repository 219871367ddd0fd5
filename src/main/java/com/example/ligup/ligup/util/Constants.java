/*
 * Holds app-wide settings as public static fields: client and customer identifiers, the server
 * endpoint, default values, the home section list, the map start point, per-module feature flags
 * and storage bucket settings. None of the fields is final, so any code can read or change them at
 * runtime.
 */
package com.example.ligup.ligup.util;

import com.example.ligup.ligup.models.entities.objects.ChampionshipEntry;
import com.example.ligup.ligup.models.entities.objects.MapItemMemory;
import com.example.ligup.ligup.viewModels.entities.UserHomeTypeMemory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Constants {

    public static Boolean bugTrackerOn = true;

    public static String client = "renca";
    public static String customer_id = "31";
    public static String endpoint = "https://civic-portal.example/";


    //--- VALORES POR DEFAULT
    public static int dateDefault = 168; // 1 semana en horas

    //-- APP ENTRY
    public static int addressShowCommune = 0;
    /**
     * Shared default championship, created once when the class loads.
     */
    public static ChampionshipEntry championshipBase = new ChampionshipEntry();

    /**
     * Each home section pairs a display label with a key; wrapping Arrays.asList in an ArrayList
     * makes the list resizable, so sections can be added or removed.
     */
    public static List<UserHomeTypeMemory> userHomeArray = new ArrayList<>(Arrays
            .asList(
                    new UserHomeTypeMemory("Noticias", "news"),
                    new UserHomeTypeMemory("Actividades", "activities"),
                    new UserHomeTypeMemory("Campeonatos", "championships")
            ));
    public static String albumHome = "home";


    //Maps
    public static MapItemMemory startPoint = new MapItemMemory("-33.404029", "-70.707028");


    //Permisos
    public static Boolean mapsPermisions = true;
    /**
     * Module switches; each one is a mutable Boolean, so it can be flipped at runtime as well as
     * set here.
     */
    public static Boolean newsPermisions = true;
    public static Boolean eventPermisions = false;
    public static Boolean sportPermisions = false;
    public static Boolean videosPermisions = true;
    public static Boolean galleryPermisions = true;
    public static Boolean complexPermisions = false;
    public static Boolean activityPermisions = true;
    public static Boolean userHomePermisions = false;
    public static Boolean customerPermisions = false;
    public static Boolean delegationPermisions = false;
    public static Boolean championshipPermisions = true;
    public static Boolean activityModulePermisions = false;
    public static Boolean findParticipantPermisions = false;
    public static Boolean activitySubFilterPermisions = false;

    //AWS s3
    public static String awss3AccessKey = "";
    public static String awss3SecretKey = "";
    /**
     * Bucket name used together with the two access values above.
     */
    public static String awss3BucketName = "ligup-v2";
}
