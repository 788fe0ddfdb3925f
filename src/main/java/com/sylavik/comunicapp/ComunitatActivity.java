/*
 * Lists the communities linked to the saved phone number and lets the user pick the active one.
 * onCreate sets up the ListView and its click handler, then GetComunitats fetches a JSON array
 * from SERVER_URL in the background. onPostExecute keeps that array in comunitats and shows each
 * entry's nom as a row, so row i is array entry i. Picking a row copies that entry's usu_PK and
 * grup into the preferences and returns to MenuInici.
 */
package com.sylavik.comunicapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Llista les comunitats del telèfon desat (register.php); tocar-ne una la fa l'activa.
 */
public class ComunitatActivity extends AppCompatActivity {

    ListView lv;
    /**
     * Replaced in onPostExecute; click positions index into it.
     */
    JSONArray comunitats = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lv = new ListView(this);
        setContentView(lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // optString gives "" for a missing key, so an entry without usu_PK stores an empty
                // id.
                JSONObject comunitat = comunitats.optJSONObject(position);
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                edit.putString("usu_PK", comunitat.optString("usu_PK"));
                edit.putString("grup", comunitat.optString("grup"));
                edit.commit();
                Intent i = new Intent(ComunitatActivity.this, MenuInici.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        new GetComunitats().execute();
    }

    private class GetComunitats extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... args) {
            String telefon = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("telefon", "");
            // makeServiceCall returns null when the call fails; onPostExecute treats that as an
            // empty array.
            return new ServiceHandler().makeServiceCall(CommonUtilities.SERVER_URL + "?tel=" + telefon, 1);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            ArrayList<String> noms = new ArrayList<String>();
            try {
                // Null becomes "[]", so a failed call shows an empty list; a body that is not a
                // JSON array throws and also leaves no rows.
                comunitats = new JSONArray(jsonStr == null ? "[]" : jsonStr);
                for (int i = 0; i < comunitats.length(); i++) {
                    // getString throws on an entry without nom, which ends the loop; the rows
                    // added before it are still shown.
                    noms.add(comunitats.getJSONObject(i).getString("nom"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            lv.setAdapter(new ArrayAdapter<String>(ComunitatActivity.this, android.R.layout.simple_list_item_1, noms));
        }
    }
}
