/*
 * Feeds built RemoteMessages straight to the Firebase messaging service and inspects the
 * notification it posts and the preferences it writes: title, text with markup removed, channel,
 * the activity a tap opens, and the "new" comunicats icon the menu shows afterwards.
 */
package com.sylavik.comunicapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificacioTest extends ProvaApp {

    private static Notification rep(RemoteMessage.Builder missatge) {
        // Creates the service through Robolectric and calls onMessageReceived directly, with no
        // Firebase delivery involved; the notification is then read back under id 0 for every
        // message.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(missatge.build());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(0);
    }

    @Test
    public void unComunicatNouAvisaIObreElsComunicats() {
        registra("1002");
        Notification n = rep(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("titol", "<b>Festival</b> de Nadal").addData("title", "Escola Els Pins").addData("usu_PK", "1001"));
        // The message's usu_PK of 1001 replaces the registered 1002 and is also recorded in
        // comunicat_new, which makes the menu show sec1_new.
        assertEquals("1001", prefs().getString("usu_PK", null));
        assertEquals("1001", prefs().getString("comunicat_new", null));
        assertEquals(app().getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals("Escola Els Pins", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Festival de Nadal", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(AndroidXMLParsingActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(R.drawable.sec1_new, icona(obre(MenuInici.class, null), R.id.img_comunicats));

        // Without a title key, the notification title falls back to
        // CommonUtilities.TITOL_NOTIFICACIONS.
        n = rep(new RemoteMessage.Builder("x@fcm.googleapis.com").addData("titol", "Sense títol"));
        assertEquals(CommonUtilities.TITOL_NOTIFICACIONS, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Sense el text del comunicat l'avís surt igualment, buit
        n = rep(new RemoteMessage.Builder("x@fcm.googleapis.com").addData("title", "Escola Els Pins"));
        assertEquals("Escola Els Pins", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // String.valueOf turns a null text into "null", so this assert needs an empty CharSequence
        // to be set, not a missing one.
        assertEquals("", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
