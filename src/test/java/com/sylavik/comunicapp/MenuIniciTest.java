/*
 * Tests the home menu under Robolectric. It checks the title and section icons shown for each
 * registered user, the activity every button starts and the URL it carries, and how a language
 * picked in ConfigActivity changes labels and link parameters. It also covers the exit on a second
 * back press and the no-connection alert. Each test seeds the user through the base class, opens
 * the activity and reads started intents one by one, reducing each to a string with desti so whole
 * sequences compare at once.
 */
package com.sylavik.comunicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MenuIniciTest extends ProvaApp {

    private static final String WEB = "https://www.school-portal.example/app_comunicapp/";
    private static final String B64 = "NjAwMTExMjIy\n";

    @Test
    public void elMenuMostraLesDadesDeLaComunitat() {
        registra("1001");
        MenuInici menu = obre(MenuInici.class, null);
        assertEquals("Escola Els Pins", text(menu, R.id.titol));
        // For user 1001 the authorisations icon is the "new" variant and payments the plain one;
        // for 1002 further down it is the other way round, so the icons follow the registered user
        // rather than the layout.
        assertEquals(R.drawable.sec4_new, icona(menu, R.id.img_autoritzacions));
        assertEquals(R.drawable.sec5, icona(menu, R.id.img_pagaments));
        // Opening the menu must request the POST_NOTIFICATIONS permission.
        assertTrue(Arrays.asList(shadowOf(menu).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));

        registra("1002");
        menu = obre(MenuInici.class, null);
        assertEquals("Institut Riu Clar", text(menu, R.id.titol));
        assertEquals(R.drawable.sec4, icona(menu, R.id.img_autoritzacions));
        assertEquals(R.drawable.sec5_new, icona(menu, R.id.img_pagaments));
    }

    /**
     * Reduces an intent to one comparable string. An implicit intent (no component) gives its
     * action and data URI, as in the incidencies entry below. An explicit one gives the short
     * class name, such as ".WebViewDialogActivity", plus a space and the URL extra when there is
     * one.
     */
    private static String desti(Intent i) {
        return i.getComponent() == null ? i.getAction() + " " + i.getDataString()
                : i.getComponent().getShortClassName() + (i.hasExtra("URL") ? " " + i.getStringExtra("URL") : "");
    }

    /**
     * Taps every clickable view of the menu in screen order and records where each leads. The
     * queue of started activities is emptied first, so each later seguent call returns the intent
     * of the view just tapped.
     */
    private static List<String> destins(MenuInici menu) {
        while (seguent(menu) != null) ; // la petició de permís
        List<String> destins = new ArrayList<String>();
        for (View boto : botons(menu)) {
            boto.performClick();
            destins.add(desti(seguent(menu)));
        }
        return destins;
    }

    @Test
    public void cadaBotoObreLaSevaSeccio() {
        registra("1001");
        MenuInici menu = obre(MenuInici.class, null);
        List<String> destins = destins(menu);
        // The expected list has eighteen entries, one per clickable view in layout order.
        // Incidencies is the only one sent out as an ACTION_VIEW intent instead of inside
        // WebViewDialogActivity. The alumnes link carries the plain phone number, while the other
        // links carry B64.
        assertEquals(Arrays.asList(
                ".AndroidXMLParsingActivity",
                ".WebViewDialogActivity " + WEB + "documents.php?lan=1&id=1001&tel=" + B64,
                ".WebViewDialogActivity " + WEB + "payment.php?lan=1&id=1001&s=" + B64,
                ".AndroidXMLParsingActivityMessages",
                ".WebViewDialogActivity " + WEB + "agenda.php?lan=1&id=1001&tel=" + B64,
                ".WebViewDialogActivity " + WEB + "informacio.php?lan=1&id=1001&tel=" + B64 + "&so=a",
                ".WebViewDialogActivity " + WEB + "taulell.php?lan=1&id=1001",
                ".WebViewDialogActivity " + WEB + "alumnes.php?tel=600111222&lan=1&id=1001",
                ".WebViewDialogActivity " + WEB + "serveis.php?lan=1&id=1001",
                ".WebViewDialogActivity " + WEB + "botiga/index.php?tel=" + B64 + "&lan=1&usu=1001",
                ".WebViewDialogActivity " + WEB + "contacta.php?lan=1&id=1001",
                ".WebViewDialogActivity " + WEB + "emergencies.php?lan=1&id=1001&grup=2",
                Intent.ACTION_VIEW + " " + WEB + "incidencies.php?lan=1&usu_PK=1001&grup=2",
                ".WebViewDialogActivity " + WEB + "acces_professorat.php?s=" + B64 + "&id=1001&lan=1",
                ".NewRegisterActivity", ".ComunitatActivity", ".ComunitatActivity", ".ConfigActivity"), destins);

        // La vista web carrega l'URL que ha fet el botó
        menu.findViewById(R.id.img_pagaments).performClick();
        // The web activity is opened with the very intent the payments button started, so it reads
        // that URL extra; its WebView is expected as the first child of the content view.
        WebViewDialogActivity web = obre(WebViewDialogActivity.class, seguent(menu));
        assertEquals(WEB + "payment.php?lan=1&id=1001&s=" + B64,
                shadowOf((android.webkit.WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());

        // Sense telèfon desat, Professorat i Pagaments obren igualment
        prefs().edit().remove("telefon").commit();
        // The click methods are called directly with a null view. With the phone preference
        // removed, the s= parameter comes out empty and the activity still starts.
        menu.MostraProfessorat(null);
        assertEquals(".WebViewDialogActivity " + WEB + "acces_professorat.php?s=&id=1001&lan=1", desti(seguent(menu)));
        menu.MostraTPV(null);
        assertEquals(".WebViewDialogActivity " + WEB + "payment.php?lan=1&id=1001&s=", desti(seguent(menu)));
    }

    /**
     * Picks the language at list position posicio in ConfigActivity. It checks that the config
     * screen finishes and restarts the menu with FLAG_ACTIVITY_CLEAR_TOP, then opens a new menu
     * with that same intent, as the cleared stack would.
     */
    private static MenuInici triaIdioma(int posicio) {
        ConfigActivity config = obre(ConfigActivity.class, null);
        shadowOf((ListView) ((ViewGroup) config.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(posicio);
        Intent menu = seguent(config);
        assertTrue(config.isFinishing());
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return obre(MenuInici.class, menu);
    }

    @Test
    public void lIdiomaTriatCanviaElMenuIElsEnllacos() {
        registra("1001");
        // Position 1 stores language "2", gives Spanish labels and puts lan=2 in links; position 0
        // gives back "Missatges" and lan=1. Index 3 of botons is the messages view and index 4 of
        // destins the agenda link, matching the order checked in the previous test.
        MenuInici menu = triaIdioma(1);
        assertEquals("2", IdiomaActivity.getIdioma(menu));
        assertEquals("Mensajes", ((TextView) botons(menu).get(3)).getText().toString());
        assertTrue(destins(menu).get(4).endsWith("agenda.php?lan=2&id=1001&tel=" + B64));

        menu = triaIdioma(0);
        assertEquals("Missatges", ((TextView) botons(menu).get(3)).getText().toString());
        assertTrue(destins(menu).get(4).endsWith("agenda.php?lan=1&id=1001&tel=" + B64));
    }

    @Test
    public void enrereDuesVegadesSurt() {
        MenuInici menu = obre(MenuInici.class, null);
        while (seguent(menu) != null) ;
        // The first press only shows the exit toast and starts nothing; a second press right after
        // starts an intent with the HOME category.
        menu.onBackPressed();
        assertEquals(menu.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertNull(seguent(menu));

        menu.onBackPressed();
        assertTrue(seguent(menu).hasCategory(Intent.CATEGORY_HOME));

        // Three seconds of main-looper time let the press window lapse, so the next press starts
        // nothing and shows a second toast, giving a count of 2.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        menu.onBackPressed();
        assertNull(seguent(menu));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Searches every dialog Robolectric recorded for one still showing, an AlertDialog, titled
     * with err_internet. It dismisses that dialog so a later call cannot find it again, and
     * reports whether one was found.
     */
    private static boolean avisaSenseConnexio(android.app.Activity a) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog
                    && a.getString(R.string.err_internet).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                d.dismiss();
                return true;
            }
        }
        return false;
    }

    @Test
    public void senseConnexioAvisa() {
        registra("1001");
        // With no active network, each of the four activities must raise the alert just by being
        // opened.
        senseXarxa();
        for (Class<? extends android.app.Activity> c : Arrays.asList(MenuInici.class, AndroidXMLParsingActivity.class,
                AndroidXMLParsingActivityMessages.class, AndroidXMLParsingActivityAgenda.class)) {
            assertTrue(c.getSimpleName(), avisaSenseConnexio(obre(c, null)));
        }
        MenuInici menu = obre(MenuInici.class, null);
        // The alert raised on opening is dismissed first, so the final check proves the comunicats
        // tap raised a new alert instead of starting an activity.
        avisaSenseConnexio(menu);
        while (seguent(menu) != null) ;
        menu.findViewById(R.id.img_comunicats).performClick();
        assertNull(seguent(menu));
        assertTrue(avisaSenseConnexio(menu));
    }
}
