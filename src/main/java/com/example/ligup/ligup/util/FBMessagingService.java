/*
 * Handles incoming Firebase Cloud Messaging messages. It parses a JSON tag from the notification
 * part to record the next screen name and a target entity id in static fields on Util, then posts
 * a system notification built from the data payload's title and body. Tapping the notification
 * opens SplashScreenActivity. Each message overwrites the Util fields and the previous
 * notification, because the same notification id and PendingIntent request code are reused.
 */
package com.example.ligup.ligup.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.ActivityEntry;
import com.example.ligup.ligup.models.entities.objects.NotificationContextMemory;
import com.example.ligup.ligup.models.entities.objects.NotificationTagMemory;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

public class FBMessagingService extends FirebaseMessagingService {
    private final static String TAG = "FCM Service";
    private NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        System.out.println("prueba del tester");

        notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        String tag = "";
        Gson parser = new Gson();
        // Data-only messages carry no notification part, hence no tag
        String notificationTag = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTag() : null;
        // Gson returns null for a null string, so a message without a tag skips the routing block
        // entirely.
        NotificationTagMemory tagMemory = parser.fromJson(notificationTag, NotificationTagMemory.class);
        System.out.println();
        if(tagMemory != null && tagMemory.getAction() != null && !tagMemory.getAction().equals("")){
            // The action is dot-separated; a first segment of "activities" selects "Activity", and
            // a second segment of "news" overrides it. For example, "activities.list" gives
            // "Activity", while "activities.news" gives "News".
            String[] actionArray = tagMemory.getAction().split("\\.");
            if(actionArray.length > 0 && actionArray[0].equals("activities")){
                tag = "Activity";
            }
            if(actionArray.length > 1 && actionArray[1].equals("news")){
                tag = "News";
            }
            // Replaces any routing left by an earlier message, including a fresh ActivityEntry.
            Util.nextActivityViewName = tagMemory.getAction();
            Util.activityEntry = new ActivityEntry();
            if (tagMemory.getContexts()!= null){
                // When several contexts match the chosen entity type, the id of the last one is
                // kept.
                for (NotificationContextMemory contextMemory : tagMemory.getContexts()){
                    if (tag.equals(contextMemory.getEntity_type())){
                        Util.idPushNotification=contextMemory.getEntity_id();
                    }
                }
            }

        }

        // Title and body come from the data payload, not from the notification part; a missing key
        // yields null text.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");

        showNotification(title, body);
    }

    private void showNotification(String title, String text){
        // intent triggered when the notification is selected
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With request code 0 and FLAG_UPDATE_CURRENT, all notifications share one PendingIntent,
        // whose extras are updated to the latest intent.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // "LIGUP" is the channel id used before Android O; from O on, it is replaced by the
        // resource channel id below.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "LIGUP")
                .setAutoCancel(true)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.push_notification_icon)
                .setContentText(text)
                .setContentIntent(intent);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String id = getString(R.string.default_notification_channel_id);
            int importance= NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel that already exists does not duplicate it, so calling this for
            // every message is harmless.
            NotificationChannel channel = new NotificationChannel(id,id,importance);
            channel.setDescription("Notificaciones");
            manager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(id);
        }
        // The fixed id 0 means each new message replaces the notification already shown.
        manager.notify(0, notificationBuilder.build());
    }
}
