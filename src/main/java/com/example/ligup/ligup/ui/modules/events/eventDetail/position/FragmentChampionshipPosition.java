/*
 * Fetches a championship's position table for the current stage, caches it, and shows it through
 * ChampionshipPositionListAdapter. Once the host activity is created, the view references are
 * looked up and loadViews asks Util.getModuleStatus whether the positions module is enabled before
 * calling request. request picks the stage from shared Util state, then either calls the remote
 * service or, when offline, reads the cached JSON. Responses and cache hits go to loadData, which
 * flattens the groups and sets the adapter. Cache misses go to errorData, which shows a reload
 * button or, on a 401 message, a session-expired dialog.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.position;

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
import com.example.ligup.ligup.models.entities.headers.EventsGroupHeader;
import com.example.ligup.ligup.models.entities.objects.GroupedCollectiveMemory;
import com.example.ligup.ligup.models.entities.objects.GroupedEventMemory;
import com.example.ligup.ligup.models.entities.objects.StageMemory;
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

public class FragmentChampionshipPosition extends Fragment {

    /**
     * Set from the host in onAttach and cleared in onDetach; the interface declares no methods.
     */
    private OnFragmentInteractionListener listener;
    private ListView listView;

    private ListAdapter listAdapter;

    /**
     * Set to 1 by each request and lowered to 0 by errorData. loadData builds the list only when
     * it is 1, and the value is also part of the cache key.
     */
    private int page = 0;
    /**
     * Sent to getPosition as the table type and embedded in the cache key, so changing it before
     * request selects a different table and cache entry.
     */
    public String position_type = "ranking";
    private Button reloadButton;
    private ProgressBar progressBar;
    private View noDataView;
    private LinearLayout scrollView;

    public FragmentChampionshipPosition() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_championship_position, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lookups must come before loadViews, because request and its callbacks use the
        // fields. getView() returns the layout inflated in onCreateView.
        listView = (ListView) getView().findViewById(R.id.listView);
        reloadButton = (Button) getView().findViewById(R.id.reloadButton);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);

        scrollView = (LinearLayout) getView().findViewById(R.id.linearLayout);
        loadViews();
    }

    private void request() {
        // Each call resets to the first page, so the block below always hides the list, reload
        // button and empty text and shows the progress bar.
        page = 1;

        if (page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        StageMemory stagePhaseMemory = new StageMemory();

        // A phase set in Util takes priority over the stage itself; the chosen id goes into both
        // the request and the cache key.
        if(Util.stagePhaseMemory != null) {
            stagePhaseMemory = Util.stagePhaseMemory;
        } else {
            stagePhaseMemory = Util.stageMemory;
        }

        final StageMemory finalStagePhaseMemory = stagePhaseMemory;

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();

        final ConnectionService service = restAdapter.create(ConnectionService.class);

        // Without a network connection, the else branch can only serve a previously cached copy.
        if(getContext() != null && Util.isNetworkConnected(getContext())) {

            service.getPosition(Util.championship.getId(), finalStagePhaseMemory.getId(), position_type, new Callback<EventsGroupHeader>() {

                @Override
                public void success(EventsGroupHeader eventsGroupHeader, Response response) {
                    // Callbacks arrive asynchronously; this check skips all work once the fragment
                    // no longer has an activity.
                    if(getActivity() != null) {
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                        String serializedObject = eventsGroupHeader.serialize();
                        // With position_type "ranking", page 1, championship id 7 and stage id 3,
                        // the key is "championships.stages.ranking:1:7:3". The failure and offline
                        // paths must build exactly the same string to find it.
                        editor.putString("championships.stages."+position_type+":" + page +":"+ Util.championship.getId()+":" + finalStagePhaseMemory.getId(), serializedObject);
                        editor.apply();

                        loadData(eventsGroupHeader);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if(getActivity() != null) {
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        // A failed call falls back to the last successful response for the same
                        // key before reporting an error.
                        String json = sharedPreferences.getString("championships.stages."+position_type+":" + page +":"+ Util.championship.getId()+":" + finalStagePhaseMemory.getId(), null);

                        if (json != null) {
                            EventsGroupHeader matchesHeader = EventsGroupHeader.create(json);
                            loadData(matchesHeader);
                        } else {
                            errorData(retrofitError);
                        }
                    }
                }
            });
        } else {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            String json = sharedPreferences.getString("championships.stages."+position_type+":" + page +":"+Util.championship.getId()+":" + finalStagePhaseMemory.getId(), null);

            if (json != null ) {
                EventsGroupHeader matchesHeader = EventsGroupHeader.create(json);
                loadData(matchesHeader);
            } else {
                errorData(null);
            }
        }
    }

    private void loadData(EventsGroupHeader matchesHeader) {

        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Only page 1 is ever built; any other value leaves the current list as it is.
        if (page == 1) {
            // An empty group list shows the no-data text, while the list itself stays visible with
            // no rows.
            if(matchesHeader.getData().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }

            List<GroupedEventMemory> groupedEventMemories = matchesHeader.getData();
            // The groups are also kept in the shared Util.position field.
            Util.position = groupedEventMemories;

            // The adapter gets the flattened rows and the groups in the same order, which its
            // header-title lookup depends on.
            listAdapter = new ChampionshipPositionListAdapter(getActivity(), setPositionMemories(groupedEventMemories), groupedEventMemories);
            listView.setAdapter(listAdapter);
        }

    }

    private void errorData(RetrofitError retrofitError) {
        if(!getActivity().isFinishing()) {
            // Drops page from 1 to 0; a reload goes through request, which sets it back to 1.
            page--;
            if (retrofitError != null) {
                if (retrofitError.getMessage() != null) {
                    // Only this exact message is treated as an expired session. Any other message,
                    // a null message, or no error at all (offline with no cache) shows the reload
                    // button instead.
                    if (retrofitError.getMessage().equals("401 Unauthorized")) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Error")
                                .setMessage("Sesión expirada")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                        // Clearing wipes every entry in ligup.preferences,
                                        // including cached position tables, but only when a user
                                        // entry exists; Util.userLogin is reset in either case.
                                        if (sharedPreferences.getString("user", null) != null) {
                                            sharedPreferences.edit().clear().commit();
                                        }
                                        Util.userLogin = null;

                                        // Sends the user to GeneralHomeActivity with menuType 2
                                        // after the session data is dropped.
                                        Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                        intent.putExtra("menuType", 2);
                                        startActivity(intent);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();

                    } else {
                        listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);

                        // Retrying re-runs the whole request, which hides this button again and
                        // shows the progress bar.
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
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, otherwise attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    public interface OnFragmentInteractionListener {
    }


    public void loadViews() {
        if(Util.getModuleStatus("championships.events.positions.list", getContext(), "Lista de posiciones", null)){
            request();
        }
    }

    // Flattens the groups into one list: a null header per group, then its collectives or a "noData" marker
    private List<GroupedCollectiveMemory> setPositionMemories(List<GroupedEventMemory> matches) {
        List<GroupedCollectiveMemory> groupedCollectiveMemories = new ArrayList<>();

        // Groups [G1 with A and B, G2 with none] become [null, A, B, null, noData], the shape the
        // adapter's header and rank scans expect.
        for (int listposition = 0; listposition < matches.size(); listposition++) {
            groupedCollectiveMemories.add(null);
            groupedCollectiveMemories.addAll(matches.get(listposition).getCollectives());

            if(matches.get(listposition).getCollectives().size() == 0) {
                groupedCollectiveMemories.add(new GroupedCollectiveMemory("noData"));
            }
        }

        return groupedCollectiveMemories;
    }

    public void reloadData() {

    }
}
