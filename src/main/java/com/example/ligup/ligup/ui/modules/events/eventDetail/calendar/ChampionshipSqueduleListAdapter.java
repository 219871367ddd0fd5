/*
 * Renders a championship schedule as a list where null entries are group header rows and non-null
 * entries are matches. getView picks a layout for each row. A header takes its title from
 * squeduleGroupMemories at the index countHeader returns, which is the number of nulls before that
 * row. A match becomes a two-team cell when the shared Util.stageMemory has children, and a
 * single-name cell otherwise. The group list must hold one group per null entry, in the same
 * order, because the nth null maps to group n. Both kinds of match row show a notice when the
 * stage status is "disabled".
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar;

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
import com.example.ligup.ligup.models.entities.objects.SqueduleGroupMemory;
import com.example.ligup.ligup.models.entities.objects.SqueduleMemory;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ChampionshipSqueduleListAdapter extends ArrayAdapter<SqueduleMemory> {

    public int resource;
    private final Context context;
    /**
     * Group names for header rows: the nth null entry in the item list reads the group at index n.
     */
    public List<SqueduleGroupMemory> squeduleGroupMemories;

    /**
     * Kept so countHeader can scan the items directly; it must stay in step with the list given to
     * ArrayAdapter, or header indexes drift.
     */
    private List<SqueduleMemory> squeduleMemories;

    public ChampionshipSqueduleListAdapter(Context context, List<SqueduleMemory> squeduleMemories, List<SqueduleGroupMemory> squeduleGroupMemories) {
        // getView below inflates its own layouts for every row kind, so the layout id given here
        // is not what the rows use.
        super(context, R.layout.cell_championship_squedule, squeduleMemories);
        this.context = context;
        this.squeduleGroupMemories = squeduleGroupMemories;
        this.squeduleMemories = squeduleMemories;

    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        SqueduleMemory squeduleMemory = this.getItem(position);

        // A null entry marks a group header row
        if (squeduleMemory == null) {

            View view = LayoutInflater.from(this.getContext()).inflate(R.layout.cell_championship_squedule_header, parent, false);

            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            View background = view.findViewById(R.id.background);

            // Example: items [null, A, B, null, C] at position 3 give countHeader 1, so the row
            // shows the second group's name.
            titleTextView.setText(squeduleGroupMemories.get(countHeader(position)).getName());
            return view;
        }
        else{

            // True when the match has not started yet; its scores are shown as "-"
            Boolean finished = false;

            // If the date fails to parse or is missing, the catch swallows the error and finished
            // stays false, so scores are still shown.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date date = sdf.parse(squeduleMemory.getDate());
                // finished becomes true only when now is before the match date, i.e. for a future
                // match, whose scores then show "-".
                if (new Date().before(date)) {
                    finished = true;
                }
            } catch (Exception e) {

            }

            // Util.stageMemory is shared app-wide state. A stage with children gets the
            // team-versus-team layout; one without gets the individual layout.
            if (Util.stageMemory.getChildren().size() > 0){

                View view = LayoutInflater.from(this.getContext()).inflate(R.layout.cell_championship_squedule, parent, false);

                TextView timeTextView = (TextView) view.findViewById(R.id.timeTextView);
                TextView dateTextView = (TextView) view.findViewById(R.id.dateTextView);
                ImageView photoTeam1ImageView = (ImageView) view.findViewById(R.id.photoTeam1ImageView);
                TextView nameTeam1TextView = (TextView) view.findViewById(R.id.nameTeam1TextView);
                TextView scoreTeam1TextView = (TextView) view.findViewById(R.id.scoreTeam1TextView);
                ImageView photoTeam2ImageView = (ImageView) view.findViewById(R.id.photoTeam2ImageView);
                TextView nameTeam2TextView = (TextView) view.findViewById(R.id.nameTeam2TextView);
                TextView scoreTeam2TextView = (TextView) view.findViewById(R.id.scoreTeam2TextView);

                View disabled_message = view.findViewById(R.id.disabled_message);

                if (Util.stageMemory.getStatus() != null && Util.stageMemory.getStatus().equals("disabled")) {
                    disabled_message.setVisibility(View.VISIBLE);
                }
                else {
                    disabled_message.setVisibility(View.GONE);
                }

                // Both fields come from the same date string, with a different format code passed
                // to Util.convertDateFormater for each.
                timeTextView.setText(Util.convertDateFormater(squeduleMemory.getDate(), 19));
                dateTextView.setText(Util.convertDateFormater(squeduleMemory.getDate(), 26));

                // Up to two collectives are read. Each goes to the team 1 or team 2 fields by its
                // is_home flag, not by its position in the list, so an away-first list still fills
                // team 1 with the home side.
                if(squeduleMemory.getCollectives().size() > 0){

                    GroupedCollectiveMemory groupedCollectiveMemory = squeduleMemory.getCollectives().get(0);

                    // is_home is compared as the string "1"; any other value, including "0", puts
                    // this collective in the team 2 fields.
                    if (groupedCollectiveMemory.getIs_home().equals("1") ){
                        nameTeam1TextView.setText(groupedCollectiveMemory.getEntity().getFullname());

                        if (finished != true) {

                            // A score of "0" and an empty score both display as "0"; any other
                            // string, e.g. "3", is shown as is.
                            if (squeduleMemory.getScore_home().equals("0") || squeduleMemory.getScore_home().equals("")){
                                scoreTeam1TextView.setText("0");
                            } else {
                                scoreTeam1TextView.setText(squeduleMemory.getScore_home());
                            }

                        } else {
                            scoreTeam1TextView.setText("-");
                        }

                        if (groupedCollectiveMemory.getEntity().getLogo() != null && !groupedCollectiveMemory.getEntity().getLogo().isEmpty()) {

                            // The logo URL is Constants.endpoint plus "/imagecache/profile/" plus
                            // the logo file name. When the logo is null or empty, the view keeps
                            // its layout default.
                            Picasso.with(this.getContext()).load(Constants.endpoint + "/imagecache/profile/" + groupedCollectiveMemory.getEntity().getLogo()).into(photoTeam1ImageView);
                        }
                    } else {
                        nameTeam2TextView.setText(groupedCollectiveMemory.getEntity().getFullname());

                        if (finished != true) {

                            if (squeduleMemory.getScore_foreign().equals("0") || squeduleMemory.getScore_foreign().equals("")){
                                scoreTeam2TextView.setText("0");
                            }
                            else{
                                scoreTeam2TextView.setText(squeduleMemory.getScore_foreign());
                            }
                        } else {
                            scoreTeam2TextView.setText("-");
                        }

                        if (groupedCollectiveMemory.getEntity().getLogo() != null && !groupedCollectiveMemory.getEntity().getLogo().isEmpty()){

                            Picasso.with(this.getContext()).load(Constants.endpoint + "/imagecache/profile/" + groupedCollectiveMemory.getEntity().getLogo()).into(photoTeam2ImageView);
                        }
                    }
                }

                // The second collective follows the same home/away, score and logo rules as the
                // first, so with two collectives both team columns get filled.
                if(squeduleMemory.getCollectives().size() > 1){

                    GroupedCollectiveMemory groupedCollectiveMemory = squeduleMemory.getCollectives().get(1);

                    if (groupedCollectiveMemory.getIs_home().equals("1")){
                        nameTeam1TextView.setText(groupedCollectiveMemory.getEntity().getFullname());

                        if (finished != true) {

                            if (squeduleMemory.getScore_home().equals("0") || squeduleMemory.getScore_home().equals("")){
                                scoreTeam1TextView.setText("0");
                            } else {
                                scoreTeam1TextView.setText(squeduleMemory.getScore_home());
                            }

                        } else {
                            scoreTeam1TextView.setText("-");
                        }

                        if (groupedCollectiveMemory.getEntity().getLogo() != null && !groupedCollectiveMemory.getEntity().getLogo().isEmpty()) {

                            Picasso.with(this.getContext()).load(Constants.endpoint + "/imagecache/profile/" + groupedCollectiveMemory.getEntity().getLogo()).into(photoTeam1ImageView);
                        }
                    } else {
                        nameTeam2TextView.setText(groupedCollectiveMemory.getEntity().getFullname());

                        if (finished != true) {

                            if (squeduleMemory.getScore_foreign().equals("0") || squeduleMemory.getScore_foreign().equals("")){
                                scoreTeam2TextView.setText("0");
                            }
                            else{
                                scoreTeam2TextView.setText(squeduleMemory.getScore_foreign());
                            }
                        } else {
                            scoreTeam2TextView.setText("-");
                        }

                        if (groupedCollectiveMemory.getEntity().getLogo() != null && !groupedCollectiveMemory.getEntity().getLogo().isEmpty()){

                            Picasso.with(this.getContext()).load(Constants.endpoint + "/imagecache/profile/" + groupedCollectiveMemory.getEntity().getLogo()).into(photoTeam2ImageView);
                        }
                    }

                }

                return view;

            }  else{
                // Individual stages show only the schedule entry's own full name, with no teams or
                // scores.
                View view = LayoutInflater.from(this.getContext()).inflate(R.layout.cell_championship_individual_squedule, parent, false);

                TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);

                nameTextView.setText(squeduleMemory.getFullname());

                View disabled_message = view.findViewById(R.id.disabled_message);

                // Same disabled-stage check as the team layout, so the notice appears whichever
                // layout is used.
                if (Util.stageMemory.getStatus() != null && Util.stageMemory.getStatus().equals("disabled")) {
                    disabled_message.setVisibility(View.VISIBLE);
                }
                else {
                    disabled_message.setVisibility(View.GONE);
                }

                return view;

            }
        }
    }

    // Number of header (null) entries before the given position
    private int countHeader(int position) {

        // Counts the nulls strictly before position, in time linear in position. Example: for
        // [null, A, null, B] at position 3 the count is 2.
        int count = 0;

        for(int index = 0; index < position;index++){

            if(squeduleMemories.get(index) == null){

                count++;
            }
        }
        return count;
    }

}
