/*
 * Fragment that loads the team statistics of the fixture selected through Util's championship,
 * stagePhaseMemory and squeduleMemory ids, then shows them as a grouped list. onActivityCreated
 * finds the views and, if Util.getModuleStatus allows the module, calls request. request shows the
 * progress bar and either fetches from the server or, when offline, reads a cached copy. A
 * successful response is serialized into SharedPreferences under a key made of the three ids
 * before it is shown. A failure or the offline path falls back to that cached copy, and errorData
 * runs only when no copy exists, showing a reload button or handling a 401. The host context must
 * implement OnFragmentInteractionListener or onAttach throws.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.statistics;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.TeamStatisticsHeader;
import com.example.ligup.ligup.models.entities.objects.GroupedStatisticsTeamMemory;
import com.example.ligup.ligup.models.entities.objects.StatisticsTeamMemory;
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

public class FragmentChampionshipTeamFixtureStatiatic extends Fragment {
    private ListAdapter listAdapter;
    private ListView listView;
    private ProgressBar progressBar;
    private View noDataView;
    /**
     * Set to 1 by each request and lowered by errorData; loadData builds the list only when it is
     * 1.
     */
    private int page = 0;
    private OnFragmentInteractionListener listener;
    private Button reloadButton;
    private LinearLayout scrollView;
    public String todaydayRest = "";
    public String tomorrowRest = "";

    public FragmentChampionshipTeamFixtureStatiatic() {}

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_championship_team_fixture_statiatic, container, false);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here instead of in onCreateView, because getView returns the
        // inflated layout only after onCreateView has returned.
        listView = getView().findViewById(R.id.listView);
        reloadButton = getView().findViewById(R.id.reloadButton);
        progressBar = getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);
        scrollView = getView().findViewById(R.id.linearLayout);
        if(Util.getModuleStatus("championships.events.calendar.team.statistics.list", getContext(), "Lista de estadisticas", null)) {
            request();
        }
    }
    private void request() {
        // page is forced to 1 on every call, including reloads, so the list, reload button and
        // empty text are always hidden and the progress bar shown before the fetch.
        page = 1;
        if (page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }
        // A new RestAdapter is built for each request, using Constants.endpoint and
        // Util.requestInterceptor.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor).build();

        ConnectionService service = restAdapter.create(ConnectionService.class);
        // With no context or no network, no request is made and only the cached copy is tried.
        if(getContext() != null && Util.isNetworkConnected(getContext())) {
            final Callback<TeamStatisticsHeader> callback = new Callback<TeamStatisticsHeader>() {
                @Override
                public void success(final TeamStatisticsHeader teamStatisticsHeader, Response response) {
                    // The callback may arrive after the fragment has left its activity; without
                    // this check getContext and the view updates would have nothing to act on.
                    if (getActivity() != null) {
                        SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        String serialized = teamStatisticsHeader.serialize();
                        // Cache key is the prefix plus the three ids joined by colons: ids 4, 7
                        // and 12 give "championships.stages.games.team_stats:4:7:12". apply writes
                        // it in the background.
                        prefsEditor.putString("championships.stages.games.team_stats:" + Util.championship.getId() + ":" + Util.stagePhaseMemory.getId() + ":" + Util.squeduleMemory.getId(), serialized);
                        prefsEditor.apply();

                        loadData(teamStatisticsHeader);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (getActivity() != null) {
                        SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        // Server failures fall back to the last copy cached under the same key, so
                        // earlier data is shown and errorData is skipped.
                        String serialized = prefs.getString("championships.stages.games.team_stats:" + Util.championship.getId() + ":" + Util.stagePhaseMemory.getId() + ":" + Util.squeduleMemory.getId(), null);
                        if (serialized != null) {
                            TeamStatisticsHeader teamStatisticsHeader = TeamStatisticsHeader.create(serialized);
                            loadData(teamStatisticsHeader);
                        } else {
                            errorData(retrofitError);
                        }
                    }
                }
            };
            service.getStatisticsTeam(Util.championship.getId(), Util.stagePhaseMemory.getId(), Util.squeduleMemory.getId(), callback);
        } else {
            // Offline path, reading the same cache key as the success and failure branches.
            SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            String serialized = prefs.getString("championships.stages.games.team_stats:" + Util.championship.getId() + ":" + Util.stagePhaseMemory.getId() + ":" + Util.squeduleMemory.getId(), null);
            if (serialized != null) {
                TeamStatisticsHeader teamStatisticsHeader = TeamStatisticsHeader.create(serialized);
                loadData(teamStatisticsHeader);
            } else {
                // A null error sends errorData to the branch that shows the reload button.
                errorData(null);
            }
        }
    }
    /**
     * The list is made visible even when empty; the no-data text is shown on top when the header
     * carries no groups.
     */
    private void loadData(final TeamStatisticsHeader teamStatisticsHeader){
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (page == 1) {
            if(teamStatisticsHeader.getData().size() < 1){
                noDataView.setVisibility(View.VISIBLE);
            }
            List<GroupedStatisticsTeamMemory> groupedStatisticsTeamMemories = teamStatisticsHeader.getData();
            // The adapter receives both the flattened list and the original groups, since header
            // rows resolve their names through the group index.
            listAdapter = new ChampionshipTeamFixtureStaticListAdapter(getActivity(), setAthletesMemories(groupedStatisticsTeamMemories), groupedStatisticsTeamMemories);
            listView.setAdapter(listAdapter);
        }
    }

    private void errorData(RetrofitError retrofitError) {
        // Nothing is shown once the activity is finishing; page is lowered so a later loadData
        // would not build the list until request sets it back to 1.
        if (!getActivity().isFinishing()) {
            page--;
            if(retrofitError != null){
                if (retrofitError.getMessage() != null) {
                    // Only an error message equal to "401 Unauthorized" takes this path; any other
                    // message, or none, falls through to the reload button.
                    if (retrofitError.getMessage().equals("401 Unauthorized")) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Error")
                                .setMessage("Sesión expirada")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On OK, every preference is cleared when a "user" entry
                                        // exists, including the cached statistics, then
                                        // Util.userLogin is reset and GeneralHomeActivity starts
                                        // with menuType 2.
                                        SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                        final String serialized = prefs.getString("user", null);
                                        if (serialized != null) {
                                            prefs.edit().clear().commit();
                                        }
                                        Util.userLogin = null;
                                        Intent i = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                        i.putExtra("menuType", 2);
                                        startActivity(i);
                                    }

                                })
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    } else {
                        // For other errors the list and progress bar are hidden, and the reload
                        // button calls request again, which resets page to 1.
                        listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                        reloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
                        public void onClick(View v) {
                            request();
                        }
                    });
                }
            } else {
                // Reached from the offline path when there is no cached copy; it offers the same
                // reload button.
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.VISIBLE);
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        request();
                    }
                });
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference here keeps the fragment from holding the activity after
        // detach.
        listener = null;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }
    public interface OnFragmentInteractionListener {}

    // Flattens the groups into one list, with a null header entry before each group's stats
    private List<StatisticsTeamMemory> setAthletesMemories(List<GroupedStatisticsTeamMemory> groupedStatisticsTeamMemories) {
        List<StatisticsTeamMemory> statisticsTeamMemories = new ArrayList<>();
        // Groups g0 with stats a and b and g1 with stat c give [null, a, b, null, c], so every
        // group gets exactly one header slot ahead of its stats.
        for(int i = 0; i<groupedStatisticsTeamMemories.size(); i++){
            statisticsTeamMemories.add(null);
            statisticsTeamMemories.addAll(groupedStatisticsTeamMemories.get(i).getStats());
        }
        return statisticsTeamMemories;
    }

    public void reloadData() {
    }
}
