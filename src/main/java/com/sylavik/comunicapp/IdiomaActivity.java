package com.sylavik.comunicapp;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Idioma de l'App: "1" català (per defecte), "2" castellà. El tria ConfigActivity.
 */
public class IdiomaActivity {

    static final String PREF_IDIOMA = "idioma";

    public static String getIdioma(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_IDIOMA, "1");
    }
}
