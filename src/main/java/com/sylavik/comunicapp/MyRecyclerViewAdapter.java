/*
 * Binds a list of string maps to RecyclerView rows. Each holder inflates the fila layout once, and
 * binding puts the value stored under claus[i] into the text view ids[i]. The background is
 * highlighted when destacat returns true, a hook that subclasses override. Row clicks go to a
 * single ItemClickListener together with the adapter position.
 */
package com.sylavik.comunicapp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adaptador del llistat de comunicats: una fila per element, els no llegits (llegit 0) destacats.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    /**
     * Pale yellow background of highlighted rows; the tests compare row backgrounds against it.
     */
    static final int COLOR_DESTACAT = Color.rgb(255, 236, 179);

    private final ArrayList<HashMap<String, String>> mData;
    private final LayoutInflater mInflater;
    private final int fila;
    /**
     * claus and ids are parallel arrays: claus[i] is shown in the view with id ids[i], so both
     * must have the same length.
     */
    private final String[] claus;
    private final int[] ids;
    private ItemClickListener mClickListener;

    /**
     * Setup for the notice list: the data and desc keys go into the two text views of
     * fila_comunicat.
     */
    public MyRecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this(context, data, R.layout.fila_comunicat,
                new String[]{"data", "desc"}, new int[]{R.id.datainici, R.id.descripcio});
    }

    MyRecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> data, int fila, String[] claus, int[] ids) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.fila = fila;
        this.claus = claus;
        this.ids = ids;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(fila, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap<String, String> item = mData.get(position);
        for (int i = 0; i < claus.length; i++) {
            // A missing key is shown as an empty string instead of null.
            String valor = item.get(claus[i]);
            ((TextView) holder.itemView.findViewById(ids[i])).setText(valor == null ? "" : valor);
        }
        // Both branches set a colour because holders are recycled; a highlighted row reused for a
        // read notice would otherwise keep its colour.
        holder.itemView.setBackgroundColor(destacat(item) ? COLOR_DESTACAT : Color.TRANSPARENT);
    }

    /**
     * Si la fila s'ha de destacar: aquí, un comunicat encara no llegit.
     */
    boolean destacat(HashMap<String, String> item) {
        // Only the exact string "0" counts as unread; a missing llegit value is not highlighted.
        return "0".equals(item.get("llegit"));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * id is a list position, not a record id.
     */
    public HashMap<String, String> getItem(int id) {
        return mData.get(id);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, clicks are ignored; the position is read at click time, so it
            // reflects the row's current place.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
