/*
 * Adapter for a number-entry list in which each row has a minus button, a plus button and a count
 * shown with at least two digits. A null item becomes the team row, whose count lives in the
 * FragmentChampionshipPopupAthletesNumber through getTeamNumberStats and setTeamNumberStats. Every
 * other item becomes a player row showing the name, the first stat string and the photo, with its
 * count kept in the entry's numberOfExtraStats. Minus never goes below zero and plus has no upper
 * bound. The fragment must be set with setChampionshipPopupAthletesNumberListFragment before a
 * null item is drawn, since the team row reads it at once.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupFragments.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.PlayerEntry;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupFragments.FragmentChampionshipPopupAthletesNumber;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChampionshipPopupAthletesNumberAdapter extends ArrayAdapter<PlayerEntry> {
    private final Context context;
    private List<PlayerEntry> athleteMemories;
    private FragmentChampionshipPopupAthletesNumber championshipPopupAthletesNumberListFragment;
    public int resource;

    public ChampionshipPopupAthletesNumberAdapter(Context context, List<PlayerEntry> athleteMemories) {
        super(context, R.layout.cell_championship_popup_athletes_number, athleteMemories);
        this.context = context;
        this.athleteMemories = athleteMemories;
    }

    /**
     * The fragment stored here holds the team count that the team row reads and writes.
     */
    public void setChampionshipPopupAthletesNumberListFragment(FragmentChampionshipPopupAthletesNumber championshipPopupAthletesNumberListFragment) {
        this.championshipPopupAthletesNumberListFragment = championshipPopupAthletesNumberListFragment;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final PlayerEntry playerEntry = getItem(position);
        String name = "";
        View view;
        // A null entry is the row for the team's own counter
        if(playerEntry == null){
            // The team row uses its own layout, while player rows use the layout passed to super
            // in the constructor.
            view = LayoutInflater.from(getContext()).inflate(R.layout.cell_championship_popup_number, parent, false);

            final Button substractButton = view.findViewById(R.id.substractButton);
            final Button addButton = view.findViewById(R.id.addButton);
            final TextView numberTextView = view.findViewById(R.id.numberTextView);
            // Counts below 10 get a leading zero: 7 shows as "07", while 12 shows as "12".
            if(championshipPopupAthletesNumberListFragment.getTeamNumberStats()<10){
                numberTextView.setText("0"+championshipPopupAthletesNumberListFragment.getTeamNumberStats());
            }
            else{
                numberTextView.setText("" + championshipPopupAthletesNumberListFragment.getTeamNumberStats());
            }
            substractButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The zero check stops the team count at 0, so pressing minus at 0 changes
                    // nothing and leaves the text as it is.
                    if(championshipPopupAthletesNumberListFragment.getTeamNumberStats() > 0){
                        championshipPopupAthletesNumberListFragment.setTeamNumberStats(championshipPopupAthletesNumberListFragment.getTeamNumberStats() - 1);
                        if(championshipPopupAthletesNumberListFragment.getTeamNumberStats() < 10){
                            numberTextView.setText("0" + championshipPopupAthletesNumberListFragment.getTeamNumberStats());
                        }
                        else{
                            numberTextView.setText("" + championshipPopupAthletesNumberListFragment.getTeamNumberStats());
                        }
                    }
                }
            });
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plus has no cap; from 99 the count becomes 100 and shows as "100".
                    championshipPopupAthletesNumberListFragment.setTeamNumberStats(championshipPopupAthletesNumberListFragment.getTeamNumberStats() + 1);
                    if(championshipPopupAthletesNumberListFragment.getTeamNumberStats() < 10){
                        numberTextView.setText("0" + championshipPopupAthletesNumberListFragment.getTeamNumberStats());
                    }
                    else{
                        numberTextView.setText("" + championshipPopupAthletesNumberListFragment.getTeamNumberStats());
                    }
                }
            });
        }
        else{
            view = LayoutInflater.from(getContext()).inflate(R.layout.cell_championship_popup_athletes_number, parent, false);

            TextView participantNameTextView = view.findViewById(R.id.participantNameTextView);
            TextView positionTextView = view.findViewById(R.id.positionTextView);
            ImageView participantImageView = view.findViewById(R.id.participantImageView);

            // Same name layout as the team rows: parts "A", "B", "C" give "A B, C", and missing
            // parts drop their separator.
            if(playerEntry != null && playerEntry.getUser() != null){
                if(playerEntry.getUser().getF_lastname() != null){
                    name = name +  playerEntry.getUser().getF_lastname();
                }
                if(playerEntry.getUser().getM_lastname() != null){
                    if(!name.equals("")){
                        name = name + " ";
                    }
                    name = name + playerEntry.getUser().getM_lastname();
                }
                if(playerEntry.getUser().getName() != null){
                    if(!name.equals("")){
                        name = name + ", " ;
                    }
                    name = name + playerEntry.getUser().getName();
                }
            }
            participantNameTextView.setText(name);

            // The position text is the first string in the entry's stats, and it stays blank when
            // stats is null or that first element is null.
            if(playerEntry != null && playerEntry.getStats() != null && playerEntry.getStats().get(0) != null){
                positionTextView.setText(playerEntry.getStats().get(0));
            }
            else{
                positionTextView.setText("");
            }

            if(playerEntry != null && playerEntry.getUser() != null && playerEntry.getUser().getPhoto() != null){
                if(!playerEntry.getUser().getPhoto().isEmpty()){
                    Picasso.with(getContext()).load(Constants.endpoint + "/imagecache/profile/"+ playerEntry.getUser().getPhoto()).into(participantImageView);
                }
            }

            // Each player row writes to its own PlayerEntry through the final reference the
            // listeners capture, so counts survive being scrolled out of view and redrawn.
            final Button substractButton = view.findViewById(R.id.substractButton);
            final Button addButton = view.findViewById(R.id.addButton);
            final TextView numberTextView = view.findViewById(R.id.numberTextView);
            playerEntry.setNumberOfExtraStats(playerEntry.getNumberOfExtraStats());
            if (playerEntry.getNumberOfExtraStats() < 10) {
                numberTextView.setText("0" + playerEntry.getNumberOfExtraStats());
            } else {
                numberTextView.setText("" + playerEntry.getNumberOfExtraStats());
            }
            substractButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with the team counter, the floor is 0, so a count never goes negative.
                    if (playerEntry.getNumberOfExtraStats() > 0) {
                        playerEntry.setNumberOfExtraStats(playerEntry.getNumberOfExtraStats() - 1);
                        if (playerEntry.getNumberOfExtraStats() < 10) {
                            numberTextView.setText("0" + playerEntry.getNumberOfExtraStats());
                        } else {
                            numberTextView.setText("" + playerEntry.getNumberOfExtraStats());
                        }
                    }
                }
            });
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A player's count grows without limit, and the text switches from the padded
                    // form to the plain form once it reaches 10.
                    playerEntry.setNumberOfExtraStats(playerEntry.getNumberOfExtraStats() + 1);
                    if (playerEntry.getNumberOfExtraStats() < 10) {
                        numberTextView.setText("0" + playerEntry.getNumberOfExtraStats());
                    } else {
                        numberTextView.setText("" + playerEntry.getNumberOfExtraStats());
                    }
                }
            });
        }
        return view;
    }
}
