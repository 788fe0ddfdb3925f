/*
 * Lists the messages the user has sent, fetched as XML from the XML_ENVIATS address with the user
 * key and phone number from default shared preferences. A loadmore task parses each comunicat node
 * into a map on a background thread and computes a vist flag from a JSON list of ids stored under
 * arr_vistos and an id threshold. On the UI thread it then rebuilds the RecyclerView adapter,
 * clears the launcher badge and stops the refresh spinner. Loads start from onCreate, from every
 * onResume and from a swipe refresh, each only when isOnline reports a network. Tapping a row
 * passes the row's texts to SingleMenuItemActivityMessages.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements both adapters' click interfaces with the one onItemClick; only
 * MyRecyclerViewAdapterMessages registers this activity as its listener here.
 */
public class AndroidXMLParsingActivityMessages extends AppCompatActivity implements MyRecyclerViewAdapter.ItemClickListener, MyRecyclerViewAdapterMessages.ItemClickListener {

    // XML node keys
    static final String KEY_ITEM = "comunicat"; // parent node
    /**
     * These names serve both as XML child element names read by the parser and as map keys and
     * Intent extra names for the detail screen.
     */
    static final String KEY_DATA = "data";
    static final String KEY_DESC = "desc";
    static final String KEY_URLIMG = "img";
    static final String KEY_URLTXT = "txt_imatgeadjunta";
    static final String KEY_PK = "id";
    static final String KEY_LLEGIT = "llegit";
    static final String KEY_VIST = "vist";
    static final String KEY_REMITENT = "remitent";
    static final String KEY_DEMANARESPOSTA = "demanaresposta";
    static final String KEY_RESPOSTA = "resposta";

