/*
 * Shows one athlete's championship detail as a list. The rows are built from the shared
 * Util.playerEntry, and the results and history come from a Retrofit call. onCreate fills the
 * shared tagMemories list with profile rows and null placeholders so the adapter's position
 * arithmetic holds before any data arrives. request fetches the detail, stores the serialized
 * response in SharedPreferences, and falls back to that stored copy when the call fails or there
 * is no network. loadData resizes the placeholders to the real result and history counts and
 * refreshes the adapter; errorData handles an expired session or offers a reload.
 */
package com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.athletes.athleteDetail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.AthleteDetailHeader;
import com.example.ligup.ligup.models.entities.objects.AthleteHistoryMemory;
import com.example.ligup.ligup.models.entities.objects.AthleteResultMemory;
import com.example.ligup.ligup.models.entities.objects.TagMemory;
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

public class ChampionshipAthleteDetailActivity extends AppCompatActivity {

    private ListView listView;
    private Button reloadButton;
    private ProgressBar progressBar;
    private View noDataView;
    private ListAdapter listAdapter;

    /**
     * Stays "" unless loadData finds a region on the first returned user's team collective.
     */
    private String regionID = "";
    private final List<TagMemory> tagMemories = new ArrayList<>();
    private List<AthleteHistoryMemory> history;
    private List<AthleteResultMemory> results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.championship_athlete_detail);

        listView = (ListView) findViewById(R.id.listView);
        reloadButton = (Button) findViewById(R.id.reloadButton);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        noDataView = findViewById(R.id.noDataTextView);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText("Deportista");

        // Occupies position 0, which the adapter always draws as the profile header.
        tagMemories.add(null);

        if (Util.playerEntry != null) {
            // Any gender value other than "M" is labelled female.
            if (Util.playerEntry.getUser() != null && Util.playerEntry.getUser().getGender() != null) {
                if (Util.playerEntry.getUser().getGender().equals("M")) {
                    tagMemories.add(new TagMemory("Género", "Masculino"));
                } else {
                    tagMemories.add(new TagMemory("Género", "Femenino"));
                }
            }

            tagMemories.add(new TagMemory("Edad", String.valueOf(Util.getAge(Util.playerEntry.getUser().getBirthdate()))));

            if (Util.playerEntry.getTeam() != null)
                tagMemories.add(new TagMemory("Equipo", Util.playerEntry.getTeam().getFullname()));

            if (Util.playerEntry.getTeam() != null && Util.playerEntry.getTeam().getCollective() != null && Util.playerEntry.getTeam().getCollective().getName() != null && !Util.playerEntry.getTeam().getCollective().getName().equals("")) {
                tagMemories.add(new TagMemory("Deporte", Util.playerEntry.getTeam().getCollective().getName()));
            }

            // Adds a tag row with empty key and value, drawn as a blank data row after the profile
            // tags.
            tagMemories.add(new TagMemory("", ""));
        }

        // These two nulls account for the results and participation header rows, the "- 2" in the
        // adapter's offsets.
        tagMemories.add(null);
        tagMemories.add(null);

        // One null entry each, with one placeholder row each, gives the adapter sections to index
        // before data arrives; the list stays hidden until loadData or errorData.
        history = new ArrayList<>();
        history.add(null);
        tagMemories.add(null);

        results = new ArrayList<>();
        results.add(null);
        tagMemories.add(null);

        // The adapter keeps this same tagMemories list, which is final, so its row count follows
        // loadData's changes.
        listAdapter = new AthleteDetailListAdapter(this, tagMemories);
        ((AthleteDetailListAdapter) listAdapter).setHistory(history);
        ((AthleteDetailListAdapter) listAdapter).setResults(results);

        listView.setAdapter(listAdapter);

        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Called after the adapter is set, so the placeholder rows already exist whether the data
        // later arrives or fails.
        this.request();

        regionID.equals("");
    }

    /**
     * Hides the list, reload button and no-data view while loading; loadData or errorData reveals
     * them again.
     */
    private void request() {
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        // A new REST client is built on each request, using the shared endpoint and request
        // interceptor.
        ConnectionService connectionService = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build()
                .create(ConnectionService.class);

        // A finishing activity or no connection skips the network and goes straight to the stored
        // copy.
        if (!this.isFinishing() && Util.isNetworkConnected(this)) {
            connectionService.getAthleteDetail(Util.championship.getId(), Util.playerEntry.getCollective_id(), Util.playerEntry.getId(), new Callback<AthleteDetailHeader>() {
                @Override
                public void success(AthleteDetailHeader athleteDetailHeader, Response response) {
                    // Each callback checks isFinishing so it does not write or touch views after
                    // the activity is closing.
                    if (!ChampionshipAthleteDetailActivity.this.isFinishing()) {
                        SharedPreferences.Editor editor = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();

                        String body = athleteDetailHeader.serialize();

                        // The cache key joins championship ID, collective ID and player ID, for
                        // example "championship.stages.player.detail:7:3:42", so each athlete in
                        // each championship gets its own entry.
                        editor.putString("championship.stages.player.detail:" + Util.championship.getId() + ":" + Util.playerEntry.getCollective_id() + ":" + Util.playerEntry.getId(), body);
                        // apply writes the stored copy in the background; loadData does not wait
                        // for it.
                        editor.apply();

                        loadData(athleteDetailHeader);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!ChampionshipAthleteDetailActivity.this.isFinishing()) {
                        final String body = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("championship.stages.player.detail:" + Util.championship.getId() + ":" + Util.playerEntry.getCollective_id() + ":" + Util.playerEntry.getId(), null);

                        // A failed call still shows data when this athlete has a stored copy, and
                        // only falls through to errorData when none exists.
                        if (body != null) {
                            final AthleteDetailHeader cachedHeader = AthleteDetailHeader.create(body);

                            loadData(cachedHeader);
                        } else {
                            errorData(error);
                        }
                    }
                }
            });
        } else {
            final String body = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("championship.stages.player.detail:" + Util.championship.getId() + ":" + Util.playerEntry.getCollective_id() + ":" + Util.playerEntry.getId(), null);

            if (body != null) {
                final AthleteDetailHeader cachedHeader = AthleteDetailHeader.create(body);

                loadData(cachedHeader);
            } else {
                // A null error takes the plain reload path in errorData, with no session check.
                errorData(null);
            }
        }
    }

    private void loadData(AthleteDetailHeader athleteDetailHeader) {
        // Drops the two placeholder rows that onCreate gave the initial one-element sections.
        tagMemories.remove(tagMemories.size() - 1);
        tagMemories.remove(tagMemories.size() - 1);

        // Both fields now point at the lists from the response, which may be null; they are filled
        // below before reaching the adapter.
        results = athleteDetailHeader.getData().getResults();
        history = athleteDetailHeader.getData().getHistory();

        // regionID keeps its previous value when the first user, team or collective is missing.
        if (athleteDetailHeader.getData().getUser() != null && athleteDetailHeader.getData().getUser().get(0) != null &&
                athleteDetailHeader.getData().getUser().get(0).getTeam() != null &&
                athleteDetailHeader.getData().getUser().get(0).getTeam().getCollective() != null) {
            regionID = athleteDetailHeader.getData().getUser().get(0).getTeam().getCollective().getRegion_id();
        }

        // A non-empty list appends one placeholder per entry, so 3 results add 3; the section
        // header's placeholder was added in onCreate. An empty or null list appends one placeholder
        // and becomes a single null entry, which the adapter draws as cell_no_data.
        if (results != null) {
            if (results.size() > 0) {
                for (AthleteResultMemory resultMemory : results) {
                    tagMemories.add(null);
                }
            } else {
                tagMemories.add(null);
                // The placeholder null is added into the response's own list, so the adapter finds
                // one entry to draw as no-data.
                results.add(null);
            }
        } else {
            tagMemories.add(null);
            results = new ArrayList<>();
            results.add(null);
        }

        if (history != null) {
            if (history.size() > 0) {
                for (AthleteHistoryMemory historyMemory : history) {
                    tagMemories.add(null);
                }
            } else {
                tagMemories.add(null);
                history.add(null);
            }
        } else {
            tagMemories.add(null);
            history = new ArrayList<>();
            history.add(null);
        }

        ((AthleteDetailListAdapter) listAdapter).setTagMemories(tagMemories);
        ((AthleteDetailListAdapter) listAdapter).setHistory(history);
        ((AthleteDetailListAdapter) listAdapter).setResults(results);
        ((AthleteDetailListAdapter) listAdapter).setRegionID(regionID);
        ((AthleteDetailListAdapter) listAdapter).notifyDataSetChanged();

        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
    }

    /**
     * Every path except the 401 dialog shows the list with its placeholder rows and a reload
     * button that runs request again.
     */
    private void errorData(RetrofitError error) {
        if (!this.isFinishing()) {
            if (error != null) {
                if (error.getMessage() != null) {
                    // Only an error message exactly equal to "401 Unauthorized" is treated as an
                    // expired session.
                    if (error.getMessage().equals("401 Unauthorized")) {
                        new AlertDialog.Builder( this ).setTitle("Error").setMessage("Sesión expirada").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

                                if (sharedPreferences.getString("user", null) != null) {
                                    // Clearing wipes every stored preference, including cached
                                    // athlete details, but only when a "user" entry exists; commit
                                    // writes synchronously before navigating.
                                    sharedPreferences.edit().clear().commit();
                                }

                                // Logs the user out in memory and opens the general home screen
                                // with menu type 2.
                                Util.userLogin = null;
                                Intent genericIntent = new Intent().setClass(ChampionshipAthleteDetailActivity.this, GeneralHomeActivity.class);
                                genericIntent.putExtra("menuType", 2);
                                startActivity(genericIntent);
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    } else {
                        // The list is shown even here, drawing the placeholder sections as no-data
                        // cells above the reload button.
                        listView.setVisibility(View.VISIBLE);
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
                    listView.setVisibility(View.VISIBLE);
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
                listView.setVisibility(View.VISIBLE);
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
