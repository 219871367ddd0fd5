/*
 * Shows the players of a selected fixture's two teams, with a two-button toggle to switch between
 * the first and second team. After the activity is created it wires the toggle buttons. If the
 * module is enabled it calls request, which fetches the team data through Retrofit using ids held
 * in static fields of Util. A successful response is cached as JSON in SharedPreferences and
 * passed to loadData. On failure or offline the cached copy is used instead; with no cache,
 * errorData shows a reload button or, on a 401, a session-expired dialog. loadData stores the
 * result in Util.squeduleMemoryTeams, which the toggle handlers later read to rebuild the
 * adapter's list.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.teams;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.TeamsFixtureHeader;
import com.example.ligup.ligup.models.entities.objects.GroupedCollectiveMemory;
import com.example.ligup.ligup.models.entities.objects.PlayerEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentChampionshipTeamsFixture extends Fragment{

    public String todaydayRest = "";
    public String tomorrowRest = "";

    private View noDataView;
    private ProgressBar progressBar;
    private ListView listView;
    private Button reloadButton;
    private LinearLayout scrollView;

    private RelativeLayout lateralScrollLinearLayout;
    private Button team1Button;
    private Button team2Button;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener listener;

    /**
     * Created only by loadData, so it stays null until the first successful or cached load; the
     * toggle handlers check for this.
     */
    private ListAdapter listAdapter;

    /**
     * Set to 1 by request and lowered by one in errorData. loadData only builds the list when it
     * is 1, and the value is part of the cache key.
     */
    private int page = 0;

    public FragmentChampionshipTeamsFixture() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_championship_teams_ficture, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here rather than in onCreateView, so getView() already returns the
        // inflated layout.
        listView = (ListView) getView().findViewById(R.id.listView);
        reloadButton = (Button) getView().findViewById(R.id.reloadButton);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);
        scrollView = (LinearLayout) getView().findViewById(R.id.linearLayout);

        team1Button = (Button) getView().findViewById(R.id.team1Button);
        team2Button = (Button) getView().findViewById(R.id.team2Button);

        lateralScrollLinearLayout = (RelativeLayout) getView().findViewById(R.id.lateralScrollLinearLayout);

        team1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps made before loadData has run or when the shared team data has no
                // collectives; selector 0 picks the first team.
                if (listAdapter != null && Util.squeduleMemoryTeams != null && Util.squeduleMemoryTeams.getCollectives() != null) {
                    ((ChampionshipTeamsFixtureListAdapter) listAdapter).setAthleteMemories(setAthletesMemories(Util.squeduleMemoryTeams.getCollectives(), 0));

                    // Highlights the left button and greys the right one so the selected team is
                    // visible.
                    team1Button.setBackgroundResource(R.drawable.left_rounded_corners_main_color);
                    team2Button.setBackgroundResource(R.drawable.right_rounded_corner_white);
                    team1Button.setTextColor(getResources().getColor(R.color.white));
                    team2Button.setTextColor(getResources().getColor(R.color.darker_gray));

                    ((BaseAdapter) listAdapter).notifyDataSetChanged();
                }


            }
        });

        team2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same as the first button but with selector 1; if there is no second collective,
                // setAthletesMemories returns an empty list.
                if (listAdapter != null && Util.squeduleMemoryTeams != null && Util.squeduleMemoryTeams.getCollectives() != null) {
                    ((ChampionshipTeamsFixtureListAdapter) listAdapter).setAthleteMemories(setAthletesMemories(Util.squeduleMemoryTeams.getCollectives(), 1));

                    team1Button.setBackgroundResource(R.drawable.left_rounded_corners_white);
                    team2Button.setBackgroundResource(R.drawable.right_rounded_corner_main_color);
                    team1Button.setTextColor(getResources().getColor(R.color.darker_gray));
                    team2Button.setTextColor(getResources().getColor(R.color.white));

                    ((BaseAdapter) listAdapter).notifyDataSetChanged();

                }

            }
        });

        // check if module is active
        if (Util.getModuleStatus("championships.events.calendar.team.team.list", getContext(), "Lista de athletas", null)) {
            // The fetch runs only when this list module is enabled.
            request();
        }

    }

    private void request() {
        // page is forced to 1, so this branch always runs: the list, reload button and empty view
        // are hidden while the progress bar shows.
        page = 1;
        if (page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        // Each request builds a new RestAdapter on Constants.endpoint with the shared request
        // interceptor from Util.
        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();


        ConnectionService service = restAdapter.create(ConnectionService.class);

        // With no context or no network connection, the request is skipped and the cached response
        // is used.
        if (getContext() != null && Util.isNetworkConnected(getContext())) {

            // The championship, stage phase and schedule held in Util must all be set before this
            // call, since their ids are read directly.
            service.getTeamsFixture(Util.championship.getId(), Util.stagePhaseMemory.getId(), Util.squeduleMemory.getId(), new Callback<TeamsFixtureHeader>() {
                @Override
                public void success(TeamsFixtureHeader groupedPlayersFixtureHeader, Response response) {

                    // The fragment may be detached by the time the callback runs; without an
                    // activity the cache write and view updates are skipped.
                    if (getActivity() == null) {
                        return;
                    }

                    SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                    String jsonString = groupedPlayersFixtureHeader.serialize();
                    // The key joins a prefix, page and the three ids with colons; page 1 with ids
                    // 4, 7 and 9 gives "championships.stages.games.team_stats:1:4:7:9". The
                    // failure and offline paths build the same key to read it back.
                    editor.putString("championships.stages.games.team_stats" + ":" + page + ":" + Util.championship.getId() + ":" + Util.stagePhaseMemory.getId() + ":" + Util.squeduleMemory.getId(), jsonString);
                    editor.apply();

                    loadData(groupedPlayersFixtureHeader);

                }

                @Override
                public void failure(RetrofitError retrofitError) {

                    if (getActivity() == null) {
                        return;
                    }

                    SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                    // A failed call falls back to the last cached response for the same fixture
                    // before showing an error.
                    String stringstats = prefs.getString("championships.stages.games.team_stats" + ":" + page + ":" + Util.championship.getId() + ":" + Util.stagePhaseMemory.getId() + ":" + Util.squeduleMemory.getId(), null);

                    if (stringstats != null) {
                        TeamsFixtureHeader groupedPlayersFixtureHeader = TeamsFixtureHeader.create(stringstats);
                        loadData(groupedPlayersFixtureHeader);
                    } else {
                        errorData(retrofitError);
                    }

                }
            });
        } else {
            SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            String stringstats = prefs.getString("championships.stages.games.team_stats" + ":" + page + ":" + Util.championship.getId() + ":" + Util.stagePhaseMemory.getId() + ":" + Util.squeduleMemory.getId(), null);

            if (stringstats != null) {
                TeamsFixtureHeader groupedPlayersFixtureHeader = TeamsFixtureHeader.create(stringstats);
                loadData(groupedPlayersFixtureHeader);
            } else {
                // A null error makes errorData show just the reload button.
                errorData(null);
            }

        }

    }

    private void loadData(TeamsFixtureHeader teamsFixtureHeader) {

        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (page == 1) {
            // An empty collectives list shows the no-data view; the list still gets an adapter,
            // with no rows.
            if (teamsFixtureHeader.getData().getCollectives().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }

            List<GroupedCollectiveMemory> groupedPlayerCollective = teamsFixtureHeader.getData().getCollectives();

            // Kept in a static field so the toggle buttons can rebuild the rows from it later.
            Util.squeduleMemoryTeams = teamsFixtureHeader.getData();

            // Starts on the first team's players; the full collectives list is passed so header
            // rows can look up their collective.
            listAdapter = new ChampionshipTeamsFixtureListAdapter(getActivity(), setAthletesMemories(groupedPlayerCollective, 0), groupedPlayerCollective);
            listView.setAdapter(listAdapter);

            // Without a named first team the whole toggle bar is hidden.
            if (groupedPlayerCollective.size() > 0 && groupedPlayerCollective.get(0) != null && groupedPlayerCollective.get(0).getFullname() != null) {
                team1Button.setText(groupedPlayerCollective.get(0).getFullname());
            } else {
                lateralScrollLinearLayout.setVisibility(View.GONE);
            }

            if (groupedPlayerCollective.size() > 1 && groupedPlayerCollective.get(1) != null && groupedPlayerCollective.get(1).getFullname() != null) {
                team2Button.setText(groupedPlayerCollective.get(1).getFullname());
            } else {
                // With only one team, the first button takes the full width (weight 100), gets
                // fully rounded corners, and the second button is hidden. The cast needs
                // team1Button's parent to be a LinearLayout.
                LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) team1Button.getLayoutParams();
                buttonParams.weight = 100;
                team1Button.setLayoutParams(buttonParams);
                team1Button.setBackgroundResource(R.drawable.rounded_corners_main_color);
                team2Button.setVisibility(View.GONE);
            }




        }

    }

    private void errorData(RetrofitError error) {
        // Nothing is shown if the activity is already finishing.
        if (getActivity().isFinishing()) {
            return;
        }
        // Takes page from 1 back to 0 after a failed load.
        page -= 1;

        // A null error comes from the offline path with no cache, so only a retry is offered.
        if (error == null) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    request();
                }
            });
            return;
        }

        if (error.getMessage() != null) {

            // An expired session is recognised only by the exact message text "401 Unauthorized".
            if (error.getMessage().equals("401 Unauthorized")) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Error")
                        .setMessage("Sesión expirada")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // All stored preferences, cached fixture data included, are
                                // cleared only if a user entry exists. The in-memory login is
                                // always cleared, and the home activity opens with menuType 2.
                                SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                String stringUser = prefs.getString("user", null);
                                if (stringUser != null) {
                                    prefs.edit().clear().commit();
                                }
                                Util.userLogin = null;
                                Intent i2 = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                i2.putExtra("menuType", 2);
                                startActivity(i2);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                // Any other error offers a retry that calls request again.
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.VISIBLE);
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        request();
                    }
                });
            }
        } else {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    request();
                }
            });
        }
    }

    public void reloadData() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any activity that hosts this fragment must implement OnFragmentInteractionListener, or
        // attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }


    /**
     * Empty interface that the host activity only needs to declare.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * Returns a new list holding the players of the collective at index selector, or an empty list
     * when there is no such collective. With two teams, selector 1 gives the second team's
     * players; with one team it gives an empty list.
     */
    private List<PlayerEntry> setAthletesMemories(List<GroupedCollectiveMemory> groupedCollectiveMemories, int selector) {

        List<PlayerEntry> athleteMemories = new ArrayList<>();

        if (groupedCollectiveMemories.size() > selector) {
            athleteMemories.addAll(groupedCollectiveMemories.get(selector).getPlayers());
        }

        return athleteMemories;

    }

}
