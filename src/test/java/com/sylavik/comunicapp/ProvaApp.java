/*
 * Base class for the Robolectric tests. Before each test it sets up Picasso's content provider and
 * makes AsyncTask work run synchronously. Static helpers seed and read the default shared
 * preferences, cut the network, open an activity and then run the main looper until idle, take
 * started intents one at a time, and read texts, icon resource ids and clickable views.
 */
package com.sylavik.comunicapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base de les proves: l'App sota Robolectric contra el servidor de prova (stubs/), amb l'usuari
 * registrat al telèfon 600111222.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProvaApp {

    static final String TELEFON = "600111222";

    @Before
    public void preparaAndroid() {
        // Sets up Picasso's content provider, through which Picasso gets its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // La feina en segon pla es fa dins execute(); onPostExecute arriba pel bucle principal
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Writes the phone, user key and group "2" that the activities read as a registered user;
     * commit writes synchronously, so an activity opened right after sees them.
     */
    static void registra(String usuPK) {
        prefs().edit().putString("telefon", TELEFON).putString("usu_PK", usuPK).putString("grup", "2").commit();
    }

    static void senseXarxa() {
        // A null active network makes the connectivity manager report that there is no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static <T extends Activity> T obre(Class<T> classe, Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible; a null
        // intent gives a default launch.
        T activitat = Robolectric.buildActivity(classe, intent).setup().get();
        // Running the main looper until idle lets posted work and onPostExecute callbacks finish
        // before the test checks the screen.
        idle();
        return activitat;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent seguent(Activity activitat) {
        // Removes and returns the oldest intent the activity started, or null once none remain;
        // tests loop on it to empty the queue.
        return shadowOf(activitat).getNextStartedActivity();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity activitat, int id) {
        return text(activitat.getWindow().getDecorView(), id);
    }

    static int icona(Activity activitat, int id) {
        // Gives the resource id the ImageButton's drawable was created from, so icons compare
        // directly against R.drawable ids.
        return shadowOf(((ImageButton) activitat.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Les vistes que es poden tocar, en l'ordre de la pantalla. */
    static List<View> botons(View v, List<View> llista) {
        // Pre-order walk: a view is added before its children, so a clickable container comes
        // ahead of any clickable views inside it.
        if (v.hasOnClickListeners()) llista.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) botons(((ViewGroup) v).getChildAt(i), llista);
        }
        return llista;
    }

    static List<View> botons(Activity activitat) {
        // Walks from the root view of the titol view, so the whole window is searched; the
        // activity needs a view with that id.
        return botons(activitat.findViewById(R.id.titol).getRootView(), new ArrayList<View>());
    }
}
