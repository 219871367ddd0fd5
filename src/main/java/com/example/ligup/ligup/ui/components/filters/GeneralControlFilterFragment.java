/*
 * Shows a search box and a filter button for one placement, loads that placement's filter
 * definitions from the server, and reports the user's chosen filters to a host listener. request
 * fetches the filters and caches the serialized response in shared preferences. It falls back to
 * that cache when offline or when the call fails. loadData then splits the entries into dialog
 * filters and a search filter. Typed search text and dialog choices both end up in selectedFilter
 * and are pushed out through OnClickItemListener.filterChanges. placement and the listener must be
 * set before the view is created, because onViewCreated starts the request and the handlers call
 * the listener.
 */
package com.example.ligup.ligup.ui.components.filters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.FilterHeader;
import com.example.ligup.ligup.models.entities.objects.FilterOptionEntry;
import com.example.ligup.ligup.models.entities.objects.FilterPlacementMemoryEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.filters.detail.GeneralFilterFragment;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GeneralControlFilterFragment extends Fragment {

    /**
     * The entry that typed search text is applied to. loadData assigns it from entries whose
     * app_external_show is not "0".
     */
    public FilterPlacementMemoryEntry searchFilter;
    /**
     * The current filter selection. Both the search path and the filter dialog's callback replace
     * it, and it is passed into the dialog so the dialog opens with the earlier choices.
     */
    public List<FilterPlacementMemoryEntry> selectedFilter;
    public String placement;
    /**
     * The filters offered in the filter dialog. loadData rebuilds this list on every load.
     */
    public List<FilterPlacementMemoryEntry> filterFatherMemories;

    EditText searchEditText;
    Button searchButton;
    Button filterButton;
    ProgressBar progressBar;
    Button reloadButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_general_control_filter, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        filterButton = (Button) getView().findViewById(R.id.filterButton);
        searchButton = (Button) getView().findViewById(R.id.searchButton);
        searchEditText = (EditText) getView().findViewById(R.id.searchEditText);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        reloadButton = (Button) getView().findViewById(R.id.reloadButton);

        // Makes sure the soft keyboard is closed when the view first appears.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to a hardware or IME Enter key event or to the IME search action.
                // Returning false lets the default handling of the action continue.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    searchButtonPress();
                    listener.hideBackgroundFilterButton();
                }
                return false;
            }
        });


        // Tapping the field asks the host to show its background filter button, and running a
        // search hides it again.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showBackgroundFilterButton();
            }
        });


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                searchButtonPress();
            }
        });


        filterButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // A new dialog is built on each click, seeded with the loaded dialog filters and
                // the current selection. Its result is forwarded to the host and kept as
                // selectedFilter.
                GeneralFilterFragment generalFilterFragment = new GeneralFilterFragment();
                generalFilterFragment.setGeneralFilterListener(new GeneralFilterFragment.GeneralFilterListener() {
                    @Override
                    public void filterChanges(List<FilterPlacementMemoryEntry> filterPlacementMemoryEntries, String placement) {

                        listener.filterChanges(filterPlacementMemoryEntries, placement);
                        // The selection is stored so the next dialog and the next search start
                        // from it.
                        selectedFilter = filterPlacementMemoryEntries;
                    }
                });
                generalFilterFragment.filterFatherMemories = filterFatherMemories;
                generalFilterFragment.selectedFilters = selectedFilter;
                generalFilterFragment.show(getFragmentManager(), "generalFilterFragment");
            }
        });

        // Filters are requested only once the views exist, because request and loadData touch
        // progressBar, reloadButton and filterButton.
        request();
    }

    public void request(){

        progressBar.setVisibility(View.VISIBLE);

        // A new Retrofit client is built for each request, pointed at Constants.endpoint with the
        // shared request interceptor.
        ConnectionService connectionService = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build()
                .create(ConnectionService.class);

        // With no context or no network connection, no call is made. The cached copy for this
        // placement is used instead, or the error view is shown if no copy exists.
        if(getContext() != null && Util.isNetworkConnected(getContext())){

            connectionService.getGeneralFilters(placement, "Android", new Callback<FilterHeader>() {
                @Override
                public void success(FilterHeader filterHeader, Response response) {

                    // The callback can arrive after the fragment is detached, so a null context
                    // skips both caching and display.
                    if(getContext() != null){

                        SharedPreferences sharedPreferences = getContext().getSharedPreferences(
                                "ligup.preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The response is serialized before loadData runs, so the all-option that
                        // loadData inserts is never written to the cache.
                        String fileData = filterHeader.serialize();
                        // The cache key is per placement, so placement "home" is stored as
                        // "filter:home". The next successful call overwrites it.
                        editor.putString("filter:" + placement, fileData);
                        editor.apply();

                        loadData(filterHeader);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    if(getContext() != null){

                        SharedPreferences sharedPreferences = getContext().getSharedPreferences(
                                "ligup.preferences", Context.MODE_PRIVATE);
                        // After a failed call, a cached response still fills the view. The error
                        // is handled only when nothing is cached, so a 401 reaches errorData only
                        // in that case.
                        String fileData = sharedPreferences.getString("filter:" + placement, null);

                        if(fileData != null){

                            loadData(FilterHeader.create(fileData));
                        }else{
                            errorData(error);
                        }
                    }
                }
            });
        }else{

            if(getContext() != null){

                SharedPreferences sharedPreferences = getContext().getSharedPreferences(
                        "ligup.preferences", Context.MODE_PRIVATE);
                String fileData = sharedPreferences.getString("filter:" + placement, null);

                if(fileData != null){

                    FilterHeader filterHeader = FilterHeader.create(fileData);
                    loadData(filterHeader);
                }else{

                    // Passing null makes errorData show the reload button rather than the session
                    // dialog.
                    errorData(null);
                }
            }
        }
    }

    private void loadData(FilterHeader filterHeader){

        progressBar.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);

        // A new list is made on each load, so a reload does not append to earlier results.
        filterFatherMemories = new ArrayList<>();

        for (FilterPlacementMemoryEntry filterPlacementMemoryEntry : filterHeader.getData()){

            // Entries with app_external_show equal to "0" go to the dialog, and any other value
            // marks the search filter. When several entries qualify, the last one is kept.
            if(filterPlacementMemoryEntry.getPlacement().getApp_external_show().equals("0")){

                if(filterPlacementMemoryEntry.getFilter().getType().getKey().equals("options")){

                    //Option for all
                    FilterOptionEntry filterOptionEntry = new FilterOptionEntry("", "Todos", null, null);
                    // The option is inserted at index 0 of the entry's own options list, so the
                    // dialog lists it first.
                    filterPlacementMemoryEntry.getFilter().getOptions().add(0, filterOptionEntry);
                }

                filterFatherMemories.add(filterPlacementMemoryEntry);
            }else{

                searchFilter = filterPlacementMemoryEntry;
            }
        }

        // The button is hidden when no dialog filters were returned and shown otherwise.
        if(filterFatherMemories == null || filterFatherMemories.size() == 0){

            filterButton.setVisibility(View.GONE);
        }else{

            filterButton.setVisibility(View.VISIBLE);
        }
    }

    public void reloadData(){

        request();
    }

    private void errorData(RetrofitError error){

        // Nothing is shown once the activity is finishing.
        if(!getActivity().isFinishing()){

            // Only an error whose message is exactly "401 Unauthorized" is treated as an expired
            // session. Any other error, or a null error, shows the reload button instead.
            if (error != null && error.getMessage() != null && error.getMessage().equals("401 Unauthorized")) {

                new AlertDialog.Builder(getActivity())
                        .setTitle("Error")
                        .setMessage("Sesión expirada")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                SharedPreferences sharedPref = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                if (sharedPref.getString("user", null) != null) {

                                    // Clears every stored preference, cached filters included, but
                                    // only when a user entry is present. commit writes the change
                                    // synchronously before the activity switch.
                                    sharedPref.edit().clear().commit();
                                }

                                // Drops the in-memory user before reopening GeneralHomeActivity
                                // with menuType 2.
                                Util.userLogin = null;

                                Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                intent.putExtra("menuType", 2);
                                startActivity(intent);
                            }

                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {

                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.VISIBLE);

                // Retrying repeats the full request, including the cache fallback.
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        request();
                    }
                });
            }
        }
    }

    //Interface to update information on Activity
    public interface OnClickItemListener {
        void filterChanges(List<FilterPlacementMemoryEntry> filterPlacementMemoryEntries, String placement);
        void showBackgroundFilterButton();
        void hideBackgroundFilterButton();
    }
    /**
     * The host callback. It must be set through setOnClickItemListener before any search, tap or
     * filter change, because the handlers call it directly.
     */
    private OnClickItemListener listener;

    public void filterChanges(List<FilterPlacementMemoryEntry> filterPlacementMemoryEntries, String placement) {

        listener.filterChanges(filterPlacementMemoryEntries, placement);
    }

    /**
     * Builds an option that carries the typed text and merges it into selectedFilter for the
     * search filter through Util.updateFilter. It then hides the keyboard and reports the new
     * selection with the current placement.
     */
    public void searchButtonPress(){

        selectedFilter = Util.updateFilter(searchFilter, new FilterOptionEntry("","",searchEditText.getText().toString(),""), selectedFilter);
        Util.hideKeyboard(getActivity());
        listener.filterChanges( selectedFilter, placement);
        listener.hideBackgroundFilterButton();
    }

    //Setter
    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

}
