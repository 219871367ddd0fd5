/*
 * Shows a paged, searchable list of events for the first stage of the championship held in Util,
 * filtered by Util.sportMemory. request() advances page and fetches it through Retrofit, or reads
 * a SharedPreferences cache when offline or after a failure. Successful responses are written to
 * that cache. loadData replaces the list on page 1 and appends on later pages, keeping a trailing
 * null while more pages remain. When the adapter binds that null it calls request() again, which
 * drives paging. The list lives in the static Util.stageMemories, and the host activity must
 * implement OnFragmentInteractionListener to receive scroll-direction changes.
 */
package com.example.ligup.ligup.ui.modules.events;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.EventsHeader;
import com.example.ligup.ligup.models.entities.objects.StageMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.ChampionshipEventDetailActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentChampionshipEvents extends Fragment {
    /**
     * Last page requested; request() increments it before loading and the empty and error paths
     * decrement it, so a retry asks for the same page.
     */
    private int page = 0;
    private RecyclerView listView;
    private ProgressBar progressBar;
    private View noDataView;
    private Button reloadButton;
    private EditText findEditText;
    private Button exitFindButton;
    /**
     * Current search text; empty means no name filter is added to the query.
     */
    private String findString = "";
    /**
     * 0 after scrollToTop was reported (and at start), 1 after scrollToBottom, so each callback
     * fires only on a change.
     */
    private int lastScrollState = 0;
    /**
     * Sum of dy since the current adapter was set; 0 means the list is back at its starting
     * offset.
     */
    private int overallYScroll = 0;
    private boolean loadMoreList = true;
    /**
     * Sequence number of the latest network request, used to drop responses from older ones.
     */
    private int requestCount = 0;
    /**
     * True while a page is loading, so binding the load-more slot again does not start a second
     * request.
     */
    public boolean isLoadingData = false;
    private OnFragmentInteractionListener listener;
    private ChampionshipEventsListAdapter listAdapter;
    private RecyclerView.OnScrollListener scrollListener;

    public interface OnFragmentInteractionListener {
        void scrollToBottom();
        void scrollToTop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_championship_events, container, false);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the layout.
        this.listView = (RecyclerView) getView().findViewById(R.id.listView);
        this.listView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        this.listView.setLayoutManager(mLayoutManager);

        this.reloadButton = (Button) getView().findViewById(R.id.reloadButton);
        this.progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        this.noDataView = getView().findViewById(R.id.noDataTextView);

        Button findButton = (Button) getView().findViewById(R.id.findButton);
        findEditText = (EditText) getView().findViewById(R.id.findDelegationEditText);
        exitFindButton = (Button) getView().findViewById(R.id.exitEditTextButton);

        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findButtonPress();
            }
        });

        exitFindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findButtonPress();
            }
        });

        findEditText.setSelected(false);
        // Touching the field shows the exit button; returning false lets the EditText still handle
        // the touch itself.
        findEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                exitFindButton.setVisibility(View.VISIBLE);
                return false;
            }
        });

        // When getModuleStatus returns true the first page is requested; otherwise the list
        // already held in Util.stageMemories is shown without a request.
        if (Util.getModuleStatus("championships.events.list", getContext(), "Lista de deportes", (TextView) noDataView))
            request();
        else
            loadListView(Util.stageMemories);
    }

    private void request() {
        isLoadingData = true;
        // Incrementing first means everything below, including the callbacks, works with the page
        // being loaded; after a new search page goes from 0 to 1.
        page++;

        // Only the first page swaps the list for the full-screen spinner; later pages keep the
        // list visible with the slot's own progress bar.
        if (this.page == 1) {
            this.listView.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.reloadButton.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.GONE);
        }

        ConnectionService connectionService = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build()
                .create(ConnectionService.class);

        // Without stages there is nothing to fetch, so the empty view is shown.
        if (Util.championship == null || Util.championship.getStages() == null || Util.championship.getStages().size() <= 0) {
            // Rolling page back keeps the counter on the last page actually loaded.
            isLoadingData = false;
            page--;
            this.progressBar.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.VISIBLE);
            return;
        }

        if (getContext() == null || !Util.isNetworkConnected(getContext())) {
            isLoadingData = false;
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            // The cache key joins championship id, first-stage id, page and sport id, for example
            // "championships.stages.events:3:5:1:7". It does not include the search text. Offline
            // paging therefore reaches only pages that were fetched earlier.
            String eventsJson = sharedPreferences.getString("championships.stages.events:" + Util.championship.getId() + ":" + Util.championship.getStages().get(0).getId() + ":" + page + ":" + Util.sportMemory.getId(), null);

            if (eventsJson != null){
                EventsHeader eventsHeader = EventsHeader.create(eventsJson);
                loadData(eventsHeader);
            } else
                errorData(null);
        } else {
            System.out.println(Util.championship.getId());
            System.out.println(Util.championship.getStages().get(0).getId());
            System.out.println(page);
            System.out.println(Util.sportMemory.getId());
            // Incremented before the call and captured here, so each callback can tell whether it
            // belongs to the latest request.
            final int requestNumber = ++requestCount;
            // The query string is built by hand. For page 2 and sport 7 it reads
            // "?page=2&filters[]=sport_id,=,7"; a search adds "&filters[]=name,like,<text>".
            connectionService.getChampionshipEvents(Util.championship.getId(), Util.championship.getStages().get(0).getId(), "?page=" + page + "&filters[]=sport_id,=," + Util.sportMemory.getId() + (findString.equals("") ? "" : "&filters[]=name,like," + Uri.encode(findString)), new Callback<EventsHeader>() {
                @Override
                public void success(EventsHeader eventsHeader, Response response) {
                    // If the fragment is no longer attached, the response is ignored and
                    // isLoadingData stays as it was. A newer request drops it too.
                    if (getActivity() != null && requestNumber == requestCount) {
                        isLoadingData = false;
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

                        String valueJson = eventsHeader.serialize();
                        // The response is cached under the same key that the offline and failure
                        // paths read, before it is shown.
                        prefsEditor.putString("championships.stages.events:" + Util.championship.getId() + ":" + Util.championship.getStages().get(0).getId() + ":" + page + ":" + Util.sportMemory.getId(), valueJson);
                        prefsEditor.apply();

                        loadData(eventsHeader);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (getActivity() != null && requestNumber == requestCount) {
                        isLoadingData = false;
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        // On failure a cached copy of this page is shown if one exists; errorData
                        // runs only when none does.
                        String eventsJson = sharedPreferences.getString("championships.stages.events:" + Util.championship.getId() + ":" + Util.championship.getStages().get(0).getId() + ":" + page + ":" + Util.sportMemory.getId(), null);

                        if (eventsJson != null) {
                            EventsHeader eventsHeader = EventsHeader.create(eventsJson);
                            loadData(eventsHeader);
                        } else
                            errorData(retrofitError);
                    }
                }
            });
        }
    }

    /**
     * On page 1 the response list itself becomes Util.stageMemories and a new adapter is built on
     * it; later pages change that same list in place.
     */
    private void loadData(EventsHeader eventsHeader) {
        this.listView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.reloadButton.setVisibility(View.GONE);
        if (this.page == 1) {
            // An empty first page shows the no-data view but still installs the empty list.
            if (eventsHeader.getData().size() < 1) {
                this.noDataView.setVisibility(View.VISIBLE);
            }

            Util.stageMemories = eventsHeader.getData();
            loadListView(Util.stageMemories);
        } else {
            List<StageMemory> eventsToLoad = eventsHeader.getData();
            // Drop the trailing "load more" placeholder before appending the next page
            Util.stageMemories.remove(Util.stageMemories.size() - 1);
            Util.stageMemories.addAll(eventsToLoad);

            this.listAdapter.setEventMemories(Util.stageMemories);
            this.listAdapter.notifyDataSetChanged();
        }

        // When the response's last row equals the total, no more pages exist. For example, total
        // 45 with to 20 appends the null slot, while total 45 with to 45 does not. The adapter
        // holds this same list object, so the appended null becomes its last item.
        if (eventsHeader.getTotal().equals(eventsHeader.getTo()))
            this.loadMoreList = false;
        else {
            Util.stageMemories.add(null);
            this.loadMoreList = true;
        }


    }

    /**
     * A new adapter is created on each call, and the previous scroll listener is replaced by a
     * new one.
     */
    private void loadListView(final List<StageMemory> stageMemories) {
        this.listAdapter = new ChampionshipEventsListAdapter(stageMemories);

        this.listAdapter.setContext(getContext());
        this.listView.setAdapter(this.listAdapter);

        this.listAdapter.setOnClickItemListener(new ChampionshipEventsListAdapter.OnClickItemListener() {
            @Override
            public void click(int index) {
                if (Util.getModuleStatus("championships.events.view", getContext(), "Vista de deportes", null)) {
                    // index is an adapter position into the list this adapter was built on, which
                    // after a page-1 load is the same object as Util.stageMemories.
                    Util.stageMemory = stageMemories.get(index);
                    // Sets the shared Util state for the chosen event and clears the delegation
                    // and favourite state before the detail screen opens.
                    Util.delegationMemory = null;
                    Util.isFromFavorite = false;

                    Intent intent = new Intent().setClass(getActivity(), ChampionshipEventDetailActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void loadMoreData() {
                // The slot is bound again whenever it scrolls back into view; this guard keeps a
                // page from being requested twice.
                if (!isLoadingData)
                    request();
            }
        });

        // Each search builds a new adapter. Removing the old listener stops listeners from
        // stacking, and the scroll total restarts at 0 for the new list.
        if (scrollListener != null)
            this.listView.removeOnScrollListener(scrollListener);
        overallYScroll = 0;

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (listView != null && listView.getChildAt(0) != null) {
                    listView.getScrollX();

                    // For example, scrolling down 40 and then up 40 returns the total to 0, so
                    // scrollToBottom fires once on the way down and scrollToTop once on the way
                    // back.
                    overallYScroll = overallYScroll + dy;

                    if (overallYScroll == 0 && lastScrollState == 1) {
                        listener.scrollToTop();
                        lastScrollState = 0;
                    } else if (overallYScroll > 0 && lastScrollState == 0) {
                        listener.scrollToBottom();
                        lastScrollState = 1;
                    }
                }
            }
        };
        this.listView.addOnScrollListener(scrollListener);
    }

    public void reloadData() {
        // Requires loadListView to have run, because listAdapter is only created there.
        listAdapter.setEventMemories(Util.stageMemories);
        listAdapter.notifyDataSetChanged();
    }

    private void errorData(RetrofitError error) {
        if (!getActivity().isFinishing()) {
            // Undoes the increment from request() so that a retry asks for the same page.
            page--;
            if (error != null && error.getMessage() != null) {
                // Only an exact "401 Unauthorized" message counts as an expired session.
                if (error.getMessage().equals("401 Unauthorized")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("Sesión expirada")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // When a user is stored, the whole preferences file is
                                    // cleared, cached event pages included, before the app returns
                                    // to GeneralHomeActivity with menuType 2.
                                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                    if (sharedPreferences.getString("user", null) != null) {
                                        sharedPreferences.edit().clear().commit();
                                    }

                                    Util.userLogin = null;

                                    Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                    intent.putExtra("menuType", 2);
                                    startActivity(intent);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    // Other errors hide the list, even when earlier pages were shown, and offer a
                    // reload that repeats request() for the restored page.
                    this.listView.setVisibility(View.GONE);
                    this.progressBar.setVisibility(View.GONE);
                    this.reloadButton.setVisibility(View.VISIBLE);

                    this.reloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            request();
                        }
                    });
                }
            } else {
                this.listView.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                this.reloadButton.setVisibility(View.VISIBLE);

                this.reloadButton.setOnClickListener(new View.OnClickListener() {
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
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A host that doesn't implement the interface fails here at attach time, not at the first
        // scroll callback.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Both the find button and the exit button end here.
     */
    private void findButtonPress() {
        Util.hideKeyboard(getActivity());

        exitFindButton.setVisibility(View.GONE);
        String findStringAux = findEditText.getText().toString();

        // Only a changed text reloads. page is reset to 0 so that request() fetches page 1 with
        // the new filter; for example "ana" adds "&filters[]=name,like,ana".
        if (!findString.equals(findStringAux)) {
            findString = findEditText.getText().toString();
            page = 0;
            request();
        }
    }
}
