/*
 * Shows the sports of the current championship's first stage in a RecyclerView. It loads them from
 * the server with Retrofit and caches the response JSON in SharedPreferences under a key built
 * from page, championship id and stage id. request() switches the views to a loading state and
 * calls the service when the network is available. On failure or when offline it falls back to the
 * cached JSON, and if there is none, errorData shows a reload button. loadData stores the list in
 * the shared Util.sportMemories and builds the adapter, whose listener opens GeneralHomeActivity
 * for a tapped sport or asks for more data. Scroll tracking tells the host activity when the list
 * leaves or returns to the top.
 */
package com.example.ligup.ligup.ui.modules.sports;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.SportListHeader;
import com.example.ligup.ligup.models.entities.objects.SportMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentChampionshipSport extends Fragment {

    /**
     * The page is part of the cache key and decides in loadData whether the list is replaced or
     * appended to; errorData steps it back by one.
     */
    private int page = 0;
    public String findString = "";
    private RecyclerView listView;
    private Button reloadButton;
    private OnFragmentInteractionListener listener;
    private  ChampionshipSportsListAdapter listAdapter;
    private  ProgressBar progressBar;
    private View noDataView;

    /**
     * 0 while the list is at the top and 1 once it has scrolled down. It decides which host
     * callback fires next, so each transition is reported only once.
     */
    private int lastScrollState = 0;
    /**
     * Running sum of the vertical scroll deltas since the adapter was last rebuilt.
     */
    private int overallYScroll = 0;

    public boolean loadMoreList = true;
    /**
     * Guards loadMoreData, so binding a load-more row during a running request does not start a
     * second one.
     */
    public boolean isLoadingData = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.championship_sport_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        listView.setLayoutManager(layoutManager);
        reloadButton = getView().findViewById(R.id.reloadButton);
        progressBar = getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);

        // Data is requested only when Util.getModuleStatus returns true for this module key;
        // otherwise the views are left as inflated.
        if (Util.getModuleStatus("championships.sport.list", getContext(), "Lista de deportes", (TextView) noDataView))
            request();

    }

    private void request() {
        isLoadingData = true;
        page = 1;

        // Hides the list, the reload button and the empty view, and shows the spinner while the
        // first page loads.
        if (page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }
        System.out.println("dbg 1 "+Util.championship.getId());
        // A request needs a first stage with a non-empty id. Without one, the empty view is shown
        // and no network call is made.
        if(Util.championship.getStages() != null && Util.championship.getStages().size() >0 && Util.championship.getStages().get(0).getId()!= null && !Util.championship.getStages().get(0).getId().equals("")){
            // A new RestAdapter is built on each request from the current Constants.endpoint, so
            // an endpoint changed by a click applies to later loads.
            RestAdapter restAdapter= new RestAdapter.Builder()
                    .setEndpoint(Constants.endpoint)
                    .setRequestInterceptor(Util.requestInterceptor)
                    .build();
            ConnectionService service = restAdapter.create(ConnectionService.class);
            System.out.println("dbg 2");
            if (getContext() != null && Util.isNetworkConnected(getContext())){
                System.out.println("dbg 3");
                // The championship id and the first stage's id select the list. Retrofit delivers
                // these callbacks on the Android main thread, so they can touch views directly.
                service.getChampionshipSports(Util.championship.getId(),Util.championship.getStages().get(0).getId(),new Callback<SportListHeader>() {
                    @Override
                    public void success(SportListHeader header, Response response) {
                        System.out.println("dbg aqui "+response.getUrl());
                        // A null activity means the fragment was detached while the call was
                        // pending, so the cache write and UI updates are skipped.
                        if(getActivity() != null) {
                            isLoadingData = false;
                            // The key joins the page, championship id and stage id: page 1,
                            // championship "c7" and stage "s2" give
                            // "championships.stages.sports:1:c7:s2". apply() writes
                            // asynchronously.
                            SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                            String json = header.serialize();
                            editor.putString("championships.stages.sports:" +
                                    page + ":" + Util.championship.getId()+":"+Util.championship.getStages().get(0).getId(), json);
                            editor.apply();
                            loadData(header);

                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println("dbg aqui "+error.getUrl());
                        if(getActivity() != null) {
                            isLoadingData = false;
                            // A failed call reads back the same key, so the last successful
                            // response is shown instead of an error when one exists.
                            SharedPreferences pref = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            String json = pref.getString("championships.stages.sports:" +
                                    page + ":" + Util.championship.getId()+":"+Util.championship.getStages().get(0).getId(), null);

                            if (json != null) {
                                SportListHeader header = SportListHeader.create(json);
                                loadData(header);
                            } else {
                                errorData(error);
                            }

                        }
                    }
                });

            }else {
                // The offline path mirrors the failure fallback. errorData(null) then takes the
                // generic branch that shows the reload button.
                isLoadingData = false;
                SharedPreferences pref = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                String json = pref.getString("championships.stages.sports:" +
                        page + ":" + Util.championship.getId()+":"+Util.championship.getStages().get(0).getId(), null);

                if (json != null) {
                    SportListHeader header = SportListHeader.create(json);
                    loadData(header);
                } else {
                    errorData(null);
                }
            }
        }else{
            // With no usable stage, the empty view replaces both the list and the spinner.
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }


    }
    private void loadData(SportListHeader header){
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Page 1 replaces the shared list and rebuilds the adapter. Later pages drop the last
        // element, the null load-more placeholder, and append the new page, so [A, B, null] plus
        // [C, D] becomes [A, B, C, D].
        if (page == 1) {
            // An empty result shows the no-data view while the (empty) list stays visible.
            if (header.getData().size() < 1)
                noDataView.setVisibility(View.VISIBLE);
            Util.sportMemories = header.getData();
            loadListView(Util.sportMemories);
        } else {
            List<SportMemory> moreData = header.getData();
            Util.sportMemories.remove(Util.sportMemories.size() - 1);
            Util.sportMemories.addAll(moreData);
            listAdapter.setSporttMemories(Util.sportMemories);
            listAdapter.notifyDataSetChanged();

        }
    }
    private void loadListView(final List <SportMemory> sportMemories) {

        listAdapter = new ChampionshipSportsListAdapter(sportMemories);
        listAdapter.setContext(getContext());
        listView.setAdapter(listAdapter);
        listAdapter.setOnClickItemListener(new ChampionshipSportsListAdapter.OnClickItemListener() {
            @Override
            public void loadMoreData() {
                // Ignored while a request is running, which keeps one load at a time.
                if(!isLoadingData)
                    request();
            }

            @Override
            public void click(int pos) {
                // The chosen sport is stored in Util, and delegation state and the favourite flag
                // are cleared, so the next screen opens for this sport alone.
                if (Util.getModuleStatus("championships.events.view", getContext(), "Vista de deportes", null)) {
                    Util.sportMemory = sportMemories.get(pos);
                    Util.delegationMemory = null;
                    Util.delegationSportSelected = null;
                    Util.delegationSports = null;
                    Util.isFromFavorite = false;
                    Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);

                    // Switches the global Constants.endpoint to the championship's own URL when
                    // one is set; every later RestAdapter built from Constants.endpoint uses it.
                    if(Util.championship!=null && Util.championship.getUrl() != null && !Util.championship.getUrl().equals("")){
                        Constants.endpoint = Util.championship.getUrl();
                    }
                    // Of these flags, only eventPermisions is true, which tells
                    // GeneralHomeActivity to open the events view.
                    intent.putExtra("isInitial",false);
                    intent.putExtra("mapsPermisions",false);
                    intent.putExtra("newsPermisions",false);
                    intent.putExtra("eventPermisions",true);
                    intent.putExtra("sportPermisions",false);
                    intent.putExtra("galleryPermisions",false);
                    intent.putExtra("customerPermisions", false);
                    intent.putExtra("userHomePermisions", false);
                    intent.putExtra("activityPermisions", false);
                    intent.putExtra("delegationPermisions", false);
                    intent.putExtra("championshipPermisions", false);
                    intent.putExtra("activityModulePermisions",false);
                    intent.putExtra("complexPermisions",false);
                    intent.putExtra("activitySubFilterPermisions",false);
                    startActivity(intent);
                }
            }
        });

        // The old scroll listener is removed so that only one listener adds to overallYScroll. The
        // offset is reset, and a host that last saw the list scrolled down is told it is back at
        // the top.
        listView.clearOnScrollListeners();
        overallYScroll = 0;
        if (lastScrollState == 1) {
            listener.scrollToTop();
        }
        lastScrollState = 0;
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(listView != null && listView.getChildAt(0) != null){
                    int scrollX = listView.getScrollX();
                    // Track the accumulated vertical offset to notify top/bottom transitions
                    overallYScroll = overallYScroll + dy;
                    // Scrolling down 120 px from the top makes the sum 120 with state 0, so
                    // scrollToBottom fires and the state becomes 1. Scrolling back up 120 px
                    // brings the sum to 0, which fires scrollToTop.
                    if(overallYScroll == 0 && lastScrollState == 1){
                        listener.scrollToTop();
                        lastScrollState =0;
                    }
                    else if(overallYScroll >0 && lastScrollState == 0){
                        listener.scrollToBottom();
                        lastScrollState =1;
                    }

                }
            }
        });
    }

    /**
     * Rebinds the adapter to the current shared list; it needs listAdapter to exist, which only
     * happens after loadListView has run.
     */
    public void reloadData() {
        listAdapter.setSporttMemories(Util.sportMemories);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing while the activity is finishing. Otherwise it steps the page back and picks
     * between the session-expired dialog and the reload button.
     */
    private void errorData(RetrofitError error) {

        if(!getActivity().isFinishing()) {
            page--;
            if (error != null){
                if(error.getMessage() != null) {
                    // The message is compared as exact text, so only a Retrofit error whose
                    // message is "401 Unauthorized" is treated as an expired session.
                    if (error.getMessage().equals("401 Unauthorized") ) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Error")
                                .setMessage("Sesión expirada")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // All stored preferences, including the cached sport
                                        // lists, are cleared, but only when a user entry exists.
                                        // The app then reopens GeneralHomeActivity with menuType
                                        // 2.
                                        SharedPreferences pref = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                        if (pref.getString("user", null) != null)
                                            pref.edit().clear().commit();
                                        Util.userLogin = null;
                                        Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                        intent.putExtra("menuType", 2);
                                        startActivity(intent);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        // Any other error hides the list and the spinner. The reload button then
                        // calls request() again, which restarts from page 1.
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
                }else{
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
        // throws a RuntimeException.
        if (context instanceof FragmentChampionshipSport.OnFragmentInteractionListener) {
            listener = (FragmentChampionshipSport.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }

    }

    /**
     * Receives the scroll transitions detected in loadListView: scrollToBottom fires when the list
     * leaves the top, and scrollToTop when it returns there.
     */
    public interface OnFragmentInteractionListener {
        void scrollToBottom();
        void scrollToTop();
    }

}
