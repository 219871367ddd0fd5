/*
 * Loads a paged list of sports for the selected delegation in the current championship, with an
 * optional name filter, and shows it through ChampionshipDelegationSportTeamAdapter. request
 * advances the page and calls the remote service. A successful response is cached in shared
 * preferences, and a failure or missing network falls back to that cache before errorData shows a
 * retry or a session-expired dialog. loadData either replaces or extends the shared
 * Util.delegationSports list and appends a null placeholder while more pages remain. The adapter
 * turns that placeholder into the load-more row, which calls request again. A new search resets
 * the page counter and starts from page 1, and the host activity must implement
 * OnFragmentInteractionListener.
 */
package com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.teams;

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
import com.example.ligup.ligup.models.entities.headers.SportListHeader;
import com.example.ligup.ligup.models.entities.objects.SportMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.teams.classification.ChampionshipDelegationTeamsActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

//// Equipos por deporte de una delegación de una competencia
public class FragmentChampionshipDelegationSportTeam extends Fragment {

    private OnFragmentInteractionListener listener;
    
    private ChampionshipDelegationSportTeamAdapter listAdapter;

    private RecyclerView listView;
    private View noDataView;
    private Button exitFindButton;
    private EditText findEditText;
    private Button reloadButton;
    private ProgressBar progressBar;

