package com.sylavik.comunicapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * L'inici de l'App fora del telèfon: fa el paper d'Android sota Robolectric (no és cap test).
 * Obre l'activitat LAUNCHER del manifest, espera que acabi la càrrega, escriu el que mostra el
 * menú i en desa la imatge a target/menu.png. S'executa amb el servidor de prova (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inici {

    @Test
    public void inicia() throws Exception {
        // Android crea els proveïdors del manifest abans que l'App
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity menu = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Espera que la càrrega en segon pla acabi (es tanca el diàleg de progrés)
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) break;
            Thread.sleep(100);
        }
        System.out.println("== " + menu.getTitle());
        escriu(menu.findViewById(android.R.id.content));
        View pantalla = menu.getWindow().getDecorView();
        Bitmap imatge = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imatge));
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            imatge.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== target/menu.png");
    }

    private static void escriu(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == R.id.titol) {
            System.out.println("Títol: " + ((TextView) v).getText());
        } else if (v instanceof TextView) {
            System.out.println("  " + ((TextView) v).getText());
        } else if (v instanceof ImageButton) {
            System.out.print("  [" + v.getResources().getResourceEntryName(
                    shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId()) + "]");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) escriu(((ViewGroup) v).getChildAt(i));
        }
    }
}
