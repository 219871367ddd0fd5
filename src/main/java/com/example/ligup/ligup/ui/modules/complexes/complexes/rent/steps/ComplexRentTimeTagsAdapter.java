/*
 * Feeds a grid with one cell per entry of a map of time tags, each cell labelled with that entry's
 * tag label. A cell position is matched to an entry by walking entrySet in iteration order, so
 * cell order follows the Map implementation given to the constructor or setTags.
 */
package com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.ComplexRentTimeTagMemory;

import java.util.Map;

/**
 * Adapter para etiquetas de horarios de arriendo
 */

public class ComplexRentTimeTagsAdapter extends BaseAdapter {
    /**
     * Must be non-null, since getCount and getView read it directly.
     */
    private Map<String,ComplexRentTimeTagMemory> tags;
    private final Context mContext;

    /**
     * Seter de tags
     * @param tags
     */
    public void setTags(Map<String, ComplexRentTimeTagMemory> tags) {
        this.tags = tags;
    }


    /**
     * Constructor
     * @param c
     * @param tags
     */
    public ComplexRentTimeTagsAdapter(Context c, Map<String,ComplexRentTimeTagMemory> tags) {
        this.tags = tags;
        mContext = c;
    }


    /**
     * Contador de celdas
     * @return
     */
    @Override
    public int getCount() {
        return tags.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    // create a new view for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Each call inflates a new cell and leaves convertView unused.
        View grid = inflater.inflate(R.layout.cell_complex_rent_time_tag,parent,false);


        Integer count = 0;
        String tagLabel = "";
        // Counts through the entries to find the one at this position; for position 2 on a
        // three-entry map the third entry's label is used. A position past the end leaves the
        // label "", and the loop always runs the full map.
        for(Map.Entry<String,ComplexRentTimeTagMemory> entry:tags.entrySet()){

            if(position == count){
                // The entry's value must be non-null or this throws NullPointerException.
                tagLabel = entry.getValue().getTag_label();
            }
            count++;
        }


        TextView optionTextView = (TextView) grid.findViewById(R.id.optionTextView);

        optionTextView.setText(tagLabel);

        return grid;
    }
}
