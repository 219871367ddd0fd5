/*
 * Loads paged sub-set results for the selected championship fixture and lists them through
 * ChampionshipSubSetsListAdapter. After the activity is created, request() advances the page
 * number and fetches that page through Retrofit, using ids kept in static Util fields. Each
 * successful response is cached in SharedPreferences, and that cached page is used when the call
 * fails or no network is reported. loadData() flattens each result into one header row plus one
 * row per game label and keeps the list in Util.subSetsMemories. While more results remain, it
 * appends a null entry that the adapter turns into a load-more row, which calls request() again.
 * errorData() rolls the page back and shows either a session-expired dialog or a reload button.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.subSets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.SubSetsHeader;
import com.example.ligup.ligup.models.entities.objects.SubSetsMemory;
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

public class FragmentChampionshipSubSets extends Fragment{

    private OnFragmentInteractionListener listener;
    private RecyclerView listView;
    public LinearLayout scrollView;
    private View noDataView;
    private ProgressBar progressBar;
    private Button reloadButton;
    private ChampionshipSubSetsListAdapter listAdapter;
    /**
     * Set at the start of request() and cleared once the callback or the offline branch takes the
     * result; loadMoreData skips request() while it is set, so repeatedly binding the load-more
     * row cannot start overlapping fetches.
     */
    public boolean isLoadingData = false;
    /**
     * Last page asked for; it is 0 before the first request, is incremented before each call and
     * is decremented by errorData, so a retry asks for the same page again.
     */
    private int page = 0;
    public String todaydayRest = "";
    public String tomorrowRest = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        /* Get the view */
         return inflater.inflate(R.layout.fragment_championship_sub_sets, container, false);
         }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /* Get views */
        listView = (RecyclerView) getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLayoutManager);

        reloadButton = (Button) getView().findViewById(R.id.reloadButton);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);
        // The first request goes out only when Util.getModuleStatus returns true for this module
        // key; that call is also given the no-data text view.
        if(Util.getModuleStatus("championships.game.detail", getContext(), "Detalle juego", (TextView)noDataView)){
            request();
        }
    }

    private void request(){
        isLoadingData = true;
        // Incrementing first means the "?page=" query and the cache key both use the new value,
        // for example 1 on the first call and 2 after one load-more.
        page = page + 1;

        /* If page == 1 show loading indicator */
        if(page == 1) {
            // Only the first page swaps the list for the full-screen spinner; later pages keep the
            // list on screen while its load-more row shows progress.
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        /* Construct request */
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
        ConnectionService jsonPlaceHolderApi = restAdapter.create(ConnectionService.class);
        // Nothing is sent unless a championship with at least one stage is selected; the stage
        // phase, schedule and sport ids used below are also read from Util.
        if(Util.championship != null){
            if(Util.championship.getStages() != null){
                if(Util.championship.getStages().size() > 0){
                    if(getContext() != null && Util.isNetworkConnected(getContext())) {
                            jsonPlaceHolderApi.getSubSets(Util.championship.getId(), Util.stagePhaseMemory.getId(), Util.squeduleMemory.getId(), "?page=" + page, new Callback<SubSetsHeader>() {
                                @Override
                                public void success(SubSetsHeader sets, Response response) {
                                    // A callback can arrive after the fragment has left its
                                    // activity; when getActivity() is null, the response is
                                    // ignored and no views are touched.
                                    if (getActivity() != null) {
                                        isLoadingData = false;
                                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        String serialized = sets.serialize();
                                        // The key joins championship id, first stage id, page,
                                        // sport id and game id, e.g. "championships.stages.events:12:3:1:5:8".
                                        // Reads below must build the identical key.
                                        editor.putString("championships.stages.events:" + Util.championship.getId() + ":" + Util.championship.getStages().get(0).getId() + ":" + page + ":" + Util.sportMemory.getId() + ":" + Util.squeduleMemory.getId(), serialized);
                                        // apply() writes in the background, so the cached copy may
                                        // be stored slightly after loadData has already shown the
                                        // rows.
                                        editor.apply();
                                        loadData(sets);
                                }
                            }

                                @Override
                                public void failure(RetrofitError error) {
                                    if (getActivity() != null) {
                                        isLoadingData = false;
                                        // A failed call falls back to the page cached under the
                                        // same key by an earlier success; errorData runs only when
                                        // that page was never cached.
                                        String stored = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("championships.stages.events:" + Util.championship.getId() + ":" + Util.championship.getStages().get(0).getId() + ":" + page + ":" + Util.sportMemory.getId() + ":" + Util.squeduleMemory.getId(), null);
                                        if (stored != null) {
                                            SubSetsHeader sets = SubSetsHeader.create(stored);
                                            loadData(sets);
                                        } else {
                                            errorData(error);
                                        }
                                    }
                                }
                            });
                        } else {
                            // With no network reported, no call is made: the cache is read
                            // directly, and errorData(null) shows the reload button when the page
                            // is not stored.
                            isLoadingData = false;
                            String stored = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("championships.stages.events:" + Util.championship.getId() + ":" + Util.championship.getStages().get(0).getId() + ":" + page + ":" + Util.sportMemory.getId() + ":" + Util.squeduleMemory.getId(), null);
                            if (stored != null) {
                                SubSetsHeader sets = SubSetsHeader.create(stored);
                                loadData(sets);
                            } else {
                                errorData(null);
                            }
                        }
                }
            }
        }
    }

    /**
     * Page 1 builds a fresh row list and adapter; later pages drop the trailing null placeholder,
     * append the new rows to the same list and notify the adapter.
     */
    private void loadData(SubSetsHeader subSetsHeader) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);

        /* If is empty set data indication */
        if (page == 1) {
            // An empty first page shows the no-data text, but the empty list and its adapter are
            // still set up.
            if (subSetsHeader.getData().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }

            List<SubSetsMemory> normalizedSubSetsMemorys = new ArrayList<>();
            String isTitle = "";
            List gameTitle;
            // Each result expands into getGame_labels().size()+1 rows, and column i is taken from
            // both results lists. For example, labels ["1","2"] with results [[2,6,4],[1,3,6]]
            // give a header ["Sets",2,1], then ["1",6,3] and ["2",4,6], so each results list needs
            // at least one more element than there are labels. Every row carries the result's
            // name.
            for(SubSetsMemory rowMemory : subSetsHeader.getData()){
                for(int i = 0; i <= rowMemory.getGame_labels().size(); i++){
                    gameTitle = new ArrayList<>();
                    if(i == 0){
                        gameTitle.add("Sets");
                        isTitle = "1";
                        } else {
                            gameTitle.add(rowMemory.getGame_labels().get(i - 1));
                            isTitle = "0";
                        }
                    gameTitle.add(((List) rowMemory.getResults().get(0)).get(i));
                    gameTitle.add(((List) rowMemory.getResults().get(1)).get(i));
                    normalizedSubSetsMemorys.add(new SubSetsMemory(rowMemory.getName(), gameTitle, isTitle));
                     }
                }
            // Kept in a static field so that later pages and reloadData work on the same list
            // object the adapter holds.
            Util.subSetsMemories = normalizedSubSetsMemorys;

            /* Load list view */
            loadListView(Util.subSetsMemories);
            } else {
            /* Delete load more item */
            Util.subSetsMemories.remove(Util.subSetsMemories.size() - 1);
            // Uses the same flattening as page 1; it runs after the previous page's null
            // placeholder has been removed, so the new rows follow the last real row.
            List<SubSetsMemory> normalizedSubSetsMemorys = new ArrayList<>();
            String isTitle = "";
            List gameTitle;
            for(SubSetsMemory rowMemory : subSetsHeader.getData()){
                for(int i = 0; i <= rowMemory.getGame_labels().size(); i++){
                    gameTitle = new ArrayList<>();
                    if(i == 0){
                        gameTitle.add("Sets");
                        isTitle = "1";
                    } else {
                        gameTitle.add(rowMemory.getGame_labels().get(i - 1));
                        isTitle = "0";
                    }
                    gameTitle.add(((List) rowMemory.getResults().get(0)).get(i));
                    gameTitle.add(((List) rowMemory.getResults().get(1)).get(i));
                    normalizedSubSetsMemorys.add(new SubSetsMemory(rowMemory.getName(), gameTitle, isTitle));
                }
            }
                Util.subSetsMemories.addAll(normalizedSubSetsMemorys);

                /* Load list view */
                listAdapter.setSubSetsMemories(Util.subSetsMemories);
                listAdapter.notifyDataSetChanged();
            }

            /* Load more data indication if */
            if (subSetsHeader.getTotal() != null) {
                Boolean lastItem = false;
                // When total differs from to, more results remain, so a null entry is appended;
                // because the adapter holds this same list, that entry becomes its load-more row.
                // A null total adds no placeholder, which ends paging.
                if (!subSetsHeader.getTotal().equals(subSetsHeader.getTo())) {
                    /* Last item to enable load more data indication */
                    Util.subSetsMemories.add(null);
                }
            }
        }

    /**
     * Runs only for the first page. loadMoreData calls request() only when no fetch is running,
     * and item taps are ignored.
     */
    private void loadListView(List<SubSetsMemory> subSetsMemories){
        listAdapter = new ChampionshipSubSetsListAdapter(subSetsMemories);
        listAdapter.setContext(getContext());
        listView.setAdapter(listAdapter);
        listAdapter.setOnClickItemListener(new ChampionshipSubSetsListAdapter.OnClickItemListener(){

            @Override
            public void loadMoreData(){
                if(!isLoadingData) {
                    request();
                }
            }

            @Override
            public void click(int position) {
            }
        });
    }

    /**
     * Rebinds the adapter to Util.subSetsMemories; it needs the adapter, which exists only after a
     * first page has been loaded.
     */
    public void reloadData(){
        listAdapter.setSubSetsMemories(Util.subSetsMemories);
        listAdapter.notifyDataSetChanged();
    }

    /* Global error message */
    private void errorData(RetrofitError error){
        if(!getActivity().isFinishing()) {
            // Undoing the increment from request() makes the reload button, or the next load-more,
            // ask for the failed page again.
            page--;
            if(error != null){
            if(error.getMessage() != null){
                // Only a message exactly equal to "401 Unauthorized" is treated as an expired
                // session; any other message, a null message or a null error (offline with nothing
                // cached) leads to the reload button.
                if(error.getMessage().equals("401 Unauthorized")){
                    new AlertDialog.Builder(getActivity())
                    .setTitle("Error")
                    .setMessage("Sesión expirada")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // All preferences, cached pages included, are cleared only when a
                            // stored user exists; the login is then dropped and
                            // GeneralHomeActivity is started with menuType 2.
                            SharedPreferences sharedPreference = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            if(sharedPreference.getString("user", null) != null){
                                sharedPreference.edit().clear().commit();
                            }
                            Util.userLogin = null;
                            Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                            intent.putExtra("menuType", 2);
                            startActivity(intent);
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                } else{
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
            } else{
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
        } else{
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
        }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    public interface OnFragmentInteractionListener {
    }
}