    /**
     * Last requested page number. request increments it before calling, so 0 means nothing has
     * been requested yet, and errorData decrements it so that a retry asks for the same page
     * again.
     */
    private int page = 0;
    private int fistTimeFind = 0;
    /**
     * Current filter text; an empty string means no filter is sent and none is added to the cache
     * key.
     */
    private String findString = "";
    private boolean loadMoreList = true;
    /**
     * True while a request is pending; the load-more callback checks it so that repeated binds of
     * the placeholder row do not start duplicate requests.
     */
    public boolean isLoadingData = false;
    /**
     * Counts requests that reach the network; each callback compares its captured number with this
     * counter, so only the latest request updates the screen.
     */
    private int requestCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_championship_delegation_team_classification, container, false);
        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (RecyclerView) getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);

        reloadButton = (Button) getView().findViewById(R.id.reloadButton);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);

        Button findButton = (Button) getView().findViewById(R.id.findButton);
        findEditText = (EditText) getView().findViewById(R.id.findDelegationEditText);
        exitFindButton = (Button) getView().findViewById(R.id.exitEditTextButton);

        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findButtonPress();
            }
        });
        // The exit button runs the same search action as the search button, which also hides the
        // exit button and applies whatever text is in the field.
        exitFindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findButtonPress();
            }
        });
        findEditText.setSelected(false);
        // Touching the field shows the exit button; returning false lets the field still handle
        // the touch and take focus.
        findEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                exitFindButton.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // The first page loads only when the module check passes; noDataView is passed as a
        // TextView, so its layout view must be one.
        if (Util.getModuleStatus("championships.delegation.teams.list", getContext(), "Lista de equipos", (TextView) noDataView)) {
            request();
        }
        findEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Enter key or the Done action runs the search; returning false keeps
                // the keyboard's default handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    findButtonPress();
                }
                return false;
            }
        });
    }
    //// cala al servicio de obtener los deportes por delegación en la competencia
    private void request() {
        isLoadingData = true;
        page++;
        // Only the first page swaps the whole screen to a spinner; later pages keep the list
        // visible while the load-more row shows its own spinner.
        if (page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        // This raw filter text is used only in the cache key, while the request URL carries the
        // Uri.encode form of the same text.
        String query = "";
        if (!findString.equals("")) {
            query = "&filters[]=name,like," + findString;
        }
        ConnectionService service = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build()
                .create(ConnectionService.class);
        if (getContext() != null && Util.isNetworkConnected(getContext())) {
            final String finalQuery = query;
            final int requestNumber = ++requestCount;
            // The stage is always the first one in the championship's stage list, so that list
            // must not be empty; the last argument starts with "?page=" and appends the encoded
            // filter when there is one.
            service.getDelegationSportTeams(Util.championship.getId(), Util.championship.getStages().get(0).getId(), Util.delegationMemory.getId(), "?page=" + page + (findString.equals("") ? "" : "&filters[]=name,like," + Uri.encode(findString)), new Callback<SportListHeader>() {
                @Override
                public void success(SportListHeader data, Response response) {
                    // The callback can run after the fragment is detached. The null check skips
                    // all UI and preference work in that case, as does a newer request.
                    if (getActivity() != null && requestNumber == requestCount) {
                        isLoadingData = false;
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                        String string = data.serialize();
                        // With page 2, stage 7, championship 3, delegation 5 and no filter, the
                        // key is "teamsSportChampionship:2:7:3:5:". page is read when the callback
                        // runs, not when the request was sent.
                        editor.putString("teamsSportChampionship:" + page + ":" + Util.championship.getStages().get(0).getId() + ":" + Util.championship.getId() + ":" + Util.delegationMemory.getId() + ":" + finalQuery, string);
                        editor.apply();
                        loadData(data);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() != null && requestNumber == requestCount) {
                        isLoadingData = false;
                        SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        // The same key is used to look up a cached copy of this page; only when
                        // none exists does errorData run.
                        String string = prefs.getString("teamsSportChampionship:" + page + ":" + Util.championship.getStages().get(0).getId() + ":" + Util.championship.getId() + ":" + Util.delegationMemory.getId() + ":" + finalQuery, null);
                        if (string != null) {
                            SportListHeader header = SportListHeader.create(string);
                            loadData(header);
                        } else {
                            errorData(error);
                        }
                    }
                }
            });
        } else {
            // Without a network, the cached page is read at once, with no request sent, and
            // requestCount is left unchanged.
            isLoadingData = false;
            final String finalQuery = query;
            SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            String string = prefs.getString("teamsSportChampionship:" + page + ":" + Util.championship.getStages().get(0).getId() + ":" + Util.championship.getId() + ":" + Util.delegationMemory.getId() + ":" + finalQuery, null);
            if (string != null) {
                SportListHeader header = SportListHeader.create(string);
                loadData(header);
            } else {
                errorData(null);
            }
        }
    }

    private void loadData(SportListHeader data) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);

        // Page 1 replaces the shared list and builds a new adapter. Later pages extend the
        // existing list in place.
        if (page == 1) {
            if (data.getData().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }
            // The shared list becomes the response list object itself, and the adapter is given
            // that same object, so the null appended below becomes its last row.
            Util.delegationSports = data.getData();
            loadList(Util.delegationSports);
        } else {
            // The load-more placeholder at the end goes before the next page is appended.
            Util.delegationSports.remove(Util.delegationSports.size() - 1);
            Util.delegationSports.addAll(data.getData());
            listAdapter.setDelegationSportsMemories(Util.delegationSports);
            listAdapter.notifyDataSetChanged();
        }

        // For example, total 45 with to 20 appends the placeholder and keeps paging; a later page
        // whose to is 45 appends none, so the list ends there.
        if (data.getTotal().equals(data.getTo())) {
            loadMoreList = false;
        } else {
            loadMoreList = true;
            Util.delegationSports.add(null);
        }
    }

    /**
     * A new adapter is built for each first page. sportMemories is the same object as
     * Util.delegationSports, which later pages extend, so a clicked position indexes the current
     * list.
     */
    private void loadList(final List<SportMemory> sportMemories) {
        listAdapter = new ChampionshipDelegationSportTeamAdapter(sportMemories);
        listAdapter.setContext(getContext());
        listView.setAdapter(listAdapter);
        listAdapter.setOnClickItemListener(new ChampionshipDelegationSportTeamAdapter.OnClickItemListener() {
            @Override
            public void loadMoreData() {
                // Binding the placeholder can fire again while a page is loading; the flag makes
                // those extra calls do nothing.
                if (!isLoadingData) {
                    request();
                }
            }

            @Override
            public void click(int p) {
                // The selected item is handed to the next screen through
                // Util.delegationSportSelected, and only when the module check passes.
                if (Util.getModuleStatus("championships.delegation.teams.view", getContext(), "Vista de equipos", null)) {
                    Util.delegationSportSelected = sportMemories.get(p);
                    Intent i = new Intent().setClass(getActivity(), ChampionshipDelegationTeamsActivity.class);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Requires that a first page has already created listAdapter; it points the adapter at the
     * shared list again and redraws it.
     */
    public void reloadData() {
        listAdapter.setDelegationSportsMemories(Util.delegationSports);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Nothing changes once the activity is finishing. Otherwise the page counter is rolled back so
     * that the reload button or the next load-more call asks for the same page.
     */
    private void errorData(RetrofitError error) {
        if (!getActivity().isFinishing()) {
            page--;
            // A null error comes from the offline path with no cache; like an error without a
            // message, it shows the reload button.
            if (error == null || error.getMessage() == null) {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.VISIBLE);
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        request();
                    }
                });
            } else if (error.getMessage().equals("401 Unauthorized")) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Error")
                        .setMessage("Sesión expirada")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                if (prefs.getString("user", null) != null) {
                                    prefs.edit().clear().commit();
                                }
                                Util.userLogin = null;
                                Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                intent.putExtra("menuType", 2);
                                startActivity(intent);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            } else {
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

    /**
     * A search runs only when the text differs from the current filter; resetting page to 0 makes
     * request fetch page 1, which replaces the list.
     */
    private void findButtonPress() {
        Util.hideKeyboard(getActivity());
        exitFindButton.setVisibility(View.GONE);
        if (!findString.equals(findEditText.getText().toString())) {
            findString = findEditText.getText().toString();
            page = 0;
            request();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface, or attaching throws; the reference is dropped
        // again in onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    public interface OnFragmentInteractionListener {
    }

    public void setFistTimeFind(int f) {
        fistTimeFind = f;
    }
}
