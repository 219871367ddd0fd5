/*
 * Shows per-player statistics for one fixture of an individual stage. onCreate sets the title from
 * Util.stageMemory, then request asks the server for stats using the championship, stage and
 * fixture ids held in Util statics. A successful response is cached in SharedPreferences under a
 * key built from page and those ids. On failure, or with no connection, the cached copy is used,
 * and if there is none, errorData runs. loadData puts a leading null header row into
 * Util.individualStats, sets Util.statisticsMemory and creates the list adapter. That adapter
 * reads both statics, so they must be set first.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.individual;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.StatisticHeader;
import com.example.ligup.ligup.models.entities.objects.PlayerEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.delegations.ChampionshipDelegationsAdapter;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChampionshipIndividualFixtureActivity extends AppCompatActivity {

    private ListView listView;
    private Button reloadButton;
    private ProgressBar progressBar;
    private View noDataView;
    /**
     * Part of the cache key. request sets it to 1, and errorData lowers it by one after a failed
     * load.
     */
    private int page = 0;

    private ListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.championship_individual_fixture);

        listView = (ListView) findViewById(R.id.listView);
        reloadButton = (Button) findViewById(R.id.reloadButton);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        noDataView = findViewById(R.id.noDataTextView);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);

        // A stage whose status is "disabled" gets a suspended suffix on its title; a null status
        // shows the plain name.
        if (Util.stageMemory.getStatus() != null && Util.stageMemory.getStatus().equals("disabled")) {

            titleTextView.setText(Util.stageMemory.getFullname()+" (Suspendido!)");
        }
        else {

            titleTextView.setText(Util.stageMemory.getFullname());
        }

        request();

        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });

    }

    private void request() {

        // page is reset on every request, so the first-page branch below always runs and every
        // cache key uses page 1.
        page = 1;

        if (page == 1) {

            // Hides the list, the reload button and the no-data text while the progress bar shows,
            // until loadData or errorData runs.
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        // Builds a new RestAdapter for each request, with Util.requestInterceptor applied to the
        // call.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
        ConnectionService connectionService = restAdapter.create(ConnectionService.class);

        // When the activity is closing or there is no network, no call is made and the cache below
        // is read instead.
        if (!isFinishing() && Util.isNetworkConnected(this)) {
            connectionService.getStatistics(Util.championship.getId(), Util.stageMemory.getId(), Util.squeduleMemory.getId(), new Callback<StatisticHeader>() {
                @Override
                public void success(StatisticHeader statisticHeader, Response response) {
                    if (ChampionshipIndividualFixtureActivity.this != null) {
                        SharedPreferences.Editor editor = ChampionshipIndividualFixtureActivity.this.getSharedPreferences("ligup.preferences", MODE_PRIVATE).edit();
                        String serializedData;
                        serializedData = statisticHeader.serialize();
                        // Example key with championship 5, stage 7 and fixture 9:
                        // "individualStatsChampionship:1:5:7:9". The failure and offline branches
                        // must build exactly the same string to find it.
                        editor.putString("individualStatsChampionship:" + page+":"+ Util.championship.getId()+ ":" + Util.stageMemory.getId()+ ":" + Util.squeduleMemory.getId(), serializedData);
                        // apply writes asynchronously, so loadData runs without waiting for the
                        // cache write.
                        editor.apply();
                        loadData(statisticHeader);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (ChampionshipIndividualFixtureActivity.this != null) {

                        // Fall back to the cached response, if any
                        SharedPreferences prefs = ChampionshipIndividualFixtureActivity.this.getSharedPreferences("ligup.preferences", MODE_PRIVATE);

                        String serializedData;
                        // Same key as the success branch, so a previously fetched response for
                        // this fixture is reused after a network error.
                        serializedData = prefs.getString("individualStatsChampionship:" + page+":"+ Util.championship.getId()+ ":" + Util.stageMemory.getId()+ ":" + Util.squeduleMemory.getId(), null);
                        if (serializedData != null) {

                            StatisticHeader header = StatisticHeader.create(serializedData);
                            loadData(header);
                        } else {
                            // Passes the error on so errorData can tell a 401 apart from other
                            // failures.
                            errorData(error);
                        }
                    }
                }
            });
        } else {

            SharedPreferences prefs = ChampionshipIndividualFixtureActivity.this.getSharedPreferences("ligup.preferences", MODE_PRIVATE);

            String serializedData;
            serializedData = prefs.getString("individualStatsChampionship:" + page+":"+ Util.championship.getId()+ ":" + Util.stageMemory.getId()+ ":" + Util.squeduleMemory.getId(), null);
            if (serializedData != null) {

                StatisticHeader header = StatisticHeader.create(serializedData);
                loadData(header);
            } else {
                // A null error skips the 401 check in errorData and goes straight to showing the
                // reload button.
                errorData(null);
            }
        }

    }

    /**
     * On page 1 it rebuilds the list and adapter; on any other page it appends to the existing
     * Util.individualStats.
     */
    private void loadData(StatisticHeader statisticHeader) {

        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (page == 1 ) {

            // An empty stats list still gets an adapter with the header row; the no-data text is
            // shown over it.
            if( statisticHeader.getData().getStats().size() < 1){
                noDataView.setVisibility(View.VISIBLE);
            }

            List<PlayerEntry> stats = statisticHeader.getData().getStats();
            // Must come before the adapter is created, because the header row reads its column
            // titles from Util.statisticsMemory.
            Util.statisticsMemory = statisticHeader.getData();
            Util.individualStats = new ArrayList<>();

            // The leading null entry is rendered as the header row
            Util.individualStats.add(null);
            Util.individualStats.addAll(stats);

            listAdapter = new ChampionshipIndividualSqueduleListAdapter(this, Util.individualStats);
            listView.setAdapter(listAdapter);

        } else {

            List<PlayerEntry> stats = statisticHeader.getData().getStats();
            // For later pages, drops the last element of the current list before appending the new
            // stats.
            Util.individualStats.remove(Util.individualStats.size()-1);
            Util.individualStats.addAll(stats);

        }
    }

    public void reloadData() {

        ((ChampionshipDelegationsAdapter) listAdapter).setDelegationMemories(Util.delegationMemories);
        ((BaseAdapter) listAdapter).notifyDataSetChanged();

    }

    /**
     * Does nothing when the activity is finishing. It lowers page, then chooses between the
     * session-expired dialog and the reload button.
     */
    private void errorData(RetrofitError error){

        if (!isFinishing()) {

            page--;

            if(error != null) {

                if (error.getMessage() != null) {

                    // Only this exact message string triggers the session-expired path; every
                    // other message shows the reload button.
                    if (error.getMessage().equals("401 Unauthorized")) {
                        new AlertDialog.Builder(this)
                                .setTitle("Error")
                                .setMessage("Sesión expirada")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clears every preference, including cached stats, but
                                        // only when a "user" entry exists. It then drops
                                        // Util.userLogin and opens GeneralHomeActivity with
                                        // menuType 2.
                                        SharedPreferences prefs = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
                                        if (prefs.getString("user", null) != null) {
                                            prefs.edit()
                                                    .clear()
                                                    .commit();
                                        }
                                        Util.userLogin = null;
                                        Intent intent = new Intent().setClass(ChampionshipIndividualFixtureActivity.this, GeneralHomeActivity.class);
                                        intent.putExtra("menuType", 2);
                                        startActivity(intent);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    } else {

                        listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                        // Retrying calls request again, which resets page to 1 and shows the
                        // progress bar.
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
            }
            else {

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
}
