/*
 * Shows the list of received notices. onCreate builds a RecyclerView and, if a network is present,
 * starts loadmore. loadmore fetches the XML list for the saved usu_PK and telefon preferences on a
 * background thread and turns each item element into a map of five fields. Its onPostExecute
 * builds the adapter, registers this activity as the row click listener, then clears the
 * comunicat_new preference and the launcher badge. Rows only exist once that load has finished, so
 * onItemClick can rely on adapter being set.
 */
package com.sylavik.comunicapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Llistat dels comunicats rebuts. Tocar-ne un l'obre (llegit.php) a WebViewDialogActivity.
 */
public class AndroidXMLParsingActivity extends AppCompatActivity implements MyRecyclerViewAdapter.ItemClickListener {

    MyRecyclerViewAdapter adapter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);

        // When offline, the dialog's OK button only dismisses it and no load starts, so the list
        // stays empty with no adapter.
        if (!isOnline()) {//No hi ha connexió a internet/Wi fi.
            AlertDialog alertDialog = new AlertDialog.Builder(AndroidXMLParsingActivity.this).create();
            alertDialog.setTitle(getString(R.string.err_internet));
            alertDialog.setMessage(getString(R.string.err_activainternet));
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
            alertDialog.show();
        } else {
            // An AsyncTask instance can run only once, so a new one is created for each load.
            new loadmore().execute();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Intent in = new Intent(getApplicationContext(), WebViewDialogActivity.class);
        // The id is the KEY_PK field parsed from the XML, and the user parameter is empty if no
        // usu_PK is saved; for example, id 9101 and usu_PK 1001 give
        // LLEGIT_URL?id=9101&usu_PK=1001.
        in.putExtra("URL", CommonUtilities.LLEGIT_URL + "?id=" + adapter.getItem(position).get(AndroidXMLParsingActivityMessages.KEY_PK)
                + "&usu_PK=" + prefs.getString("usu_PK", ""));
        startActivity(in);
    }

    /**
     * Counts both connected and still-connecting networks as online; with no active network
     * getActiveNetworkInfo returns null and this returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private class loadmore extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... args) {
            ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
            XMLParser parser = new XMLParser();
            SharedPreferences shpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // getXmlFromUrl returns "" when the call fails, and getDomElement turns that into an
            // empty document, so a failed fetch ends in an empty list.
            String xml = parser.getXmlFromUrl(CommonUtilities.XML_URL + "?id=" + shpref.getString("usu_PK", "")
                    + "&tel=" + shpref.getString("telefon", ""));
            try {
                // Undoes the ISO-8859-1 reading done by getXmlFromUrl: each char maps back to its
                // original byte, and new String decodes those bytes with the platform default
                // charset (UTF-8 on Android), so multi-byte characters come out whole.
                xml = new String(xml.getBytes("ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Every KEY_ITEM element anywhere in the document becomes one row, in document order.
            NodeList nl = parser.getDomElement(xml).getElementsByTagName(AndroidXMLParsingActivityMessages.KEY_ITEM);
            for (int i = 0; i < nl.getLength(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                Element e = (Element) nl.item(i);
                for (String key : new String[]{AndroidXMLParsingActivityMessages.KEY_DATA, AndroidXMLParsingActivityMessages.KEY_DESC,
                        AndroidXMLParsingActivityMessages.KEY_URLIMG, AndroidXMLParsingActivityMessages.KEY_PK, AndroidXMLParsingActivityMessages.KEY_LLEGIT}) {
                    // getValue gives "" for a missing child tag, so every map holds all five keys.
                    map.put(key, parser.getValue(e, key));
                }
                menuItems.add(map);
            }
            return menuItems;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> menuItems) {
            // Runs on the main thread, where views may be touched, which is why the adapter is
            // built here and not in doInBackground.
            adapter = new MyRecyclerViewAdapter(AndroidXMLParsingActivity.this, menuItems);
            adapter.setClickListener(AndroidXMLParsingActivity.this);
            recyclerView.setAdapter(adapter);
            // Ja s'han vist els comunicats nous: la icona del menú i la insígnia tornen a l'estat normal
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("comunicat_new").commit();
            ShortcutBadger.removeCount(getApplicationContext());
        }
    }
}
