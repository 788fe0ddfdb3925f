/*
 * Registers a new user from a phone number. The button checks that the trimmed field is not empty,
 * then Registre sends the number and the chosen language to NOU_REGISTER in the background. A JSON
 * reply with usu_PK saves telefon, usu_PK and grup in the preferences and opens MenuInici. Any
 * other reply shows its error text or a generic connection message, and the screen stays open.
 */
package com.sylavik.comunicapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registre d'un usuari nou pel seu número de telèfon (nouregistre.php).
 */
public class NewRegisterActivity extends AppCompatActivity {

    EditText telefon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nou_registre);
        telefon = (EditText) findViewById(R.id.telefon);
        findViewById(R.id.registra).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tel = telefon.getText().toString().trim();
                if (tel.isEmpty()) {
                    // An empty or blank number never reaches the server.
                    Toast.makeText(NewRegisterActivity.this, R.string.err_telefon, Toast.LENGTH_LONG).show();
                } else {
                    new Registre().execute(tel);
                }
            }
        });
    }

    private class Registre extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs them in that order, so
         * the value is there when the reply is handled.
         */
        private String tel;

        @Override
        protected String doInBackground(String... params) {
            tel = params[0];
            return new ServiceHandler().makeServiceCall(CommonUtilities.NOU_REGISTER + "?tel=" + tel
                    + "&lan=" + IdiomaActivity.getIdioma(getApplicationContext()), 1);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            try {
                // A failed call (null) becomes an empty object, which falls into the
                // missing-usu_PK branch.
                JSONObject json = new JSONObject(jsonStr == null ? "{}" : jsonStr);
                if (!json.has("usu_PK")) {
                    // Shows the server's error field if present, otherwise err_internet.
                    Toast.makeText(NewRegisterActivity.this, json.optString("error", getString(R.string.err_internet)), Toast.LENGTH_LONG).show();
                    return;
                }
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                edit.putString("telefon", tel);
                edit.putString("usu_PK", json.getString("usu_PK"));
                // getString throws if grup is missing; the catch then skips the commit, so nothing
                // of this reply is saved.
                edit.putString("grup", json.getString("grup"));
                edit.commit();
                Intent i = new Intent(NewRegisterActivity.this, MenuInici.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
