package com.example.ligup.ligup.models;

import com.example.ligup.ligup.models.entities.headers.UserLoginMultipleMessageHeader;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ModelRulesTest {

    private static final String[] USER_KEYS = {"id", "name", "customer_subdomain", "f_lastname", "customer_url", "rut",
            "birthdate", "last_login", "api_token", "username", "m_lastname", "customer_id", "notifications_seen_at",
            "email", "photo", "gender", "country_id", "identity_document_type_id"};

    @Test
    public void loginWithSeveralMessagesKeepsOnlyTheFirst() {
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
        for (String key : USER_KEYS) assertEquals(key, key + "-value", json.get(key).getAsString());
    }
}
