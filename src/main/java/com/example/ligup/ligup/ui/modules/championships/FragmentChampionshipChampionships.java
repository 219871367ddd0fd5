/*
 * Shows a paged list of championships in a RecyclerView. Each page comes from the remote service
 * through Retrofit, and its serialized form is cached in SharedPreferences under a page-numbered
 * key, which is read back when the device is offline or the call fails. request advances the page
 * counter and starts the fetch. loadData builds the adapter on the first page and appends to the
 * shared Util.championshipMemories list on later pages, leaving a trailing null entry while more
 * rows remain. Tapping a row stores the championship in Util, points the global Constants.endpoint
 * at that championship's server and opens GeneralHomeActivity with permission extras, sometimes
 * after fetching the sports of its first stage.
 */
package com.example.ligup.ligup.ui.modules.championships;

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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.ChampionshipsHeader;
import com.example.ligup.ligup.models.entities.headers.SportListHeader;
import com.example.ligup.ligup.models.entities.objects.ChampionshipEntry;
import com.example.ligup.ligup.models.entities.objects.SportMemory;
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

/**
 * This class represents the championship home Fragment
 */
public class FragmentChampionshipChampionships extends Fragment implements AbsListView.OnScrollListener{
    /**
     * Number of the last page asked for. request increments it before fetching, so the first call
     * works on page 1. It picks between the first-page and append paths and forms the cache key
     * "championships.list:" + page, and errorData steps it back after a failure.
     */
    private int page = 0;

    /**
     * Moves to 1 when the summed vertical scroll turns positive and back to 0 when it returns to
     * zero, so each host callback fires once per change rather than on every scroll event.
     */
    private int lastScrollState = 0; // 0 is at the top, 1 is scrolled down
    /**
     * Running sum of the dy values passed to onScrolled; it is zero when the list is back at the
     * offset it started from.
     */
    private int overallYScroll = 0;

    /**
     * Footer views for the next-page request; loadMoreData checks each for null before changing
     * its visibility.
     */
    private View moreTextView;
    private View progressNewPage;
    /**
     * Set to false when the response's total equals its to value, and to true when a further page
     * is expected.
     */
    private boolean loadMoreList = true;
    /**
     * True from the start of request until a callback runs while the fragment is attached;
     * loadMoreData reads it so that a second page request is not started while one is pending.
     */
    public boolean isLoadingData = false;

    private RecyclerView listView;
    private ProgressBar progressBar;
    /**
     * Created once, when the first page loads; later pages reuse it and only refresh its data.
     */
    private ChampionshipChampionshipAdapter  listAdapter;
    private View noDataView;

    private Button reloadButton;
    /**
     * Copy of Constants.endpoint taken when the fragment is built. loadMoreData writes it back
     * before asking for the next page, because click can replace the global endpoint with a
     * championship's own server.
     */
    private final String mainUrl = Constants.endpoint;

