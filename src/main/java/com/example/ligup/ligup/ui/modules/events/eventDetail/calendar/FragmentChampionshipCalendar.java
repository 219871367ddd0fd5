/*
 * Shows a championship's fixture calendar: a spinner of days or rounds above a list of games, with
 * every response cached in the "ligup.preferences" SharedPreferences file. loadViews picks the
 * path from the static Util.stageMemory and Util.stagePhaseMemory. A stage with no children loads
 * days, a "phase_groups" phase loads rounds, and a "phase_brackets" phase loads its games
 * directly. Day and round lists go through loadDataDays, which fills the spinner, preselects an
 * entry by the current time and then loads that entry's games. Loaded games are written to static
 * Util fields, and a tapped game is put in Util.squeduleMemory before a detail activity opens.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.DaysHeader;
import com.example.ligup.ligup.models.entities.headers.SqueduleGroupHeader;
import com.example.ligup.ligup.models.entities.headers.SqueduleHeader;
import com.example.ligup.ligup.models.entities.objects.SqueduleGroupMemory;
import com.example.ligup.ligup.models.entities.objects.SqueduleMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.individual.ChampionshipIndividualFixtureActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.ChampionshipTeamFixtureActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.viewModels.entities.DayMemory;
import com.example.ligup.ligup.viewModels.entities.MonthMemory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentChampionshipCalendar extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the host must implement the interface or attaching
     * throws.
     */
    private OnFragmentInteractionListener listener;
    private ProgressBar progressBar;
    private ProgressBar dateProgressBar;
    private Button reloadButton;
    private Button reloadDateButton;
    private View noDataView;
    private ListView listView;
    public int pos = 0;
    private RelativeLayout lateralScrollLinearLayout;

    private ListAdapter listAdapter;

    /**
     * Part of the grouped-fixture cache key; request sets it to 1 and errorData steps it back down
     * by one.
     */
    private int page = 0;

    public int daysBetween = 0;
    public String todaydayRest = "";
    public String tomorrowRest = "";

    private ImageView shadowImageView;
    private Spinner journeisSpinner;
    private TextView journeyTextView;

    /**
     * The day or round whose games are shown. Its id goes into the individual request and cache
     * key, and its order becomes the day_order filter for group phases. loadDataDays and the
     * spinner listener replace it.
     */
    private DayMemory selectedDay = new DayMemory();
    public List<MonthMemory> monthMemories = new ArrayList<>();
    /**
     * The day list last given to loadDataDays; its indexes match the spinner positions one to one,
     * and getSelectedDay scans it.
     */
    private List<DayMemory> dayMemories = new ArrayList<>();

    private TextView noDataDateTextView;

    public FragmentChampionshipCalendar() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
	    // attachToRoot is false because the fragment manager adds the returned view to the
	    // container itself.
	    return inflater.inflate(R.layout.fragment_championship_calendar, container, false);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Views are looked up here rather than in onCreateView because getView() only returns the
        // inflated layout after onCreateView has returned.
        listView = getView().findViewById(R.id.listView);
        reloadButton = getView().findViewById(R.id.reloadButton);
        reloadDateButton = getView().findViewById(R.id.reloadDateButton);
        progressBar = getView().findViewById(R.id.progress);
        dateProgressBar = getView().findViewById(R.id.dateProgress);
        noDataView = getView().findViewById(R.id.noDataTextView);
        shadowImageView = getView().findViewById(R.id.shadowImageView);
        noDataDateTextView = getView().findViewById(R.id.noDataDateTextView);

        final LinearLayout linearLayout = getView().findViewById(R.id.linearLayout);
        lateralScrollLinearLayout = getView().findViewById(R.id.lateralScrollLinearLayout);
        journeisSpinner = getView().findViewById(R.id.journeisSpinner);
        journeyTextView = getView().findViewById(R.id.journeyTextView);

        // Tints the spinner background with the main color; the spinner listener applies the same
        // tint again on every selection.
        journeisSpinner.getBackground().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_ATOP);

        // Starts the request chain, so every view field above must already be bound or the loaders
        // would dereference null.
        loadViews();
	}

    /**
     * Loads the games of selectedDay for a stage without children and shows them through
     * loadDataIndividual. The cache key is the championship, stage and day ids joined by colons,
     * so championship 5, stage 9 and day 3 give "championships.games.individual:5:9:3". A
     * successful response is cached before display. A failed or offline request falls back to that
     * cached entry, and only an empty cache reaches errorData.
     */
    private void requestIndividual(){
        noDataView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);

        // A fresh RestAdapter is built on every call, using the shared Util request interceptor
        // and the Constants endpoint.
        RestAdapter connection = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
        final ConnectionService service = connection.create(ConnectionService.class);

        if(this.getContext() != null && Util.isNetworkConnected(this.getContext())) {
            service.getIndividualGame(Util.championship.getId(), Util.stageMemory.getId(), selectedDay.getId(), new Callback<SqueduleHeader>() {
                @Override
                public void success(SqueduleHeader squeduleHeader, Response response) {
                    // The callback can arrive after the fragment has left its activity; the check
                    // skips that case, because getContext() would then be null.
                    if (getActivity() != null) {
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                        String json = squeduleHeader.serialize();
                        editor.putString("championships.games.individual:" + Util.championship.getId() + ":" + Util.stageMemory.getId() + ":" + selectedDay.getId(), json);
                        editor.apply();

                        loadDataIndividual(squeduleHeader);
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() != null) {
                        // Failure reuses the exact key written on success, so the last good
                        // response for this championship, stage and day is shown instead of an
                        // error.
                        String json = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("championships.games.individual:" + Util.championship.getId() + ":" + Util.stageMemory.getId() + ":" + selectedDay.getId(), null);

                        if (json != null) {
                            SqueduleHeader squeduleHeader = SqueduleHeader.create(json);

                            loadDataIndividual(squeduleHeader);
                        }
                        else {
                            errorData(error);
                        }
                    }
                }
            });
        }
        else {
            // Offline path: nothing is sent, and the same cache key is read synchronously; a miss
            // passes null to errorData, which then shows the reload button.
            String json = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("championships.games.individual:" + Util.championship.getId() + ":" + Util.stageMemory.getId() + ":" + selectedDay.getId(), null);

            if (json != null) {
                SqueduleHeader squeduleHeader = SqueduleHeader.create(json);
                loadDataIndividual(squeduleHeader);
            }
            else {
                errorData(null);
            }
        }
    }

    /**
     * Loads the day list of a stage without children, keyed by championship and stage ids, and
     * hands it to loadDataDays. Failures without a cached copy go to errorDataDays, so they affect
     * the date strip rather than the game list.
     */
    private void requestDays(){
        noDataDateTextView.setVisibility(View.GONE);
        dateProgressBar.setVisibility(View.VISIBLE);
        reloadDateButton.setVisibility(View.GONE);
        shadowImageView.setVisibility(View.GONE);
        // The strip label reads "Día" here and "Jornada" in requestJourneis, so the same spinner
        // serves both kinds of list.
        journeyTextView.setText("Día");

        RestAdapter connection = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
        final ConnectionService service = connection.create(ConnectionService.class);

        if(this.getContext() != null && Util.isNetworkConnected(this.getContext())) {
            service.getGameDays(Util.championship.getId(), Util.stageMemory.getId(), new Callback<DaysHeader>() {
                @Override
                public void success(DaysHeader daysHeader, Response response) {
                    if (getActivity() != null) {
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                        String json = daysHeader.serialize();
                        editor.putString("championships.days:" + Util.championship.getId() + ":" + Util.stageMemory.getId(), json);
                        editor.apply();

                        loadDataDays(daysHeader);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() != null) {
                        String json = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("championships.days:" + Util.championship.getId() + ":" + Util.stageMemory.getId(), null);

                        if (json != null) {
                            DaysHeader daysHeader = DaysHeader.create(json);

                            loadDataDays(daysHeader);
                        } else {
                            errorDataDays(error);
                        }
                    }
                }
            });
        }
        else {
            String json = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("championships.days:" + Util.championship.getId() + ":" + Util.stageMemory.getId(), null);
            if (json != null) {
                DaysHeader daysHeader = DaysHeader.create(json);
                loadDataDays(daysHeader);
            }
            else {
                errorDataDays(null);
            }
        }
    }

    /**
     * Same flow as requestDays, but for a group phase's rounds. The request and its cache key use
     * Util.stagePhaseMemory's id instead of the stage id, under the "championships.journeis"
     * prefix, and the result also goes through loadDataDays.
     */
    private void requestJourneis(){
        noDataDateTextView.setVisibility(View.GONE);
        dateProgressBar.setVisibility(View.VISIBLE);
        reloadDateButton.setVisibility(View.GONE);
        shadowImageView.setVisibility(View.GONE);
        journeyTextView.setText("Jornada");

        RestAdapter connection = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
        final ConnectionService service = connection.create(ConnectionService.class);

        if(this.getContext() != null && Util.isNetworkConnected(this.getContext())) {
            service.getJourneis(Util.championship.getId(), Util.stagePhaseMemory.getId(), new Callback<DaysHeader>() {
                @Override
                public void success(DaysHeader daysHeader, Response response) {
                    if (getActivity() != null) {
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                        String json = daysHeader.serialize();
                        editor.putString("championships.journeis:" + Util.championship.getId() + ":" + Util.stagePhaseMemory.getId(), json);
                        editor.apply();

                        loadDataDays(daysHeader);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() != null) {
                        String json = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("championships.journeis:" + Util.championship.getId() + ":" + Util.stagePhaseMemory.getId(), null);

                        if (json != null) {
                            DaysHeader daysHeader = DaysHeader.create(json);

                            loadDataDays(daysHeader);
                        } else {
                            errorDataDays(error);
                        }
                    }
                }
            });
        }
        else {
            String json = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("championships.journeis:" + Util.championship.getId() + ":" + Util.stagePhaseMemory.getId(), null);
            if (json != null) {
                DaysHeader daysHeader = DaysHeader.create(json);
                loadDataDays(daysHeader);
            }
            else {
                errorDataDays(null);
            }
        }
    }

    /**
     * Loads games grouped by stage for the current phase and shows them through loadData. For
     * group phases the request is limited to the selected round. Responses are cached per page,
     * championship, phase and filter, with the same cache fallback as the other loaders.
     */
    private void request(){
        noDataView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);

        // page has just been set to 1, so the block below runs and hides the old list while the
        // new one loads.
        page = 1;

        if(page == 1){
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        String url = "";
        // The day_order filter is added only for a "phase_groups" phase with a non-empty selected
        // order; bracket phases get no filter. An order of "2" makes the query
        // "?grouped_by=stage&day_order=2".
        if(selectedDay != null && selectedDay.getOrder() != null && !selectedDay.getOrder().equals("") && Util.stagePhaseMemory != null && Util.stagePhaseMemory.getType() != null && Util.stagePhaseMemory.getType().getKey() != null && Util.stagePhaseMemory.getType().getKey().equals("phase_groups")){
            url = url + "&day_order=" + selectedDay.getOrder();
        }

        RestAdapter connection = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
        final ConnectionService service = connection.create(ConnectionService.class);

        if(Util.stagePhaseMemory != null && Util.stagePhaseMemory.getId() != null){
            // Final copy of the filter for the anonymous callback. Because the filter ends the
            // cache key, each round is cached on its own: page 1, championship 5, phase 7 and
            // order 2 give "championships.stages.games:1:5:7:&day_order=2".
            final String extraQuery = url;
            if(this.getContext() != null && Util.isNetworkConnected(this.getContext())) {
                service.getSquedule(Util.championship.getId(), Util.stagePhaseMemory.getId(), "?grouped_by=stage" + url, new Callback<SqueduleGroupHeader>() {
                    @Override
                    public void success(SqueduleGroupHeader squeduleGroupHeader, Response response) {
                        if (getActivity() != null) {
                            SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                            String json = squeduleGroupHeader.serialize();
                            editor.putString("championships.stages.games:" + page + ":" + Util.championship.getId() + ":" + Util.stagePhaseMemory.getId() + ":" + extraQuery, json);
                            editor.apply();

                            loadData(squeduleGroupHeader);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() != null) {
                            String json = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("championships.stages.games:" + page + ":" + Util.championship.getId() + ":" + Util.stagePhaseMemory.getId() + ":" + extraQuery, null);

                            if (json != null) {
                                SqueduleGroupHeader squeduleGroupHeader = SqueduleGroupHeader.create(json);

                                loadData(squeduleGroupHeader);
                            } else {
                                errorData(error);
                            }
                        }
                    }
                });
            }
            else {
                String json = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("championships.stages.games:" + page + ":" + Util.championship.getId() + ":" + Util.stagePhaseMemory.getId() + ":" + url, null);

                if (json != null) {
                    SqueduleGroupHeader squeduleGroupHeader = SqueduleGroupHeader.create(json);
                    loadData(squeduleGroupHeader);
                } else {
                    errorData(null);
                }
            }
        }
        else {
            // Without a phase id no request can be built, so the reload button is shown at once.
            errorData(null);
        }
    }

    /**
     * Shared failure handler for the fixture requests. A "401 Unauthorized" message (Retrofit's status
     * line) shows a session-expired dialog. Any other failure, including a cache miss while
     * offline (error == null), shows the reload button. That button always retries request(),
     * whichever call failed.
     */
    private void errorData(RetrofitError error){
        if(!getActivity().isFinishing()) {
            // Steps page back by one; request sets it to 1 again before any retry.
            --page;

            if(error != null) {
                if (error.getMessage() != null) {
                    // Matched against the exact message text, so a 401 whose message reads
                    // differently falls through to the reload button.
                    if (error.getMessage().equals("401 Unauthorized")) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Error")
                                .setMessage("Sesión expirada")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The whole preferences file, cached calendars included,
                                        // is cleared, but only when a "user" entry exists. commit
                                        // writes it synchronously before the home screen opens.
                                        SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                        if (prefs.getString("user", null) != null) {
                                            prefs.edit().clear().commit();
                                        }

                                        Util.userLogin = null;

                                        // Clears the in-memory login and opens GeneralHomeActivity
                                        // with a "menuType" extra of 2.
                                        Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                        intent.putExtra("menuType", 2);
                                        startActivity(intent);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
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
                } else {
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
            } else {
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
     * Failure handler for the day and round requests. A 401 goes through errorData; anything
     * else stops the date progress and shows the date reload button, which reloads the list.
     */
    private void errorDataDays(RetrofitError error){
        // The constant is compared first, so a null message does not throw and simply falls
        // through to the date reload button.
        if(error != null && "401 Unauthorized".equals(error.getMessage())){
            errorData(error);
            return;
        }
        // The game list is hidden too, since without a day or round list no games can be chosen.
        listView.setVisibility(View.GONE);
        dateProgressBar.setVisibility(View.GONE);
        reloadDateButton.setVisibility(View.VISIBLE);
        reloadDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying calls loadViews rather than a single request, so the day-or-round
                // choice is made again from the current stage and phase.
                loadViews();
            }
        });
    }

    /**
     * Fills the spinner from a day or round list, preselects the entry nearest to now, attaches
     * the selection listener and loads that entry's games. Group phases load through request and
     * all other cases through requestIndividual, both here and when the user picks another entry.
     */
    private void loadDataDays(DaysHeader daysHeader){
        journeisSpinner.setVisibility(View.VISIBLE);
        dateProgressBar.setVisibility(View.GONE);
        noDataDateTextView.setVisibility(View.GONE);
        reloadDateButton.setVisibility(View.GONE);
        shadowImageView.setVisibility(View.VISIBLE);

        // An empty list shows the no-dates message and hides the spinner, but loading still
        // continues below. getSelectedDay then returns -1, so selectedDay keeps its previous
        // value.
        if(daysHeader.getData().size() < 1){
            noDataDateTextView.setVisibility(View.VISIBLE);
            journeisSpinner.setVisibility(View.GONE);
        }

        final List<DayMemory> dayMemories = daysHeader.getData();
        // The field is replaced so that getSelectedDay scans the new list; the final local copy is
        // what the listener indexes.
        this.dayMemories = dayMemories;

        final List<String> spinnerModel = new ArrayList<>();
        for(DayMemory dayMemory : dayMemories) {

            // Exactly one label is added per day so that spinner positions stay aligned with
            // dayMemories. A non-empty name wins; otherwise group phases use the order, others use
            // the start date formatted by Util.convertDateFormater with format 13, and the last
            // fallback is the order or "".
            if(dayMemory.getName() != null && !dayMemory.getName().equals("")) {
                spinnerModel.add(dayMemory.getName());
            }
            else{
                if(Util.stagePhaseMemory != null && Util.stagePhaseMemory.getType().getKey().equals("phase_groups")){
                    spinnerModel.add(dayMemory.getOrder());
                }
                else if(dayMemory.getStart() != null && !dayMemory.getStart().equals("")){
                    spinnerModel.add(Util.convertDateFormater(dayMemory.getStart(), 13));
                }
                else{
                    spinnerModel.add(dayMemory.getOrder() != null ? dayMemory.getOrder() : "");
                }
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), R.layout.spinner_custom_item, spinnerModel);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        journeisSpinner.setAdapter(adapter);

        // Both the field and the spinner are set from the same index before the listener is
        // attached, so the preselected day and the shown label match.
        final int selection = getSelectedDay();
        if(selection >= 0){
            selectedDay = this.dayMemories.get(selection);
        }
        journeisSpinner.setSelection(selection);
        journeisSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                journeisSpinner.getBackground().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_ATOP);

                // The position indexes the captured list, which lines up with the labels built
                // above.
                selectedDay = dayMemories.get(position);

                if(Util.stagePhaseMemory != null && Util.stagePhaseMemory.getType().getKey().equals("phase_groups")) {
                    request();
                }
                else{
                    requestIndividual();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                journeisSpinner.getBackground().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_ATOP);
            }
        });

        // Loads the preselected day's games straight away rather than waiting for the listener.
        if(Util.stagePhaseMemory != null && Util.stagePhaseMemory.getType().getKey().equals("phase_groups")) {
            request();
        }
        else{
            requestIndividual();
        }
    }

    /**
     * Shows a grouped fixture list. The groups are flattened into one list with a null slot before
     * each group, and the flat list and the groups are both stored in Util and both handed to the
     * adapter. The empty message is shown over the list rather than instead of it.
     */
    private void loadData(SqueduleGroupHeader squeduleGroupHeader){
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);


        if(squeduleGroupHeader.getData().size() < 1){
            noDataView.setVisibility(View.VISIBLE);
        }

        final List<SqueduleGroupMemory> squeduleGroupMemories = squeduleGroupHeader.getData();
        Util.squeduleMemories = setSqueduleMemories(squeduleGroupMemories);
        Util.squeduleGroupMemories = squeduleGroupMemories;
        listAdapter = new ChampionshipSqueduleListAdapter(getActivity(), Util.squeduleMemories, null);
        ((ChampionshipSqueduleListAdapter) listAdapter).squeduleGroupMemories = squeduleGroupMemories;
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null slots are the group separators from setSqueduleMemories, so tapping one
                // does nothing.
                if(parent.getItemAtPosition(position) != null){
                    Util.squeduleMemory = (SqueduleMemory)parent.getItemAtPosition(position);

                    // The detail screen depends on the stage: without children it is the
                    // individual fixture, otherwise the team fixture. Each opens only if
                    // Util.getModuleStatus allows its module key.
                    if(Util.stageMemory.getChildren().size() < 1) {
                        if(Util.getModuleStatus("championships.events.calendar.individual.view", getContext(), "Detalle de partido individual", null)) {
                            Intent intent = new Intent().setClass(getActivity(), ChampionshipIndividualFixtureActivity.class);
                            startActivity(intent);
                        }
                    }
                    else{
                        if(Util.getModuleStatus("championships.events.calendar.team.view", getContext(), "Detalle de partido en equipo", null)) {
                            Intent intent = new Intent().setClass(getActivity(), ChampionshipTeamFixtureActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }

        });
    }

    /**
     * Shows a flat game list with no group separators, stored in Util.squeduleMemories. Taps are
     * handled the same way as in loadData.
     */
    private void loadDataIndividual(SqueduleHeader squeduleHeader){
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);


        if(squeduleHeader.getData().size() < 1){
            noDataView.setVisibility(View.VISIBLE);
        }

        final List<SqueduleMemory> squeduleMemories = squeduleHeader.getData();
        Util.squeduleMemories = squeduleMemories;
        listAdapter = new ChampionshipSqueduleListAdapter(getActivity(), Util.squeduleMemories, null);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(parent.getItemAtPosition(position) != null){
                    Util.squeduleMemory = (SqueduleMemory)parent.getItemAtPosition(position);

                    if(Util.stageMemory.getChildren().size() < 1) {
                        if(Util.getModuleStatus("championships.events.calendar.individual.view", getContext(), "Detalle de partido individual", null)) {
                            Intent intent = new Intent().setClass(getActivity(), ChampionshipIndividualFixtureActivity.class);
                            startActivity(intent);
                        }
                    }
                    else{
                        if(Util.getModuleStatus("championships.events.calendar.team.view", getContext(), "Detalle de partido en equipo", null)) {
                            Intent intent = new Intent().setClass(getActivity(), ChampionshipTeamFixtureActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }

        });
    }

    /**
     * Returns the index of the first day whose start..end window contains now, or whose start is
     * still in the future; otherwise it returns the last index. A day with an unparsable or empty
     * start is skipped. For three days that start in the past, the past and the future with no end
     * dates, the answer is 2. If every day has passed it is also 2, and an empty list gives -1.
     */
    private int getSelectedDay(){
        // Dates must match "yyyy-MM-dd HH:mm:ss"; a parse failure is swallowed and the date
        // treated as absent.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        int i = 0;
        for(DayMemory dayMemory : dayMemories){
            Date startDate = null;
            if(dayMemory != null && dayMemory.getStart() != null && !dayMemory.getStart().equals("")){
                try {
                    startDate = formatter.parse(dayMemory.getStart());
                }
                catch (Exception ignored){

                }
            }
            Date endDate = null;
            if(dayMemory.getEnd() != null && !dayMemory.getEnd().equals("")){
                try {
                    endDate = formatter.parse(dayMemory.getEnd());
                }
                catch (Exception ignored){

                }
            }

            if(startDate != null) {
                if(endDate != null) {
                    // Both bounds are exclusive: at exactly the start or end instant the day does
                    // not count as current.
                    if(new Date().after(startDate) && new Date().before(endDate)) {
                        return i;
                    }
                }

                // A day that has not started yet is chosen even without an end date, so the first
                // upcoming day wins when none is in progress.
                if(new Date().before(startDate)) {
                    return i;
                }
            }

            ++i;
        }

        return dayMemories.size() - 1;
    }

    /**
     * Holds no methods; onAttach only requires that the host implements it.
     */
    public interface OnFragmentInteractionListener {

	}

    /**
     * Chooses what to load from the static stage and phase, so Util.stageMemory (and
     * Util.stagePhaseMemory when the stage has children) must be set first. A phase type other
     * than groups or brackets hides the strip and loads nothing.
     */
    public void loadViews(){
        if(Util.stageMemory.getChildren().size() < 1){
            lateralScrollLinearLayout.setVisibility(View.VISIBLE);

            requestDays();
        }
        else{
            if(Util.stagePhaseMemory.getType().getKey().equals("phase_groups")){
                lateralScrollLinearLayout.setVisibility(View.VISIBLE);

                requestJourneis();
            }
            else if(Util.stagePhaseMemory.getType().getKey().equals("phase_brackets")){
                lateralScrollLinearLayout.setVisibility(View.GONE);

                request();
            }
            else{
                lateralScrollLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    public void reloadData() {

    }

    /**
     * Flattens groups into one list, inserting a null before each group's games. Two groups of 2
     * and 3 games give [null, g, g, null, g, g, g], seven entries, and an empty input gives an
     * empty list.
     */
    private List<SqueduleMemory> setSqueduleMemories(List<SqueduleGroupMemory> squeduleGroupMemories){
        List<SqueduleMemory> squeduleMemories = new ArrayList<>();

        for(int i = 0; i < squeduleGroupMemories.size(); ++i){
            squeduleMemories.add(null);
            squeduleMemories.addAll(squeduleGroupMemories.get(i).getGames());
        }

        return squeduleMemories;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment no longer holds it.
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentInteractionListener makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }
}
