/*
 * Receives Firebase Cloud Messaging events for the app. A refreshed registration token is logged
 * and handed to sendRegistrationToServer, and each incoming message is logged and passed to
 * sendNotification. That method posts a system notification only when the message carries a
 * notification payload, using its title and body, and the notification opens Main when tapped.
 * When a data value under one fixed key is non-empty, it downloads the image from that address and
 * switches the notification to a big-picture style before posting.
 */
package com.melmelor.butinet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

    /**
     * Log tag shared by every Log.d call in this service.
     */
    private static final String TAG = "FMS";

    // --------------------------------------------------------------------------------
    /*
     * Called when a new registration token is generated.
     */
    @Override
    public void onNewToken( String token )
    // --------------------------------------------------------------------------------
    {
        Log.d( TAG, "Refreshed token: " + token );

        sendRegistrationToServer( token );
    }

// --------------------------------------------------------------------------------
    @Override
    public void onMessageReceived( RemoteMessage remoteMessage )
// --------------------------------------------------------------------------------
    {
        Log.d( TAG, "From: " + remoteMessage.getFrom() );

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0)
        {
            Log.d( TAG, "Message data payload: " + remoteMessage.getData() );
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null)
        {
            Log.d( TAG, "Message Notification Body: " +
                    remoteMessage.getNotification().getBody() );
        }

        // Both payloads are passed on even when they are absent; sendNotification returns at once
        // when the notification part is null, so data-only messages post nothing.
        sendNotification(remoteMessage.getNotification(), remoteMessage.getData() );
    }
    // --------------------------------------------------------------------------------
    /*
     * Create and show a notification containing the received FCM message.
     *
     * @param f_notification FCM notification payload received.
     * @param data FCM data payload received.
     */
    private void sendNotification(RemoteMessage.Notification f_notification, Map<String, String>data)
    // --------------------------------------------------------------------------------
    {
        // Data-only messages carry no notification payload
        if (f_notification == null) return;

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher);
        Intent intent = new Intent( this, Main.class );
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing Main in the task when
        // the notification is tapped, instead of stacking another copy on top.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        // With FLAG_ONE_SHOT this pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity( this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT );

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android 8 and later the notification is shown only if a channel with the id ButiNET
        // exists.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder( this, "ButiNET" )
                        .setContentTitle(f_notification.getTitle())
                        .setContentText(f_notification.getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setContentInfo(f_notification.getTitle())
                        .setLargeIcon(icon)
                        .setColor(Color.GREEN)
                        .setLights(Color.RED, 1000, 300)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setSmallIcon(R.mipmap.ic_launcher);

        try {
            String picture_url = data.get("https://i.imgur.com/KWhUZkQ.png");
            // A null or empty value skips the download and leaves the notification in its plain
            // text style.
            if ( picture_url != null && !"".equals( picture_url ) )
            {
                URL url = new URL( picture_url );
                Bitmap bigPicture;
                // try-with-resources closes the stream even when decoding throws; decodeStream
                // returns null for data it cannot decode.
                try (InputStream in = url.openConnection().getInputStream()) {
                    bigPicture = BitmapFactory.decodeStream(in);
                }

                NotificationCompat.BigPictureStyle s =
                        new NotificationCompat.BigPictureStyle().bigPicture( bigPicture ).setSummaryText( f_notification.getBody() );
                notificationBuilder.setStyle( s );
            }
        } catch(IOException e) {
            // A malformed address or a failed download only prints the stack trace, and the
            // notification is still posted without the picture.
            e.printStackTrace();
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );

        // The fixed id 0 makes each new notification replace the one this service posted before,
        // rather than adding another.
        notificationManager.notify( 0 /* ID of notification */, notificationBuilder.build() );
    }
    // --------------------------------------------------------------------------------
    private void sendRegistrationToServer( String token )
    // --------------------------------------------------------------------------------
    {
    }
    // --------------------------------------------------------------------------------
}
