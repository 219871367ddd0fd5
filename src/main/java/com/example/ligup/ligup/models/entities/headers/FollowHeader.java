/*
 * Holds a single FollowMemory object read from a data key.
 */
package com.example.ligup.ligup.models.entities.headers;

import com.example.ligup.ligup.models.entities.objects.FollowMemory;

public class FollowHeader {
    private FollowMemory data;

    public FollowMemory getData() {
        return data;
    }
}
