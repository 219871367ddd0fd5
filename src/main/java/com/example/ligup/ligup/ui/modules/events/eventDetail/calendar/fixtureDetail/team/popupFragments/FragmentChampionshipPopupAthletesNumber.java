/*
 * Lists one team's players from Util.squeduleMemoryTeams with a null placeholder as the first row,
 * or shows the no-data view when the team is absent or has no players. Tapping a non-null row
 * stores the item in the static Util.sportActionMemory and starts
 * ChampionshipPopupNumberActionActivity. The intent carries no extras, so the item is passed only
 * through that static field. setPlayersTeam must be called before the view is built.
 * teamNumberStats is only stored and returned by this class.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupFragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.PlayerEntry;
import com.example.ligup.ligup.models.entities.objects.SportActionMemory;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupActions.ChampionshipPopupNumberActionActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupFragments.adapters.ChampionshipPopupAthletesNumberAdapter;
import com.example.ligup.ligup.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FragmentChampionshipPopupAthletesNumber extends Fragment {

    private OnFragmentInteractionListener listener;
    private int playersTeam = 0;
    /**
     * No method in this class reads this value except its getter.
     */
    private int teamNumberStats = 0;
    private ListAdapter listAdapter;

    public FragmentChampionshipPopupAthletesNumber() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_championship_popup_athletes_number_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        ListView listView = (ListView) getView().findViewById(R.id.listView);
        // Held locally, so nothing outside this method can change the view's visibility.
        View noDataView = getView().findViewById(R.id.noDataTextView);

        if (Util.squeduleMemoryTeams != null && Util.squeduleMemoryTeams.getCollectives() != null &&
                Util.squeduleMemoryTeams.getCollectives().size() > playersTeam &&
                Util.squeduleMemoryTeams.getCollectives().get(playersTeam).getPlayers() != null &&
                Util.squeduleMemoryTeams.getCollectives().get(playersTeam).getPlayers().size() >= 1){

            // The first row is a placeholder entry
            List<PlayerEntry> list = new ArrayList<>();
            // The adapter list has one more row than the team has players; for example, 11 players
            // give 12 rows, with player i at position i + 1.
            list.add(null);
            list.addAll(Util.squeduleMemoryTeams.getCollectives().get(playersTeam).getPlayers());

            listAdapter = new ChampionshipPopupAthletesNumberAdapter(this.getContext(), list);
            ((ChampionshipPopupAthletesNumberAdapter)listAdapter).setChampionshipPopupAthletesNumberListFragment(this);
            listView.setAdapter(listAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // Skips the null placeholder at position 0.
                    if (parent.getItemAtPosition(position) != null) {
                        // Stored before startActivity so the started activity can read it from
                        // Util.
                        Util.sportActionMemory = (SportActionMemory) parent.getItemAtPosition(position);

                        Intent intent = new Intent();
                        intent.setClass(FragmentChampionshipPopupAthletesNumber.this.getContext(), ChampionshipPopupNumberActionActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }else{
            // This view is never hidden again by this class.
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    public int getTeamNumberStats() {
        return teamNumberStats;
    }

    public void setTeamNumberStats(int teamNumberStats) {
        this.teamNumberStats = teamNumberStats;
    }

    public void setPlayersTeam(int playersTeam) {
        // Must be called before onActivityCreated, which uses this value to pick the team.
        this.playersTeam = playersTeam;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching throws a RuntimeException unless the host implements this fragment's own
        // listener interface.
        if (context instanceof FragmentChampionshipPopupAthletesNumber.OnFragmentInteractionListener) {
            listener = (FragmentChampionshipPopupAthletesNumber.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Has no methods; only whether the host implements it is checked.
     */
    public interface OnFragmentInteractionListener {
    }
}
