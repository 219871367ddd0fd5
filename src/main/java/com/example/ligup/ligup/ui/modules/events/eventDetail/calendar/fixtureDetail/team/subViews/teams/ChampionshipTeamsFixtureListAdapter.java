/*
 * Renders one team's entries as rows on a fixture's team screen. Each null entry becomes a header
 * row showing a collective's logo and full name. Every other entry becomes an athlete row with up
 * to three stats, a formatted name and a profile photo. A header finds its collective by counting
 * the null entries above it, so the nulls must line up in order with the grouped collectives list.
 * The list can be swapped with setAthleteMemories, after which the caller must call
 * notifyDataSetChanged.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.teams;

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
import com.example.ligup.ligup.models.entities.objects.PlayerEntry;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

class ChampionshipTeamsFixtureListAdapter extends ArrayAdapter<PlayerEntry> {


    public int resource;
    private final Context context;

    /**
     * Rows read by getCount and getView; null elements mark header rows.
     */
    private List<PlayerEntry> athleteMemories;
    /**
     * Indexed by header ordinal: the n-th null in athleteMemories (counting from 0) uses element
     * n.
     */
    private List<GroupedCollectiveMemory> groupedCollectiveMemories;

    public ChampionshipTeamsFixtureListAdapter(@NonNull Context context, List<PlayerEntry> athleteMemories, List<GroupedCollectiveMemory> groupedCollectiveMemories) {
        super(context, R.layout.cell_championship_position, athleteMemories);
        this.context = context;
        this.athleteMemories = athleteMemories;
        this.groupedCollectiveMemories = groupedCollectiveMemories;
    }

    /**
     * Replaces only this field, which getCount and getView read; the list given to the
     * ArrayAdapter superclass stays as it was.
     */
    public void setAthleteMemories(List<PlayerEntry> athleteMemories) {
        this.athleteMemories = athleteMemories;
    }

    @Override
    public int getCount() {
        // Counts from the field rather than the superclass list, so a list set through
        // setAthleteMemories decides how many rows appear.
        return athleteMemories.size();
    }

    @Override
    @NonNull
    public View getView(int position, View v, @NonNull ViewGroup parent) {

        // Positions past the end of the list fall through to an empty athlete cell at the bottom.
        if (athleteMemories.size() > position) {
            PlayerEntry athelteMemory = athleteMemories.get(position);

            if (athelteMemory == null) {
                // return header

                View headerView = LayoutInflater.from(getContext())
                        .inflate(R.layout.cell_championship_teams_fixture_header, parent, false);

                ImageView photoImageView = (ImageView) headerView.findViewById(R.id.photoImageView);
                TextView nameTextView = (TextView) headerView.findViewById(R.id.nameTextView);

                // countHeader gives the header ordinal: for entries [null, a, b, null, c],
                // position 3 has one null before it, so element 1 of groupedCollectiveMemories
                // supplies the logo and name.
                String imageURL = groupedCollectiveMemories.get(countHeader(position)).getCollective().getLogo();
                if (imageURL != null && !imageURL.isEmpty()) {
                    // Logos load from the API's profile image cache path; a null or empty logo
                    // leaves the image view unchanged.
                    Picasso.with(getContext()).load(Constants.endpoint + "/imagecache/profile/" + imageURL).into(photoImageView);
                }

                nameTextView.setText(groupedCollectiveMemories.get(countHeader(position)).getCollective().getFullname());

                return headerView;

            } else {
                // return athlete

                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.cell_championship_individual_fixture, parent, false);

                ImageView photoImageView = (ImageView) view.findViewById(R.id.photoImageView);
                TextView positionTextView = (TextView) view.findViewById(R.id.positionTextView);
                TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
                TextView pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
                TextView faultsTextView = (TextView) view.findViewById(R.id.faultsTextView);

                // Stats are read by index: 0 fills the position column, 1 the faults column and 2
                // the points column. Each is cast to CharSequence, and a missing one leaves that
                // cell's layout text.
                if (athelteMemory.getStats().size() > 0) {
                    positionTextView.setText((CharSequence) athelteMemory.getStats().get(0));
                }

                if (athelteMemory.getStats().size() > 1) {
                    faultsTextView.setText((CharSequence) athelteMemory.getStats().get(1));
                }

                if (athelteMemory.getStats().size() > 2) {
                    pointsTextView.setText((CharSequence) athelteMemory.getStats().get(2));
                }

                if (athelteMemory.getUser() != null) {

                    // Missing name parts are replaced with empty strings on the user object
                    // itself, so later reads of the same entry see them too.
                    if (athelteMemory.getUser().getF_lastname() == null) {
                        athelteMemory.getUser().setF_lastname("");
                    }

                    if (athelteMemory.getUser().getName() == null) {
                        athelteMemory.getUser().setName("");
                    }

                    if (athelteMemory.getUser().getM_lastname() == null) {
                        athelteMemory.getUser().setM_lastname("");
                    }

                    // Format is first last name, second last name, a comma, then the given name;
                    // with "Pérez", null and "Ana" this gives "Pérez , Ana".
                    nameTextView.setText(athelteMemory.getUser().getF_lastname() + " " + athelteMemory.getUser().getM_lastname() + ", " + athelteMemory.getUser().getName());

                    if (athelteMemory.getUser().getPhoto() != null && !athelteMemory.getUser().getPhoto().isEmpty()) {
                        Picasso.with(getContext()).load(Constants.endpoint + "/imagecache/profile/" + athelteMemory.getUser().getPhoto()).into(photoImageView);
                    }

                }
                return view;
            }

        }

        return LayoutInflater.from(getContext())
                .inflate(R.layout.cell_championship_individual_fixture, parent, false);

    }

    // Number of header rows (null entries) before the given position
    private int countHeader(int position) {

        int count = 0;

        // Scans up to but not including position, so a header's own null is not counted.
        for (int i = 0; i < position; i++) {
            if (athleteMemories.get(i) == null) {
                count++;
            }
        }
        return count;
    }
}
