/*
 * Robolectric tests for the notice, message and agenda lists, using helpers inherited from
 * ProvaApp and fixed data in the server replies. The notice test checks the two rows, the unread
 * highlight, the URL a tap opens and that loading clears comunicat_new. The message test follows a
 * message from list to detail and back. It checks the seen state stored in arr_vistos and shown
 * after a resume or a pull-to-refresh. Another test opens the reply form, and the agenda test
 * covers search and opening an entry.
 */
package com.sylavik.comunicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LlistesTest extends ProvaApp {

    /**
     * A RecyclerView creates its child views only after measure and layout, so the list is laid
     * out at 480 by 2000 pixels first; only rows that fit in that height are returned.
     */
    private static List<View> files(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        List<View> files = new ArrayList<View>();
        for (int i = 0; i < rv.getChildCount(); i++) files.add(rv.getChildAt(i));
        return files;
    }

    /**
     * Relies on setBackgroundColor leaving a ColorDrawable, whose colour is compared with the
     * adapter's highlight colour.
     */
    private static boolean destacada(View fila) {
        return ((ColorDrawable) fila.getBackground()).getColor() == MyRecyclerViewAdapter.COLOR_DESTACAT;
    }

    @Test
    public void elsComunicatsRebutsEsLlegeixenIObren() {
        registra("1001");
        // Sets the new-notice flag first so the test can see that loading the list removes it.
        prefs().edit().putString("comunicat_new", "1001").commit();
        AndroidXMLParsingActivity llista = obre(AndroidXMLParsingActivity.class, null);
        List<View> files = files(llista.recyclerView);
        // The reply holds two items, and only the first is unread and highlighted.
        assertEquals(2, files.size());
        assertEquals("15/12/2026", text(files.get(0), R.id.datainici));
        assertEquals("Festival de Nadal: horari i lloc", text(files.get(0), R.id.descripcio));
        assertEquals("Menú del mes de desembre", text(files.get(1), R.id.descripcio));
        assertTrue(destacada(files.get(0)));
        assertFalse(destacada(files.get(1)));

        files.get(0).performClick();
        // The tap starts WebViewDialogActivity with the row's id 9101 and the registered usu_PK
        // 1001.
        assertEquals(CommonUtilities.LLEGIT_URL + "?id=9101&usu_PK=1001", seguent(llista).getStringExtra("URL"));
        // Vistos els comunicats, el menú torna a la icona normal
        assertFalse(prefs().contains("comunicat_new"));
        assertEquals(R.drawable.sec1, icona(obre(MenuInici.class, null), R.id.img_comunicats));
    }

    /**
     * Summarises each row as id=vist, with * added for highlighted rows; for example, 700002=0* is
     * an unseen reply.
     */
    private static List<String> vistos(AndroidXMLParsingActivityMessages llista) {
        List<String> vistos = new ArrayList<String>();
        for (View fila : files((RecyclerView) llista.findViewById(R.id.list))) {
            vistos.add(text(fila, R.id.com_PK) + "=" + text(fila, R.id.vist) + (destacada(fila) ? "*" : ""));
        }
        return vistos;
    }

    @Test
    public void elsMissatgesMarquenElsVistos() throws Exception {
        registra("1001");
        // Built through a controller instead of obre, so the test can later pause and resume the
        // same instance.
        ActivityController<AndroidXMLParsingActivityMessages> controller =
                Robolectric.buildActivity(AndroidXMLParsingActivityMessages.class).setup();
        idle();
        AndroidXMLParsingActivityMessages llista = controller.get();
        // Sense cap vist desat: els anteriors a 624068 vistos; la resposta no vista, destacada
        assertEquals(List.of("700001=0", "700002=0*", "500=1"), vistos(llista));
        // Once the load is done, the refresh spinner must have stopped.
        assertFalse(llista.refreshLayout.isRefreshing());

        // The second row, 700002, is the one with an unseen reply.
        View fila = files((RecyclerView) llista.findViewById(R.id.list)).get(1);
        fila.performClick();
        Intent intent = seguent(llista);
        SingleMenuItemActivityMessages missatge = obre(SingleMenuItemActivityMessages.class, intent);
        assertEquals("Secretaria", text(missatge, R.id.remitent));
        assertEquals("Beca de menjador", text(missatge, R.id.descripcio));
        assertEquals("Rebuda la documentació", text(missatge, R.id.resposta));
        assertEquals(View.GONE, missatge.findViewById(R.id.respondre).getVisibility());
        // Opening the message stored its id as the only seen entry.
        assertEquals("[\"700002\"]", prefs().getString("arr_vistos", null));

        // Pausing and resuming reloads the list, and 700002 now shows vist 1 with no highlight.
        controller.pause().resume();
        idle();
        assertEquals(List.of("700001=0", "700002=1", "500=1"), vistos(llista));

        // Llista desada buida: només els anteriors a 624068 vistos. Es recarrega en estirar la llista.
        prefs().edit().putString("arr_vistos", "[]").commit();
        // The refresh listener is read from the private mListener field by reflection and called
        // directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(llista.refreshLayout)).onRefresh();
        idle();
        // The reload shows the miss_carregant toast.
        assertEquals(llista.getString(R.string.miss_carregant), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("700001=0", "700002=0*", "500=1"), vistos(llista));

        llista.findViewById(R.id.nou_missatge).performClick();
        // The new-message button builds push.php from telefon 600111222, usu_PK 1001 and language
        // 1.
        assertEquals("https://www.school-server.example/app_comunicapp/push.php?tel=600111222&id=1001&lan=1",
                seguent(llista).getStringExtra("URL"));
    }

    @Test
    public void unMissatgeQueDemanaRespostaObreElFormulari() {
        registra("1001");
        // The first row, 700001, asks for a reply, so its detail screen shows the reply button.
        AndroidXMLParsingActivityMessages llista = obre(AndroidXMLParsingActivityMessages.class, null);
        files((RecyclerView) llista.findViewById(R.id.list)).get(0).performClick();
        SingleMenuItemActivityMessages missatge = obre(SingleMenuItemActivityMessages.class, seguent(llista));
        assertEquals("Podeu portar la bata dilluns?", text(missatge, R.id.descripcio));
        missatge.findViewById(R.id.respondre).performClick();
        assertEquals(CommonUtilities.RESPOSTA_URL + "?id=700001&usu_PK=1001", seguent(missatge).getStringExtra("URL"));
    }

    /**
     * populateItems creates the ListView's child views so getChildAt works without a real layout
     * pass.
     */
    private static ListView entrades(AndroidXMLParsingActivityAgenda agenda) {
        ListView lv = (ListView) agenda.findViewById(android.R.id.list);
        shadowOf(lv).populateItems();
        return lv;
    }

    @Test
    public void lAgendaEsCercaIObre() {
        registra("1001");
        AndroidXMLParsingActivityAgenda agenda = obre(AndroidXMLParsingActivityAgenda.class, null);
        ListView lv = entrades(agenda);
        assertEquals(3, lv.getCount());
        // The first entry has an image and shows the attached-image label, and the second has none
        // and shows empty text.
        assertEquals("(imagen adjunta)", text(lv.getChildAt(0), R.id.txt_imatgeadjunta));
        assertEquals("", text(lv.getChildAt(1), R.id.txt_imatgeadjunta));

        EditText cerca = (EditText) agenda.findViewById(R.id.txtSearch);
        cerca.setText("excursió");
        // Starts the search through the keyboard's done action; the next search calls Buscador
        // directly instead.
        cerca.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        lv = entrades(agenda);
        assertEquals(1, lv.getCount());
        assertEquals("Excursió a Montserrat", text(lv.getChildAt(0), R.id.titol));

        // Upper-case NADAL still finds Vacances de Nadal, so the search ignores case.
        cerca.setText("NADAL");
        agenda.Buscador(cerca);
        idle();
        lv = entrades(agenda);
        assertEquals(1, lv.getCount());

        shadowOf(lv).performItemClick(0);
        // The tap on the only remaining row passes its fields as extras to the entry screen.
        SingleMenuItemActivityAgenda entrada = obre(SingleMenuItemActivityAgenda.class, seguent(agenda));
        assertEquals("Vacances de Nadal", text(entrada, R.id.titol));
        assertEquals("22/12/2026", text(entrada, R.id.datainici));
        assertEquals("07/01/2027", text(entrada, R.id.datafi));
        assertEquals("No hi ha classe.", text(entrada, R.id.descripcio));
    }
}
