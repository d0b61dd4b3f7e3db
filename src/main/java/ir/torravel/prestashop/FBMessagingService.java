/*
 * Turns each incoming Firebase message into a local notification and keeps the device registration
 * current when the token changes. onMessageReceived reads title, text and icon URL from the data
 * payload, lets the notification payload override title and text, optionally downloads a large
 * icon, and builds a tap intent to InternalLauncherActivity carrying every data entry as an extra.
 * The channel id "channel_id" matches the channel G creates at startup.
 */
package ir.torravel.prestashop;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jamedad.R;

import ir.torravel.prestashop.Activities.InternalLauncherActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class FBMessagingService extends FirebaseMessagingService {
    // Notification id built from the current time of day
    private static int currentTimeId() {
        Date date = new Date();
        // Example: 14:03:07.250 formats as "140307250" and parses to 140307250; the largest
        // possible value, 235959999, fits in an int.
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmssSSS", Locale.US);
        return Integer.parseInt(formatter.format(date));
    }

    /**
     * Any exception while connecting or reading returns null, and decodeStream also returns null
     * for data it cannot decode; the caller then leaves the large icon unset. The download runs on
     * the calling thread.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            URL link = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) link.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Handle Bundle", "FBMessagingService: onMessageReceived");
        Map<String, String> data = null;
        String title = null;
        String text = null;
        String imageUrl = null;
        boolean disableSound = false;
        if (remoteMessage.getData().size() > 0) {
            data = remoteMessage.getData();
            // A data value equal to "pushe" under any key drops the message without a
            // notification.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (entry.getValue().equals("pushe")) {
                    return;
                }
            }
            if (data.get("title") != null) title = data.get("title");
            if (data.get("text") != null) text = data.get("text");
            if (data.get("large_icon_url") != null) imageUrl = data.get("large_icon_url");
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // When a notification payload is present its body and title replace the data values, even
        // if they are null. Sound stays on only when its sound string is exactly "enabled";
        // data-only messages keep the default sound.
        if (notification != null) {
            text = notification.getBody();
            title = notification.getTitle();
            disableSound = notification.getSound() == null || !notification.getSound().equals("enabled");
        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(G.getContext(), "channel_id")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText((text == null ? "" : text))
                        .setAutoCancel(true)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE);
        if (disableSound) {
            notificationBuilder.setSound(null);
        } else {
            try {
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            } catch (Exception ignored) {
            }
        }
        if (imageUrl != null && !imageUrl.equals("")) {
            Bitmap image = downloadBitmap(imageUrl);
            if (image != null) notificationBuilder.setLargeIcon(image);
        }
        Intent intent = new Intent(G.getContext(), InternalLauncherActivity.class);
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // Request code 0 and the same target make each notification share one PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras with this message's data.
        PendingIntent pendingIntent = PendingIntent.getActivity(G.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManagerCompat.from(this).notify(currentTimeId(), notificationBuilder.build());
    }

    /**
     * The new token is saved to preferences before addDevice runs.
     */
    @Override
    public void onNewToken(String token) {
        G.setFirebaseId(token);
        ToolsCore.addDevice();
    }
}
