/*
 * Adapter for one flat list that holds statistic rows and, at null slots, group header rows. A
 * header at a given position shows the name of the group whose index is the number of nulls before
 * that position. Each statistic row shows the home value, the foreign value and the statistic's
 * name. The flat list and the group list must stay in step, one null for each group in the same
 * order, as the fragment's flattening builds them.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.statistics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.GroupedStatisticsTeamMemory;
import com.example.ligup.ligup.models.entities.objects.StatisticsTeamMemory;

import java.util.List;

class ChampionshipTeamFixtureStaticListAdapter extends ArrayAdapter<StatisticsTeamMemory> {
    /**
     * Group list whose order must match the null slots in statisticsTeamMemories; countHeader's
     * result indexes into it.
     */
    private List<GroupedStatisticsTeamMemory> groupedStatisticsTeamMemories;
    private final Context context;
    /**
     * The same flat list passed to super; countHeader scans it directly to locate the headers.
     */
    private List<StatisticsTeamMemory> statisticsTeamMemories;
    public int resource;

    public ChampionshipTeamFixtureStaticListAdapter(Context context, List<StatisticsTeamMemory> statisticsTeamMemories, List<GroupedStatisticsTeamMemory> groupedStatisticsTeamMemories) {
        super(context, R.layout.cell_championship_position, statisticsTeamMemories);
        this.context = context;
        this.statisticsTeamMemories = statisticsTeamMemories;
        this.groupedStatisticsTeamMemories = groupedStatisticsTeamMemories;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        StatisticsTeamMemory statisticsTeamMemory = getItem(position);
        View view = null;
        if(statisticsTeamMemory == null){
            view = LayoutInflater.from(getContext()).inflate(R.layout.cell_championship_team_statistic_header, parent, false);
            TextView titleTextView = view.findViewById(R.id.titleTextView);
            view.findViewById(R.id.background);
            // With the list [null, a, b, null, c], position 3 has one null before it, so it shows
            // group 1's name; position 0 has none and shows group 0.
            int positionTrue = countHeader(position);
            titleTextView.setText(groupedStatisticsTeamMemories.get(positionTrue).getName());
        }
        else{
            view = LayoutInflater.from(getContext()).inflate(R.layout.cell_championship_team_statistic, parent, false);
            TextView team1StatTextView = view.findViewById(R.id.team1StatTextView);
            TextView team2StatTextView = view.findViewById(R.id.team2StatTextView);
            TextView nameTextView = view.findViewById(R.id.nameTextView);
            // The home team's value goes in the first column and the foreign team's value in the
            // second, beside the statistic's name.
            team1StatTextView.setText(statisticsTeamMemory.getHome_stat());
            team2StatTextView.setText(statisticsTeamMemory.getForeign_stat());
            nameTextView.setText(statisticsTeamMemory.getName());
        }
        return view;
    }

    // Null entries mark group headers; counts the headers before the given position
    private int countHeader(int position) {
        int count = 0;
        // Only slots before the position are scanned, so the header itself is not counted, and
        // each header costs a pass over the list up to that point.
        for(int i = 0; i < position; i++){
            if(statisticsTeamMemories.get(i) == null){
                count = count + 1;
            }
        }
        return count;
    }
}
