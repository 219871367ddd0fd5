/*
 * Renders a flat schedule list in which null entries are group headers and non-null entries are
 * matches that belong to the nearest header above them. The adapter receives the flat session list
 * and a second list of groups, one group per null marker in the same order. countHeader turns a
 * list position into an index in the group list. Match rows use a two-team layout when the group's
 * sport type is "team" and an individual layout otherwise. Header rows show the group name, a
 * sport icon and a sport colour, so both lists must keep their header order aligned.
 */
package com.example.ligup.ligup.ui.modules.events.admin;

import android.content.Context;
import android.graphics.Color;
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

import java.util.List;

class ChampionshipMacroCalendarSqueduleListAdapter extends ArrayAdapter<SqueduleMemory> {
    private final Context context;
    private List<SqueduleMemory> squeduleMemories;
    /**
     * Holds one entry per null marker in squeduleMemories, in the same order; entry k describes
     * the k-th header and every match after it, up to the next header.
     */
    private List<SqueduleGroupMemory> squeduleGroupMemories;
    private int resource;
    public ChampionshipMacroCalendarSqueduleListAdapter(Context context, List<SqueduleMemory> sessions, List<SqueduleGroupMemory> squedules) {
        super(context, R.layout.cell_championship_squedule, sessions);
        this.context = context;
        this.resource = this.resource;
        this.squeduleGroupMemories = squedules;
        this.squeduleMemories = sessions;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent){
        // getItem returns null for header markers, and that null selects the header branch below.
        SqueduleMemory squeduleMemory = getItem(position);
        View view=null;

        if(squeduleMemory != null){

            // For a match row, countHeader counts the headers strictly above it, which is one more
            // than the index of its group. In [null, a, b, null, c], row 4 sees 2 headers and
            // reads group 1.
            if(this.squeduleGroupMemories.get(this.countHeader(position) - 1) != null){

                if(this.squeduleGroupMemories.get(this.countHeader(position) - 1).getSport() != null){

                    if(this.squeduleGroupMemories.get(this.countHeader(position) - 1).getSport().getType() != null){

                        // The comparison is case-sensitive; any other non-null type, including an
                        // empty string, falls to the individual layout.
                        if(this.squeduleGroupMemories.get(this.countHeader(position) - 1).getSport().getType().equals("team")){

                            LayoutInflater inflater=LayoutInflater.from(getContext());
                            view=inflater.inflate(R.layout.cell_championship_squedule,parent,false);
                            TextView timeTextView = (TextView) view.findViewById(R.id.timeTextView);
                            ImageView photoTeam1ImageView = (ImageView) view.findViewById(R.id.photoTeam1ImageView);
                            TextView nameTeam1TextView = (TextView) view.findViewById(R.id.nameTeam1TextView);
                            TextView scoreTeam1TextView = (TextView) view.findViewById(R.id.scoreTeam1TextView);
                            ImageView photoTeam2ImageView = (ImageView) view.findViewById(R.id.photoTeam2ImageView);
                            TextView nameTeam2TextView = (TextView) view.findViewById(R.id.nameTeam2TextView);
                            TextView scoreTeam2TextView = (TextView) view.findViewById(R.id.scoreTeam2TextView);

                            timeTextView.setText(Util.convertDateFormater(squeduleMemory.getDate(), 19));

                            // Team slots are filled by position: the first collective fills side 1
                            // and the second fills side 2. With fewer collectives, the missing
                            // side keeps the layout's default text and image.
                            if (squeduleMemory.getCollectives().size() > 0) {

                                GroupedCollectiveMemory groupedCollectiveMemory = squeduleMemory.getCollectives().get(0);

                                nameTeam1TextView.setText(groupedCollectiveMemory.getEntity().getFullname());


                                // The score follows the team, not the slot: a collective with
                                // is_home "1" shows score_home, and any other value shows
                                // score_foreign. Either order of collectives therefore puts each
                                // score beside its own team.
                                if (groupedCollectiveMemory.getIs_home().equals("1")) {
                                    scoreTeam1TextView.setText(squeduleMemory.getScore_home());
                                }else{
                                    scoreTeam1TextView.setText(squeduleMemory.getScore_foreign());
                                }

                                // A null or empty logo skips the Picasso request and leaves the
                                // image view as it was inflated.
                                if (groupedCollectiveMemory.getEntity().getLogo() != null && !groupedCollectiveMemory.getEntity().getLogo().isEmpty()) {
                                    // The logo URL is Constants.endpoint plus the profile
                                    // image-cache path plus the logo name; Picasso loads it
                                    // asynchronously and center-crops it to fit the view.
                                    Picasso.with(this.getContext()).load(Constants.endpoint + "/imagecache/profile/" + groupedCollectiveMemory.getEntity().getLogo()).centerCrop().fit().into(photoTeam1ImageView);
                                }

                            }

                            if (squeduleMemory.getCollectives().size() > 1) {

                                GroupedCollectiveMemory groupedCollectiveMemory = squeduleMemory.getCollectives().get(1);

                                nameTeam2TextView.setText(groupedCollectiveMemory.getEntity().getFullname());


                                if (groupedCollectiveMemory.getIs_home().equals("1")) {
                                    scoreTeam2TextView.setText(squeduleMemory.getScore_home());
                                }else{
                                    scoreTeam2TextView.setText(squeduleMemory.getScore_foreign());
                                }

                                if (groupedCollectiveMemory.getEntity().getLogo() != null && !groupedCollectiveMemory.getEntity().getLogo().isEmpty()) {
                                    Picasso.with(this.getContext()).load(Constants.endpoint + "/imagecache/profile/" + groupedCollectiveMemory.getEntity().getLogo()).centerCrop().fit().into(photoTeam2ImageView);
                                }

                            }

                        }else{

                            LayoutInflater inflater=LayoutInflater.from(getContext());
                            view=inflater.inflate(R.layout.cell_championship_individual_squedule,parent,false);

                            TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);

                            // Individual sports show only the session's own fullname, with no
                            // scores or images.
                            nameTextView.setText(squeduleMemory.getFullname());

                        }

                    }

                }

            }

            // This is also reached when the group, its sport or the sport type is null, so a match
            // row is never returned as null.
            if(view == null){ // No sport type known: plain empty cell
                LayoutInflater inflater=LayoutInflater.from(getContext());
                view=inflater.inflate(R.layout.cell_championship_squedule,parent,false);
            }

        }else{
            LayoutInflater inflater=LayoutInflater.from(getContext());
            view=inflater.inflate(R.layout.cell_championship_squedule_header,parent,false);
            ImageView photoImageView = (ImageView) view.findViewById(R.id.photoImageView);
            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            View background = view.findViewById(R.id.background);


            // For a header row, countHeader counts only the headers above it, which equals this
            // header's own index. In [null, a, b, null, c], row 3 sees one header and reads group
            // 1.
            if(this.squeduleGroupMemories.get(this.countHeader(position)) != null) {

                // If the group or its name is null, the header keeps the layout's default icon,
                // title and background.
                if(this.squeduleGroupMemories.get(this.countHeader(position)).getName() != null) {

                    if(this.squeduleGroupMemories.get(this.countHeader(position)) != null) {

                        if (this.squeduleGroupMemories.get(this.countHeader(position)).getSport() != null) {
                            if (this.squeduleGroupMemories.get(this.countHeader(position)).getSport().getKey() != null) {
                                // The icon URL is the sport key plus an "_icon.png" suffix under
                                // the small-square sports cache path; an empty key skips the load.
                                if (!this.squeduleGroupMemories.get(this.countHeader(position)).getSport().getKey().isEmpty()) {
                                    Picasso.with(this.getContext()).load(Constants.endpoint + "/imagecache/small-square/general/sports/" + this.squeduleGroupMemories.get(this.countHeader(position)).getSport().getKey() + "_icon.png").centerCrop().fit().into(photoImageView);
                                }
                            }
                        }

                    }

                    // This fallback colour is used when the sport or its colour is missing or
                    // empty. Any sport colour must be a string Color.parseColor accepts, such as
                    // #RRGGBB.
                    String color = "#F5AB35";

                    if (this.squeduleGroupMemories.get(this.countHeader(position)) != null) {
                        if (this.squeduleGroupMemories.get(this.countHeader(position)).getSport() != null) {
                            if (this.squeduleGroupMemories.get(this.countHeader(position)).getSport().getColor() != null) {
                                if (!this.squeduleGroupMemories.get(this.countHeader(position)).getSport().getColor().isEmpty()) {
                                    color = this.squeduleGroupMemories.get(this.countHeader(position)).getSport().getColor();
                                }
                            }
                        }
                    }

                    titleTextView.setText(this.squeduleGroupMemories.get(this.countHeader(position)).getName());
                    background.setBackgroundColor(Color.parseColor(color));

                }

            }

        }

        return view;

    }

    /**
     * Counts null header markers in positions 0 to lastPosition - 1, excluding lastPosition
     * itself. This exclusive bound makes a header row map to its own index and a match row to its
     * group index plus one. The scan restarts from position 0 on every call.
     */
    private int countHeader(int lastPosition){
        int headers = 0;

        for (int i = 0; i < lastPosition; ++i) {
            SqueduleMemory squeduleMemory = this.squeduleMemories.get(i);
            if(squeduleMemory == null) { // Is a Header
                headers++;
            }
        }

        return headers;

    }

}