    /**
     * Create and return the view epecific for this fragment.
     * @param inflater - its the inflater of the layout
     * @param container - its the container style
     * @param savedInstanceState - its the state of the module
     * @return Return the view of the fragment.
     */

    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_championship_championships, container, false);
    }

    /**
     * Set up the list and request the first page when the module is enabled.
     * @param savedInstanceState - state of the module
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is non-null here because onCreateView has already returned the inflated layout.
        listView =  getView().findViewById(R.id.listView);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout on each update.
        listView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLayoutManager);

        reloadButton =  getView().findViewById(R.id.reloadButton);
        progressBar =  getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);
        // The first request is made only when Util.getModuleStatus returns true for this module;
        // the no-data TextView and its label are handed to that check.
        if(Util.getModuleStatus("championships.list", getContext(), "Lista de campeonatos", (TextView) noDataView) )
            request();
    }

    /**
     * Request the next page of championships, falling back to the cached data.
     */
    private void request() {
        // Set before anything else so that a load-more tap arriving during this request is
        // ignored.
        isLoadingData = true;
        page++;

        // Only the first page hides the list and shows the full-screen progress bar; later pages
        // keep the rows already shown on screen.
        if(page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        // A fresh load empties the shared list straight away; loadData rebuilds it once data
        // arrives.
        if(page == 1)
            Util.championshipMemories = new ArrayList<>();

        // The adapter is built from the value of Constants.endpoint at this moment, so the request
        // goes to whatever server is current; loadMoreData resets it to mainUrl first.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
        ConnectionService conecctionService = restAdapter.create(ConnectionService.class);

        // With no context or no network the call is skipped and the cached copy of this page is
        // used instead.
        if(getContext() != null && Util.isNetworkConnected(getContext())) {
            conecctionService.getChampionships(new Callback<ChampionshipsHeader>() {
                @Override
                public void success(ChampionshipsHeader championshipsHeader, Response response) {
                    // getContext returns null once the fragment is detached, and the callback can
                    // arrive after that, so the cache write is guarded.
                    if (getContext() != null) {
                        isLoadingData = false;
                        SharedPreferences settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        String serializedData = championshipsHeader.serialize();
                        // Each page is stored under its own key, for example page 2 under
                        // "championships.list:2", replacing any older copy so offline use shows
                        // the latest response.
                        editor.putString("championships.list:" + page, serializedData);
                        // apply writes to disk asynchronously, so the callback does not wait on
                        // storage.
                        editor.apply();
                    }
                    loadData(championshipsHeader);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getContext() != null) {
                        isLoadingData = false;

                        SharedPreferences settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        // On a failed call the cached copy of the same page is shown; with no
                        // copy, errorData receives the Retrofit error.
                        String serializedData = settings.getString("championships.list:" + page, null);
                        if (serializedData != null) {
                            ChampionshipsHeader championshipsHeader = ChampionshipsHeader.create(serializedData);
                            loadData(championshipsHeader);
                        } else {
                            errorData(error);
                        }
                    }
                }
            });
        }
        else {
            if (getContext() != null) {
                isLoadingData = false;
                SharedPreferences settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                // Same cache fallback as the failure path, but errorData gets null, so it cannot
                // show the session-expired dialog and shows the reload button instead.
                String serializedData = settings.getString("championships.list:" + page, null);
                if (serializedData != null) {
                    ChampionshipsHeader championshipsHeader = ChampionshipsHeader.create(serializedData);
                    loadData(championshipsHeader);
                } else {
                    errorData(null);
                }
            }
        }
    }

    /**
     * Load the data in the championship home
     * @param championshipsHeader - championship header with the championships data
     */
    private void loadData(ChampionshipsHeader championshipsHeader) {
        // Runs for both network and cached data, so the list is shown and the progress and reload
        // views hidden either way.
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);

        if(page == 1) {
            // An empty first page shows the no-data text above a list that stays visible but
            // empty.
            if(championshipsHeader.getData().size() < 1){
                noDataView.setVisibility(View.VISIBLE);
            }

            // Each entry is tagged with the endpoint that served it, so click can later route
            // requests for that championship back to the same server.
            Util.championshipMemories = new ArrayList<>();

            for(ChampionshipEntry championshipEntry : championshipsHeader.getData()) {
                championshipEntry.setUrl(Constants.endpoint);
                Util.championshipMemories.add(championshipEntry);
            }

            if(getContext() != null) {
                // The adapter is handed the shared list itself, so click can index
                // Util.championshipMemories with the adapter position.
                listAdapter = new ChampionshipChampionshipAdapter(Util.championshipMemories);
                listAdapter.setContext(getContext());
                listView.setAdapter(listAdapter);

                // The adapter calls these callbacks: loadMoreData starts the next page and click
                // opens the championship at the tapped position.
                listAdapter.setOnClickItemListener(new ChampionshipChampionshipAdapter.OnClickItemListener() {
                    @Override
                    public void loadMoreData() {
                        if (!isLoadingData) {
                            if (progressNewPage != null)
                                progressNewPage.setVisibility(View.VISIBLE);
                            if (moreTextView != null)
                                moreTextView.setVisibility(View.GONE);
                            // Undoes any endpoint change made by an earlier click so the next page
                            // comes from the same server as the first.
                            Constants.endpoint = mainUrl;
                            request();
                        }
                    }

                    @Override
                    public void click(int position) {
                        // The championship opens only when Util.getModuleStatus returns true for
                        // its view module; no TextView is passed here.
                        if(Util.getModuleStatus("championships.view", getContext(), "Vista de campeonatos", null)) {
                            // The position indexes the same list the adapter was given, so the
                            // selected row and the stored championship match.
                            Util.championship = Util.championshipMemories.get(position);
                            Util.activityModuleEntry = null;
                            Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                            if (Util.championship != null && Util.championship.getUrl() != null && !Util.championship.getUrl().equals("")) {
                                Constants.endpoint = Util.championship.getUrl();
                            }

                            if (Util.championship != null && Util.championship.getCustomer_url() != null && !Util.championship.getCustomer_url().equals("")) {
                                Constants.endpoint = ((Util.championship.getCustomer_ssl() != null && Util.championship.getCustomer_ssl().equals("1")) ? "https://" : "http://") + Util.championship.getCustomer_url();
                            }

                            // Default extras, used when the championship has no stages or has
                            // several sports: news, sport, gallery and delegation on, events and
                            // the rest off.
                            intent.putExtra("isInitial", false);
                            intent.putExtra("mapsPermisions", false);
                            intent.putExtra("newsPermisions", true);
                            intent.putExtra("sportPermisions", true);
                            intent.putExtra("eventPermisions",false);
                            intent.putExtra("galleryPermisions", true);
                            intent.putExtra("activityPermisions", false);
                            intent.putExtra("customerPermisions", false);
                            intent.putExtra("userHomePermisions", false);
                            intent.putExtra("delegationPermisions",true);
                            intent.putExtra("championshipPermisions", false);
                            intent.putExtra("activityModulePermisions", false);
                            intent.putExtra("complexPermisions", false);
                            intent.putExtra("activitySubFilterPermisions", false);

                            // True when the first stage's cached sport list is missing or holds
                            // fewer than two sports; the forced branch then starts the activity
                            // itself and the start at the end is skipped.
                            Boolean forceDiscipline = false;

                            // Only championships with at least one stage get the sport check; the
                            // rest start right away with the default extras.
                            if (Util.championship.getStages() != null && Util.championship.getStages().size() > 0) {
                                SharedPreferences settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                // Cache key format is "championships.stages.sports:1:" +
                                // championship id + ":" + first stage id, shared by every read and
                                // write in this method.
                                String serializedData = settings.getString("championships.stages.sports:" + 1 + ":" + Util.championship.getId() + ":" + Util.championship.getStages().get(0).getId(), null);

                                if(serializedData != null){
                                    SportListHeader sportListHeader = SportListHeader.create(serializedData);
                                    // For example, one cached sport forces the check and three
                                    // cached sports let the activity start below with the default
                                    // extras.
                                    if(sportListHeader.getData().size() < 2)
                                        forceDiscipline = true;
                                    else
                                        forceDiscipline = false;
                                }
                                else{
                                    forceDiscipline = true;
                                }

                                // When forced, a fresh sport list is fetched if the device is
                                // online; otherwise the decision is made from the cache alone.
                                if(forceDiscipline){
                                    if (getContext() != null && Util.isNetworkConnected(getContext())){
                                        // The list is hidden behind the progress bar while the
                                        // sport list loads, so further taps cannot reach it.
                                        listView.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.VISIBLE);

                                        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
                                        ConnectionService conecctionService = restAdapter.create(ConnectionService.class);
                                        conecctionService.getChampionshipSports(Util.championship.getId(), Util.championship.getStages().get(0).getId(), new Callback<SportListHeader>() {
                                            @Override
                                            public void success(SportListHeader sportListHeader, Response response) {
                                                if (getContext() != null){
                                                    listView.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);

                                                    SharedPreferences settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = settings.edit();

                                                    String serializedData = sportListHeader.serialize();
                                                    // The fetched list is cached under the same key, so
                                                    // the next tap on this championship can decide from
                                                    // the cache.
                                                    editor.putString("championships.stages.sports:" + 1 + ":" + Util.championship.getId() + ":" + Util.championship.getStages().get(0).getId(), serializedData);
                                                    editor.apply();

                                                    // With exactly one sport it becomes Util.sportMemory
                                                    // and the extras switch to the single-sport set:
                                                    // events on, sport off. With zero sports the default
                                                    // extras stay, and the cast expects each list item
                                                    // to be a SportMemory.
                                                    if(sportListHeader != null && sportListHeader.getData() != null && sportListHeader.getData().size() > 0){
                                                        if(sportListHeader.getData().size() < 2){
                                                            Util.sportMemory = (SportMemory) sportListHeader.getData().get(0);

                                                            intent.putExtra("isInitial", false);
                                                            intent.putExtra("newsPermisions", true);
                                                            intent.putExtra("eventPermisions", true);
                                                            intent.putExtra("sportPermisions", false);
                                                            intent.putExtra("galleryPermisions", true);
                                                            intent.putExtra("customerPermisions", false);
                                                            intent.putExtra("userHomePermisions", false);
                                                            intent.putExtra("activityPermisions", false);
                                                            intent.putExtra("delegationPermisions",true);
                                                            intent.putExtra("championshipPermisions", false);
                                                            intent.putExtra("activityModulePermisions", false);
                                                            intent.putExtra("complexPermisions", false);
                                                            intent.putExtra("activitySubFilterPermisions", false);
                                                        }
                                                    }

                                                    // The activity starts here whatever the sport count,
                                                    // and only once, because the start at the end of
                                                    // click is skipped when forced.
                                                    startActivity(intent);
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                // If the fetch fails, the cached list is used when
                                                // present; otherwise the activity opens with the
                                                // default extras.
                                                if (getContext() != null) {
                                                    listView.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);


                                                    SharedPreferences settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                    String serializedData = settings.getString("championships.stages.sports:" + 1 + ":" + Util.championship.getId() + ":" + Util.championship.getStages().get(0).getId(), null);
                                                    if(serializedData != null){
                                                        SportListHeader sportListHeader = SportListHeader.create(serializedData);
                                                        if(sportListHeader != null && sportListHeader.getData() != null && sportListHeader.getData().size() > 0){
                                                            if(sportListHeader.getData().size() < 2){
                                                                Util.sportMemory = (SportMemory) sportListHeader.getData().get(0);

                                                                intent.putExtra("isInitial", false);
                                                                intent.putExtra("newsPermisions", true);
                                                                intent.putExtra("eventPermisions", true);
                                                                intent.putExtra("sportPermisions", false);
                                                                intent.putExtra("galleryPermisions", true);
                                                                intent.putExtra("customerPermisions", false);
                                                                intent.putExtra("userHomePermisions", false);
                                                                intent.putExtra("activityPermisions", false);
                                                                intent.putExtra("delegationPermisions",true);
                                                                intent.putExtra("championshipPermisions", false);
                                                                intent.putExtra("activityModulePermisions", false);
                                                                intent.putExtra("complexPermisions", false);
                                                                intent.putExtra("activitySubFilterPermisions", false);
                                                            }
                                                        }
                                                    }

                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        // Offline, the same cache-based choice is made at once,
                                        // reusing the settings and serializedData variables
                                        // declared above.
                                        listView.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);

                                        settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                        serializedData = settings.getString("championships.stages.sports:" + 1 + ":" + Util.championship.getId() + ":" + Util.championship.getStages().get(0).getId(), null);

                                        if(serializedData != null){
                                            SportListHeader sportListHeader = SportListHeader.create(serializedData);
                                            if(sportListHeader != null && sportListHeader.getData() != null && sportListHeader.getData().size() > 0){
                                                if(sportListHeader.getData().size() < 2){
                                                    Util.sportMemory = (SportMemory) sportListHeader.getData().get(0);

                                                    intent.putExtra("isInitial", false);
                                                    intent.putExtra("newsPermisions", true);
                                                    intent.putExtra("eventPermisions", true);
                                                    intent.putExtra("sportPermisions", false);
                                                    intent.putExtra("galleryPermisions", true);
                                                    intent.putExtra("customerPermisions", false);
                                                    intent.putExtra("userHomePermisions", false);
                                                    intent.putExtra("activityPermisions", false);
                                                    intent.putExtra("delegationPermisions",true);
                                                    intent.putExtra("championshipPermisions", false);
                                                    intent.putExtra("activityModulePermisions", false);
                                                    intent.putExtra("complexPermisions", false);
                                                    intent.putExtra("activitySubFilterPermisions", false);
                                                }
                                            }
                                        }
                                        startActivity(intent);
                                    }
                                }
                            }

                            // Only the unforced case starts here; each forced branch starts the
                            // activity itself.
                            if (!forceDiscipline){
                                startActivity(intent);
                            }
                        }
                    }
                });

                // Reports to the host when the list leaves its starting offset and when it comes
                // back to it.
                listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        if(listView != null) {
                            if (listView.getChildAt(0) != null) {
                                listView.getScrollX();

                                // For example, scrolling down 40 then up 40: the sum 40 with state
                                // 0 calls scrollToBottom and sets state 1; the return to 0 with
                                // state 1 calls scrollToTop and sets state 0.
                                overallYScroll += dy;
                                if (overallYScroll == 0 && lastScrollState == 1) {
                                    listener.scrollToTop();
                                    lastScrollState = 0;
                                } else if (overallYScroll > 0 && lastScrollState == 0) {
                                    listener.scrollToBottom();
                                    lastScrollState = 1;
                                }
                            }
                        }
                    }
                });
            }
        }
        else{
            // Later pages: the last element is dropped first, which is the null marker added by
            // the previous load, and the new entries are appended after it.
            List<ChampionshipEntry> championshipMemory = championshipsHeader.getData();
            Util.championshipMemories.remove(Util.championshipMemories.size() - 1);

            for(ChampionshipEntry championshipEntry : championshipMemory) {
                // Appended entries get the current endpoint, which loadMoreData reset to mainUrl
                // before this request.
                championshipEntry.setUrl(Constants.endpoint);
                Util.championshipMemories.add(championshipEntry);
            }

            // The adapter gets the shared list again and redraws all rows.
            listAdapter.setChampionshipMemories(Util.championshipMemories);
            listAdapter.notifyDataSetChanged();
        }

        // When total equals to, for example both 45, no further page exists. Otherwise, such as
        // total 45 and to 20, a null entry is appended as the marker for the next page.
        if (championshipsHeader.getTotal().equals(championshipsHeader.getTo())) {
            loadMoreList = false;
        } else {
            // This marker is the element that the next page's loadData removes before appending.
            Util.championshipMemories.add(null);
            loadMoreList = true;
        }
    }

    /**
     * Reload the championship data.
     */
    public void reloadData(){
        // Rebinds the adapter to the current shared list. It needs listAdapter to exist, so it
        // must follow a successful first-page load.
        listAdapter.setChampionshipMemories(Util.championshipMemories);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Manage the error when load the championship data
     */
    private void errorData(RetrofitError error) {
        // Nothing is shown when the activity is already finishing.
        if (!getActivity().isFinishing()) {
            // Stepping back lets a retry ask for the same page and cache key: page 2 failing drops
            // to 1, and the reload tap makes request raise it to 2 again.
            page--;
            // Only an error whose message is exactly "401 Unauthorized" opens the session-expired
            // dialog.
            if(error != null && error.getMessage() != null && error.getMessage().equals("401 Unauthorized")) {
                new AlertDialog.Builder(getActivity()).setTitle("Error").setMessage("Sesión expirada").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        // When a user is stored, every preference is wiped, cached pages included;
                        // commit is synchronous, so this finishes before the new activity starts.
                        if (settings.getString("user", null) != null)
                            settings.edit().clear().commit();

                        // Logs the user out in memory and reopens GeneralHomeActivity with
                        // menuType 2.
                        Util.userLogin = null;
                        Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                        intent.putExtra("menuType", 2);
                        startActivity(intent);
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
            else {
                // Any other error, or no cache while offline, hides the list and progress and
                // shows a reload button that calls request again.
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

    /**
     * Implemented by the host activity so it can react when the list reaches or leaves its top.
     */
    public interface OnFragmentInteractionListener {
        void scrollToTop();
        void scrollToBottom();
    }

    /**
     *  Listener for fragment interaction
     */
    private OnFragmentInteractionListener listener;

    /**
     * The host must implement OnFragmentInteractionListener; any other context throws when the
     * fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the detached fragment from holding on to the activity.
        listener = null;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * AbsListView variant: a first visible item of 0 calls scrollToTop and any other calls
     * scrollToBottom, on every scroll callback rather than once per change.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        if(listView != null && listView.getChildAt(0) != null) {
            listView.getScrollX();

            if(i == 0) {
                listener.scrollToTop();
            }
            else {
                listener.scrollToBottom();
            }
        }
    }
}
