/*
 * Renders a championship position table from one flat list in which a null entry stands for a
 * group header and the entries after it are that group's ranked collectives. The caller passes
 * both the flat list and the group list. A header row takes its title from the group whose index
 * equals the number of nulls before it. A collective row shows a rank that restarts after each
 * header.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.position;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.GroupedCollectiveMemory;
import com.example.ligup.ligup.models.entities.objects.GroupedEventMemory;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

class ChampionshipPositionListAdapter extends ArrayAdapter<GroupedCollectiveMemory> {
    private final Context context;
    /**
     * This is the same list handed to the superclass, so the scans in countHeader and getPosition
     * index the same rows that getItem returns.
     */
    private List<GroupedCollectiveMemory> groupedCollectiveMemories;
    private List<GroupedEventMemory> groupedEventMemories;
    public int resource;

    public ChampionshipPositionListAdapter(Context context, List<GroupedCollectiveMemory> objects, List<GroupedEventMemory> groupedEventMemories) {
        super(context, R.layout.cell_championship_position, objects);
        this.context = context;
        this.groupedEventMemories = groupedEventMemories;
        this.groupedCollectiveMemories = objects;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView;
        final ImageView imageView;
        final TextView positionTextView;
        final TextView nameTextView;
        final TextView pointsTextView;
        GroupedCollectiveMemory groupedCollectiveMemory = getItem(position);

        // A null item marks the header of a group
        if (groupedCollectiveMemory == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.cell_championship_position_header, parent, false);
            imageView = (ImageView) rowView.findViewById(R.id.photoImageView);
            TextView nameTextView2 = (TextView) rowView.findViewById(R.id.titleTextView);
            // For the rows [null, A, B, null, C], position 3 has one null before it, so it shows
            // the name of group index 1.
            nameTextView2.setText(groupedEventMemories.get(countHeader(position)).getName());
        } else {
            // A row whose id is "noData" gets the empty-group layout and returns early, so no
            // rank, name or points are bound for it.
            if (groupedCollectiveMemory.getId() != null && !groupedCollectiveMemory.getId().equals("") && groupedCollectiveMemory.getId().equals("noData")) {
                return LayoutInflater.from(getContext()).inflate(R.layout.cell_no_data, parent, false);
            }
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.cell_championship_position, parent, false);

            imageView = (ImageView) rowView.findViewById(R.id.photoImageView);
            positionTextView = (TextView) rowView.findViewById(R.id.positionTextView);
            nameTextView = (TextView) rowView.findViewById(R.id.nameTextView);
            pointsTextView = (TextView) rowView.findViewById(R.id.pointsTextView);

            positionTextView.setText(String.valueOf(getPosition(position)));
            nameTextView.setText(groupedCollectiveMemory.getEntity().getFullname());
            pointsTextView.setText(groupedCollectiveMemory.getPoints());

            // The logo is loaded only when its file name is non-empty; otherwise the image view
            // keeps whatever its layout sets.
            if (groupedCollectiveMemory.getEntity().getLogo() != null && !groupedCollectiveMemory.getEntity().getLogo().isEmpty()) {
                Picasso.with(getContext()).load(Constants.endpoint + "/imagecache/profile/" + groupedCollectiveMemory.getEntity().getLogo()).into(imageView);
            }
        }
        return rowView;
    }

    /**
     * Counts the header entries strictly before the given index; at a header row this equals that
     * header's index in groupedEventMemories.
     */
    private int countHeader(int plusPosition) {
        int countHeaders = 0;
        for (int i = 0; i < plusPosition; i++) {
            if (groupedCollectiveMemories.get(i) == null) {
                countHeaders++;
            }
        }
        return countHeaders;
    }

    // Position within the current group, restarting after each header
    private int getPosition(int pos) {

        // Adds one per earlier row and resets at each header. In [null, A, B, null, C], pos 2
        // yields 2, and pos 4 yields 1 because the reset at index 3 is followed by one increment.
        int countPosition = 0;

        for (int i = 0; i < pos; i++) {

            if (pos == i) {
                return countPosition;
            } else if (groupedCollectiveMemories.get(i) == null) {
                countPosition = 0;
            }
            countPosition++;
        }

        return countPosition;
    }
}
