/*
 * Shows the paged session list for the activity held in Util.activityEntry. request() bumps the
 * page counter and fetches that page with Retrofit, or falls back to the page cached in
 * SharedPreferences when offline or on failure. loadData() then builds the list: page 1 rebuilds
 * Util.sessionMemories, placing placeholder sessions generated from the activity's weekly schedule
 * before the server sessions. Later pages append to that same shared list. A trailing null entry
 * lets the adapter ask for the next page through loadMoreData, and scrolling tells the host when
 * the list leaves or returns to the top.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.session;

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
import com.example.ligup.ligup.models.entities.headers.SessionHeader;
import com.example.ligup.ligup.models.entities.objects.ActivitySessionEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityTimeEntry;
import com.example.ligup.ligup.models.entities.objects.AttendancesNumbers;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.session.detail.ActivitySessionDetailActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentActivitySession extends Fragment {

    private ProgressBar progressBar;
    private View noDataView;
    private OnFragmentInteractionListener listener;
    private RecyclerView listView;
    private Button reloadButton;
    private SessionListAdapter listAdapter;
    /**
     * Last requested page, 1-based once request() has run; resetting it to 0 makes the next
     * request rebuild the list from page 1.
     */
    private int page = 0;
    /**
     * Running sum of vertical scroll deltas, used to tell whether the list is at its top.
     */
    private int overallYScroll = 0;
    /**
     * 0 while the host was last told the list is at the top, 1 after it was told the list scrolled
     * down.
     */
    private int lastScrollState = 0;
    /**
     * Cleared when the last page has arrived or no data was found, which stops further page
     * requests.
     */
    private boolean loadMoreList = true;
    /**
     * True while a page request is in flight, so the load-more callback does not start a second
     * one.
     */
    public boolean isLoadingData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() only returns the layout after onCreateView
        // has inflated it.
        listView = getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        reloadButton = getView().findViewById(R.id.reloadButton);
        progressBar =  getView().findViewById(R.id.progress);
        noDataView =  getView().findViewById(R.id.noDataTextView);
        Button reloadOfflineButton = getView().findViewById(R.id.reloadOfflineButton);
        reloadOfflineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View viewReloaded = getView().findViewById(R.id.viewReloaded);
                if (viewReloaded != null) {
                    viewReloaded.setVisibility(View.GONE);
                }

                // After syncing, page goes back to 0 so request() fetches page 1 and rebuilds the
                // whole list instead of appending.
                Util.sync(false, getActivity(), "session");
                page = 0;
                request();
            }
        });

        // The list is requested only when the sessions-list module is enabled; otherwise the
        // no-data view is shown and the list, spinner and reload button are hidden.
        if (Util.getModuleStatus("activities.sessions.list", getContext(), "Lista de sesiones", (TextView)noDataView)) {
            request();
        } else {
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
            }
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (reloadButton != null) {
                reloadButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sesion, container, false);
    }

    /**
     * Increments page before sending, and captures the value in requestPage so stale replies can
     * be dropped. If a reload resets page to 1 while a page 3 reply is still pending, that reply
     * sees 3 != 1 and is ignored.
     */
    private void request() {
        isLoadingData = true;
        page++;
        final int requestPage = page;
        // Only the first page hides the list and shows the spinner; later pages load below the
        // existing rows.
        if (page == 1) {
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (reloadButton != null) {
                reloadButton.setVisibility(View.GONE);
            }
            if (noDataView != null) {
                noDataView.setVisibility(View.GONE);
            }
        }


        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor)
                .build();
        ConnectionService service = restAdapter.create(ConnectionService.class);

        // A logged-in user and a selected activity are both required; without them the splash
        // screen is opened instead.
        if (Util.userLogin != null && Util.activityEntry != null) {
            if (getContext() != null && Util.isNetworkConnected(getContext())) {
                // The page goes into the query string, for example "?page=2".
                service.getSesionList(Util.userLogin.getApi_token(), Util.activityEntry.getId(), "?page=" + page, new Callback<SessionHeader>() {
                    @Override
                    public void success(SessionHeader sessionHeader, Response response) {
                        // A null activity means the fragment is detached, so the reply is
                        // discarded.
                        if (getActivity() != null && requestPage == page) {
                            isLoadingData = false;
                            if (!getActivity().isFinishing()) {
                                View viewReloaded = getView().findViewById(R.id.viewReloaded);
                                if (viewReloaded != null) {
                                    viewReloaded.setVisibility(View.GONE);
                                }
                                // Each page is cached as serialized JSON under
                                // "sesions:<page>:<activity id>", and the offline branches read it
                                // back under the same key.
                                SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", getContext().MODE_PRIVATE).edit();
                                String serializedRequest = sessionHeader.serialize();
                                editor.putString("sesions:" + page + ":" + Util.activityEntry.getId(), serializedRequest);
                                editor.apply();
                                loadData(sessionHeader);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() != null && requestPage == page) {
                            isLoadingData = false;
                            if (!getActivity().isFinishing()) {
                                boolean dataLoaded = true;
                                if (error != null && error.getMessage() != null) {

                                    // An expired login is detected by the exact message "401
                                    // Unauthorized". dataLoaded is then false, so no cached page
                                    // is shown and loadData is not called. Confirming the dialog
                                    // clears all stored preferences if a user is saved, drops
                                    // Util.userLogin, and opens the home screen with menuType 2.
                                    if (error.getMessage().equals("401 Unauthorized")){
                                        dataLoaded = false;

                                        /* Clear data */
                                        new AlertDialog.Builder(getContext())
                                                .setTitle("Error")
                                                .setMessage("Sesión expirada")
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", getContext().MODE_PRIVATE);
                                                        String user = sharedPreferences.getString("user", null);
                                                        if(user != null) {
                                                            sharedPreferences.edit().clear().commit();
                                                        }
                                                        Util.userLogin = null;
                                                        Intent intent = new Intent().setClass(getContext(), GeneralHomeActivity.class);
                                                        intent.putExtra("menuType", 2);
                                                        getContext().startActivity(intent);
                                                    }
                                                })
                                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                                        /* Clear data */


                                    }
                                }
                                // Any other failure is treated like being offline: the banner is
                                // shown and the cached copy of this page is loaded.
                                if (dataLoaded == true) {
                                    TextView textView = getView().findViewById(R.id.offlinetextView);
                                    View viewReloaded = getView().findViewById(R.id.viewReloaded);
                                    if (viewReloaded != null) {
                                        viewReloaded.setVisibility(View.VISIBLE);
                                    }
                                    textView.setText("No hay conexión a internet, intente actualizar");
                                    String sesionRequestSerialized = getContext().getSharedPreferences("ligup.preferences", getContext().MODE_PRIVATE).getString("sesions:" + page + ":" + Util.activityEntry.getId(), null);
                                    if (sesionRequestSerialized != null) {
                                        SessionHeader sessionHeader = SessionHeader.create(sesionRequestSerialized);
                                        loadData(sessionHeader);
                                    } else {
                                        // With no cache, loadData(null) still shows the
                                        // schedule-based sessions on page 1 and turns off further
                                        // paging.
                                        loadData(null);
                                    }
                                }
                            }
                        }
                    }
                });

            } else {
                // With no network, the same cache fallback runs without contacting the server.
                isLoadingData = false;
                TextView textView = getView().findViewById(R.id.offlinetextView);
                View viewReloaded = getView().findViewById(R.id.viewReloaded);
                if (viewReloaded != null) {
                    viewReloaded.setVisibility(View.VISIBLE);
                }
                textView.setText("No hay conexión a internet, intente actualizar");

                String sesionRequestSerialized = getContext().getSharedPreferences("ligup.preferences", getContext().MODE_PRIVATE).getString("sesions:" + page + ":" + Util.activityEntry.getId(), null);
                if (sesionRequestSerialized != null) {
                    SessionHeader sessionHeader = SessionHeader.create(sesionRequestSerialized);
                    loadData(sessionHeader);
                } else {
                    loadData(null);
                }
            }
        } else {
            startActivity(new Intent().setClass(getActivity(), SplashScreenActivity.class));
        }
    }

    /**
     * On page 1 it replaces Util.sessionMemories and attaches a new adapter and scroll listener.
     * On later pages it swaps the trailing null for the new rows. In both cases it finishes by
     * deciding whether another page exists.
     */
    private void loadData(SessionHeader sessionHeader) {
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (page == 1) {
            Util.sessionMemories = new ArrayList<>();

            // This is true only when a response exists with an empty data list; a null header (no
            // cache) still goes on to build the schedule-based sessions.
            boolean isFreeSesionsResponse = false;
            if (sessionHeader != null) {
                if (sessionHeader.getData().size() < 1) {
                    isFreeSesionsResponse = true;
                }
            }

            if (isFreeSesionsResponse) {
                if (noDataView != null) {
                    noDataView.setVisibility(View.VISIBLE);
                }
            } else {


                // Placeholders start from the activity's start date, or from the first server
                // session's date when the server returned any.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String activityStartDate = Util.activityEntry.getStart();
                if (sessionHeader != null) {
                    if (sessionHeader.getData().size() > 0) {
                        ActivitySessionEntry activitySessionEntry = sessionHeader.getData().get(0);
                        activityStartDate = activitySessionEntry.getDate();
                    }
                }

                // Build the upcoming sessions from the activity schedule, day by day
                String getSessionsFrom = Util.convertDateFormater(activityStartDate, 11);
                String gmtTimezoneDate = dateFormat.format(new Date());
                // Walks back from today one day per step: c = 0 is today and c = 1 is yesterday.
                // For each day whose weekday string (format code 12) matches an activity time's
                // getDay(), it adds a session with an empty id, status "active", zero attendance
                // counts, and the date (format code 18) plus the start time. When days is 0 or
                // less, no placeholders are added.
                int days = Util.daysBetween(getSessionsFrom, gmtTimezoneDate);
                for (int c = 0; c < days; c++) {

                    String day = Util.addDays(dateFormat.format(new Date()), c * -1);
                    for (ActivityTimeEntry activityTimeEntry : Util.activityEntry.getActivity_times()) {
                        String sessionDay = Util.convertDateFormater(day, 12);
                        if (sessionDay.equals(activityTimeEntry.getDay())) {
                            ActivityTimeEntry activityTimeEntryLocal = new ActivityTimeEntry("", null, activityTimeEntry.getDay(), activityTimeEntry.getStart_time(), activityTimeEntry.getEnd_time());
                            AttendancesNumbers attendancesNumbers = new AttendancesNumbers("0", "0");
                            ActivitySessionEntry activitySessionEntry = new ActivitySessionEntry("", Util.convertDateFormater(day, 18) + " " + activityTimeEntry.getStart_time(), "active", attendancesNumbers, activityTimeEntryLocal, "1");
                            Util.sessionMemories.add(activitySessionEntry);
                        }
                    }
                }
            }

            // Server sessions follow the generated placeholders in the same list.
            if (sessionHeader != null) {
                Util.sessionMemories.addAll(sessionHeader.getData());
            }

            // The adapter is given Util.sessionMemories, the list that later pages and item clicks
            // also use.
            listAdapter = new SessionListAdapter(Util.sessionMemories);
            listView.setAdapter(listAdapter);
            listAdapter.setContext(getContext());
            listAdapter.setOnClickItemListener(new SessionListAdapter.OnClickItemListener() {
                @Override
                public void loadMoreData() {
                    // Paging requests are ignored while one is in flight or after the last page.
                    if (!isLoadingData && loadMoreList) {
                        request();
                    }
                }
                @Override
                public void click(int position) {

                    // The position indexes Util.sessionMemories directly. The chosen entry is
                    // stored in Util.activitySessionEntry before the detail screen opens, and only
                    // when the sessions-view module is enabled.
                    if (Util.getModuleStatus("activities.sessions.view", getContext(), "Vista de sesiones", null)) {
                        Util.activitySessionEntry = Util.sessionMemories.get(position);
                        Intent intent = new Intent().setClass(getActivity(), ActivitySessionDetailActivity.class);
                        startActivity(intent);
                    }
                }
            });

            // Old listeners are removed first so each page-1 rebuild does not stack another scroll
            // listener.
            listView.clearOnScrollListeners();
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (listView != null && listView.getChildAt(0) != null) {
                        listView.getScrollX();
                        // The state flag makes each host callback fire once per transition.
                        // Scrolling down 40 makes the total 40 while the state is 0, so
                        // scrollToBottom runs and the state becomes 1. Scrolling back up 40
                        // returns the total to 0 while the state is 1, so scrollToTop runs.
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
            });
        } else {
            if (sessionHeader != null) {
                List<ActivitySessionEntry> moreSession = sessionHeader.getData();
                // The removed last element is the null load-more marker that the previous page
                // appended, since load-more only runs while loadMoreList is true.
                Util.sessionMemories.remove(Util.sessionMemories.size() - 1);
                Util.sessionMemories.addAll(moreSession);
                listAdapter.setSessionMemories(Util.sessionMemories);
                listAdapter.notifyDataSetChanged();
            }
        }

        // A trailing null entry marks the "load more" cell
        if (sessionHeader != null) {
            // The last page is reached when the server's total equals the index of the last
            // returned row. For example, total 45 and to 45 stops paging, while to 20 appends a
            // null so the adapter can request more.
            if (sessionHeader.getTotal().equals(sessionHeader.getTo())) {
                loadMoreList = false;
            } else {
                Util.sessionMemories.add(null);
                loadMoreList = true;
            }
        } else {
            // With no header (no response and no cache), paging stops.
            loadMoreList = false;
        }

    }

    /**
     * Rebinds the adapter to the current Util.sessionMemories and redraws it; this does nothing
     * before page 1 has created the adapter.
     */
    public void reloadData() {
        if (listAdapter != null) {
            listAdapter.setSessionMemories(Util.sessionMemories);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host makes
        // attaching throw.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Lets the host react when the session list scrolls away from its top or returns to it.
     */
    public interface OnFragmentInteractionListener {
        void scrollToTop();
        void scrollToBottom();
    }

}
