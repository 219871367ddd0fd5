/*
 * A fragment that loads filter groups from the server and lists the options of the first group.
 * When the request fails or there is no network, it falls back to a copy cached in shared
 * preferences. onActivityCreated finds the views and calls request if the module check passes;
 * request shows the spinner, then calls either loadData or errorData. Tapping an option updates
 * Util.selectedFilter and opens GeneralHomeActivity; an empty result also opens it, with the
 * module flags from Constants. The host activity must implement OnFragmentInteractionListener,
 * which receives scroll-to-top and scroll-to-bottom notices from the list.
 */
package com.example.ligup.ligup.ui.modules.activities.subFilter;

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
import com.example.ligup.ligup.models.entities.headers.FilterHeader;
import com.example.ligup.ligup.models.entities.objects.FilterPlacementMemoryEntry;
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

public class FragmentActivitySubFilter extends Fragment {

    public String entityId = "";
    public String entityType = "";
    /**
     * Set in onAttach and cleared in onDetach; the scroll listener calls it.
     */
    private OnFragmentInteractionListener listener;
    private RecyclerView listView;
    public ActivitySubFilterAdapter listAdapter;
    private Button reloadButton;
    private ProgressBar progressBar;
    private View noDataView;

    public FragmentActivitySubFilter() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activity_sub_filter, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The views are looked up here rather than in onCreateView, which only inflates; getView
        // is non-null by this point.
        listView = getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        reloadButton = getView().findViewById(R.id.reloadButton);
        progressBar = getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);
        // request runs only when Util.getModuleStatus returns true for the "subFilter.list" key;
        // the no-data text view is passed to that call along with the key.
        if (Util.getModuleStatus("subFilter.list", getContext(), "Lista de filtros", (TextView) noDataView)) {
            request();
        }

    }

    /**
     * 0 after scrollToTop was last reported (or at start), 1 after scrollToBottom, so each notice
     * fires once per crossing.
     */
    private int lastScrollState = 0;
    /**
     * Running total of vertical scroll since the current scroll listener was added; loadData
     * resets it to 0.
     */
    private int overallYScroll = 0;
    private boolean loadMoreList = true;


    /**
     * True while a request is pending; the load-more callback checks it so a second request does
     * not start.
     */
    public boolean isLoadingData = false;

    private void request() {

        // Set first so load-more taps during the request are ignored; each outcome below sets it
        // back to false.
        this.isLoadingData = true;

        // Only the spinner stays visible until loadData or errorData decides what to show.
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
        ConnectionService connectionService = restAdapter.create(ConnectionService.class);
        // With no context or no network the call is skipped and the cached copy is used directly.
        if(this.getContext() != null && Util.isNetworkConnected(this.getContext())) {
            connectionService.getGeneralFilters("activities.groups.index", "Android", new Callback<FilterHeader>() {
                @Override
                public void success(FilterHeader filterHeader, Response response) {
                    // The callback can arrive after the fragment has left its activity;
                    // getActivity is then null and the views are left alone.
                    if (getActivity() != null) {
                        isLoadingData = false;
                        SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The successful response is stored serialized under "subFilters" so later
                        // failures and offline starts can rebuild it with FilterHeader.create.
                        editor.putString("subFilters", filterHeader.serialize());
                        editor.apply();
                        loadData(filterHeader);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    System.out.println(error.getMessage());
                    if (getActivity() != null) {
                        isLoadingData = false;
                        SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        // A failed request still shows the last cached filters; the error views
                        // appear only when nothing is cached.
                        String serializedFilter = prefs.getString("subFilters", null);
                        if (serializedFilter != null) {
                            FilterHeader filterHeader = FilterHeader.create(serializedFilter);
                            loadData(filterHeader);
                        } else {
                            errorData(error);
                        }
                    }
                }
            });
        } else {

            isLoadingData = false;

            // The offline path mirrors the failure path but passes a null error, so errorData
            // shows the reload button.
            SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            String serializedFilter = prefs.getString("subFilters", null);
            if (serializedFilter != null) {
                FilterHeader filterHeader = FilterHeader.create(serializedFilter);
                loadData(filterHeader);
            } else {
                errorData(null);
            }
        }
    }

    /**
     * Replaced by loadData with the response data; only element 0, the first group, is shown and
     * used for taps.
     */
    public List<FilterPlacementMemoryEntry> filterPlacementMemoryEntries = new ArrayList<>();

    public void reloadData() {
        // Points the adapter at the first group's options again and redraws. Nothing happens if
        // the adapter has not been created yet, or if that entry, its filter or its options are
        // null.
        if (listAdapter != null && filterPlacementMemoryEntries.get(0) != null && filterPlacementMemoryEntries.get(0).getFilter() != null && filterPlacementMemoryEntries.get(0).getFilter().getOptions() != null) {
            listAdapter.setFilterOptionEntries(filterPlacementMemoryEntries.get(0).getFilter().getOptions());
            listAdapter.notifyDataSetChanged();
        }
    }

    private void errorData (RetrofitError error) {

        // No dialog or view change is made once the host activity is finishing.
        if (!(getActivity().isFinishing())) {

            if (error != null) {
                if (error.getMessage() != null) {
                    // The message is compared as an exact string; only this text leads to the
                    // session-expired dialog.
                    if (error.getMessage().equals("401 Unauthorized")) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Error")
                                .setMessage("Sesión expirada")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On Ok, every preference is cleared when a stored user
                                        // exists, and that includes the cached "subFilters".
                                        // commit writes before the home activity is started with
                                        // menuType 2.
                                        SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                        String serializedUsuario = prefs.getString("user", null);
                                        if (serializedUsuario != null) {
                                            prefs.edit().clear().commit();
                                        }
                                        Util.userLogin = null;
                                        Intent intent1 = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                        intent1.putExtra("menuType", 2);
                                        startActivity(intent1);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        // Any other error shows the reload button, which runs request again from
                        // the start.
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
                    // An error with no message is treated like any other non-401 error.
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
                // A null error only comes from the offline path with no cache.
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

    private View moreTextView;
    private View progressNewPage;

    /**
     * Shows the list and hides the spinner. An empty response leads to GeneralHomeActivity;
     * otherwise a new adapter is built over the first group's options and the click and scroll
     * listeners are wired.
     */
    private void loadData (FilterHeader filterHeader) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // With no groups, the no-data text is shown and GeneralHomeActivity is opened as initial,
        // with each module flag copied from Constants.
        if (filterHeader.getData().size() < 1) {
            noDataView.setVisibility(View.VISIBLE);
            Intent intent1 = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
            intent1.putExtra("isInitial", true);
            intent1.putExtra("mapsPermisions", Constants.mapsPermisions);
            intent1.putExtra("newsPermisions", Constants.newsPermisions);
            intent1.putExtra("eventPermisions", Constants.eventPermisions);
            intent1.putExtra("sportPermisions", Constants.sportPermisions);
            intent1.putExtra("galleryPermisions", Constants.galleryPermisions);
            intent1.putExtra("customerPermisions", Constants.customerPermisions);
            intent1.putExtra("userHomePermisions", Constants.userHomePermisions);
            intent1.putExtra("activityPermisions", Constants.activityPermisions);
            intent1.putExtra("delegationPermisions", Constants.delegationPermisions);
            intent1.putExtra("championshipPermisions", Constants.championshipPermisions);
            intent1.putExtra("activityModulePermisions", Constants.activityModulePermisions);
            intent1.putExtra("complexPermisions", Constants.complexPermisions);
            intent1.putExtra("activitySubFilterPermisions", Constants.activitySubFilterPermisions);
            startActivity(intent1);
        } else {
            this.filterPlacementMemoryEntries = filterHeader.getData();
            // The adapter holds this same options list, so the position passed to click indexes it
            // directly.
            listAdapter = new ActivitySubFilterAdapter(filterPlacementMemoryEntries.get(0).getFilter().getOptions());
            listAdapter.setContext(getContext());
            listView.setAdapter(listAdapter);

            listAdapter.setOnClickItemListener(new ActivitySubFilterAdapter.OnClickItemListener() {
                @Override
                public void loadMoreData() {
                    if (!isLoadingData) {
                        request();
                    }
                }

                @Override
                public void click(int position) {
                    // Util.updateFilter gets the first group, the tapped option and the previous
                    // selection, and its result becomes the new Util.selectedFilter.
                    Util.selectedFilter = Util.updateFilter(filterPlacementMemoryEntries.get(0), filterPlacementMemoryEntries.get(0).getFilter().getOptions().get(position), Util.selectedFilter);
                    Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                    // Only activityPermisions is true, so the home activity is opened for the
                    // activities module with the new filter.
                    intent.putExtra("isInitial", false);
                    intent.putExtra("mapsPermisions", false);
                    intent.putExtra("newsPermisions", false);
                    intent.putExtra("eventPermisions", false);
                    intent.putExtra("sportPermisions", false);
                    intent.putExtra("galleryPermisions", false);
                    intent.putExtra("customerPermisions", false);
                    intent.putExtra("userHomePermisions", false);
                    intent.putExtra("activityPermisions", true);
                    intent.putExtra("delegationPermisions", false);
                    intent.putExtra("championshipPermisions", false);
                    intent.putExtra("complexPermisions", false);
                    intent.putExtra("activitySubFilterPermisions", false);
                    intent.putExtra("activityModulePermisions", false);
                    startActivity(intent);
                }
            });

            // Removing old listeners keeps repeated loadData calls from stacking scroll handlers,
            // and the total restarts with the new list.
            listView.clearOnScrollListeners();
            overallYScroll = 0;
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The scroll is ignored while the list has no children.
                    if (listView == null || listView.getChildAt(0) == null) {
                        return;
                    } else {
                        listView.getScrollX();
                        overallYScroll = overallYScroll + dy;
                        // Example: scrolling down by 30 gives a total of 30 with state 0, so
                        // scrollToBottom fires and state becomes 1. Scrolling back by -30 gives a
                        // total of 0 with state 1, so scrollToTop fires and state returns to 0.
                        // Scrolls in between fire nothing.
                        if (overallYScroll == 0 && lastScrollState == 1) {
                            listener.scrollToTop();
                            lastScrollState = 0;
                        } else if (overallYScroll > 0 && lastScrollState == 0) {
                            listener.scrollToBottom();
                            lastScrollState = 1;
                        }
                    }
                }
            });
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void scrollToBottom();
        public void scrollToTop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here with a RuntimeException, before
        // any view is created.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding the activity after it detaches.
        listener = null;
    }
}
