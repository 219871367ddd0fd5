/*
 * Adapter that shows each PlayerEntry as a row with a name, a profile photo and a check icon, with
 * a button that picks that player. The icon shows the check when the entry's numberOfExtraStats is
 * 1 and the empty mark otherwise. Pressing a row's button first asks the owning
 * FragmentChampionshipPopupAthletes to deselect players in this list and in its other view, then
 * sets that entry to 1 and shows its check. The fragment must be given through
 * setChampionshipPopupAthletesListFragment before any button is pressed.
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
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupFragments.FragmentChampionshipPopupAthletes;
import com.example.ligup.ligup.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChampionshipPopupAthletesAdapter extends ArrayAdapter<PlayerEntry> {
    private final Context context;
    private List<PlayerEntry> athleteMemories;
    private FragmentChampionshipPopupAthletes championshipPopupAthletesListFragment;
    public int resource;

    public ChampionshipPopupAthletesAdapter(Context context, List<PlayerEntry> athleteMemories) {
        super(context, R.layout.cell_championship_popup_athletes, athleteMemories);
        this.context = context;
        this.athleteMemories = athleteMemories;
    }

    /**
     * Replaces only this field; the ArrayAdapter keeps the list passed to super, so getItem and
     * getView go on reading the list given to the constructor.
     */
    public void setAthleteMemories(List<PlayerEntry> athleteMemories) {
        this.athleteMemories = athleteMemories;
    }

    public List<PlayerEntry> getAthleteMemories() {
        return athleteMemories;
    }

    public void setChampionshipPopupAthletesListFragment(FragmentChampionshipPopupAthletes championshipPopupAthletesListFragment) {
        this.championshipPopupAthletesListFragment = championshipPopupAthletesListFragment;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final PlayerEntry playerEntry = getItem(position);
        String name = "";
        // A new row is inflated on every call and convertView is not used, so no state from
        // another row's view carries over.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_championship_popup_athletes, parent, false);
        TextView participantNameTextView = view.findViewById(R.id.participantNameTextView);
        ImageView participantImageView = view.findViewById(R.id.participantImageView);
        final ImageView checkImageView = view.findViewById(R.id.checkImageView);
        // The name is built as "first-lastname second-lastname, name", adding each separator only
        // when something came before it: parts "A", "B", "C" give "A B, C", and only a name "C"
        // gives "C".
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
        // The icon is driven only by the value 1; any other count, such as 0 or 2, shows the empty
        // mark.
        if(playerEntry.getNumberOfExtraStats() == 1){
            checkImageView.setImageResource(R.drawable.check_2x);
        }
        else{
            checkImageView.setImageResource(R.drawable.no_check_2x);
        }
        // The photo loads only for a non-empty file name, from Constants.endpoint plus
        // "/imagecache/profile/" plus that name; otherwise the image view keeps what the layout
        // gives it.
        if(playerEntry != null && playerEntry.getUser() != null && playerEntry.getUser().getPhoto() != null){
            if(!playerEntry.getUser().getPhoto().isEmpty()){
                Picasso.with(getContext()).load(Constants.endpoint + "/imagecache/profile/"+ playerEntry.getUser().getPhoto()).into(participantImageView);
            }
        }
        Button pointPlayerButton = view.findViewById(R.id.pointPlayerButton);
        pointPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both deselect calls run before this entry is set, so whatever they reset, the
                // picked entry ends with the value 1.
                championshipPopupAthletesListFragment.deselectAllPlayers();
                championshipPopupAthletesListFragment.deselectAllPlayersInOtherView();
                playerEntry.setNumberOfExtraStats(1);
                // Only this row's icon is changed here; no adapter refresh is requested.
                checkImageView.setImageResource(R.drawable.check_2x);
            }
        });
        return view;
    }
}
