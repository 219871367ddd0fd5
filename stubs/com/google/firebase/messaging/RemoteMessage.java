package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage: built by the host from a sender and a data map. The
 * message has a notification part only when the map holds a "tag" entry, which is its tag.
 */
public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return data.containsKey("tag") ? new Notification(data.get("tag")) : null;
    }

    public static class Notification {
        private final String tag;

        Notification(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }
}
