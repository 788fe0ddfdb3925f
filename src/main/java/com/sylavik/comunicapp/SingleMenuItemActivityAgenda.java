/*
 * Shows one agenda entry from the intent extras: title, start and end dates and description go
 * straight into text views. The image is loaded with Picasso only when the KEY_URLIMG extra is
 * non-empty, so an entry without an image leaves the image view as the layout defines it.
 */
package com.sylavik.comunicapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

/**
 * Mostra una entrada de l'agenda.
 */
public class SingleMenuItemActivityAgenda extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_item);
        Intent in = getIntent();
        ((TextView) findViewById(R.id.titol)).setText(in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_TITOL));
        ((TextView) findViewById(R.id.datainici)).setText(in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_DATA));
        ((TextView) findViewById(R.id.datafi)).setText(in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_DATAFI));
        ((TextView) findViewById(R.id.descripcio)).setText(in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_DESC));
        String img = in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_URLIMG);
        if (img != null && !img.isEmpty()) {
            Picasso.get().load(img).into((ImageView) findViewById(R.id.imatge));
        }
    }
}
