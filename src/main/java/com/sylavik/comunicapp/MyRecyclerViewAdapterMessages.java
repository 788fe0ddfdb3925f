/*
 * Reuses MyRecyclerViewAdapter for the message list. It binds nine keys to nine views of
 * fila_missatge and highlights only rows that carry a reply not yet seen.
 */
package com.sylavik.comunicapp;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adaptador del llistat de missatges: destaca les respostes encara no vistes (resposta i vist 0).
 */
public class MyRecyclerViewAdapterMessages extends MyRecyclerViewAdapter {

    public MyRecyclerViewAdapterMessages(Context context, ArrayList<HashMap<String, String>> data) {
        super(context, data, R.layout.fila_missatge,
                new String[]{"desc", "data", "img", "id", "llegit", "vist", "remitent", "demanaresposta", "resposta"},
                new int[]{R.id.descripcio, R.id.datainici, R.id.url_img, R.id.com_PK, R.id.llegit, R.id.vist,
                        R.id.remitent, R.id.demanaresposta, R.id.resposta});
    }

    @Override
    boolean destacat(HashMap<String, String> item) {
        String resposta = item.get("resposta");
        // For example, resposta "Rebuda la documentació" with vist "0" is highlighted; the same
        // row with vist "1", or with an empty or missing resposta, is not.
        return resposta != null && !resposta.isEmpty() && "0".equals(item.get("vist"));
    }

    public interface ItemClickListener extends MyRecyclerViewAdapter.ItemClickListener {
    }
}
