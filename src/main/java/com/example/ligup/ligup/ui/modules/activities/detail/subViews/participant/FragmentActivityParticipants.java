/*
 * Shows the paged list of participants for the activity held in Util.activityEntry. Pages come
 * from the REST service, and when the device is offline or the call fails, from copies of each
 * page cached in SharedPreferences. onActivityCreated wires the buttons and starts request(),
 * which advances page and then either reads the cache or calls the server; both paths end in
 * loadData. loadData turns each participant's profile fields into label/value rows, puts locally
 * stored offline registrations ahead of the first page, and either builds the adapter or extends
 * it. The rows live in the shared Util.participantMemories, where a trailing null marks that
 * another page exists, and scroll movement is reported to the host through
 * OnFragmentInteractionListener.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant;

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
import com.example.ligup.ligup.models.entities.headers.ParticipantHeader;
import com.example.ligup.ligup.models.entities.objects.ParticipantMemory;
import com.example.ligup.ligup.models.entities.objects.UserAdditionalDataEntry;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.detail.ActivityUserDetailActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.tickets.ActivityTicketsActivity;
import com.example.ligup.ligup.ui.modules.customers.GeneralCustomersAdapter;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentActivityParticipants extends Fragment{

    /**
     * Set up in onActivityCreated; request and loadData expect it to be non-null, so they must not
     * run before that point.
     */
    private RecyclerView particiapntListView;
    private ParticipantsListAdapter listAdapter;
    private ProgressBar progressBar;
    private Button reloadButton;
    private TextView noDataView;

    /**
     * Number of the last page asked for, starting at 0 so that the first request() moves it to 1.
     * Callers reset it to 0 to reload from the first page.
     */
    private int page = 0;
    private boolean loadMoreList = true;
    /**
     * 0 while the list is at its top and 1 after it has scrolled down, so each transition fires
     * only one host callback instead of one per scroll event.
     */
    private int lastScrollState = 0;
    /**
     * Running sum of vertical scroll deltas since the adapter was last rebuilt, used as the
     * distance from the top of the list.
     */
    private int overallYScroll = 0;

    /**
     * True while a page request is in flight; loadMoreData checks it so that a second page cannot
     * be asked for before the first one answers.
     */
    public boolean isLoadingData = false;


    /**
     * The attached activity must implement this; it hears when the list leaves its top and when it
     * comes back.
     */
    public interface OnFragmentInteractionListener {
        void scrollToBottom();
        void scrollToTop();
    }

    private OnFragmentInteractionListener listener;


    public FragmentActivityParticipants() {

        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    /**
     * Only inflates the layout; view lookups wait for onActivityCreated, when getView() returns
     * this layout.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_participants, container, false);
    }

    /**
     * Finds the views, shows the add button only when creating participants is allowed, then loads
     * page 1 if the list module is enabled. If it is not enabled, only the no-data view stays
     * visible.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        particiapntListView = (RecyclerView) getView().findViewById(R.id.participantsListView);
        particiapntListView.setHasFixedSize(true);
        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        particiapntListView.setLayoutManager(layout);


        reloadButton = (Button) getView().findViewById(R.id.reloadButton);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        noDataView = (TextView) getView().findViewById(R.id.noDataTextView);
        noDataView.setVisibility(View.GONE);

        Button offLineButton = (Button) getView().findViewById(R.id.reloadOfflineButton);
        final Button locallAddButton = (Button) getView().findViewById(R.id.addButton);
        View v = getView().findViewById(R.id.addButtonView);

        // Hides the offline banner, starts a participant sync through Util.sync, and reloads from
        // page 1.
        offLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getView().findViewById(R.id.viewReloaded).setVisibility(View.GONE);
                Util.sync(false, getActivity(),"participant");

                page = 0;
                request();
            }
        });

        // The add entry point shows only when a user is logged in and the create permission is
        // exactly the string "true"; a null permission or any other value hides it.
        if(Util.userLogin != null && Util.participantPermissions != null && Util.participantPermissions.getCreate() != null){
            if(Util.participantPermissions.getCreate().equals("true")){
                v.setVisibility(View.VISIBLE);

                locallAddButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // When Util.checkDate fails, the user only sees an alert and the tickets
                        // screen is not opened.
                        if(!Util.checkDate(getContext())){

                            new AlertDialog.Builder(getContext())
                                    .setTitle("Error")
                                    .setMessage("Hay una inconsistencia con la data del celular, has cambiado la fecha de tu dispositivo?")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }})
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                            return;
                        }

                        if(Util.getModuleStatus("activities.registrations.create", getContext(), "Registro de participante", null)) {

                            // Clears the shared navigation markers before opening the tickets
                            // screen, so that screen does not see values left by an earlier flow.
                            Util.parentEditProfile = "";
                            Util.findParticipantNextView = "";

                            Intent myIntent = new Intent().setClass(getActivity(), ActivityTicketsActivity.class);
                            startActivity(myIntent);
                        }
                    }
                });
            }else{
                v.setVisibility(View.GONE);
            }
        }else{
            v.setVisibility(View.GONE);
        }

        // The no-data view is passed to the module check here, while the item-view and create
        // checks pass null.
        if (Util.getModuleStatus("activities.registrations.list", getContext(), "Lista de participantes", noDataView)) {

            request();

        } else {
            noDataView.setVisibility(View.VISIBLE);
            particiapntListView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
        }
    }


    /**
     * Loads the next page. It always increments page first, so the page number in the cache key
     * and in the query is the one being loaded.
     */
    private void request(){
        isLoadingData = true;
        page++;

        // Only the first page swaps the list for the spinner; later pages load while the current
        // rows stay on screen.
        if(page == 1) {
            particiapntListView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        // Offline path: shows the banner and loads the cached copy of this page, keyed
        // "participants:<page>:<activityId>". With no cached copy it loads null, which loadData
        // shows as an empty page and treats as the end of the list.
        if(getContext() == null || !Util.isNetworkConnected(getContext())){
            isLoadingData = false;

            TextView offLineTextView = (TextView)getView().findViewById(R.id.offlinetextView);
            getView().findViewById(R.id.viewReloaded).setVisibility(View.VISIBLE);
            offLineTextView.setText("No hay conexión a internet, intente actualizar");


            SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            if(Util.activityEntry != null && Util.activityEntry.getId() != null) {
                String participants = preferences.getString("participants:" + page + ":" + Util.activityEntry.getId(), null);

                if(participants != null){
                    ParticipantHeader header = ParticipantHeader.create(participants);
                    loadData(header);
                }else{
                    loadData(null);
                }
            }else{
                loadData(null);
            }
            return;
        }

        // A new Retrofit adapter is built on each call, using the shared endpoint and
        // Util.requestInterceptor.
        ConnectionService restService = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build().create(ConnectionService.class);

        // With no current activity or no logged-in user, the screen returns to the splash activity
        // instead of making the call.
        if(Util.activityEntry == null || Util.userLogin == null){
            Intent myIntent = new Intent().setClass(getActivity(), SplashScreenActivity.class);
            startActivity(myIntent);
            return;
        }


        // Captures the page being asked for, so a callback can tell whether a reload or a later
        // request has changed page in the meantime.
        final int requestedPage = page;
        restService.getParticipantsList(Util.userLogin.getApi_token(), Util.activityEntry.getId(), "?page="+page, new Callback<ParticipantHeader>() {

            @Override
            public void success(ParticipantHeader participantHeader, Response response) {

                // The response can arrive after the fragment's view is gone, or after a newer
                // request has moved the page. In that case the UI work is skipped and the page is
                // not cached.
                if(getView() == null || requestedPage != page){
                    return;
                }
                // Only a current response clears the loading flag; a stale one returns first and
                // leaves the flag to the newer request.
                isLoadingData = false;
                getView().findViewById(R.id.viewReloaded).setVisibility(View.GONE);
                SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                String serializedParticipantHeader = participantHeader.serialize();
                // Caches the response under the same key the offline path reads, so page 2 of
                // activity 15 is stored as "participants:2:15" and can be shown later without a
                // connection.
                editor.putString("participants:"+page+":"+Util.activityEntry.getId(), serializedParticipantHeader);
                editor.apply();
                loadData(participantHeader);
            }

            @Override
            public void failure(RetrofitError error) {
                if(getView() == null || requestedPage != page){
                    return;
                }

                isLoadingData = false;

                Boolean showOffline = true;
                // Only an error message exactly equal to "401 Unauthorized" counts as an expired
                // session; every other failure uses the cached page.
                if(error != null && error.getMessage() != null && error.getMessage().equals("401 Unauthorized")){
                    showOffline = false;
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("Sesión expirada")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                    String userEntry = preferences.getString("user", null);

                                    if(userEntry != null){
                                        // Clears every stored preference, including cached pages
                                        // and offline registrations, but only when a saved "user"
                                        // entry exists. The in-memory login is set to null either
                                        // way.
                                        preferences.edit().clear().commit();
                                    }
                                    Util.userLogin = null;

                                    Intent myIntent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                    myIntent.putExtra("menuType", 2);
                                    startActivity(myIntent);
                                }})
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }

                // The same fallback as the offline branch of request(), using the page that was
                // asked for.
                if(showOffline) {
                    TextView offLineTextView = (TextView) getView().findViewById(R.id.offlinetextView);
                    getView().findViewById(R.id.viewReloaded).setVisibility(View.VISIBLE);
                    offLineTextView.setText("No hay conexión a internet, intente actualizar");


                    SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

                    String participants = preferences.getString("participants:" + page + ":" + Util.activityEntry.getId(), null);

                    if (participants != null) {
                        ParticipantHeader header = ParticipantHeader.create(participants);
                        loadData(header);
                    }else {
                        loadData(null);
                    }
                }
            }
        });
    }

    /**
     * Public entry point for reloading: resetting page to 0 makes the next request fetch page 1
     * and rebuild the list.
     */
    public void reloadData(){
        page = 0;
        request();
    }


    /**
     * Builds display rows for a page and shows them. header is null when no data could be had,
     * which shows an empty first page and stops further paging.
     */
    private void loadData(ParticipantHeader header){

        particiapntListView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if(header != null) {
            // Profile fields that are present become label/value rows, and any additional data
            // sent by the server is placed after them. Empty strings are skipped like nulls.
            for (ParticipantMemory dataEntry : header.getData()) {
                if(dataEntry.getUser() != null){
                    List<UserAdditionalDataEntry> addtionalData = new ArrayList<UserAdditionalDataEntry>();

                    if(dataEntry.getUser().getRut() != null && !dataEntry.getUser().getRut().equals("")){
                        addtionalData.add(new UserAdditionalDataEntry("RUT", dataEntry.getUser().getRut()));
                    }
                    if(dataEntry.getUser().getBirthdate() != null && !dataEntry.getUser().getBirthdate().equals("")){
                        addtionalData.add(new UserAdditionalDataEntry("Fecha de nacimiento", Util.convertDateFormater(dataEntry.getUser().getBirthdate(), 7)));
                    }

                    if(dataEntry.getUser().getPhone() != null && !dataEntry.getUser().getPhone().equals("")){
                        addtionalData.add(new UserAdditionalDataEntry("Telefono", dataEntry.getUser().getPhone()));
                    }

                    if(dataEntry.getUser().getAdress() != null && !dataEntry.getUser().getAdress().equals("")){
                        addtionalData.add(new UserAdditionalDataEntry("Direccion", dataEntry.getUser().getAdress()));
                    }

                    // "M" and "F" map to their labels; any other non-empty value is shown as "No
                    // especificado".
                    if(dataEntry.getUser().getGender() != null && !dataEntry.getUser().getGender().equals("")){
                        String s = "No especificado";
                        if(dataEntry.getUser().getGender().equals("M")){
                            s = "Masculino";
                        }else if(dataEntry.getUser().getGender().equals("F")){
                            s = "Femenino";
                        }
                        addtionalData.add(new UserAdditionalDataEntry("Género", s));
                    }

                    // The server's own additional entries come after the profile rows, so they
                    // always appear below RUT, birthdate, phone, address and gender.
                    if(dataEntry.getAdditionaldata() != null){
                        addtionalData.addAll(dataEntry.getAdditionaldata());
                    }

                    dataEntry.setAdditionaldata(addtionalData);
                }
            }
        }


        // The first page replaces the whole list and builds a new adapter; later pages are
        // appended to the existing one.
        if(page == 1) {

            List<ParticipantMemory> offlineMemories = new ArrayList<>();

            SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            String offlineParticipantsString = preferences.getString("offlineParticipants", null);


            if (offlineParticipantsString != null) {

                Gson gson = new Gson();
                // "offlineParticipants" holds a JSON array of preference keys, and each key points
                // to a stored JSON user record.
                List<String> offlineParticipants = gson.fromJson(offlineParticipantsString, List.class);


                for (String participantId : offlineParticipants) {

                    String participantUser = preferences.getString(participantId, null);

                    if (participantUser != null) {

                        // keys are "<prefix>:<activityId>:<userId>"
                        String[] components = participantId.split(":");
                        String participantUserId = components[2];

                        // Only records whose key names the logged-in user's id and the current
                        // activity's id are shown. Records for other activities or users stay
                        // stored but are not listed.
                        if (Util.userLogin.getId().equals(participantUserId)) {
                            if (Util.activityEntry.getId().equals(components[1])) {
                                try {

                                    // Each local record becomes an active participant marked
                                    // offline "1", carrying only RUT, birthdate and gender rows.
                                    ParticipantMemory participantMemory = new ParticipantMemory();
                                    participantMemory.setStatus("active");
                                    participantMemory.setOffline("1");

                                    // org.json getString throws JSONException when a key is
                                    // missing, so a record lacking any of the read fields is
                                    // skipped by the catch below.
                                    JSONObject jsonObject = new JSONObject(participantUser);


                                    List<UserAdditionalDataEntry> addtionalData = new ArrayList<UserAdditionalDataEntry>();
                                    if(jsonObject.getString("rut") != null && !jsonObject.getString("rut").equals("")) {
                                        addtionalData.add(new UserAdditionalDataEntry("RUT", jsonObject.getString("rut")));
                                    }
                                    if(jsonObject.getString("birthdate") != null && !jsonObject.getString("birthdate").equals("")) {
                                        addtionalData.add(new UserAdditionalDataEntry("Fecha de nacimiento", Util.convertDateFormater(jsonObject.getString("birthdate"), 10)));
                                    }
                                    if(jsonObject.getString("gender") != null && !jsonObject.getString("gender").equals("")) {
                                        String s = "No especificado";
                                        if(jsonObject.getString("gender").equals("M")){
                                            s = "Masculino";
                                        }else if(jsonObject.getString("gender").equals("F")){
                                            s = "Femenino";
                                        }
                                        addtionalData.add(new UserAdditionalDataEntry("Género", s));
                                    }
                                    participantMemory.setAdditionaldata(addtionalData);

                                    UserEntry participant = new UserEntry(
                                            jsonObject.getString("m_lastname"),
                                            jsonObject.getString("birthdate"),
                                            jsonObject.getString("rut"),
                                            jsonObject.getString("email"),
                                            jsonObject.getString("name"),
                                            jsonObject.getString("gender"),
                                            jsonObject.getString("f_lastname"),
                                            jsonObject.getString("country_id"),
                                            jsonObject.getString("identity_document_type_id"));
                                    participantMemory.setUser(participant);

                                    offlineMemories.add(participantMemory);

                                    // Replaces the banner text so it says there is local data
                                    // waiting to be updated instead of the no-connection message.
                                    getView().findViewById(R.id.viewReloaded).setVisibility(View.VISIBLE);
                                    TextView offLineTextView = (TextView) getView().findViewById(R.id.offlinetextView);
                                    offLineTextView.setText("Hay data almacenada localmente, por favor actualice");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }
            }


            // Starts with an empty list so that a null header still gives a valid, empty list.
            List<ParticipantMemory> participantMemories = new ArrayList<ParticipantMemory>();
            if(header != null) {
                participantMemories = header.getData();
            }

            // Offline records go in front of the server rows; for example, 2 local and 10 fetched
            // give 12 rows with the local ones at positions 0 and 1.
            if(offlineMemories.size() > 0){
                Button syncButton = (Button)getView().findViewById(R.id.reloadButton);
                syncButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("aqui deberia sincronizar");
                    }
                });
                offlineMemories.addAll(participantMemories);
                participantMemories = offlineMemories;
            }

            // Published through Util so that later pages and the detail screen read the same list
            // this adapter shows.
            Util.participantMemories = participantMemories;

            // The no-data message is decided before the placeholder null is appended below, so an
            // empty first page with more pages still shows it.
            if (Util.participantMemories.size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }

            if (participantMemories != null) {
                listAdapter = new ParticipantsListAdapter(participantMemories);
                particiapntListView.setAdapter(listAdapter);
                listAdapter.setContext(getContext());
                // Holds the two adapter callbacks: loading the next page and opening one
                // participant.
                listAdapter.setOnClickItemListener(new GeneralCustomersAdapter.OnClickItemListener() {

                    @Override
                    public void loadMoreData() {

                        // Skips the call while a request is in flight, so repeated end-of-list
                        // signals fetch the next page only once.
                        if(isLoadingData){
                            return;
                        }
                        request();
                    }

                    @Override
                    public void click(int position) {

                        if (Util.getModuleStatus("activities.registrations.view", getContext(), "Vista de participante", null)) {

                            // Position indexes the shared list, where offline records come first,
                            // so it matches the rows as shown.
                            ParticipantMemory participantMemory = Util.participantMemories.get(position);

                            Util.parentEditProfile = "participant";
                            Util.participantMemory = participantMemory;

                            Intent myIntent = new Intent().setClass(getActivity(), ActivityUserDetailActivity.class);
                            startActivity(myIntent);
                        }
                    }
                });


                // Drops the scroll listener added on an earlier first-page load and resets the
                // distance, since the new adapter starts at the top. If the host was told the list
                // had left the top, it is now told the list is back.
                particiapntListView.clearOnScrollListeners();
                overallYScroll = 0;
                if (lastScrollState == 1) {
                    listener.scrollToTop();
                    lastScrollState = 0;
                }
                particiapntListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                        super.onScrolled(recyclerView, dx, dy);


                        // Only counts scrolling while the list has at least one child on screen.
                        if (particiapntListView != null && particiapntListView.getChildAt(0) != null) {
                            particiapntListView.getScrollX();
                            overallYScroll += dy;


                            // Fires each transition once: for example, dy 30 then -30 gives a sum
                            // of 30, which calls scrollToBottom and sets the state to 1, and then
                            // a sum of 0, which calls scrollToTop and sets it back to 0.
                            if (overallYScroll == 0 && lastScrollState == 1) {
                                listener.scrollToTop();
                                lastScrollState = 0;
                            } else if (overallYScroll > 0 && lastScrollState == 0) {
                                listener.scrollToBottom();
                                lastScrollState = 1;
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });


            }else {
                Intent myIntent = new Intent().setClass(getContext(), SplashScreenActivity.class);
                startActivity(myIntent);
            }

        }else {
            // A later page with no data adds no rows, but the step below still removes the
            // placeholder.
            List<ParticipantMemory> participantMemories = header != null ? header.getData() : new ArrayList<ParticipantMemory>();

            // drop the trailing null placeholder of the previous page
            Util.participantMemories.remove(Util.participantMemories.size() - 1);
            // New rows go after the rows already shown, and the adapter is pointed at the shared
            // list and refreshed.
            Util.participantMemories.addAll(participantMemories);


            listAdapter.setParticipantMemories(Util.participantMemories);

            listAdapter.notifyDataSetChanged();
        }

        // The end of paging is detected when the server's total equals the index of the page's
        // last row; for example, total 45 and to 45 means no null is added, while to 40 adds the
        // null that asks for another page.
        if(header != null) {
            if (header.getTotal().equals(header.getTo())) {
                loadMoreList = false;

            } else {
                Util.participantMemories.add(null);
                loadMoreList = true;
            }
        }else{
            loadMoreList = false;
        }
    }




    /**
     * Fails fast if the host activity does not implement OnFragmentInteractionListener, because
     * the scroll handling calls it without a null check.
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

    /**
     * Drops the host reference so the fragment does not hold a detached activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
