/*
 * Shows the current activity's participants as a paged, searchable list for evaluation. When the
 * evaluation list module is enabled, onActivityCreated calls request, which fetches the next page
 * through Retrofit and hands it to loadData. Each successful page is cached in shared preferences
 * and read back when there is no network or a call fails. loadData builds display entries and then
 * replaces or extends Util.participantEvaluationMemories. A trailing null in that list makes the
 * adapter show a load-more cell, which calls request again. Responses whose page or search text no
 * longer match are ignored.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.evaluation;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.ParticipantHeader;
import com.example.ligup.ligup.models.entities.objects.ParticipantMemory;
import com.example.ligup.ligup.models.entities.objects.UserAdditionalDataEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentActivityEvaluations extends Fragment {

    private RecyclerView listView;
    private ProgressBar progressBar;
    private OnFragmentInteractionListener listener;
    /**
     * Number of the last page requested. request increments it before calling, so setting it to 0
     * makes the next request fetch page 1 and rebuild the list. Callbacks compare their captured
     * page against it to detect stale responses.
     */
    private int page=0;
    public String entity_id = "";
    /**
     * Search text currently applied; empty means no filter. It is part of both the request query
     * and the cache key.
     */
    private String findString="";
    private EditText findEditText;
    private Button exitFindButton;

    /**
     * Running sum of every dy the scroll listener receives, used as the list's vertical offset; 0
     * means at the top.
     */
    private int overallYScroll = 0;
    /**
     * 0 initially and after scrollToTop, 1 after scrollToBottom, so each host callback fires once
     * per transition rather than on every scroll event.
     */
    private int lastScrollState = 0;
    private View offlineView;

    private View noDataView;

    private boolean loadMoreList = true;
    /**
     * True from the start of request until a response, failure or offline fallback is handled.
     * loadMoreData checks it so a bound load-more cell cannot start a second request while one is
     * pending.
     */
    public boolean isLoadingData = false;

    public String entity_type = "ActivityRegistration";
    public String entity_key = "activity_registration";
    public String entity_name = "activityEvaluations";

    public FragmentActivityEvaluations() {
    }

    private Button reloadButton;
    private FragmentEvaluationListAdapter listAdapter;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View main =  inflater.inflate(R.layout.fragment_activity_evaluations, container, false);

        return main;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (RecyclerView) getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(linearLayoutManager);

        reloadButton = (Button) getView().findViewById(R.id.reloadButton);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);

        findEditText = (EditText) getView().findViewById(R.id.findEditText);
        Button findButton = (Button) getView().findViewById(R.id.findButton);
        exitFindButton = (Button) getView().findViewById(R.id.exitEditTextButton);

        offlineView = getView().findViewById(R.id.noInternetLinearLayout);

        Button reloadOfflineButton = (Button) getView().findViewById(R.id.reloadOfflineButton);
        // Retry after being offline: hides the offline view, starts a sync for evaluation and
        // reloads from page 1.
        reloadOfflineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineView.setVisibility(View.GONE);
                Util.sync(false, getActivity(), "evaluation");
                page = 0;
                request();
            }
        });

        // Both the search button and the exit button run the same handler, which applies whatever
        // text is currently in the field.
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findButtonPress();
            }
        });
        exitFindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findButtonPress();
            }
        });


        findEditText.setSelected(false);
        // Touching the field reveals the exit button. Returning false leaves the touch unconsumed,
        // so the field still gets its normal focus and cursor handling.
        findEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                exitFindButton.setVisibility(View.VISIBLE);
                return false;
            }
        });

        // An Enter key event or the IME Done action applies the search. Returning false lets the
        // default editor action still run.
        findEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (i == EditorInfo.IME_ACTION_DONE)) {
                    findButtonPress();
                }
                return false;
            }
        });



        // When the module check fails, nothing is requested and only the no-data view stays
        // visible. The check receives that view as a TextView.
        if(Util.getModuleStatus("activities.evaluation.list", getContext(), "Lista de evaluaciones", (TextView) noDataView)){
            request();
        }else{
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches page + 1 of participants for Util.activityEntry and passes it to loadData. It falls
     * back to the cached copy when offline or on any failure other than an expired session.
     * Without a logged-in user and an activity entry with an id, it opens the splash screen
     * instead.
     */
    private void request(){
        isLoadingData = true;
        page = page + 1;
        // Only the first page hides the list and shows the full-screen spinner; later pages show
        // progress through the load-more cell.
        if(page==1){
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        String filtersString = "";
        // Example: search text ana yields
        // &filters[]=users.name|users.f_lastname|users.m_lastname|users.rut,like,ana, which is
        // appended after ?page=N in the query.
        if(!findString.equals("")){
            filtersString = "&filters[]=users.name|users.f_lastname|users.m_lastname|users.rut," +  "like" + "," + findString;
        }
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();

        final ConnectionService service = adapter.create(ConnectionService.class);
        if(Util.userLogin!=null && Util.activityEntry!=null && Util.activityEntry.getId()!=null){
            // Values captured for the callbacks: the filter used in the cache key, plus the page
            // and search text at request time for the staleness check.
            final String filter = filtersString;
            final int requestPage = page;
            final String requestFind = findString;
            // Without a context or network the server is not called; the else-if branch below
            // shows the offline view and serves the cache.
            if(getContext()!=null && Util.isNetworkConnected(getContext())){
                service.getParticipantsList(Util.userLogin.getApi_token(), Util.activityEntry.getId(), "?page=" + page+filtersString,new Callback<ParticipantHeader>() {
                    @Override
                    public void success(ParticipantHeader result, Response response) {
                        if(getActivity()==null){
                            return;
                        }
                        if(getActivity().isFinishing()){
                            return;
                        }
                        // Drops stale responses. Example: page 2 was requested, then a new search
                        // reset page to 0 and request raised it to 1. This callback then sees
                        // requestPage 2 against page 1 and returns without touching the list.
                        if(requestPage != page || !requestFind.equals(findString)){
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        offlineView.setVisibility(View.GONE);
                        isLoadingData = false;
                        offlineView.setVisibility(View.GONE);
                        SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        String serializedEntries = result.serialize();
                        // The cache key is participants:<page>:<activity id>:<filter>, so each
                        // page of each search is stored separately. The failure path reads it back
                        // with the same key.
                        editor.putString("participants:" + requestPage+":"+Util.activityEntry.getId()+":"+filter, serializedEntries);
                        editor.apply();
                        loadData(result);

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if(getView()==null){
                            return;
                        }
                        if(getContext()==null){
                            return;
                        }
                        if(requestPage != page || !requestFind.equals(findString)){
                            return;
                        }

                        // Only a failure whose message equals 401 Unauthorized is treated as an
                        // expired session; every other failure falls back to cached data.
                        Boolean showOfflineMessage=true;
                        isLoadingData = false;
                        if(error!=null && error.getMessage()!=null && error.getMessage().equals("401 Unauthorized")){
                            showOfflineMessage = false;
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Error")
                                    .setMessage("Sesi\u00f3n expirada")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // On confirmation, the stored preferences are cleared
                                            // if a user was saved and the in-memory login is
                                            // dropped. The app then returns to GeneralHomeActivity
                                            // with menuType 2.
                                            SharedPreferences sharedPref = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                            String user = sharedPref.getString("user", null);
                                            if(user!=null){
                                                sharedPref.edit().clear().commit();
                                            }
                                            Util.userLogin = null;
                                            Intent initialIntent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                            initialIntent.putExtra("menuType",2);
                                            startActivity(initialIntent);
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                        if(showOfflineMessage){
                            TextView offlineTextView = (TextView) getView().findViewById(R.id.offlinetextView);
                            offlineTextView.setVisibility(View.VISIBLE);
                            offlineTextView.setText("No hay conexi\u00f3n a internet, intente actualizar");
                            SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            // Reads back the page cached by an earlier success with the same page,
                            // activity and filter. With nothing cached, loadData gets null, which
                            // stops further paging.
                            String serializedEntries = prefs.getString("participants:" + requestPage+":"+Util.activityEntry.getId()+":"+filter, null);
                            if(serializedEntries!=null){
                                ParticipantHeader header = ParticipantHeader.create(serializedEntries);
                                loadData(header);
                            }else{
                                loadData(null);
                            }
                        }
                    }
                });
            }else if(getView()!=null && getContext()!=null){
                // No connectivity: the same cache lookup as the failure path, keyed with the live
                // page and filtersString since no callback is involved, and here the whole offline
                // view is shown.
                isLoadingData = false;
                TextView offlineTextView = (TextView) getView().findViewById(R.id.offlinetextView);
                offlineView.setVisibility(View.VISIBLE);
                offlineTextView.setText("No hay conexi\u00f3n a internet, intente actualizar");
                SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                if(Util.activityEntry!=null && Util.activityEntry.getId()!=null){
                    String serializedEntries = prefs.getString("participants:" + page+":"+Util.activityEntry.getId()+":"+filtersString, null);
                    if(serializedEntries!=null){
                        ParticipantHeader header = ParticipantHeader.create(serializedEntries);

                        loadData(header);
                    }else{
                        loadData(null);
                    }
                }else{
                    loadData(null);
                }
            }
        }else{
            // Without a logged-in user or an activity, the splash screen is started and no data is
            // loaded.
            Intent initialIntent = new Intent().setClass(getActivity(), SplashScreenActivity.class);
            startActivity(initialIntent);
        }
    }

    /**
     * Prepares each participant for display and merges the page into
     * Util.participantEvaluationMemories, which backs the adapter. Page 1 replaces the list and
     * creates a new adapter. Later pages remove the trailing null load-more marker and append. A
     * null header means nothing could be loaded.
     */
    private void loadData(ParticipantHeader header){
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if(header!=null){
            for(ParticipantMemory participantMemory:header.getData()){
                if(participantMemory.getUser()!=null){
                    // Builds fixed entries in the order RUT, birth date, gender, each only if that
                    // field is non-empty. It then appends the participant's existing additional
                    // data after them and stores the combined list back on the participant.
                    List<UserAdditionalDataEntry> entries = new ArrayList<>();
                    if ( participantMemory.getUser().getRut()!=null && !participantMemory.getUser().getRut().equals("") ) {
                        UserAdditionalDataEntry entryRut = new UserAdditionalDataEntry("RUT", participantMemory.getUser().getRut());
                        entries.add(entryRut);
                    }


                    if(participantMemory.getUser().getBirthdate()!=null && !participantMemory.getUser().getBirthdate().equals("")){
                        String bithDateString = Util.convertDateFormater(participantMemory.getUser().getBirthdate(), 7);
                        UserAdditionalDataEntry entryBirthDate = new UserAdditionalDataEntry("Fecha de nacimiento", bithDateString);
                        entries.add(entryBirthDate);
                    }

                    if(participantMemory.getUser().getGender()!=null && !participantMemory.getUser().getGender().equals("")){
                        // Gender M maps to Masculino, F to Femenino, and any other non-empty value
                        // to No especificado.
                        String genderValue = "No especificado";
                        if(participantMemory.getUser().getGender().equals("M")){
                            genderValue = "Masculino";
                        }else if(participantMemory.getUser().getGender().equals("F")){
                            genderValue = "Femenino";
                        }
                        UserAdditionalDataEntry entryGender = new UserAdditionalDataEntry("G\u00e9nero", genderValue);
                        entries.add(entryGender);
                    }

                    if(participantMemory.getAdditionaldata()!=null){
                        entries.addAll(participantMemory.getAdditionaldata());
                    }

                    participantMemory.setAdditionaldata(entries);
                }
            }
        }



        // First page: the list becomes this page's data, or an empty list when header is null,
        // which shows the no-data view. The adapter and its listeners are created afresh.
        if( page==1){
            List<ParticipantMemory> unsyncMemories = new ArrayList<>();
            List<ParticipantMemory> participantMemories = new ArrayList<>();
            if(header!=null){
                participantMemories = header.getData();
            }

            if(unsyncMemories.size()>0){
                Button reloadButton = (Button) getView().findViewById(R.id.reloadButton);
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("aqui deberia sincronizar");
                    }
                });
                unsyncMemories.addAll(participantMemories);
                participantMemories = unsyncMemories;
            }

           // The same list object goes to Util and to the new adapter, so later additions such as
           // the null marker below appear in the adapter too.
           Util.participantEvaluationMemories = participantMemories;

            if(Util.participantEvaluationMemories.size()<1){
                noDataView.setVisibility(View.VISIBLE);
            }

            if (participantMemories!=null) {
                listAdapter = new FragmentEvaluationListAdapter(participantMemories);
                listView.setAdapter(listAdapter);
                listAdapter.setContext(getContext());
                listAdapter.setOnClickItemListener(new FragmentEvaluationListAdapter.OnClickItemListener() {
                    @Override
                    public void loadMoreData() {
                        // Called when the load-more cell is bound; ignored while a request is
                        // pending.
                        if(!isLoadingData){
                            request();
                        }


                    }

                    @Override
                    public void click(int position) {

                        // If the evaluation view module is enabled, opens the evaluation screen
                        // for the tapped participant. The participant and entity identifiers are
                        // passed through static fields on Util.
                        if(Util.getModuleStatus("activities.evaluations.view", getContext(), "Vista de evaluaci\u00f3n", null)){
                            Util.entity_type = "ActivityRegistration";
                            Util.entity_key = "activity_registration";
                            Util.entity_name = "activityEvaluations";
                            Util.participantMemory = Util.participantEvaluationMemories.get(position);
                            Intent evaluateIntent = new Intent();
                            evaluateIntent.setClass(getActivity(), ActivityEvaluationActivity.class);
                            startActivity(evaluateIntent);
                        }

                    }
                });

                // Removes the listener from any earlier page-1 load so a reload does not stack
                // scroll listeners.
                listView.clearOnScrollListeners();
                listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if(listView ==null || listView.getChildAt(0)==null ){
                            return;
                        }
                        listView.getScrollX();
                        // Example: scrolling down by 30 makes overallYScroll 30 while
                        // lastScrollState is 0, so scrollToBottom fires and the state becomes 1.
                        // Scrolling back up by 30 returns it to 0, and scrollToTop fires once.
                        overallYScroll = overallYScroll + dy;
                        if(overallYScroll == 0 && lastScrollState == 1){
                            listener.scrollToTop();
                            lastScrollState = 0;
                            //scrolled to the very top
                        }
                        else if(overallYScroll > 0 && lastScrollState == 0){
                            listener.scrollToBottom();
                            lastScrollState = 1;
                        }
                    }
                });
            }else{
                // Reached only if header.getData() returned null.
                Intent initialIntent = new Intent().setClass(getContext(), SplashScreenActivity.class);
                startActivity(initialIntent);
            }
        }else if(header==null){
            // Later page with nothing loaded: the trailing null marker is removed, and since no
            // new marker is added below, paging stops at the current list.
            Util.participantEvaluationMemories.remove(Util.participantEvaluationMemories.size()-1);
            listAdapter.notifyDataSetChanged();
        }else{
            // Later page with data: the marker added after the previous page is removed before the
            // new participants are appended.
            List<ParticipantMemory> newPMemories = header.getData();
            Util.participantEvaluationMemories.remove(Util.participantEvaluationMemories.size()-1);

            Util.participantEvaluationMemories.addAll(newPMemories);

            listAdapter.setParticipantMemories(Util.participantEvaluationMemories);
            listAdapter.notifyDataSetChanged();
        }
        if(header!=null){

            // When getTotal equals getTo, paging ends. Otherwise a null marker is appended, which
            // the adapter renders as the load-more cell that requests the next page when bound.
            // Example: total 45 and to 20 add the marker; total 45 and to 45 do not.
            if(header.getTotal().equals(header.getTo())){
                loadMoreList = false;
            }else{
                Util.participantEvaluationMemories.add(null);
                loadMoreList = true;
            }
        }else{
            loadMoreList = false;
        }
    }


    /**
     * Reloads from page 1 with the current search text.
     */
    public void reloadData(){
        page = 0;
        request();
    }
    /**
     * The host must implement OnFragmentInteractionListener; any other context throws at attach
     * time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Host callbacks fired by the scroll listener when the list first moves away from the top and
     * when it returns there.
     */
    public interface OnFragmentInteractionListener {
        public void scrollToTop();
        public void scrollToBottom();
    }

    /**
     * Hides the keyboard and the exit button, then reloads from page 1 only if the field text
     * differs from the applied search. Clearing the field therefore removes the filter, and
     * pressing again with unchanged text does nothing.
     */
    private void findButtonPress(){
        Util.hideKeyboard(getActivity());
        exitFindButton.setVisibility(View.GONE);
        if(!findString.equals(findEditText.getText().toString())){
            findString = findEditText.getText().toString();
            page = 0;
            request();
        }

    }
}
