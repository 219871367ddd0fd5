/*
 * Renders the flattened classification list built by ChampionshipEventClassificationActivity: null
 * items become gender header cells, and non-null items become stage cells showing the stage
 * fullname. Header text comes from genderStageMemoryLis, indexed by how many headers come before
 * the row. setGenderStageMemoryLis must therefore be called, with the genders in the same order as
 * the null markers, before any headers are drawn.
 */
package com.example.ligup.ligup.ui.modules.events.eventClassification;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.GenderStageMemory;
import com.example.ligup.ligup.models.entities.objects.GroupedEventMemory;

import java.util.ArrayList;
import java.util.List;

class EventClassificationListAdapter extends ArrayAdapter<GroupedEventMemory> {
    private final Context context;
    private List<GroupedEventMemory> groupedEventMemories;
    /**
     * Replaced by setGenderStageMemoryLis; entry k names the k-th header in the list.
     */
    private List<GenderStageMemory> genderStageMemoryLis = new ArrayList<>();
    public int resource;
    public EventClassificationListAdapter(Context context, List<GroupedEventMemory> groupedEventMemories) {
        super(context, R.layout.cell_sesion_list, groupedEventMemories);
        this.context = context;
        this.groupedEventMemories = groupedEventMemories;
    }

    public void setGenderStageMemoryLis(List<GenderStageMemory> genderStageMemoryLis) {
        this.genderStageMemoryLis = genderStageMemoryLis;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent){

        GroupedEventMemory groupedEventMemory = getItem(position);

        View view = null;

        LayoutInflater inflater = null;

        if(groupedEventMemory != null){

            inflater=LayoutInflater.from(getContext());
            view=inflater.inflate(R.layout.cell_championship_classification_stage, parent, false);

            TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);

            nameTextView.setText(groupedEventMemory.getFullname());

        }else{

            inflater=LayoutInflater.from(getContext());
            view=inflater.inflate(R.layout.cell_championship_gender_header, parent, false);

            TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);

            // countHeader excludes the current row, so the first header reads index 0, the second
            // reads index 1, and so on.
            String gender = genderStageMemoryLis.get(this.countHeader(position)).getName();

            nameTextView.setText(gender);

            ImageView photoImageView = (ImageView) view.findViewById(R.id.photoImageView);

            LinearLayout cell = (LinearLayout) view.findViewById(R.id.cell);

            int icon = 0;

            // Exact, case-sensitive names choose the colour and icon: "Damas" and "Varones" each
            // get their own, and every other name gets the mixed icon on orange.
            if (gender.equals("Damas")) {
                icon = R.drawable.damas_icon;
                cell.setBackgroundColor(Color.parseColor("#9B59B6"));
            } else {
                if (gender.equals("Varones")) {
                    icon = R.drawable.varones_icon;
                    cell.setBackgroundColor(Color.parseColor("#2296C0"));
                } else {
                    cell.setBackgroundColor(Color.parseColor("#EB974E"));
                    icon = R.drawable.mixto_icon;
                }
            }

            if (icon == 0) {
                cell.setBackgroundColor(Color.parseColor("#EB974E"));
                icon = R.drawable.mixto_icon;
            }

            photoImageView.setImageResource(icon);

        }

        return view;

    }

    /**
     * Counts the null markers before lastPosition, scanning from the start of the list on every
     * call.
     */
    private int countHeader(int lastPosition){
        int headers = 0;

        for (int i = 0; i < lastPosition; ++i) {
            GroupedEventMemory groupedEventMemory = this.groupedEventMemories.get(i);
            if(groupedEventMemory == null) { // Is a Header
                headers++;
            }
        }

        return headers;

    }
}
