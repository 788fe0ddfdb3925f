/*
 * Lets the user choose the app language from the idiomes string array, stores it and reopens
 * MenuInici. The stored value is the row position plus one, as text, which
 * IdiomaActivity.getIdioma reads back with "1" as its default.
 */
package com.sylavik.comunicapp;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Configuració de l'App: tria de l'idioma (1 català, 2 castellà); el menú s'obre de nou en aquest idioma.
 */
public class ConfigActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.idiomes)));
        setContentView(lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 stores "1" and position 1 stores "2"; commit writes synchronously, so
                // MenuInici sees the new value when it starts.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString(IdiomaActivity.PREF_IDIOMA, String.valueOf(position + 1)).commit();
                Intent i = new Intent(ConfigActivity.this, MenuInici.class);
                // CLEAR_TOP removes the activities above MenuInici from the task, so choosing a
                // language doesn't pile up screens.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
    }
}
