/*
 * Adapter for the player statistics list of one fixture. A null entry renders a header with the
 * fixture name and date from Util.squeduleMemory and up to four column titles from
 * Util.statisticsMemory. Every other entry renders one player row with a composed name, up to
 * three stat values and a photo. Because it reads these Util statics while drawing, they must be
 * set before the list is shown, as ChampionshipIndividualFixtureActivity.loadData does.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.individual;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.PlayerEntry;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

class ChampionshipIndividualSqueduleListAdapter extends ArrayAdapter<PlayerEntry> {

    public int resource;
    private final Context context;
    private List<PlayerEntry> athleteMemories;

    public ChampionshipIndividualSqueduleListAdapter(Context context, List<PlayerEntry> athleteMemories) {
        // getView inflates its own header and player layouts, so the layout id given here is not
        // used for the rows.
        super(context, R.layout.cell_championship_squedule, athleteMemories);
        this.context = context;
        this.athleteMemories = athleteMemories;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        PlayerEntry playerEntry = this.getItem(position);

        // A null entry is the header row with the fixture info and column titles
        if (playerEntry == null) {

            View view = LayoutInflater.from(this.getContext()).inflate(R.layout.cell_championship_individual_fixture_header, parent, false);

            ImageView photoImageView = (ImageView) view.findViewById(R.id.photoImageView);
            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            TextView dateTextView = (TextView) view.findViewById(R.id.dateTextView);
            View background = view.findViewById(R.id.background);

            titleTextView.setText(Util.squeduleMemory.getFullname());
            // The fixture date is formatted with format code 20 through Util.convertDateFormater.
            dateTextView.setText(Util.convertDateFormater(Util.squeduleMemory.getDate(),20));

            TextView element1TextView = (TextView) view.findViewById(R.id.element1TextView);
            TextView element2TextView = (TextView) view.findViewById(R.id.element2TextView);
            TextView element3TextView = (TextView) view.findViewById(R.id.element3TextView);
            TextView element4TextView = (TextView) view.findViewById(R.id.element4TextView);

            // Each column title is set only when the headers list is long enough. Example: with
            // two headers, element1 and element2 are filled and element3 and element4 keep their
            // layout text.
            if (Util.statisticsMemory.getHeaders().size() > 0){
                element1TextView.setText(Util.statisticsMemory.getHeaders().get(0));
            }

            if (Util.statisticsMemory.getHeaders().size() > 1){
                element2TextView.setText(Util.statisticsMemory.getHeaders().get(1));
            }

            if (Util.statisticsMemory.getHeaders().size() > 2){
                element3TextView.setText(Util.statisticsMemory.getHeaders().get(2));
            }

            if (Util.statisticsMemory.getHeaders().size() > 3){
                element4TextView.setText(Util.statisticsMemory.getHeaders().get(3));
            }

            return view;

        } else {

            View view = LayoutInflater.from(this.getContext()).inflate(R.layout.cell_championship_individual_fixture, parent, false);

            ImageView photoImageView = (ImageView) view.findViewById(R.id.photoImageView);
            TextView positionTextView = (TextView) view.findViewById(R.id.positionTextView);
            TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            TextView pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
            TextView faultsTextView = (TextView) view.findViewById(R.id.faultsTextView);

            // Builds "lastname mothersLastname, name"
            String name = "";

            if(playerEntry != null && playerEntry.getUser() != null && playerEntry.getUser().getF_lastname() != null){
                name = name + playerEntry.getUser().getF_lastname();
            }

            if ( playerEntry != null && playerEntry.getUser() != null && playerEntry.getUser().getM_lastname() != null) {

                if ( !name.equals("") ) {
                    name = name + " ";
                }

                name = name + playerEntry.getUser().getM_lastname();
            }

            if ( playerEntry != null && playerEntry.getUser() != null && playerEntry.getUser().getName() != null) {

                if ( !name.equals("") ) {
                    name = name + ", ";
                }

                name = name + playerEntry.getUser().getName();
            }

            nameTextView.setText(name);

            // Stats are mapped by index: 0 to the position field, 1 to the faults field and 2 to
            // the points field. Missing indexes leave their fields at the layout default.
            if (playerEntry.getStats().size() > 0){
                positionTextView.setText(playerEntry.getStats().get(0));
            }

            if (playerEntry.getStats().size() > 1){
                faultsTextView.setText(playerEntry.getStats().get(1));
            }

            if (playerEntry.getStats().size() > 2){
                pointsTextView.setText(playerEntry.getStats().get(2));
            }

            // The photo URL is Constants.endpoint plus "/imagecache/profile/" plus the photo file
            // name. When the user or photo is missing, no load is made.
            if ( playerEntry != null && playerEntry.getUser() != null && playerEntry.getUser().getPhoto() != null && !playerEntry.getUser().getPhoto().isEmpty()){

                Picasso.with(this.getContext()).load(Constants.endpoint + "/imagecache/profile/"+playerEntry.getUser().getPhoto()).into(photoImageView);
            }

            return view;
        }
    }
}
