/*
 * Tests registration by phone number in NewRegisterActivity with a blank, an unknown and the known
 * number, checking the toast, the stored preferences and the menu started. It also tests switching
 * to another user of the same phone from the list in ComunitatActivity.
 */
package com.sylavik.comunicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegistreTest extends ProvaApp {

    private static void registraAmb(NewRegisterActivity registre, String telefon) {
        ((EditText) registre.findViewById(R.id.telefon)).setText(telefon);
        // Types the number, taps the register button and idles the looper, so the reply has been
        // handled before the asserts run.
        registre.findViewById(R.id.registra).performClick();
        idle();
    }

    @Test
    public void unTelefonConegutQuedaRegistrat() {
        NewRegisterActivity registre = obre(NewRegisterActivity.class, null);
        // A blank number gets the err_telefon toast. An unknown one shows the server's error text,
        // stores no user and starts nothing.
        registraAmb(registre, "  ");
        assertEquals(registre.getString(R.string.err_telefon), ShadowToast.getTextOfLatestToast());
        registraAmb(registre, "699999999");
        assertEquals("Telèfon no registrat", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("usu_PK"));
        assertNull(seguent(registre));

        // The known number stores the phone, user 1001 and group 2, starts MenuInici and finishes
        // the registration screen.
        registraAmb(registre, TELEFON);
        assertEquals(TELEFON, prefs().getString("telefon", null));
        assertEquals("1001", prefs().getString("usu_PK", null));
        assertEquals("2", prefs().getString("grup", null));
        assertEquals(MenuInici.class.getName(), seguent(registre).getComponent().getClassName());
        assertTrue(registre.isFinishing());
    }

    @Test
    public void esTriaUnaAltraComunitatDelTelefon() {
        registra("1001");
        ComunitatActivity comunitats = obre(ComunitatActivity.class, null);
        ListView lv = (ListView) ((ViewGroup) comunitats.findViewById(android.R.id.content)).getChildAt(0);
        // populateItems creates the row views; performItemClick passes the row at that position to
        // the item listener.
        shadowOf(lv).populateItems();
        assertEquals(2, lv.getCount());
        // Rows show the community name followed by the group in parentheses. Picking row 1 stores
        // user 1002 with group 5 and opens the menu.
        assertEquals("Institut Riu Clar (1r ESO)", lv.getItemAtPosition(1));

        shadowOf(lv).performItemClick(1);
        assertEquals("1002", prefs().getString("usu_PK", null));
        assertEquals("5", prefs().getString("grup", null));
        assertEquals(MenuInici.class.getName(), seguent(comunitats).getComponent().getClassName());
    }
}
