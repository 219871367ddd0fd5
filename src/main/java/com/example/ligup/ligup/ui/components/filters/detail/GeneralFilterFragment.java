/*
 * Shows the filter list as a full-screen dialog: the caller fills the public fields
 * filterFatherMemories, selectedFilters and placement, and sets a GeneralFilterListener, before
 * the view is created, because onViewCreated hands them to a GeneralFilterAdapter. Each change
 * made in the adapter is stored in selectedFilters and forwarded at once to the listener along
 * with placement. The search button forwards the current list once more and closes the dialog; the
 * close button only closes it, though earlier changes have already been sent.
 */
package com.example.ligup.ligup.ui.components.filters.detail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.FilterPlacementMemoryEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.List;

import retrofit.RestAdapter;

public class GeneralFilterFragment extends DialogFragment {

    private GeneralFilterAdapter listAdapter;
    private RecyclerView listView;
    private GeneralFilterListener listener;

    public List<FilterPlacementMemoryEntry> filterFatherMemories;

    /**
     * Returned unchanged alongside the selections in every callback.
     */
    public String placement;
    public String entityType = "";

    /**
     * Starts as the caller's selections and is replaced by each list the adapter reports, so
     * search resends the latest one.
     */
    public List<FilterPlacementMemoryEntry> selectedFilters;
    public boolean isLoadingData = false;

    Button closeButton;
    private Button searchButton;

    private Button reloadButton;
    private ProgressBar progressBar;
    private View noDataView;

    RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(Constants.endpoint)
            .setRequestInterceptor(Util.requestInterceptor)
            .build();
    ConnectionService connectionService = restAdapter.create(ConnectionService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog's default frame and applies the FullScreenDialogStyle
        // theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialogStyle);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_general_filter, container);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton = (Button) view.findViewById(R.id.closeButton);
        searchButton = (Button) view.findViewById(R.id.searchButton);

        listView = view.findViewById(R.id.listView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLayoutManager);

        progressBar = view.findViewById(R.id.progress);
        reloadButton = view.findViewById(R.id.reloadButton);
        noDataView = view.findViewById(R.id.noDataTextView);

        // The adapter reads filterFatherMemories here, so a list assigned after this point is not
        // shown.
        this.listAdapter = new GeneralFilterAdapter(filterFatherMemories);

        // Context and selections are handed over before setAdapter, since binding rows uses both.
        this.listAdapter.setContext(getContext());

        this.listAdapter.setSelectedFilter(selectedFilters);

        listView.setAdapter(listAdapter);

        // Binding itself may call this listener when a null-valued default option is chosen, so a
        // GeneralFilterListener must already be set on the fragment when rows appear.
        listAdapter.setOnClickItemListener(new GeneralFilterAdapter.OnClickItemListener() {
            @Override
            public void updateFilter(List<FilterPlacementMemoryEntry> selectedFilters) {
                GeneralFilterFragment.this.selectedFilters = selectedFilters;
                listener.filterChanges(selectedFilters, placement);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing sends nothing new; changes made so far were already forwarded by the
                // adapter callback.
                dismiss();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the selections again even if nothing changed since the last callback.
                listener.filterChanges(selectedFilters, placement);
                dismiss();
            }
        });

    }

    /**
     * Receives the full selection list and the placement string given to this dialog.
     */
    public interface GeneralFilterListener{
        public void filterChanges(List<FilterPlacementMemoryEntry> FilterList,String placement);
    }

    public void setGeneralFilterListener(GeneralFilterListener listener) {
        this.listener = listener;
    }

}
