/*
 * Feeds a grid with one cell per facility entry, showing the entry's name and a check image that
 * is visible only when the entry's is_selected value is the string "true". Selection is not
 * tracked here: the owning fragment sets the flags on the entries and then calls
 * notifyDataSetChanged, and this adapter only reads them back. The list can be swapped through
 * setFacilities after construction.
 */
package com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.ComplexFacilityEntry;

import java.util.List;
import java.util.Map;

/**
 * Adapter para prestaciones disponibles
 */

public class ComplexRentComplexFacilitiesAdapter extends BaseAdapter {
    /**
     * Read on every getCount and getView call, so it must be non-null; the fragment starts it as
     * an empty list and later swaps in the server list.
     */
    private List<ComplexFacilityEntry> facilities;
    private Map<String,Map<String,String>> prices;

    /**
     * Establecer facilities
     * @param facilities
     */
    public void setFacilities(List<ComplexFacilityEntry> facilities) {
        this.facilities = facilities;
    }

    /**
     * Establecer precios
     * @param prices
     */
    public void setPrices(Map<String, Map<String, String>> prices) {
        this.prices = prices;
    }

    private final Context mContext;

    /**
     * Constructor
     * @param c
     * @param facilities
     * @param prices
     */
    public ComplexRentComplexFacilitiesAdapter(Context c,List<ComplexFacilityEntry> facilities,Map<String,Map<String,String>> prices) {
        this.facilities = facilities;
        this.prices = prices;
        mContext = c;
    }


    /**
     * Cantidad de celdas
     * @return
     */
    @Override
    public int getCount() {
        // One cell per entry; an empty list yields an empty grid.
        return facilities.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }


    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it carries no meaning beyond the current list order.
        return position;
    }

    // create a new view for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a fresh cell and leaves convertView unused, so a cell never keeps the
        // check visibility of an earlier entry.
        View grid = LayoutInflater.from(mContext).inflate(R.layout.cell_complex_rent_complex_facility,parent,false);

        ComplexFacilityEntry entry = facilities.get(position);

        TextView nameTextView = (TextView) grid.findViewById(R.id.nameTextView);
        ImageView radioButtonImageView = (ImageView) grid.findViewById(R.id.radioButtonImageView);

        nameTextView.setText(entry.getName());
        // Only the exact string "true" shows the mark; null, "" or any other value hides it with
        // GONE, which is how the fragment clears a previous choice by setting "".
        if(entry.getIs_selected() != null && entry.getIs_selected().equals("true")) {
            radioButtonImageView.setVisibility(View.VISIBLE);
        }else{
            radioButtonImageView.setVisibility(View.GONE);
        }

        return grid;
    }
}
