/*
 * Shows the players of one team, picked by playersTeam from the shared static
 * Util.squeduleMemoryTeams collectives, or a no-data view when that team is absent or has no
 * players. The host sets playersTeam and the points activity before the view is built, because
 * onActivityCreated and the deselect methods read both. Deselecting sets every player's
 * extra-stats count to 0 and refreshes the adapter that belongs to a fragment in the activity's
 * fragmentList. The deselect methods can also reach into the other team's fragment. The hosting
 * context must implement OnFragmentInteractionListener, or attaching throws.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupFragments;

import android.content.Context;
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
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupActions.ChampionshipPopupPointsActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupFragments.adapters.ChampionshipPopupAthletesAdapter;
import com.example.ligup.ligup.util.Util;

public class FragmentChampionshipPopupAthletes extends Fragment {

    /**
     * Source of fragmentList, which the deselect methods use to find the adapters of both team
     * fragments.
     */
    private ChampionshipPopupPointsActivity championshipPopupPointsActivity;
    private OnFragmentInteractionListener listener;
    /**
     * Index into the collectives list; the deselect logic only knows indices 0 and 1.
     */
    private int playersTeam = 0;
    private View noDataView;
    private ListAdapter listAdapter;
    public FragmentChampionshipPopupAthletes() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_championship_popup_athletes_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        ListView listView = (ListView) getView().findViewById(R.id.listView);
        noDataView = getView().findViewById(R.id.noDataTextView);

        // The checks short-circuit, so no get call runs on a null or short list; for example,
        // playersTeam 1 with a single collective shows the no-data view.
        if (Util.squeduleMemoryTeams != null && Util.squeduleMemoryTeams.getCollectives() != null &&
                Util.squeduleMemoryTeams.getCollectives().size() > playersTeam &&
                Util.squeduleMemoryTeams.getCollectives().get(playersTeam).getPlayers() != null &&
                Util.squeduleMemoryTeams.getCollectives().get(playersTeam).getPlayers().size() >= 1){

            listAdapter = new ChampionshipPopupAthletesAdapter(this.getContext(),Util.squeduleMemoryTeams.getCollectives().get(playersTeam).getPlayers());
            ((ChampionshipPopupAthletesAdapter) listAdapter).setChampionshipPopupAthletesListFragment(this);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                }
            });
        }else{
            // This class never hides the no-data view again once it is shown.
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter that gets refreshed is read from fragmentList at playersTeam, so that entry must
     * be a FragmentChampionshipPopupAthletes whose listAdapter was set in onActivityCreated.
     * Otherwise the cast or the notify call fails.
     */
    public void deselectAllPlayers(){
        if (Util.squeduleMemoryTeams != null && Util.squeduleMemoryTeams.getCollectives() != null &&
                Util.squeduleMemoryTeams.getCollectives().size() > playersTeam &&
                Util.squeduleMemoryTeams.getCollectives().get(playersTeam).getPlayers() != null &&
                Util.squeduleMemoryTeams.getCollectives().get(playersTeam).getPlayers().size() >= 1){
            for (PlayerEntry athleteMemory : Util.squeduleMemoryTeams.getCollectives().get(playersTeam).getPlayers()){
                // Zero extra stats marks the player as deselected.
                athleteMemory.setNumberOfExtraStats(0);
            }
            ((ChampionshipPopupAthletesAdapter)((FragmentChampionshipPopupAthletes)championshipPopupPointsActivity.fragmentList.get(playersTeam)).listAdapter).notifyDataSetChanged();

        }
    }

    /**
     * Clears the opposing team. Team 1 clears fragment 0, and any other index clears fragment 1.
     * The fragment's adapter is then given that team's list again and refreshed.
     */
    public void deselectAllPlayersInOtherView(){

        // deselectAllPlayers runs before the fragmentList size check below, so fragmentList must
        // already hold the other fragment. The checks only guard the list reset.
        if (playersTeam == 1){
            ((FragmentChampionshipPopupAthletes)championshipPopupPointsActivity.fragmentList.get(0)).deselectAllPlayers();

            if (championshipPopupPointsActivity.fragmentList.size() > 0 && Util.squeduleMemoryTeams != null &&
                    Util.squeduleMemoryTeams.getCollectives() != null && Util.squeduleMemoryTeams.getCollectives().size() >= 1 &&
                    Util.squeduleMemoryTeams.getCollectives().get(0).getPlayers() != null &&
                    Util.squeduleMemoryTeams.getCollectives().get(0).getPlayers().size() >= 1){
                ((ChampionshipPopupAthletesAdapter)((FragmentChampionshipPopupAthletes)championshipPopupPointsActivity.fragmentList.get(0)).listAdapter).
                        setAthleteMemories(Util.squeduleMemoryTeams.getCollectives().get(0).getPlayers());
                ((ChampionshipPopupAthletesAdapter)((FragmentChampionshipPopupAthletes)championshipPopupPointsActivity.fragmentList.get(0)).listAdapter).notifyDataSetChanged();
            }
        }else{
            ((FragmentChampionshipPopupAthletes)championshipPopupPointsActivity.fragmentList.get(1)).deselectAllPlayers();

            // Requires at least two collectives so that get(1) is in range.
            if (championshipPopupPointsActivity.fragmentList.size() > 1 && Util.squeduleMemoryTeams != null &&
                    Util.squeduleMemoryTeams.getCollectives() != null && Util.squeduleMemoryTeams.getCollectives().size() >= 2 &&
                    Util.squeduleMemoryTeams.getCollectives().get(1).getPlayers() != null &&
                    Util.squeduleMemoryTeams.getCollectives().get(1).getPlayers().size() >= 1){
                ((ChampionshipPopupAthletesAdapter)((FragmentChampionshipPopupAthletes)championshipPopupPointsActivity.fragmentList.get(1)).listAdapter).
                        setAthleteMemories(Util.squeduleMemoryTeams.getCollectives().get(1).getPlayers());
                ((ChampionshipPopupAthletesAdapter)((FragmentChampionshipPopupAthletes)championshipPopupPointsActivity.fragmentList.get(1)).listAdapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * Set this before any deselect call, because both deselect methods dereference it.
     */
    public void setChampionshipPopupPointsActivity(ChampionshipPopupPointsActivity championshipPopupPointsActivity) {
        this.championshipPopupPointsActivity = championshipPopupPointsActivity;
    }

    /**
     * Set this before onActivityCreated, because that is where the team's list is chosen.
     */
    public void setPlayersTeam(int playersTeam) {
        this.playersTeam = playersTeam;
    }

    public View getNoDataView() {
        return noDataView;
    }

    public void setNoDataView(View noDataView) {
        this.noDataView = noDataView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so the fragment stops referencing the detached host.
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Has no methods; only the host's implementation of it is checked.
     */
    public interface OnFragmentInteractionListener {
    }
}
