/*
 * Draws the athlete detail list from three parallel lists: tag rows, result entries and history
 * entries, with every row's kind worked out from its position and the three list sizes. Position 0
 * is a profile header built from the shared Util.playerEntry user and team. After it come plain
 * key/value tag rows, then a results header and result rows, then a participation header and
 * history rows. The row count comes from the list handed to the constructor, so its length must
 * equal the header rows, tag rows, result entries and history entries added together.
 */
package com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.athletes.athleteDetail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.AthleteHistoryMemory;
import com.example.ligup.ligup.models.entities.objects.AthleteResultMemory;
import com.example.ligup.ligup.models.entities.objects.TagMemory;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * With N tag entries, H history entries and R result entries, the section rows are fixed by
 * subtraction from N, so both sections always sit at the end of the list in this order.
 */
class AthleteDetailListAdapter extends ArrayAdapter<TagMemory> {

    public int resource;
    private final Context context;
    private List<TagMemory> tagMemories;
    /**
     * An empty region ID means no region banner is loaded for the header.
     */
    private String regionID = "";
    /**
     * The section branches in getView require both results and history to be non-null.
     */
    private List<AthleteResultMemory> results = new ArrayList<>();
    private List<AthleteHistoryMemory> history = new ArrayList<>();

    public AthleteDetailListAdapter(Context context, List<TagMemory> tagMemories) {
        super(context, R.layout.cell_sesion_list, tagMemories);

        this.context = context;
        this.tagMemories = tagMemories;
    }

    public void setRegionID(String regionID) {
        this.regionID = regionID;
    }

    public void setResults(List<AthleteResultMemory> results) {
        this.results = results;
    }

    public void setHistory(List<AthleteHistoryMemory> history) {
        this.history = history;
    }

    /**
     * Only the position arithmetic reads this field; the row count still comes from the list
     * passed to super, so both must be the same list object.
     */
    public void setTagMemories(List<TagMemory> tagMemories) {
        this.tagMemories = tagMemories;
    }

