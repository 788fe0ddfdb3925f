/*
 * Shows the agenda items returned by the server as a list and lets the user filter them by a
 * search text. onCreate, the keyboard DONE action and Buscador each check connectivity with
 * isOnline, then either show an error dialog or start a loadmore task. The task reads the phone
 * number and user key from default shared preferences, fetches and parses the XML on a background
 * thread, and hands a list of maps to the UI thread, which binds it to the ListView through a
 * SimpleAdapter. Tapping a row copies the row's displayed texts into an Intent for
 * SingleMenuItemActivityAgenda.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AndroidXMLParsingActivityAgenda extends AppCompatActivity {

	// XML node keys
	static final String KEY_ITEM = "agenda"; // parent node
	/**
	 * Each key names an XML child element of an agenda node and the map key SimpleAdapter reads,
	 * and the same strings are reused as Intent extra names for the detail screen.
	 */
	static final String KEY_DATA = "data";
	static final String KEY_DATAFI = "datafi";
	static final String KEY_TITOL = "titol";
	static final String KEY_DESC = "desc";
	static final String KEY_URLIMG = "img";
	/**
	 * Not read from the XML: a display-only key set to a fixed label when the item has an image.
	 */
	static final String KEY_URLTXT = "txt_imatgeadjunta";


	// EditText
	EditText txtSearch;
	public ListView lv;

	private String txt_search;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);

		// The offline branch only shows the dialog; the list stays empty, but the listeners below
		// are still installed, so a later search can load once the network is back.
		if(isOnline()==false)//No hi ha connexió a internet/Wi fi.
		{
			final AlertDialog alertDialog = new AlertDialog.Builder(AndroidXMLParsingActivityAgenda.this).create();
			alertDialog.setTitle(getString(R.string.err_internet));
			alertDialog.setMessage(getString(R.string.err_activainternet));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {	public void onClick(DialogInterface dialog, int which) {} });
			alertDialog.show();
		}
		else //Si que hi ha connexió a internet/Wi fi
		{
			// The empty string makes the first load send an empty txt_search, which URL-encodes to
			// nothing.
			new loadmore().execute("");
		}

		// selecting single ListView item
		((ListView)findViewById(android.R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// getting values from selected ListItem
				String data = ((TextView) view.findViewById(R.id.datainici)).getText().toString();
				String datafi = ((TextView) view.findViewById(R.id.datafi)).getText().toString();
				String titol = ((TextView) view.findViewById(R.id.titol)).getText().toString();
				String desc = ((TextView) view.findViewById(R.id.descripcio)).getText().toString();
				String img = ((TextView) view.findViewById(R.id.url_img)).getText().toString();

				// Starting single agenda item activity
				Intent in = new Intent(getApplicationContext(), SingleMenuItemActivityAgenda.class);
				in.putExtra(KEY_DATA, data);
				in.putExtra(KEY_DATAFI, datafi);
				in.putExtra(KEY_TITOL, titol);
				in.putExtra(KEY_DESC, desc);
				in.putExtra(KEY_URLIMG, img);
				startActivity(in);

			}
		});

		txtSearch = (EditText)findViewById(R.id.txtSearch);


		// Only the DONE action searches; other actions return false and keep their default
		// handling, while DONE is consumed after the keyboard is hidden.
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				//CRIDA AL XML AMB EL PARAMETRE D'EL TEXT A CERCAR
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String search = txtSearch.getText().toString();

					if(isOnline()==false)//No hi ha connexió a internet/Wi fi.
					{
						final AlertDialog alertDialog = new AlertDialog.Builder(AndroidXMLParsingActivityAgenda.this).create();
						alertDialog.setTitle(getString(R.string.err_internet));
						alertDialog.setMessage(getString(R.string.err_activainternet));
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {	public void onClick(DialogInterface dialog, int which) {} });
						alertDialog.show();
					}
					else //Si que hi ha connexió a internet/Wi fi
					{
						new loadmore().execute(search);
					}

					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}

		});
	}

	public String gettxtSearch () {
		return txt_search;

	}

	/**
	 * Same steps as the DONE action, but it looks the EditText up again and reassigns the field
	 * before reading it.
	 */
	public void Buscador (View view) {

		txtSearch = (EditText)findViewById(R.id.txtSearch);
		String search = txtSearch.getText().toString();

		Log.i("txt_search", search);


		if(isOnline()==false)//No hi ha connexió a internet/Wi fi.
		{
			final AlertDialog alertDialog = new AlertDialog.Builder(AndroidXMLParsingActivityAgenda.this).create();
			alertDialog.setTitle(getString(R.string.err_internet));
			alertDialog.setMessage(getString(R.string.err_activainternet));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {	public void onClick(DialogInterface dialog, int which) {} });
			alertDialog.show();
		}
		else //Si que hi ha connexió a internet/Wi fi
		{
			new loadmore().execute(search);
		}

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
	}


	/**
	 * getActiveNetworkInfo returns null when no network is active, which counts as offline; a
	 * network still connecting counts as online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}




	/**
	 * Takes the search text as its one parameter and returns one map per agenda node. Each search
	 * creates a new task, so when several overlap the last to finish sets the list.
	 */
	private class loadmore extends AsyncTask<String, Integer, ArrayList<HashMap<String,String>>> {
		private String parameter;


		@Override
		protected ArrayList<HashMap<String,String>> doInBackground(String... strings) {

			parameter = strings[0];
			Log.i("AQUIIII",""+parameter);

			// Agenda items list
			ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
			XMLParser parser = new XMLParser();
			String xml;

			SharedPreferences shpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String usuario =shpref.getString("telefon", "");
			String usu_PK =shpref.getString("usu_PK",null);

			String encodedParameter = null;
			try {
				// Every Java platform must support ISO-8859-1, so the catch does not run in
				// practice; for example "é" becomes %E9 instead of two UTF-8 escapes.
				encodedParameter = URLEncoder.encode(parameter, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			xml = parser.getXmlFromUrl(CommonUtilities.XML_AGENDA_URL +"?usu_pk=" +usu_PK +"&tel="+usuario+"&txt_search="+encodedParameter);
			Log.i("CRIDA", CommonUtilities.XML_AGENDA_URL +"?usu_pk=" +usu_PK +"&tel="+usuario+ encodedParameter );

			try {
				// Takes the ISO-8859-1 bytes of the response and decodes them with the platform
				// default charset, so the parsed text depends on that default.
				xml = new String(xml.getBytes("ISO-8859-1"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// An empty result gives an empty list and an empty ListView.
			NodeList nl = parser.getDomElement(xml).getElementsByTagName(KEY_ITEM);
			// looping through all agenda nodes <agenda>
			for (int i = 0; i < nl.getLength(); i++) {
				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key => value

				//elements
				map.put(KEY_DATA, parser.getValue(e, KEY_DATA));
				map.put(KEY_DATAFI, parser.getValue(e, KEY_DATAFI));
				map.put(KEY_TITOL, parser.getValue(e, KEY_TITOL));
				map.put(KEY_DESC, parser.getValue(e, KEY_DESC));

				//Imatge adjunta
				String p="";

				p=parser.getValue(e, KEY_URLIMG);

				if(p.length() > 0) //si te imatge
				{
					map.put(KEY_URLTXT, "(imagen adjunta)");
					map.put(KEY_URLIMG, parser.getValue(e, KEY_URLIMG));

				}

				Log.i("DADES",""+parser.getValue(e, KEY_DATA)+" "+parser.getValue(e, KEY_DATAFI)+" "+parser.getValue(e, KEY_TITOL)+" "+parser.getValue(e, KEY_DESC)+" "+parser.getValue(e, KEY_URLIMG));

				// adding HashList to ArrayList
				menuItems.add(map);
			}

			return menuItems;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> menuItems){
			super.onPostExecute(menuItems);

			try {
				/**
				 * Updating parsed XML data into ListView
				 * */
				SimpleAdapter adapter = new SimpleAdapter(
						AndroidXMLParsingActivityAgenda.this, menuItems,
						R.layout.list_item2,
						new String[] { KEY_TITOL, KEY_DESC, KEY_DATA , KEY_DATAFI, KEY_URLIMG, KEY_URLTXT }, new int[] {
						R.id.titol, R.id.descripcio, R.id.datainici, R.id.datafi, R.id.url_img, R.id.txt_imatgeadjunta });


				ListView lv = (ListView)findViewById(android.R.id.list);
				lv.setAdapter(adapter);



			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}






}
