/*
 * Second step of a court rental flow: it shows the chosen date, fetches the available rental
 * durations into a spinner, and then fetches the bookable time slots for the chosen duration into
 * a grid of tiles. Tapping a tile stores its entry in the static
 * Util.selectedComplexRentTimeTagMemory. The continue button passes that entry's label to the host
 * activity. Selection state is shared through that static field, so it is cleared whenever the
 * slot list may change. The host must implement OnFragmentInteractionListener, and the public
 * date, time and tagId fields are read when the view is set up and each time a request query is
 * built.
 */
package com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.ComplexTimeRangesHeader;
import com.example.ligup.ligup.models.entities.headers.ComplexTimeTagsHeader;
import com.example.ligup.ligup.models.entities.objects.ComplexRentTimeTagMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentComplexRentTimeSelection extends Fragment {

    /**
     * Shown in dateTextView and sent as the date query parameter; empty until the caller assigns
     * it.
     */
    public String date = "";
    /**
     * Sent as start_time in both queries, while end_time is always fixed at 23:59, so slots run
     * from this time to the end of the day.
     */
    public String time = "";
    public String tagId = "";

    /**
     * Key in durations whose label matches the spinner's current item; sent as the time_range
     * parameter.
     */
    private String selectedDuration = "";

    private GridView gridView;
    private ProgressBar progressBar;
    private ProgressBar progressTimeBar;
    private Spinner typeSpinner;
    private Button reloadButton;
    private Button reloadTimeButton;
    private View noDataView;
    private View noDataTimeView;
    private TextView dateTextView;
    private ListAdapter listAdapter;
    /**
     * Last highlighted tile and its text, kept so the next tap can restore their unselected look.
     */
    private View prevBackground;
    private TextView prevOptionTextView;
    private Button continueButton;

    /**
     * Both maps start as empty immutable maps and are replaced wholesale by server responses;
     * durations maps a key to the label shown in the spinner.
     */
    private Map<String, String> durations = Collections.emptyMap();
    private Map<String, ComplexRentTimeTagMemory> tags = Collections.emptyMap();

    private OnFragmentInteractionListener listener;

    /**
     * Implemented by the host activity, which onAttach enforces; receives the chosen slot label to
     * move to the next step.
     */
    public interface OnFragmentInteractionListener {
        void nextPageFragmentComplexRentTimeSelection(String time);
    }

    public FragmentComplexRentTimeSelection() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_complex_rent_time_selection, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gridView = (GridView) getView().findViewById(R.id.grid);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        typeSpinner = (Spinner) getView().findViewById(R.id.typeSpinner);
        reloadButton = (Button) getView().findViewById(R.id.reloadButton);
        noDataView = getView().findViewById(R.id.noDataTextView);
        dateTextView = (TextView) getView().findViewById(R.id.dateTextView);
        progressTimeBar = (ProgressBar) getView().findViewById(R.id.progressTime);
        continueButton = (Button) getView().findViewById(R.id.continueButton);
        reloadTimeButton = (Button) getView().findViewById(R.id.reloadTimeButton);
        noDataTimeView = getView().findViewById(R.id.noDataTimeTextView);

        dateTextView.setText(date);
        // Clears any selection left from an earlier visit so the continue check cannot pass on a
        // stale slot.
        Util.selectedComplexRentTimeTagMemory = null;
        listAdapter = new ComplexRentTimeTagsAdapter(getContext(), tags);
        gridView.setAdapter(listAdapter);
        // Returning true only for ACTION_MOVE consumes drag gestures so the grid does not scroll,
        // while taps still reach the item click listener.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == android.view.MotionEvent.ACTION_MOVE;
            }
        });
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {

                View background = view.findViewById(R.id.background);
                TextView optionTextView = (TextView) view.findViewById(R.id.optionTextView);

                background.setBackgroundResource(R.drawable.round_corner_main_color_background);
                optionTextView.setTextColor(getResources().getColor(R.color.white));

                // The old tile is reset only when a different tile is tapped; tapping the same
                // tile twice keeps it highlighted.
                if (prevBackground != null && prevOptionTextView != null && prevBackground != background) {

                    prevBackground.setBackgroundResource(R.drawable.round_corner_main_color_border);
                    prevOptionTextView.setTextColor(getResources().getColor(R.color.mainColor));

                }

                prevBackground = background;
                prevOptionTextView = optionTextView;

                // Maps the tapped position to the entry reached at that count in the map's
                // iteration order. For example, with i = 2 the third entry visited is stored. The
                // loop does not stop early, and a later match cannot occur because c only grows.
                int c = 0;
                for (Map.Entry<String, ComplexRentTimeTagMemory> entry : tags.entrySet()) {

                    if (i == c)
                        Util.selectedComplexRentTimeTagMemory = entry.getValue();
                    c++;
                }

            }
        });

        typeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int i, long l) {

                // Reverse lookup from the spinner label to its key. If two keys share a label, the
                // last one iterated wins. If none matches, selectedDuration keeps its previous
                // value.
                for (Map.Entry<String, String> entry : durations.entrySet()) {
                    if (entry.getValue().equals(typeSpinner.getSelectedItem().toString()))
                        selectedDuration = entry.getKey();
                }
                // The slot list is about to be reloaded for the new duration, so a slot picked
                // under the old duration must not carry over.
                Util.selectedComplexRentTimeTagMemory = null;
                // Slots are fetched only when Util.getModuleStatus returns true for the duration
                // module key; that call is also given noDataView as a TextView.
                if (Util.getModuleStatus("complex.rent.duration", getContext(), "Lista de duración", (TextView) noDataView)) {
                    requestTimeTags();
                }

            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

                // With nothing selected, the spinner's background is tinted with the main color.
                typeSpinner.getBackground().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_ATOP);

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Blocks advancing until a tile has been tapped since the last reset; the dialog's
                // button only dismisses it.
                if (Util.selectedComplexRentTimeTagMemory == null) {

                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("Debe seleccionar todos los datos para seguir avanzando")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                } else {
                    // Passes only the tag label onward; the full entry remains in the static Util
                    // field for later steps.
                    listener.nextPageFragmentComplexRentTimeSelection(Util.selectedComplexRentTimeTagMemory.getTag_label());
                }

            }
        });

        // The initial durations load is gated by the same module status check that is used on each
        // spinner change.
        if (Util.getModuleStatus("complex.rent.duration", getContext(), "Lista de duración", (TextView) noDataView)) {
            request();
        }

    }

    /**
     * Loads the durations. The progress bar is shown and the reload and empty views are hidden
     * first, so a retry starts from a clean state. With no context or no network, it goes straight
     * to the reload button instead of calling the service.
     */
    private void request() {

        progressBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
        ConnectionService service = restAdapter.create(ConnectionService.class);

        if (getContext() != null && Util.isNetworkConnected(getContext())) {

            // The query is built by plain concatenation. For example, with tagId 5 and time 18:00
            // it contains tag_id=5&start_time=18:00&end_time=23:59.
            service.getComplexTimeRanges(Util.complexEntry.getId(), "?date=" + date + "&tag_id=" + tagId + "&start_time=" + time + "&end_time=23:59", new Callback<ComplexTimeRangesHeader>() {
                @Override
                public void success(ComplexTimeRangesHeader complexTimeRangesHeader, Response response) {

                    // The response can arrive after the fragment has detached; the context check
                    // skips view updates in that case.
                    if (getContext() != null) {
                        progressBar.setVisibility(View.GONE);
                        loadData(complexTimeRangesHeader);
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                    if (getContext() != null) {
                        progressBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                        // The retry listener calls request again, which rebuilds the adapter and
                        // repeats the whole load.
                        reloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                request();
                            }
                        });
                    }

                }

            });

        } else {

            if (getContext() != null) {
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

    /**
     * Fills the spinner with duration labels in the map's iteration order; the onItemSelected
     * reverse lookup depends on those labels.
     */
    private void loadData(ComplexTimeRangesHeader header) {

        // An empty result shows the no-data view but still installs an empty adapter, which
        // replaces any older options.
        if (header.getData().size() < 1) {
            noDataView.setVisibility(View.VISIBLE);
        }

        ArrayList<String> names = new ArrayList<String>();
        durations = header.getData();
        for (Map.Entry<String, String> entry : header.getData().entrySet()) {
            names.add(entry.getValue());
        }

        // A new adapter is created on every load rather than updating the old one, so the previous
        // options are discarded.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, names);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(arrayAdapter);

    }

    /**
     * Loads the time slots for the selected duration. The grid is hidden while loading and after
     * any failure, so stale tiles are never tappable. Its retry flow mirrors request but uses the
     * separate time-specific progress bar, reload button and empty view.
     */
    private void requestTimeTags() {

        gridView.setVisibility(View.GONE);
        progressTimeBar.setVisibility(View.VISIBLE);
        reloadTimeButton.setVisibility(View.GONE);
        noDataTimeView.setVisibility(View.GONE);

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
        ConnectionService service = restAdapter.create(ConnectionService.class);

        if (getContext() != null && Util.isNetworkConnected(getContext())) {

            // Same query as the durations request plus time_range. If no label has matched yet,
            // selectedDuration is still the empty string.
            service.getComplexTimeTags(Util.complexEntry.getId(), "?date=" + date + "&tag_id=" + tagId + "&start_time=" + time + "&end_time=23:59&time_range=" + selectedDuration, new Callback<ComplexTimeTagsHeader>() {
                @Override
                public void success(ComplexTimeTagsHeader complexTimeTagsHeader, Response response) {

                    if (getContext() != null) {
                        gridView.setVisibility(View.VISIBLE);
                        progressTimeBar.setVisibility(View.GONE);
                        reloadTimeButton.setVisibility(View.GONE);
                        loadDataTimeTags(complexTimeTagsHeader);
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                    if (getContext() != null) {
                        gridView.setVisibility(View.GONE);
                        progressTimeBar.setVisibility(View.GONE);
                        reloadTimeButton.setVisibility(View.VISIBLE);
                        reloadTimeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestTimeTags();
                            }
                        });
                    }

                }

            });

        } else {

            if (getContext() != null) {
                gridView.setVisibility(View.GONE);
                progressTimeBar.setVisibility(View.GONE);
                reloadTimeButton.setVisibility(View.VISIBLE);
                reloadTimeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestTimeTags();
                    }
                });
            }

        }

    }

    /**
     * Replaces tags before refreshing the adapter. The click handler resolves tile positions
     * against this same field, so the two must stay in step.
     */
    private void loadDataTimeTags(ComplexTimeTagsHeader header) {

        // The empty view is only ever made visible here; requestTimeTags hides it again before the
        // next load.
        if (header.getData().size() < 1) {
            noDataTimeView.setVisibility(View.VISIBLE);
        }

        tags = header.getData();
        ((ComplexRentTimeTagsAdapter) listAdapter).setTags(tags);
        ((ComplexRentTimeTagsAdapter) listAdapter).notifyDataSetChanged();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host cannot receive the next-page callback.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host reference; a continue tap after detach would find listener null.
        listener = null;
    }

}