    /**
     * Positions map as 0 header, N-H-R-2 results header, N-H-R-1 to N-H-2 results, N-H-1
     * participation header, N-H to N-1 history, all others tags; with N=13, R=3, H=2 that gives
     * results header 6, results 7 to 9, participation header 10, history 11 and 12, and tags 1 to
     * 5.
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The item is null for the header, section and placeholder rows, and only the final tag
        // branch reads it.
        TagMemory tagMemory = getItem(position);

        // The convertView is ignored, and every call inflates a fresh view of whichever layout the
        // position needs.
        if (position == 0) {
            View cellView = LayoutInflater.from(getContext()).inflate(R.layout.cell_championship_athlete_detail, parent, false);
            ImageView photoImageView = (ImageView) cellView.findViewById(R.id.photoImageView);
            if (Util.playerEntry.getUser().getPhoto() != null && !Util.playerEntry.getUser().getPhoto().isEmpty()) {
                Picasso.with(getContext())
                        .load(Constants.endpoint + "/imagecache/profile/" + Util.playerEntry.getUser().getPhoto())
                        .into(photoImageView);
            }
            TextView nameTextView = (TextView) cellView.findViewById(R.id.nameTextView);
            // Null name parts are written back as "" onto the shared Util.playerEntry user, so
            // other code reading it afterwards sees empty strings too.
            if (Util.playerEntry.getUser().getName() == null) {
                Util.playerEntry.getUser().setName("");
            }
            if (Util.playerEntry.getUser().getF_lastname() == null) {
                Util.playerEntry.getUser().setF_lastname("");
            }
            if (Util.playerEntry.getUser().getM_lastname() == null) {
                Util.playerEntry.getUser().setM_lastname("");
            }
            // Names are shown surname first, for example "Pérez Soto, Ana"; an empty second
            // surname leaves a double space.
            nameTextView.setText(Util.playerEntry.getUser().getF_lastname() + " " + Util.playerEntry.getUser().getM_lastname() + ", " + Util.playerEntry.getUser().getName());

            TextView sportTextView = (TextView) cellView.findViewById(R.id.sportTextView);
            ImageView imageView = (ImageView) cellView.findViewById(R.id.backgroundSport);
            sportTextView.setText("Deportista");

            // A sport banner is used when the team's sport key is present; otherwise the region
            // banner is used, and if neither applies the image keeps its layout default.
            if (Util.playerEntry != null && Util.playerEntry.getTeam() != null &&
                    Util.playerEntry.getTeam().getSport() != null &&
                    Util.playerEntry.getTeam().getSport().getKey() != null &&
                    !Util.playerEntry.getTeam().getSport().getKey().equals("")) {
                Picasso.with(getContext())
                        .load("https://s3-sa-east-1.amazonaws.com/ligup-v2/general/sport_banner/" + Util.playerEntry.getTeam().getSport().getKey() + ".jpg")
                        .into(imageView);
            } else if (!regionID.equals("")) {
                Picasso.with(getContext())
                        .load(Constants.endpoint + "/imagecache/activity_preview/jdnp/photos/member_banners/" + regionID + ".jpg")
                        .centerCrop()
                        .fit()
                        .into(imageView);
            }



            return cellView;
        }
        else if (history != null && results != null && position == tagMemories.size() - history.size() - results.size() - 2) {
            View cellView = LayoutInflater.from(getContext()).inflate(R.layout.cell_championship_athlete_header, parent, false);
            TextView titleTextView = (TextView) cellView.findViewById(R.id.titleTextView);
            TextView title1TextView = (TextView) cellView.findViewById(R.id.title1TextView);
            TextView title2TextView = (TextView) cellView.findViewById(R.id.title2TextView);

            titleTextView.setText("Resultados");
            title1TextView.setText("Campeonato/Prueba");
            title2TextView.setText("Resultado");


            return cellView;
        }
        else if (history != null && results != null && position > (tagMemories.size() - history.size() - results.size() - 2) && position < (tagMemories.size() - history.size() - 1)){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View cellView = inflater.inflate(R.layout.cell_championship_athlete_history, parent, false);

            // The offset maps the first result row to index 0; with N=13, H=2, R=3, position 7
            // minus 7 gives results.get(0).
            AthleteResultMemory resultMemory = results.get(position - (tagMemories.size() - history.size() - results.size() - 1));

            // A null entry is the placeholder for an empty or missing section and draws the
            // no-data cell.
            if (resultMemory != null) {
                TextView description1TextView = (TextView) cellView.findViewById(R.id.description1TextView);
                TextView description2TextView = (TextView) cellView.findViewById(R.id.description2TextView);

                description1TextView.setText(resultMemory.getResult_name());
                description2TextView.setText(resultMemory.getFull_mark_name());

                return cellView;
            } else {
                return inflater.inflate(R.layout.cell_no_data, parent, false);
            }
        }
        else if (history != null && results != null && position == tagMemories.size() - history.size() - 1) {
            View cellView = LayoutInflater.from(getContext()).inflate(R.layout.cell_championship_athlete_header, parent, false);
            TextView titleTextView = (TextView) cellView.findViewById(R.id.titleTextView);
            TextView title1TextView = (TextView) cellView.findViewById(R.id.title1TextView);
            TextView title2TextView = (TextView) cellView.findViewById(R.id.title2TextView);

            titleTextView.setText("Participación");
            title1TextView.setText("Detalle");
            title2TextView.setText("Periodo");


            return cellView;
        }
        else if (history != null && results != null && position > (tagMemories.size() - history.size() - 1)) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View cellView = inflater.inflate(R.layout.cell_championship_athlete_history, parent, false);
            // History rows start at N-H, so with N=13 and H=2, position 11 reads history.get(0).
            AthleteHistoryMemory historyMemory = history.get(position - (tagMemories.size() - history.size()));

            if (historyMemory != null) {
                TextView description1TextView = (TextView) cellView.findViewById(R.id.description1TextView);
                TextView description2TextView = (TextView) cellView.findViewById(R.id.description2TextView);

                description1TextView.setText(historyMemory.getHistory_name());

                // The period is "start - end", just "start" when there is no end date, and empty
                // when there is no start date, since the end date is only read after a start date.
                String text = "";
                if (historyMemory.getStart_date() != null) {
                    text = Util.convertDateFormater(historyMemory.getStart_date(), 14);

                    if (historyMemory.getEnd_date() != null) {
                        text += " - " + Util.convertDateFormater(historyMemory.getEnd_date(), 14);
                    }
                }

                description2TextView.setText(text);

                return cellView;
            } else {
                return inflater.inflate(R.layout.cell_no_data, parent, false);
            }
        }
        else {
            // Any position not matched above is a tag row, and its key and value come from the
            // TagMemory at that position.
            View cellView = LayoutInflater.from(getContext()).inflate(R.layout.cell_championship_athlete_data, parent, false);
            TextView keyTextView = (TextView) cellView.findViewById(R.id.keyTextView);
            keyTextView.setText(tagMemory.getType());

            TextView valueTextView = (TextView) cellView.findViewById(R.id.valueTextView);
            valueTextView.setText(tagMemory.getText());

            return cellView;
        }
    }
}
