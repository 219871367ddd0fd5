package com.google.firebase.iid;

/** Stand-in for Firebase's InstanceIdResult: carries this install's token. */
public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
