/*
 * Handles incoming push messages. It takes an HTML body from the "titol" data key and a title from
 * "title", with a default title from CommonUtilities. When the message carries "usu_PK", it stores
 * that value both as the current user key and as "comunicat_new", which MenuInici.onResume
 * compares to pick the communications image. It then posts a notification that opens the
 * communications list, and sets the launcher badge.
 */
package com.sylavik.comunicapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.text.HtmlCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Servei que rep els PUSH messages de FIREBASE i mostra el NOTIFY.
 *
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String mess;
        String title;
        // Only the data payload is read. A missing "titol" becomes "", which gives an empty
        // notification body.
        if(remoteMessage.getData().containsKey("titol")){
            mess = remoteMessage.getData().get("titol");
        }else{
            mess = "";
        }
        // Compact mode turns the HTML tags into styled spans, so the notification shows formatted
        // text instead of raw markup.
        Spanned spanned = HtmlCompat.fromHtml(mess, HtmlCompat.FROM_HTML_MODE_COMPACT);


        if(remoteMessage.getData().containsKey("title")){
            title = remoteMessage.getData().get("title");
        }else{
            title = CommonUtilities.TITOL_NOTIFICACIONS;
        }

        // Both keys are set to the same value, so the next menu resume finds them equal and shows
        // the "new" communications image.
        if(remoteMessage.getData().containsKey("usu_PK")){
            String usu_PK = remoteMessage.getData().get("usu_PK");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("comunicat_new", usu_PK);
            edit.putString("usu_PK", usu_PK);
            Log.e("Canviem USU_PK","usu_PK:"+usu_PK);
            edit.commit();
        }

        // A notification is posted for every message, whether or not it carried any of the keys.
        sendNotification(title,spanned);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, Spanned messageBody) {
        Intent intent;
        intent = new Intent(this, AndroidXMLParsingActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Building with the parent stack means that pressing back from the opened list follows the
        // activity's declared parent instead of leaving the app.
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must state its mutability, so the flag is chosen by version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000})
                        .setLights(Color.BLUE, 1, 1)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists and the same values does nothing,
            // so this call can repeat on every message.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_id),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The badge is set to 1, not incremented, so several pushes still show a count of 1.
        ShortcutBadger.applyCount(getApplicationContext(), 1);

        // Fixed notification id 0, so each new notification replaces the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
