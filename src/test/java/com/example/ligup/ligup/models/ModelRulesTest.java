/*
 * Tests the model classes' JSON rules: each case builds an entity from a JSON string through its
 * static create, converts or reads it, and checks fields, mostly by reparsing serialize() with
 * Gson. The time zone case changes the JVM default and restores it in finally, so other tests keep
 * the original zone.
 */
package com.example.ligup.ligup.models;

import com.example.ligup.ligup.models.entities.headers.UserLoginMultipleMessageHeader;
import com.example.ligup.ligup.models.entities.objects.FilterOptionEntry;
import com.example.ligup.ligup.models.entities.objects.FilterPlacementMemoryEntry;
import com.example.ligup.ligup.models.entities.objects.GenderStageMemory;
import com.example.ligup.ligup.models.entities.objects.GroupedEventMemory;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.util.Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ModelRulesTest {

    /**
     * Eighteen user fields; each gets the value key + "-value" ("rut" gives "rut-value"), so two
     * swapped fields show as a mismatch under their own key.
     */
    private static final String[] USER_KEYS = {"id", "name", "customer_subdomain", "f_lastname", "customer_url", "rut",
            "birthdate", "last_login", "api_token", "username", "m_lastname", "customer_id", "notifications_seen_at",
            "email", "photo", "gender", "country_id", "identity_document_type_id"};

    @Test
    public void loginWithSeveralMessagesKeepsOnlyTheFirst() {
        // The two messages arrive as an array; transformToOneMessage must leave the single string
        // "first".
        UserEntry user = UserLoginMultipleMessageHeader.create(
                "{\"data\":{\"id\":\"7\",\"api_token\":\"t\",\"message\":[\"first\",\"second\"]}}").getData().transformToOneMessage();
        JsonObject json = new JsonParser().parse(user.serialize()).getAsJsonObject();
        assertEquals("first", json.get("message").getAsString());
        assertEquals("t", json.get("api_token").getAsString());
    }

    @Test
    public void userSurvivesTheRoundTripThroughTheParticipantForm() {
        JsonObject source = new JsonObject();
        for (String key : USER_KEYS) source.addProperty(key, key + "-value");
        UserEntry back = UserEntry.create(source.toString()).toParticipantSubMemory().toUserLoginMemory();
        JsonObject json = new JsonParser().parse(back.serialize()).getAsJsonObject();
        // The key is the failure message; a field lost on either leg of the conversion makes
        // json.get(key) null, so the test stops with a NullPointerException instead of an
        // assertion failure.
        for (String key : USER_KEYS) assertEquals(key, key + "-value", json.get(key).getAsString());
    }

    /** A filter option, a placement with its filter and a gender stage read back as themselves, with what they hold. */
    @Test
    public void filterPiecesAndGenderStagesReadBackAsThemselves() {
        FilterOptionEntry option = FilterOptionEntry.create("{\"id\":\"4\",\"option_name\":\"Fútbol\",\"option_value\":\"7\",\"counter\":\"12\"}");
        assertEquals(Arrays.asList("4", "Fútbol", "7", "12"), Arrays.asList(option.getId(), option.getOption_name(), option.getOption_value(), option.getCounter()));
        // Empty placement and filter objects must still give non-null members.
        FilterPlacementMemoryEntry placed = FilterPlacementMemoryEntry.create("{\"placement\":{},\"filter\":{}}");
        assertNotNull(placed.getPlacement());
        assertNotNull(placed.getFilter());
        GroupedEventMemory stage = GenderStageMemory.create("{\"stages\":[{\"id\":\"3\",\"name\":\"Final\"}]}").getStages().get(0);
        assertEquals("Final", stage.getName());
    }

    /** The days back to a session count whole days even where a night is an hour short, as Santiago's on 8 September 2019. */
    @Test
    public void daysBetweenCountsADaylightSavingNightAsADay() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Santiago"));
        try {
            // Dates are day first: 1 to 10 September is 9 days, though the night of the 8th lasts
            // 23 hours, so 215 hours in all; dividing elapsed time by 24 hours would floor that to
            // 8.
            assertEquals(9, Util.daysBetween("01/09/2019", "10/09/2019"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
