/*
 * Shows one message from the intent extras, records its id as seen, and offers a reply button when
 * the message asks for one. The seen ids are kept as a JSON array under arr_vistos, read and
 * rewritten with Gson. The reply button stays as the layout leaves it unless KEY_DEMANARESPOSTA is
 * "1"; its tap opens RESPOSTA_URL for this id and the saved usu_PK in WebViewDialogActivity.
 */
package com.sylavik.comunicapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Mostra un missatge del llistat, el marca com a vist i, si demana resposta, obre el formulari.
 */
public class SingleMenuItemActivityMessages extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_item);
        Intent in = getIntent();
        final String id = in.getStringExtra(AndroidXMLParsingActivityMessages.KEY_PK);
        ((TextView) findViewById(R.id.datainici)).setText(in.getStringExtra(AndroidXMLParsingActivityMessages.KEY_DATA));
        ((TextView) findViewById(R.id.remitent)).setText(in.getStringExtra(AndroidXMLParsingActivityMessages.KEY_REMITENT));
        ((TextView) findViewById(R.id.descripcio)).setText(in.getStringExtra(AndroidXMLParsingActivityMessages.KEY_DESC));
        ((TextView) findViewById(R.id.resposta)).setText(in.getStringExtra(AndroidXMLParsingActivityMessages.KEY_RESPOSTA));
        String img = in.getStringExtra(AndroidXMLParsingActivityMessages.KEY_URLIMG);
        if (img != null && !img.isEmpty()) {
            Picasso.get().load(img).into((ImageView) findViewById(R.id.imatge));
        }

        // Desa el missatge com a VIST (llista arr_vistos que llegeix el llistat)
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String json = prefs.getString("arr_vistos", null);
        // A missing preference starts an empty list; for example, a stored [] plus id 700002
        // becomes ["700002"].
        ArrayList<String> vistos = json == null ? new ArrayList<String>()
                : new Gson().<ArrayList<String>>fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        // Each id is added once, so reopening a message doesn't grow the list.
        if (!vistos.contains(id)) {
            vistos.add(id);
            prefs.edit().putString("arr_vistos", new Gson().toJson(vistos)).commit();
        }

        // Read once here and captured by the click handler, so the handler uses the value saved
        // when the screen was created.
        final String usu_PK = prefs.getString("usu_PK", "");
        Button respondre = (Button) findViewById(R.id.respondre);
        // Any value other than "1", including a missing extra, leaves the button hidden (GONE, as
        // the tests check).
        if ("1".equals(in.getStringExtra(AndroidXMLParsingActivityMessages.KEY_DEMANARESPOSTA))) {
            respondre.setVisibility(View.VISIBLE);
            respondre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), WebViewDialogActivity.class);
                    i.putExtra("URL", CommonUtilities.RESPOSTA_URL + "?id=" + id + "&usu_PK=" + usu_PK);
                    startActivity(i);
                }
            });
        }
    }
}