    /**
     * Replaced on every load by actualitzaLlistat; onItemClick reads it, which works because rows
     * only exist once a load has set it.
     */
    MyRecyclerViewAdapterMessages adapter;
    SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main3);

        SharedPreferences shpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final String telefon = shpref.getString("telefon", "");
        // Read once here and captured by the click listener, so the new-message link keeps these
        // values for the life of the activity.
        final String usu_PK = shpref.getString("usu_PK", "");
        final String lan = IdiomaActivity.getIdioma(getApplicationContext());

        Button nou_missatge = (Button) findViewById(R.id.nou_missatge);

        nou_missatge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // opens the new message form
                Intent in = new Intent(getApplicationContext(), WebViewDialogActivity.class);
                in.putExtra("URL", "https://www.school-server.example/app_comunicapp/push.php?tel=" + telefon + "&id=" + usu_PK + "&lan=" + lan);
                startActivity(in);
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        // The spinner stays on until a load finishes, or until the offline dialog shows.
        refreshLayout.setRefreshing(true);

        if (!isOnline())//No hi ha connexió a internet/Wi fi.
        {
            refreshLayout.setRefreshing(false);
            final AlertDialog alertDialog = new AlertDialog.Builder(AndroidXMLParsingActivityMessages.this).create();
            alertDialog.setTitle(getString(R.string.err_internet));
            alertDialog.setMessage(getString(R.string.err_activainternet));
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } else //Si que hi ha connexió a internet/Wi fi
        {
            // Android calls onResume right after onCreate, so at startup this load and the one in
            // onResume both run, and whichever finishes last sets the list.
            new loadmore().execute();


        }
        // An offline refresh turns the spinner off itself, because no task will run to do it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isOnline())//No hi ha connexió a internet/Wi fi.
                {
                    refreshLayout.setRefreshing(false);
                    final AlertDialog alertDialog = new AlertDialog.Builder(AndroidXMLParsingActivityMessages.this).create();
                    alertDialog.setTitle(getString(R.string.err_internet));
                    alertDialog.setMessage(getString(R.string.err_activainternet));
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                } else { //Si que hi ha connexió a internet/Wi fi

                    new loadmore().execute();
                    // The toast is shown as soon as the task starts, not when it ends.
                    Toast.makeText(getApplicationContext(), R.string.miss_carregant, Toast.LENGTH_SHORT).show();

                }
            }
        });


    }

    @Override
    public void onItemClick(View view, int position) {
        Log.i("TAG", "You clicked number " + adapter.getItem(position)
                + ", which is at cell position " + position);
        // getting values from selected ListItem
        String desc = ((TextView) view.findViewById(R.id.descripcio)).getText().toString();
        String fecha = ((TextView) view.findViewById(R.id.datainici)).getText().toString();
        String img = ((TextView) view.findViewById(R.id.url_img)).getText().toString();
        String com_pk = ((TextView) view.findViewById(R.id.com_PK)).getText().toString();
        String llegit = ((TextView) view.findViewById(R.id.llegit)).getText().toString();
        String vist = ((TextView) view.findViewById(R.id.vist)).getText().toString();
        String remitent = ((TextView) view.findViewById(R.id.remitent)).getText().toString();
        String demanaresposta = ((TextView) view.findViewById(R.id.demanaresposta)).getText().toString();
        String resposta = ((TextView) view.findViewById(R.id.resposta)).getText().toString();


        // Starting single message activity
        Intent in = new Intent(getApplicationContext(), SingleMenuItemActivityMessages.class);
        in.putExtra(KEY_DATA, fecha);
        in.putExtra(KEY_DESC, desc);
        in.putExtra(KEY_PK, com_pk);
        in.putExtra(KEY_URLIMG, img);
        in.putExtra(KEY_LLEGIT, llegit);
        in.putExtra(KEY_VIST, vist);
        in.putExtra(KEY_REMITENT, remitent);
        in.putExtra(KEY_DEMANARESPOSTA, demanaresposta);
        in.putExtra(KEY_RESPOSTA, resposta);
        startActivity(in);
    }

    /**
     * Creates a fresh layout manager and adapter on each call instead of updating the old ones,
     * and points the adapter field at the new one.
     */
    public void actualitzaLlistat(final ArrayList<HashMap<String, String>> menuItems) {


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new MyRecyclerViewAdapterMessages(this, menuItems);
        adapter.setClickListener(this);
        adapter.notifyDataSetChanged();

        recyclerView.setAdapter(adapter);

    }


    private class loadmore extends AsyncTask<Void, Integer, ArrayList<HashMap<String, String>>> {

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... args) {
            // Sent messages list
            ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
            XMLParser parser = new XMLParser();
            String xml;

            SharedPreferences shpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String usuario = shpref.getString("telefon", "");
            // If usu_PK was never stored, the null default is concatenated into the query as the
            // text null.
            String usu_PK = shpref.getString("usu_PK", null);

            xml = parser.getXmlFromUrl(CommonUtilities.XML_ENVIATS + "?id=" + usu_PK + "&tel=" + usuario);
            Log.i("XML", CommonUtilities.XML_ENVIATS + "?id=" + usu_PK + "&tel=" + usuario);
            try {
                // Takes the ISO-8859-1 bytes of the response and decodes them with the platform
                // default charset, so the parsed text depends on that default.
                xml = new String(xml.getBytes("ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // An empty result still goes through onPostExecute, which shows an empty list and
            // clears the badge.
            NodeList nl = parser.getDomElement(xml).getElementsByTagName(KEY_ITEM);
            // looping through all message nodes <comunicat>
            for (int i = 0; i < nl.getLength(); i++) {
                // creating new HashMap
                HashMap<String, String> map = new HashMap<String, String>();
                Element e = (Element) nl.item(i);
                // adding each child node to HashMap key => value

                String p = "";


                //elements
                map.put(KEY_DATA, parser.getValue(e, KEY_DATA));
                map.put(KEY_DESC, parser.getValue(e, KEY_DESC));
                map.put(KEY_LLEGIT, parser.getValue(e, KEY_LLEGIT));
                // Every message starts as not seen; the conversation block below can only raise it
                // to 1.
                map.put(KEY_VIST, "0");
                map.put(KEY_REMITENT, parser.getValue(e, KEY_REMITENT));
                map.put(KEY_PK, parser.getValue(e, KEY_PK));
                map.put(KEY_DEMANARESPOSTA, parser.getValue(e,KEY_DEMANARESPOSTA));
                map.put(KEY_RESPOSTA, parser.getValue(e,KEY_RESPOSTA));

                //Imatge adjunta
                p = parser.getValue(e, KEY_URLIMG);

                // An empty img value leaves both image keys out of the map, so the row shows
                // nothing for them.
                if (p.length() > 0) { //si te imatge

                    map.put(KEY_URLTXT, "(imatge adjunta)");
                    map.put(KEY_URLIMG, parser.getValue(e, KEY_URLIMG));

                }

                //CONVERSATIONS
                if (parser.getValue(e, KEY_RESPOSTA) != null){

                    // getArrayList reads and parses the stored JSON on each call, so this line and
                    // the next block parse it several times per message. The id must be a decimal
                    // integer, or Integer.parseInt throws NumberFormatException and the whole task
                    // fails.
                    if ((getArrayList("arr_vistos") == null || getArrayList("arr_vistos").isEmpty()) && parser.getValue(e, KEY_PK)!= null) { //si encara no hi ha cap VIST desat, els missatges amb ID anterior a 624068 es marquen com a vistos

                        // With nothing stored, id 624067 becomes vist 1 and id 624068 stays 0,
                        // since the test is strictly less than.
                        if (Integer.parseInt(parser.getValue(e, KEY_PK))<624068) {

                            map.put(KEY_VIST, "1");
                        }

                    }

                    // Example: with arr_vistos ["700001"], id 700001 gets vist 1, id 500 gets 1
                    // through the threshold, and id 700002 stays 0. A stored but empty list takes
                    // the threshold above.
                    if (getArrayList("arr_vistos") != null && parser.getValue(e, KEY_PK)!= null) {

                        for (String Id : getArrayList("arr_vistos")) {

                            // A match on a stored id and an id below the threshold both mark the
                            // message; break stops at the first hit, since the flag cannot change
                            // further.
                            if (Id.equals(parser.getValue(e, KEY_PK)) || (Integer.parseInt(parser.getValue(e, KEY_PK))<624068)) {
                                //si l'hem marcat com VIST o l'ID del missatge del servidor es més petit que 624068 posem la marca VIST activada
                                map.put(KEY_VIST, "1");
                                break;
                            }
                        }
                    }


                }

                Log.i("DADES", "Demana resposta:" + parser.getValue(e, KEY_DEMANARESPOSTA) + " " + parser.getValue(e, KEY_DATA) + " " + parser.getValue(e, KEY_DESC)+ " " + parser.getValue(e, KEY_URLIMG));

                // Messages are added in the order the XML lists them.
                menuItems.add(map);
            }


            return menuItems;
        }

        @Override
        protected void onPostExecute(final ArrayList<HashMap<String, String>> menuItems) {
            super.onPostExecute(menuItems);

            actualitzaLlistat(menuItems);
            // Clears the launcher icon badge after every load that gets here, whether or not new
            // items arrived.
            ShortcutBadger.removeCount(getApplicationContext());

            // Stops the spinner started in onCreate or by the swipe gesture.
            refreshLayout.setRefreshing(false);


        }
    }

    @Override
    public void onResume() {  // After a pause OR at startup
        super.onResume();
        if (!isOnline())//No hi ha connexió a internet/Wi fi.
        {
            final AlertDialog alertDialog = new AlertDialog.Builder(AndroidXMLParsingActivityMessages.this).create();
            alertDialog.setTitle(getString(R.string.err_internet));
            alertDialog.setMessage(getString(R.string.err_activainternet));
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } else //Si que hi ha connexió a internet/Wi fi
        {
            new loadmore().execute();

        }
    }

    /**
     * Returns the list stored as JSON under key, or null when the key is absent, because Gson
     * returns null for a null string.
     */
    public ArrayList<String> getArrayList(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a list of
        // strings rather than raw objects.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline; a
        // network still connecting counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
