/*
 * Builds each row of a match timeline from a list of player entries, placing each event on the
 * home side or the away side. For each row it finds the entry's key in the global sport template
 * to get the action's category and name, then picks an icon from that category. It then compares
 * the entry's team id with the two teams of the current fixture held in Util.squeduleMemory. The
 * matching side shows the action name, minute and player name, and the other side is hidden. The
 * Util globals must be set before the list is shown.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.timeline;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.GroupedCollectiveMemory;
import com.example.ligup.ligup.models.entities.objects.PlayerEntry;
import com.example.ligup.ligup.models.entities.objects.SportActionMemory;
import com.example.ligup.ligup.models.entities.objects.SportMacroActionMemory;
import com.example.ligup.ligup.util.Util;

import java.util.List;

/**
 * Adapter whose rows each render one timeline event; only the entry's key, team, relative time and
 * user are read.
 */
class ChampionshipTimelineListAdapter extends ArrayAdapter<PlayerEntry> {

    public int resource;
    /**
     * Same list passed to the superclass, kept so the last position is known when hiding the
     * bottom connector.
     */
    private List<PlayerEntry> athleteMemories;
    private final Context context;

    public ChampionshipTimelineListAdapter(Context context, List<PlayerEntry> objects) {
        super(context, R.layout.cell_championship_timeline_cell, objects);
        this.context = context;
        this.athleteMemories = objects;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        PlayerEntry playerEntry = getItem(position);

        LayoutInflater from = LayoutInflater.from(getContext());
        // A new cell is inflated on every call and convertView is not reused, so no view state
        // carries over between rows.
        View cellView = from.inflate(R.layout.cell_championship_timeline_cell, parent, false);

        ImageView actionImageView = (ImageView) cellView.findViewById(R.id.actionImageView);

        TextView timeTeam1TextView = (TextView) cellView.findViewById(R.id.timeTeam1TextView);
        TextView timeTeam2TextView = (TextView) cellView.findViewById(R.id.timeTeam2TextView);

        TextView actionTeam1TextView = (TextView) cellView.findViewById(R.id.actionTeam1TextView);
        TextView actionTeam2TextView = (TextView) cellView.findViewById(R.id.actionTeam2TextView);

        TextView descriptionTeam1TextView = (TextView) cellView.findViewById(R.id.descriptionTeam1TextView);
        TextView descriptionTeam2TextView = (TextView) cellView.findViewById(R.id.descriptionTeam2TextView);


        LinearLayout topLinearLayout = (LinearLayout) cellView.findViewById(R.id.topLinearLayout);
        LinearLayout botLinearLayout = (LinearLayout) cellView.findViewById(R.id.botLinearLayout);

        // The first row hides its top connector and the last hides its bottom one; with a single
        // entry only the top is hidden, because the else-if is skipped once position 0 matches.
        if(position == 0){
            topLinearLayout.setVisibility(View.GONE);
        }else if(position == athleteMemories.size()-1){
            botLinearLayout.setVisibility(View.GONE);
        }

        // Both stay empty when no template action matches the entry's key, which leads to the
        // default icon and an empty action label.
        String stringType = "";
        String stringActionType = "";

        // Scans every category and action of the template; if several actions share the key, the
        // last one found wins.
        if(Util.templateSportMemory != null && Util.templateSportMemory.getStats() != null){
            for(SportMacroActionMemory stat : Util.templateSportMemory.getStats()){
                for(SportActionMemory action : stat.getItems()){
                    if(action.getKey().equals(playerEntry.getKey())){
                        stringType = stat.getType();
                        stringActionType = action.getName();
                    }
                }
            }
        }

        // Maps the category text to a code; unknown or empty text stays at -1.
        int intType = -1;
        switch (stringType){
            case "points": intType = 0; break;
            case "fouls": intType = 1; break;
            case "others": intType = 2; break;
            case "time": intType = 3; break;
            case "substitutions": intType = 4; break;
        }

        // Code 2 ("others") and the default case use the same statistics icon, so an unmatched key
        // shows it too.
        switch (intType){
            case 0 : actionImageView.setImageResource(R.drawable.marcador_blanco); break;
            case 1 : actionImageView.setImageResource(R.drawable.faltas_blanco); break;
            case 2 : actionImageView.setImageResource(R.drawable.estadisticas_blancos);
                break;
            case 3 : actionImageView.setImageResource(R.drawable.tiempo_blanco); break;
            case 4 : actionImageView.setImageResource(R.drawable.cambios_blanco); break;
            default: actionImageView.setImageResource(R.drawable.estadisticas_blancos);
        }

        // Empty placeholders stand in for a side that the fixture does not list.
        GroupedCollectiveMemory homeCollective = new GroupedCollectiveMemory();
        GroupedCollectiveMemory awayCollective = new GroupedCollectiveMemory();

        // Each of the first two collectives is assigned by its is_home flag, where "1" means home;
        // if both claim the same side, the second replaces the first.
        if(Util.squeduleMemory.getCollectives().size() > 0){
            GroupedCollectiveMemory team = (GroupedCollectiveMemory) Util.squeduleMemory.getCollectives().get(0);
            if(team.getIs_home().equals("1")){
                homeCollective = team;
            }else {
                awayCollective = team;
            }
        }

        if(Util.squeduleMemory.getCollectives().size() > 1){
            GroupedCollectiveMemory team = (GroupedCollectiveMemory) Util.squeduleMemory.getCollectives().get(1);
            if(team.getIs_home().equals("1")) {
                homeCollective = team;
            }else {
                awayCollective = team;
            }
        }

        // When the entry belongs to the home team, the left-hand views are filled and the
        // right-hand ones hidden; an entry matching neither team keeps the layout's default
        // visibility.
        if(homeCollective.getEntity_id().equals(playerEntry.getTeam().getId())){
            actionTeam1TextView.setVisibility(View.VISIBLE);
            actionTeam1TextView.setText(stringActionType);

            descriptionTeam1TextView.setVisibility(View.VISIBLE);


            // relative_time is read as seconds in text and shown in whole minutes by integer
            // division, e.g. "754" gives 12 and the label "12'".
            if(playerEntry.getRelative_time() != null) {
                timeTeam1TextView.setVisibility(View.VISIBLE);
                int time = (int) Math.floor(Integer.parseInt(playerEntry.getRelative_time()) / 60);
                timeTeam1TextView.setText(time + "'");
            }else{
                timeTeam1TextView.setVisibility(View.GONE);
            }

            timeTeam2TextView.setVisibility(View.GONE);
            actionTeam2TextView.setVisibility(View.GONE);
            descriptionTeam2TextView.setVisibility(View.GONE);

            // Joins first name and f_lastname with one space only when both are non-empty, e.g.
            // "A" and "B" give "A B", while "" and "B" give "B"; a missing user hides the
            // description.
            if(playerEntry.getUser() != null){
                String text = "";
                if(playerEntry.getUser().getName() != null && !playerEntry.getUser().getName().equals(""))
                    text += playerEntry.getUser().getName();

                if(playerEntry.getUser().getF_lastname() != null && !playerEntry.getUser().getF_lastname().equals("")){
                    if(text.equals(""))
                        text += playerEntry.getUser().getF_lastname();
                    else
                        text += " "+playerEntry.getUser().getF_lastname();
                }

                descriptionTeam1TextView.setText(text);
            }else{
                descriptionTeam1TextView.setVisibility(View.GONE);
            }

        }

        // Mirror of the home branch for the away team, filling the right-hand views and hiding the
        // left-hand ones.
        if(awayCollective.getEntity_id().equals(playerEntry.getTeam().getId())){
            actionTeam2TextView.setVisibility(View.VISIBLE);
            actionTeam2TextView.setText(stringActionType);

            descriptionTeam2TextView.setVisibility(View.VISIBLE);


            if(playerEntry.getRelative_time() != null) {
                timeTeam2TextView.setVisibility(View.VISIBLE);
                int time = (int) Math.floor(Integer.parseInt(playerEntry.getRelative_time()) / 60);
                timeTeam2TextView.setText(time + "'");
            }else{
                timeTeam2TextView.setVisibility(View.GONE);
            }

            timeTeam1TextView.setVisibility(View.GONE);
            actionTeam1TextView.setVisibility(View.GONE);
            descriptionTeam1TextView.setVisibility(View.GONE);

            if(playerEntry.getUser() != null){
                String text = "";
                if(playerEntry.getUser().getName() != null && !playerEntry.getUser().getName().equals(""))
                    text += playerEntry.getUser().getName();

                if(playerEntry.getUser().getF_lastname() != null && !playerEntry.getUser().getF_lastname().equals("")){
                    if(text.equals(""))
                        text += playerEntry.getUser().getF_lastname();
                    else
                        text += " "+playerEntry.getUser().getF_lastname();
                }

                descriptionTeam2TextView.setText(text);
            }else{
                descriptionTeam2TextView.setVisibility(View.GONE);
            }

        }


        return cellView;
    }
}
