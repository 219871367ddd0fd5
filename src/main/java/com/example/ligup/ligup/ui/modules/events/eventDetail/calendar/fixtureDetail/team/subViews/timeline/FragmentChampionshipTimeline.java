/*
 * Loads the timeline for the fixture identified by the championship, stage and schedule held in
 * Util globals, and hands its stats list to ChampionshipTimelineListAdapter. When online it
 * requests the server and caches the serialized response in shared preferences under a key built
 * from the three ids. If the request fails, or the device is offline, it falls back to that cached
 * copy. With no cache it shows a reload button, or for a 401 a session-expired dialog that clears
 * stored preferences and returns to the home activity. Views are bound in onActivityCreated before
 * the first request.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.timeline;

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
import com.example.ligup.ligup.models.entities.headers.TeamsFixtureHeader;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the timeline of a fixture, using cached data when offline or when the request fails.
 */
public class FragmentChampionshipTimeline extends Fragment {
    /**
     * Set from the hosting activity in onAttach and cleared in onDetach; the interface has no
     * methods, so it only checks that the host implements it.
     */
    private OnFragmentInteractionListener listener;


    private ListView listView;
    private View noDataView;
    private Button reloadButton;
    private ProgressBar progressBar;

    private LinearLayout scrollView;


    /**
     * Set to 1 by each request and decremented by errorData; loadData fills the list only while it
     * is 1.
     */
    private int page = 0;

    public FragmentChampionshipTimeline() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_championship_timeline, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here, after the layout from onCreateView exists, and must be bound
        // before request runs because it toggles their visibility.
        listView = (ListView) getView().findViewById(R.id.listView);
        reloadButton = (Button) getView().findViewById(R.id.reloadButton);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);
        scrollView = (LinearLayout)getView().findViewById(R.id.linearLayout);
        // The request starts only when the module status check for this key passes.
        if (Util.getModuleStatus("championships.events.calendar.team.team.list", getContext(), "Lista de athletas", null)) {
            request();
        }
    }

    private ListAdapter listAdapter;

    private void request() {
        // Resetting to 1 makes each call, including retries from the reload button, a fresh
        // first-page load that shows the spinner and hides the list, the button and the empty
        // view.
        page = 1;
        if (page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);

        }

        // A new REST client is built on each request, using the shared endpoint and request
        // interceptor.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();

        ConnectionService connectionService = adapter.create(ConnectionService.class);

        // Without a context or a network connection the cached copy is used at once and no request
        // is made.
        if(getContext() != null && Util.isNetworkConnected(getContext())) {

            connectionService.getTimeline(Util.championship.getId(), Util.stageMemory.getId(), Util.squeduleMemory.getId(), new Callback<TeamsFixtureHeader>() {
                @Override
                public void success(TeamsFixtureHeader data, Response response) {
                    // Callbacks may arrive after the fragment has left its activity, and in that
                    // case they do nothing.
                    if (FragmentChampionshipTimeline.this.getActivity() != null) {
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                        String gson = data.serialize();
                        // The cache key joins the championship, stage and schedule ids, e.g. ids
                        // 3, 7 and 42 give "championships.stages.games.show:3:7:42", so each
                        // fixture has its own entry.
                        editor.putString("championships.stages.games.show:" + Util.championship.getId()+":"+Util.stageMemory.getId()+":"+Util.squeduleMemory.getId(), gson);
                        editor.apply();
                        loadData(data);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request still shows the last cached response for this fixture when
                    // one exists; errorData runs only when nothing is cached.
                    if (FragmentChampionshipTimeline.this.getActivity() != null) {
                        SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        String gson = preferences.getString("championships.stages.games.show:" + Util.championship.getId()+":"+Util.stageMemory.getId()+":"+Util.squeduleMemory.getId(), null);
                        if (gson == null) {
                            errorData(error);
                        } else {
                            TeamsFixtureHeader data = TeamsFixtureHeader.create(gson);
                            loadData(data);
                        }
                    }
                }
            });

        }else{
            SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            String gson = preferences.getString("championships.stages.games.show:" + Util.championship.getId()+":"+Util.stageMemory.getId()+":"+Util.squeduleMemory.getId(), null);
            if (gson == null) {
                errorData(null);
            } else {
                TeamsFixtureHeader data = TeamsFixtureHeader.create(gson);
                loadData(data);
            }
        }

    }

    /**
     * Hides the spinner, shows the list and builds the adapter over the response's stats; an empty
     * list also reveals the no-data view, and the empty adapter is still set.
     */
    private void loadData(TeamsFixtureHeader data) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (page == 1) {

            if(data.getData().getStats().size() < 1){
                noDataView.setVisibility(View.VISIBLE);
            }

            listAdapter = new ChampionshipTimelineListAdapter(getActivity(), data.getData().getStats());
            listView.setAdapter(listAdapter);
        }

    }

    private void errorData(RetrofitError error) {

        // Nothing is shown while the activity is finishing.
        if(getActivity().isFinishing()) return ;

        page--;

        // Only an error whose message is exactly "401 Unauthorized" counts as an expired session;
        // every other failure, and the offline case with a null error, shows the reload button.
        if( error != null && error.getMessage() != null &&  error.getMessage().equals("401 Unauthorized")){
            new AlertDialog.Builder(FragmentChampionshipTimeline.this.getActivity())
                    .setTitle("Error")
                    .setMessage("Sesión expirada")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            // Preferences, including cached timelines, are cleared only when a
                            // stored user exists; the in-memory login is cleared either way before
                            // the home activity opens with menuType 2.
                            if(preferences.getString("user", null) != null ){
                                preferences.edit().clear().commit();
                            }
                            Util.userLogin = null;
                            Intent intent = new Intent();
                            intent.setClass(FragmentChampionshipTimeline.this.getActivity(), GeneralHomeActivity.class);
                            intent.putExtra("menuType", 2);
                            startActivity(intent);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }else{
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry repeats the whole request, with the same cache fallback.
                    request();
                }
            });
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
        // Attaching to a host that does not implement the interface throws at once.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
