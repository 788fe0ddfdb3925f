/*
 * Main menu screen. On creation it asks for notification permission on Android 13 and later, warns
 * when there is no network, and forces the app locale to Catalan or Spanish from the stored
 * language setting. It then sets the layout while a background task fetches menu data. Most button
 * handlers read the user key and phone from default shared preferences and open a page in
 * WebViewDialogActivity; a few start native activities or an external viewer. The fetch task
 * caches a title, a logo and "new" flags in those same preferences, and its completion step and
 * onResume read them back to set the title, logo and section images.
 */
package com.sylavik.comunicapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menú principal de l'App. La majoria d'opcions obren vistes web.
 */
public class MenuInici extends AppCompatActivity {
    /**
     * Request code that lets onRequestPermissionsResult recognise the answer to the notification
     * permission request.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_POST_NOTIFICATIONS = 1;
    /**
     * Progress dialog created and shown by GetDades. It is kept as a field so that onDestroy can
     * dismiss it if the activity goes away before the fetch ends.
     */
    ProgressDialog pDialog;
    /**
     * Data endpoint. The base host comes from the "comunicapp.server" system property when it is
     * set, otherwise from the fixed default.
     */
    private String URL_GETDADES = System.getProperty("comunicapp.server", "https://www.school-portal.example") + "/app_comunicapp/getDades.php";
    /**
     * Double-press state for back: set by the first press and cleared by a delayed task three
     * seconds later; while it is true, the next press goes to the home screen.
     */
    private Boolean exit = false;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //Nomes Android 13 o superior
            getNotificationsPermission();
        }

        // The dialog only warns. Execution continues, and the data fetch below still starts while
        // offline.
        if (!isOnline()) {
            AlertDialog alertDialog = new AlertDialog.Builder(MenuInici.this).create();
            alertDialog.setTitle(getString(R.string.err_internet));
            alertDialog.setMessage(getString(R.string.err_activainternet));
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
            alertDialog.show();
        }
        // A stored language of "1" maps to Catalan; any other value, including an empty one, maps
        // to Spanish.
        String LANG = IdiomaActivity.getIdioma(getApplicationContext()).equals("1") ? "ca" : "es";
        Locale locale = new Locale(LANG);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        // This updates the app Resources in place, so the layout inflated below and the strings
        // loaded later by GetDades use this locale.
        res.updateConfiguration(conf, dm);
        // execute() runs onPreExecute synchronously, so the progress dialog appears before the
        // layout is set. onPostExecute is posted to the main thread only after onCreate returns,
        // so its findViewById calls see the menu layout.
        new GetDades().execute();
        setContentView(R.layout.menu);
    }

    /**
     * Mostra els comunicats
     * @param v
     */
    public void MostraComunicats(View v) {
        // Connectivity is checked again at click time. When offline, the same warning replaces
        // opening the list.
        if (!isOnline()) {
            AlertDialog alertDialog = new AlertDialog.Builder(MenuInici.this).create();
            alertDialog.setTitle(getString(R.string.err_internet));
            alertDialog.setMessage(getString(R.string.err_activainternet));
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
            alertDialog.show();
        }else {
            Intent i = new Intent(this,AndroidXMLParsingActivity.class);
            startActivity(i);
        }
    }

    /**
     * Canvia de comunitat
     * @param v
     */
    public void CanviaComunitat(View v) {
        //Canvia de comunitat
        Intent i = new Intent(this,ComunitatActivity.class);
        startActivity(i);
    }

    /**
     * Canvia de comunitat
     * @param v
     */
    public void MostraConfiguracio(View v) {
        Intent i = new Intent(this,ComunitatActivity.class);
        startActivity(i);
    }

    /**
     * Configuració
     * @param v
     */
    public void ConfiguracioAPP(View v) {
        //Configuracio de l'App
        Intent i = new Intent(this,ConfigActivity.class);
        startActivity(i);
    }

    /**
     * Mostra l'AGENDA, Webview
     * @param v
     */
    public void MostraAgenda(View v) {
        // The phone is Base64-encoded with DEFAULT flags, which end the output with a newline. For
        // example, "600" becomes "NjAw" plus a newline. A missing phone encodes to an empty
        // string. The encoded value is appended to the query as is.
        String LANG = IdiomaActivity.getIdioma(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String id = prefs.getString("usu_PK", "");
        String telefon = prefs.getString("telefon", "");
        byte[] data = telefon.getBytes();
        String s = Base64.encodeToString(data, Base64.DEFAULT);

        Intent i = new Intent(this,WebViewDialogActivity.class);
        i.putExtra("URL", "https://www.school-portal.example/app_comunicapp/agenda.php?lan="+LANG+"&id="+id+"&tel="+s);
        startActivity(i);
    }

    /**
     * Mostra els documents, Webview
     * @param v
     */
    public void MostraDocuments(View v) {
        // Same parameter pattern as the agenda, for the documents page. The full URL is also
        // written to the debug log.
        String LANG = IdiomaActivity.getIdioma(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String id = prefs.getString("usu_PK", "");
        String telefon = prefs.getString("telefon", "");
        byte[] data = telefon.getBytes();
        String s = Base64.encodeToString(data, Base64.DEFAULT);
        Intent i = new Intent(this,WebViewDialogActivity.class);
        i.putExtra("URL", "https://www.school-portal.example/app_comunicapp/documents.php?lan="+LANG+"&id="+id+"&tel="+s);
        Log.d("DEV", "https://www.school-portal.example/app_comunicapp/documents.php?lan="+LANG+"&id="+id+"&tel="+s);
        startActivity(i);
    }

    /**
     * Sends the stored group instead of the phone; both values are empty strings when absent.
     */
    public void MostraEmergencies(View v) {
        String LANG = IdiomaActivity.getIdioma(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String id = prefs.getString("usu_PK", "");
        String grup = prefs.getString("grup", "");
        Intent i = new Intent(this,WebViewDialogActivity.class);
        i.putExtra("URL", "https://www.school-portal.example/app_comunicapp/emergencies.php?lan="+LANG+"&id="+id+"&grup="+grup);
        startActivity(i);
    }

    /**
     * Unlike the other pages, this one goes out as an ACTION_VIEW intent, so the system picks an
     * external viewer instead of the in-app web view. The key parameter is named usu_PK here.
     */
    public void MostraIncidencies(View v) {
        String LANG = IdiomaActivity.getIdioma(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String id = prefs.getString("usu_PK", "");
        String grup = prefs.getString("grup", "");
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.school-portal.example/app_comunicapp/incidencies.php?lan="+LANG+"&usu_PK="+id+"&grup="+grup));
        startActivity(i);


    }

    public void MostraNouRegistre(View v) throws UnsupportedEncodingException {
        Intent i = new Intent(this,NewRegisterActivity.class);
        startActivity(i);
    }

    /**
     * Mostra informació, subvencions i altres, Webview
     * @param v
     */
    public void MostraInfo(View v) {
        // Same encoded-phone pattern, plus a fixed so=a parameter.
        String LANG = IdiomaActivity.getIdioma(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String id = prefs.getString("usu_PK", "");
        String telefon = prefs.getString("telefon", "");
        byte[] data = telefon.getBytes();
        String s = Base64.encodeToString(data, Base64.DEFAULT);

        Intent i = new Intent(this,WebViewDialogActivity.class);

        i.putExtra("URL", "https://www.school-portal.example/app_comunicapp/informacio.php?lan="+LANG+"&id="+id+"&tel="+s+"&so=a");

        startActivity(i);
    }

    /**
     * Here the phone goes into the query as stored, without Base64 encoding.
     */
    public void MostraAlumnes(View v) {
        String LANG = IdiomaActivity.getIdioma(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String id = prefs.getString("usu_PK", "");
        String telefon = prefs.getString("telefon", "");

        Intent i = new Intent(this,WebViewDialogActivity.class);
        i.putExtra("URL", "https://www.school-portal.example/app_comunicapp/alumnes.php?tel="+telefon+"&lan="+LANG+"&id="+id);

        startActivity(i);
    }

    /**
     * Mostra botiga, Webview
     * @param v
     */
    public void MostraBotiga(View v) {
        // The shop page takes the user key as "usu" and the encoded phone first. The URL is also
        // logged at error level.
        String LANG = IdiomaActivity.getIdioma(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String id = prefs.getString("usu_PK", "");
        String telefon = prefs.getString("telefon", "");
        byte[] data = telefon.getBytes();
        String s = Base64.encodeToString(data, Base64.DEFAULT);
        Intent i = new Intent(this,WebViewDialogActivity.class);
        i.putExtra("URL", "https://www.school-portal.example/app_comunicapp/botiga/index.php?tel="+s+"&lan="+LANG+"&usu="+id);
        Log.e("URL: ","https://www.school-portal.example/app_comunicapp/botiga/index.php?tel="+s+"&lan="+LANG+"&usu="+id);
        startActivity(i);
    }

    /**
     * Formulari de contacte, Webview
     * @param v
     */
    public void MostraContacta(View v) {
        String LANG = IdiomaActivity.getIdioma(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String id = prefs.getString("usu_PK", "");
        Intent i = new Intent(this,WebViewDialogActivity.class);
        i.putExtra("URL", "https://www.school-portal.example/app_comunicapp/contacta.php?lan="+LANG+"&id="+id);
        startActivity(i);
    }

    /**
     * Formulari de serveis, Webview
     * @param v
     */
    public void MostraServeis(View v) {
        String LANG = IdiomaActivity.getIdioma(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String id = prefs.getString("usu_PK", "");
        Intent i = new Intent(this,WebViewDialogActivity.class);
        i.putExtra("URL", "https://www.school-portal.example/app_comunicapp/serveis.php?lan="+LANG+"&id="+id);
        startActivity(i);
    }

    /**
     * Mostra el taulell
     * @param v
     */
    public void MostraTaulell(View v) {
        String LANG = IdiomaActivity.getIdioma(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String id = prefs.getString("usu_PK", "");
        Intent i = new Intent(this,WebViewDialogActivity.class);
        i.putExtra("URL", "https://www.school-portal.example/app_comunicapp/taulell.php?lan="+LANG+"&id="+id);
        startActivity(i);
    }

    /**
     * Accés a les vistes per a PROFESSORAT, Webview
     * @param v
     */
    public void MostraProfessorat(View v) {
        // The encoded phone goes in parameter s rather than tel.
        String LANG = IdiomaActivity.getIdioma(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String id = prefs.getString("usu_PK", "");
        byte[] data = prefs.getString("telefon", "").getBytes();
        String s = Base64.encodeToString(data, Base64.DEFAULT);
        Intent i = new Intent(this,WebViewDialogActivity.class);
        i.putExtra("URL", "https://www.school-portal.example/app_comunicapp/acces_professorat.php?s="+s+"&id="+id+"&lan="+LANG);
        startActivity(i);
    }

    /**
     * Payment page; it uses the same s and id parameters as the staff page.
     */
    public void MostraTPV(View v) {
        String LANG = IdiomaActivity.getIdioma(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String id = prefs.getString("usu_PK", "");
        byte[] data = prefs.getString("telefon", "").getBytes();
        String s = Base64.encodeToString(data, Base64.DEFAULT);
        Intent i = new Intent(this,WebViewDialogActivity.class);
        i.putExtra("URL", "https://www.school-portal.example/app_comunicapp/payment.php?lan="+LANG+"&id="+id+"&s="+s);

        startActivity(i);
    }

    /**
     * Mostra els missatges
     * @param v
     */
    public void MostraTutor(View v) {
        Intent i = new Intent(this,AndroidXMLParsingActivityMessages.class);
        startActivity(i);
    }

    protected void onDestroy() {
        // Dismisses the dialog only if it exists and is still showing, so that a destroy during
        // the fetch does not leave the dialog window attached.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second press inside the three-second window sends the user to the home screen instead
        // of finishing, so this activity stays in its task.
        if (exit) {
            Intent a = new Intent(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
        } else {
            Toast.makeText(this, R. string.exit,
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // The Handler is bound to the main thread's looper, so the reset runs on the UI thread
            // 3000 ms after the first press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);
        }
    }

    /**
     * Obte el Permís de notificacions per Android superior a 12
     */
    private void getNotificationsPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.POST_NOTIFICATIONS);
        // A request is made only when the permission is denied. The system's answer arrives in
        // onRequestPermissionsResult with code 1.
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(
                MenuInici.this, new String[]{ android.Manifest.permission.POST_NOTIFICATIONS },
                PERMISSIONS_REQUEST_ACCESS_POST_NOTIFICATIONS
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_POST_NOTIFICATIONS:
                // On a grant, the check is run again; it now finds the permission granted and
                // requests nothing. A denial or an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getNotificationsPermission();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Quan tornes al MENU, tornem a posar d'imatge de fons el comunicat nou.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // "comunicat_new" is written by MyFirebaseMessagingService when a push carries a user key.
        // When both values are missing, both read as "" and compare equal, so the "new" image is
        // shown.
        String comunicat_new = prefs.getString("comunicat_new", "");
        String usu_PK = prefs.getString("usu_PK", "");

        // onResume runs after onCreate, so the menu layout is already set and this view can be
        // found.
        ImageButton img = (ImageButton) findViewById(R.id.img_comunicats);

        if(comunicat_new.equals(usu_PK)){
            img.setImageResource(R.drawable.sec1_new);
        }else{
            img.setImageResource(R.drawable.sec1);
        }
    }

    /**
     * Counts a network that is still connecting as online; no active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Background Class per a la obtenció de dades
     */
    private class GetDades extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread inside execute(). The dialog cannot be cancelled, so the menu is
         * blocked until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MenuInici.this);
            pDialog.setMessage(getString(R.string.cargando));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String id = prefs.getString("usu_PK", "");
            // The phone default here is null, so a missing phone is concatenated into the query as
            // the text "null".
            String telefon = prefs.getString("telefon", null);
            ServiceHandler sh = new ServiceHandler();

            String jsonStr = sh.makeServiceCall(URL_GETDADES+"?key=YOUR_API_KEY&id="+id+"&s="+telefon, 1);

            Log.e("Response: ", "> " + jsonStr);
            // A null response leaves the cached values untouched, so onPostExecute shows whatever
            // an earlier run stored.
            if (jsonStr != null) {
                try {
                    // getString throws if any of the five keys is missing. Because all reads come
                    // before any put, a partial response changes nothing in preferences.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String foto = jsonObj.getString("foto");
                    String titol = jsonObj.getString("titol");
                    String autoritzacions_new = jsonObj.getString("autoritzacions_new");
                    String pagaments_new = jsonObj.getString("pagaments_new");
                    String enviar_missatges = jsonObj.getString("enviar_missatges");

                    SharedPreferences prefs_dades = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    SharedPreferences.Editor edit = prefs_dades.edit();

                    edit.putString("titol", titol);
                    edit.putString("foto", foto);
                    edit.putString("autoritzacions_new", autoritzacions_new);
                    edit.putString("pagaments_new", pagaments_new);
                    edit.putString("enviar_missatges", enviar_missatges);

                    // commit() writes synchronously on the background thread, so the values are
                    // persisted before onPostExecute reads them.
                    edit.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("JSON Data", "Data error!");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Reads from preferences rather than from the response, so the UI looks the same for a
            // fresh fetch or a failed one that falls back to the cache.
            SharedPreferences prefs_dades = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String foto = prefs_dades.getString("foto", "");
            String titol = prefs_dades.getString("titol", "");
            String autoritzacions_new = prefs_dades.getString("autoritzacions_new", "");
            String pagaments_new = prefs_dades.getString("pagaments_new", "");

            if((titol == null) || (titol.isEmpty())){
                TextView titolApp = (TextView) findViewById(R.id.titol);
                titolApp.setText("");
            }else{
                TextView titolApp = (TextView) findViewById(R.id.titol);
                titolApp.setText(titol);
            }

            // Without a logo URL the layout's default image stays. Otherwise Picasso loads the
            // image asynchronously into the view.
            if(!((foto == null) || (foto.isEmpty()))) { //Si hi ha LOGO.
                ImageView logo = (ImageView) findViewById(R.id.logo);
                Picasso.get().load(foto).into(logo);
            }

            ImageButton img4 = (ImageButton) findViewById(R.id.img_autoritzacions);

            // Any non-empty value selects the "new" image; for example "0" still counts as new.
            if((autoritzacions_new == null) || (autoritzacions_new.isEmpty())) {
                img4.setImageResource(R.drawable.sec4);
            }else{
                img4.setImageResource(R.drawable.sec4_new);
            }

            ImageButton img5 = (ImageButton) findViewById(R.id.img_pagaments);

            // Same rule for payments: empty or missing shows sec5, and anything else shows
            // sec5_new.
            if((pagaments_new == null) || (pagaments_new.isEmpty())) {
                img5.setImageResource(R.drawable.sec5);
            }else{
                img5.setImageResource(R.drawable.sec5_new);
            }

            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }
}
