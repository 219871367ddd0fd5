/*
 * Drives one step of a rental flow: it loads the facilities of the complex in Util.complexEntry
 * for the route of Util.selectedComplexRentTimeTagMemory, shows them in a grid, and after a
 * facility is chosen loads and lists that facility's prices. Selection lives in four places kept
 * in step: selectedComplex as an index into facilityMemories, the is_selected flag on the entries,
 * Util.complexFacilityEntry, and selectedPrice as a dotted-thousands string. Choosing a facility
 * clears selectedPrice and requests prices, and a successful price load makes the first price the
 * default. initView must run after onActivityCreated has bound the views, and Continue hands the
 * price and entry to the host Activity through OnFragmentInteractionListener.
 */
package com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.ComplexFacilitiesHeader;
import com.example.ligup.ligup.models.entities.headers.ComplexFacilityPricesHeader;
import com.example.ligup.ligup.models.entities.objects.ComplexFacilityEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentComplexRentComplexFacilitiesSelection extends Fragment {
    /**
     * date and time are shown as they stand when initView runs.
     */
    public String date = "";
    public String time = "";
    public String tagId = "";
    /**
     * -1 means no facility chosen; otherwise an index into facilityMemories.
     */
    public int selectedComplex = -1;
    /**
     * "" means no price chosen, which makes Continue show an alert instead of advancing.
     */
    private String selectedPrice = "";
    private List<ComplexFacilityEntry> facilityMemories;
    private ListAdapter listAdapter;
    private ComplexRentComplexFacilityPricesAdapter listPriceAdapter;
    private RecyclerView listView;
    private GridView gridView;
    private View noDataView;
    private View noDataPriceView;
    private ProgressBar progressBar;
    private ProgressBar progressPriceBar;
    private Button reloadButton;
    private Button reloadPriceButton;
    private Button continueButton;
    /**
     * Starts empty so the price adapter can count rows before any load; after a load it is the
     * same map the price adapter shows, so click indices line up.
     */
    private Map<String,String> prices = Collections.emptyMap();
    private ImageView prevPriceSelected;
    private View priceMainView;
    private View priceListView;
    private TextView dateTextView;
    private TextView timeTextView;
    /**
     * Not read or written anywhere shown; the price adapter tracks its own mark.
     */
    private View prevRadioButtonImageView;
    private Button closePiceListButton;
    private OnFragmentInteractionListener listener;


    /**
     * Constructor
     */
    public FragmentComplexRentComplexFacilitiesSelection() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_complex_rent_complex_facilities_selection, container, false);
    }

    /**
     * Creador de view
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fixed-size, vertical linear layout is used for the price list.
        listView =  (RecyclerView) getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLayoutManager);
        gridView =  (GridView) getView().findViewById(R.id.grid);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        dateTextView = (TextView) getView().findViewById(R.id.dateTextView);
        timeTextView = (TextView) getView().findViewById(R.id.timeTextView);
        reloadButton = (Button) getView().findViewById(R.id.reloadButton);
        noDataView = getView().findViewById(R.id.noDataTextView);
        // Looks up the same R.id.listView as listView, so hiding priceListView hides the price
        // RecyclerView.
        priceListView = getView().findViewById(R.id.listView);
        priceMainView = getView().findViewById(R.id.priceMainView);
        continueButton = (Button) getView().findViewById(R.id.continueButton);
        progressPriceBar = (ProgressBar) getView().findViewById(R.id.progressPrice);
        reloadPriceButton = (Button) getView().findViewById(R.id.reloadPriceButton);
        noDataPriceView = getView().findViewById(R.id.noDataPriceTextView);


        // Starts with an empty list and no prices; loadData swaps in the server's facilities.
        listAdapter = new ComplexRentComplexFacilitiesAdapter(getContext(),new ArrayList<ComplexFacilityEntry>(),null);
        gridView.setAdapter(listAdapter);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Consuming ACTION_MOVE stops the grid from scrolling, while other actions go to
                // GridView so taps still reach onItemClick.
                if(motionEvent.getAction()==MotionEvent.ACTION_MOVE) return true; //disable scroll
                else
                    return false; //enable click
            }
        });
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // Clears the old entry's flag first so only one entry holds "true".
                    // facilityMemories is set together with the grid's items in loadData, so a tap
                    // can only happen after it exists.
                    if(selectedComplex >= 0){
                        facilityMemories.get(selectedComplex).setIs_selected("");
                    }
                    priceMainView.setVisibility(View.VISIBLE);
                    facilityMemories.get(position).setIs_selected("true");
                    selectedComplex = position;
                    // requestPrice sends this entry's id, so it must be set before the call.
                    Util.complexFacilityEntry = facilityMemories.get(position);
                    // Cleared so Continue refuses until the new facility's prices load and set a
                    // default.
                    selectedPrice = "";
                    ((ComplexRentComplexFacilitiesAdapter)listAdapter).notifyDataSetChanged();
                    requestPrice();
            }
        });


        listPriceAdapter = new ComplexRentComplexFacilityPricesAdapter(prices);
        listPriceAdapter.setContext(getContext());
        listView.setAdapter(listPriceAdapter);
        listPriceAdapter.setOnClickItemListener(new ComplexRentComplexFacilityPricesAdapter.OnClickItemListener() {
            @Override
            public void click(int index) {

                // Walks prices in the same order the adapter used, so index picks the clicked
                // row's entry.
                Integer count = 0;
                for(Map.Entry<String,String> entry:prices.entrySet()){
                    if(index == count){

                        // A null or empty value leaves the previous selectedPrice in place.
                        if(entry.getValue() != null && !entry.getValue().equals("")) {
                            DecimalFormat format = new DecimalFormat("#,###,###");
                            // Integer.parseInt needs whole-number text and throws
                            // NumberFormatException for something like "25000.5". With an English
                            // default locale, "25000" formats to "25,000" and the replace turns it
                            // into "25.000".
                            selectedPrice = format.format(Integer.parseInt(entry.getValue()));
                            selectedPrice = selectedPrice.replace(",", ".");
                        }
                    }
                    count++;
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty selectedPrice blocks advancing; the alert's Ok button only dismisses it.
                if(selectedPrice.equals("")){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("Debe seleccionar todos los datos para seguir avanzando")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }else {
                    // selectedComplex is at least 0 here, since selectedPrice can only become
                    // non-empty after prices were requested for a chosen facility.
                    listener.nextPageFragmentComplexRentComplexFacilitiesSelection(selectedPrice,facilityMemories.get(selectedComplex));
                }
            }
        });
    }

    /**
     * Iniciador
     */
    public void initView(){
        // Uses views bound in onActivityCreated, so it must not run before that.
        timeTextView.setText(time);
        dateTextView.setText(date);
        request();

    }

    /**
     * Shows the spinner and hides the retry and empty views before each attempt, including
     * retries.
     */
    private void request(){
        progressBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);


        // A new RestAdapter and service are built on each call, using the shared endpoint and
        // request interceptor.
        RestAdapter retrofitAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor).build();
        ConnectionService connectionService = retrofitAdapter.create(ConnectionService.class);

        // With no context or no network the request is skipped and the reload button is shown,
        // which calls request again.
        if(getContext() != null && Util.isNetworkConnected(getContext())) {
            // Util.complexEntry and Util.selectedComplexRentTimeTagMemory must already be set;
            // they supply the complex id and route.
            connectionService.getComplexFacilities(Util.complexEntry.getId(),Util.selectedComplexRentTimeTagMemory.getRoute(), new Callback<ComplexFacilitiesHeader>() {
                @Override
                public void success(ComplexFacilitiesHeader complexFacilitiesHeader, Response response) {
                    // A null context means the fragment is detached, so the response is dropped
                    // without touching views.
                    if(getContext() != null) {
                        progressBar.setVisibility(View.GONE);
                        loadData(complexFacilitiesHeader);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if(getContext() != null) {
                        progressBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                        // The retry listener is set again on each failure; each tap starts a fresh
                        // request.
                        reloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                request();
                            }
                        });
                    }
                }
            });
        }else{
            if(getContext() != null) {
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

    private void loadData(ComplexFacilitiesHeader complexFacilitiesHeader){
        // Zero facilities show the no-data view; exactly one is auto-selected as if tapped and its
        // prices are requested; with more the user must tap one.
        if(complexFacilitiesHeader.getData().getFacilities().size() < 1){
            noDataView.setVisibility(View.VISIBLE);
        }else if(complexFacilitiesHeader.getData().getFacilities().size() == 1){
            // The flag is set on the server list itself, which becomes facilityMemories below, so
            // the mark shows once the adapter gets that list.
            complexFacilitiesHeader.getData().getFacilities().get(0).setIs_selected("true");
            priceMainView.setVisibility(View.VISIBLE);
            selectedComplex = 0;
            Util.complexFacilityEntry = complexFacilitiesHeader.getData().getFacilities().get(0);
            selectedPrice = "";
            ((ComplexRentComplexFacilitiesAdapter)listAdapter).notifyDataSetChanged();
            requestPrice();
        }
            // Runs in every case, including an empty list, so the grid always reflects the latest
            // response.
            facilityMemories = complexFacilitiesHeader.getData().getFacilities();
            ((ComplexRentComplexFacilitiesAdapter) listAdapter).setFacilities(complexFacilitiesHeader.getData().getFacilities());
            ((ComplexRentComplexFacilitiesAdapter) listAdapter).setPrices(complexFacilitiesHeader.getData().getPrices());
            ((ComplexRentComplexFacilitiesAdapter) listAdapter).notifyDataSetChanged();
        }

    /**
     * Hides the price list and shows its spinner while a fresh price request runs.
     */
    private void requestPrice(){
        progressPriceBar.setVisibility(View.VISIBLE);
        reloadPriceButton.setVisibility(View.GONE);
        noDataPriceView.setVisibility(View.GONE);

        priceListView.setVisibility(View.GONE);

        RestAdapter retrofitAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor).build();
        ConnectionService connectionService = retrofitAdapter.create(ConnectionService.class);

        if(getContext() != null && Util.isNetworkConnected(getContext())) {
            // Uses the complex id, Util.complexFacilityEntry's id and the route, so a facility
            // must be chosen first.
            connectionService.getComplexFacilityPrices(Util.complexEntry.getId(),Util.complexFacilityEntry.getId(),Util.selectedComplexRentTimeTagMemory.getRoute(), new Callback<ComplexFacilityPricesHeader>() {
                @Override
                public void success(ComplexFacilityPricesHeader complexFacilityPricesHeader, Response response) {
                    if(getContext() != null) {
                        priceListView.setVisibility(View.VISIBLE);
                        progressPriceBar.setVisibility(View.GONE);
                        reloadPriceButton.setVisibility(View.GONE);
                        loadDataPrice(complexFacilityPricesHeader);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the list stays hidden and the reload button reruns requestPrice
                    // with the same Util values.
                    if(getContext() != null) {
                        priceListView.setVisibility(View.GONE);
                        progressPriceBar.setVisibility(View.GONE);
                        reloadPriceButton.setVisibility(View.VISIBLE);
                        reloadPriceButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPrice();
                            }
                        });
                    }
                }
            });
        }else{
            if(getContext() != null) {
                priceListView.setVisibility(View.GONE);
                progressPriceBar.setVisibility(View.GONE);
                reloadPriceButton.setVisibility(View.VISIBLE);
                reloadPriceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPrice();
                    }
                });
            }
        }
    }

    private void loadDataPrice(ComplexFacilityPricesHeader complexFacilityPricesHeader){

        // An empty map shows the no-data view and leaves selectedPrice at "", so Continue stays
        // blocked.
        if(complexFacilityPricesHeader.getData().size() < 1){
            noDataPriceView.setVisibility(View.VISIBLE);
        }else if(complexFacilityPricesHeader.getData().size() >= 1){

            prices = complexFacilityPricesHeader.getData();

            // El primer precio queda seleccionado por defecto
            Integer count = 0;
            // Only the first entry in iteration order is formatted, matching row 0, which the
            // adapter marks on bind; its value must be whole-number text or parseInt throws.
            for(Map.Entry<String,String> entry:prices.entrySet()){

                if(count == 0){
                    DecimalFormat format = new DecimalFormat("#,###,###");
                    selectedPrice = format.format(Integer.parseInt(entry.getValue()));
                    selectedPrice = selectedPrice.replace(",", ".");
                }
                count++;
            }
        }
        // The adapter gets the new map even when empty, so the previous facility's prices do not
        // remain on screen.
        priceListView.setVisibility(View.VISIBLE);
        listPriceAdapter.setPrices(complexFacilityPricesHeader.getData());
        listPriceAdapter.notifyDataSetChanged();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement the listener; otherwise attaching throws.
        if (context instanceof FragmentComplexRentComplexFacilitiesSelection.OnFragmentInteractionListener) {
            listener = (FragmentComplexRentComplexFacilitiesSelection.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, and set again on the next attach.
        listener = null;
    }

    /**
     * Interacciones
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the dotted price string and the chosen facility entry when the user continues.
         */
        void nextPageFragmentComplexRentComplexFacilitiesSelection(String price, ComplexFacilityEntry facilityEntry);
    }
}
