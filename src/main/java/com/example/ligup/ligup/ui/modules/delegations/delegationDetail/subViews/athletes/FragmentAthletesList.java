/*
 * Shows a championship delegation's athletes as a paged, searchable list, or the saved favourite
 * athletes when opened from favourites. On startup the fragment either reads favourites from
 * SharedPreferences or calls request(). request() fetches one page through a Retrofit service and
 * caches each page's JSON under a key built from page, championship, first stage, delegation and
 * filters. It falls back to that cache when offline or when the call fails. loadData merges pages
 * into athleteMemories and keeps a trailing null entry as the load-more row while more remain;
 * tapping that row requests the next page, and the search box restarts paging at page 1.
 */
package com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.athletes;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.AthletesHeader;
import com.example.ligup.ligup.models.entities.objects.PlayerEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.athletes.athleteDetail.ChampionshipAthleteDetailActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentAthletesList extends Fragment {

    /**
     * Rows backing the adapter; while more pages remain, its last element is a null placeholder
     * standing for the load-more row, which loadData removes before appending the next page.
     */
    private List<PlayerEntry> athleteMemories = new ArrayList<>();
    private ListAdapter listAdapter;
    private ListView listView;
    private View noDataView;
    private OnFragmentInteractionListener listener;

    /**
     * Number of the most recently requested page: 0 before any request and incremented at the
     * start of request(). It is decremented again when a request ends in errorData or finds no
     * stages, so a retry asks for the same page.
     */
    private int page = 0;
    private EditText findEditText;
    private Button exitFindButton;
    private int fistTimeFind = 0;

    /**
     * Appended verbatim to the network query right after the page number, so it must begin with
     * '&' to form a separate parameter.
     */
    public String teamQuery = "";
    /**
     * When true, request() filters athletes by Util.teamEntry's id; set it before the fragment's
     * activity is created for it to affect the first page.
     */
    private Boolean isTeam = false;
    private Button reloadButton;
    private ProgressBar progressBar;
    /**
     * Committed search text, stored raw; request() URL-encodes it for the network call but uses it
     * unencoded in the cache key.
     */
    private String findString = "";
    private View progressNewPage;
    private View moreTextView;
    /**
     * True while the server reports rows beyond those loaded, which makes a tap on the last row
     * fetch the next page instead of opening an athlete.
     */
    private boolean loadMoreList = true;
    /**
     * Sequence number of the latest network request; callbacks carrying an older number are
     * ignored, so a slow earlier page or search cannot overwrite newer results.
     */
    private int requestCount = 0;

    public FragmentAthletesList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_athletes_list, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.listView);
        reloadButton = (Button) getView().findViewById(R.id.reloadButton);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);
        Button findButton = (Button) getView().findViewById(R.id.findButton);
        findEditText = (EditText) getView().findViewById(R.id.findDelegationEditText);
        exitFindButton = (Button) getView().findViewById(R.id.exitEditTextButton);
        // Tells the host whether the list shows its first item; the child check skips the call
        // while the list has no laid-out rows.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listView!= null && listView.getChildAt(0) != null) {
                    if (firstVisibleItem == 0) {
                        listener.scrollToTop();
                    } else {
                        listener.scrollToBottom();
                    }
                }
            }
        });
        // The find and exit buttons both submit the current text through findButtonPress, which
        // also hides the exit button.
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findButtonPress();
            }
        });
        exitFindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findButtonPress();
            }
        });
        findEditText.setSelected(false);
        // Shows the exit button once the field is touched; returning false lets the EditText still
        // handle the touch for focus and cursor placement.
        findEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                exitFindButton.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Loading runs only when Util.getModuleStatus allows the athletes list module. In
        // favourites mode the rows come from local storage rather than request(), so the search
        // bar is hidden.
        if (Util.getModuleStatus("championships.delegation.athletes.list", getContext(), "Lista de Deportistas", (TextView) noDataView)) {
            if (Util.isFromFavorite && !Util.isFromFavoriteAthlete) {
                requestFavorites();
                getView().findViewById(R.id.searchView).setVisibility(View.GONE);
            } else {
                request();
            }
        }

        findEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Enter key or the IME Done action submits; a repeated event with the same
                // text does nothing because findButtonPress ignores unchanged text. Returning
                // false keeps the default editor handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    findButtonPress();
                }
                return false;
            }
        });
    }

    /**
     * Favourites are stored as a JSON array of preference keys under "athletesFavorites", each key
     * holding one athlete's JSON. Keys without a stored value are skipped, so keys [a, b] with
     * only a stored yield one row.
     */
    private void requestFavorites() {
        SharedPreferences pref = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
        String jsonFavorites = pref.getString("athletesFavorites", null);
        if (jsonFavorites != null) {
            Gson gson = new Gson();
            // Gson parses into a raw List and the loop treats each element as a String, so the
            // stored array must hold strings.
            List<String> listElements = gson.fromJson(jsonFavorites, List.class);
            List<PlayerEntry> athleteMemories = new ArrayList<>();
            for (String reference : listElements) {
                String jsonListElement = pref.getString(reference, null);
                if (jsonListElement != null) {
                    athleteMemories.add(PlayerEntry.create(jsonListElement));
                }
            }
            // With nothing usable the empty view is shown, yet loadList below still installs an
            // adapter over the empty list.
            if (athleteMemories.size() < 1) {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
            // Favourites form one complete list, so no load-more placeholder is added and the last
            // row opens an athlete like any other.
            loadMoreList = false;
            loadList(athleteMemories);
        } else {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the next page. Because page is incremented first, a call after findButtonPress resets
     * it to 0 fetches page 1 and replaces the list, while later calls append.
     */
    private void request() {
        page++;
        // Only the first page takes over the screen with the spinner; later pages show progress
        // inside the tapped load-more row.
        if (page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }
        // This unencoded name fragment goes only into the cache key; the network query encodes the
        // field separately.
        String findString = "";
        if (!this.findString.equals("")) {
            findString =  "&name=" + this.findString;
        }
        String groupedEventString = "";
        if (Util.groupedEventMemory != null) {
            groupedEventString =  "&championship_stage_id=" + Util.groupedEventMemory.getId();
        }
        String teamString = "";
        if (isTeam) {
            teamString = "&filters[]=teams.id,=,"+Util.teamEntry.getId();
        }
        // Empty when no delegation is selected; otherwise a path segment prefixed with '/' that
        // precedes the query string.
        String delegationMemoryId = "";
        if (Util.delegationMemory != null && Util.delegationMemory.getId() != null) {
            delegationMemoryId = "/" + Util.delegationMemory.getId();
        }
        RestAdapter mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();

        ConnectionService connectionService = mRestAdapter.create(ConnectionService.class);
        // Requests use only the first stage's id. With no stages, nothing is requested and the
        // empty view is shown.
        if(Util.championship.getStages().size() > 0) {
            final String finalDelegationMemoryId = delegationMemoryId;
            final String finalFindString = findString + groupedEventString + teamString;
            // Offline path: reads the cached page. For page 2, championship 7, stage 3, delegation
            // "/12" and search "ana" the key is "athletesChampionship:2:7:3:/12:&name=ana". A page
            // not in the cache goes to errorData(null), which decrements page.
            if (getContext() == null || !Util.isNetworkConnected(getContext())) {
                SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                String jsonAthletesHeader = preferences.getString("athletesChampionship:" + page + ":" + Util.championship.getId() + ":" +
                        Util.championship.getStages().get(0).getId() + ":" + delegationMemoryId + ":" + findString + groupedEventString + teamString, null);
                if (jsonAthletesHeader != null) {
                    AthletesHeader athletesHeader = AthletesHeader.create(jsonAthletesHeader);
                    loadData(athletesHeader);
                } else {
                    errorData(null);
                }
            } else {
                // Pre-incrementing gives this call a unique number that both callbacks compare
                // against requestCount.
                final int requestNumber = ++requestCount;
                // Query order: delegation segment, sort by user name ascending, page number,
                // teamQuery, encoded name, then stage and team filters.
                connectionService.getDelegationAthletes(Util.championship.getId(), Util.championship.getStages().get(0).getId(), delegationMemoryId + "?sort[]=users.name,asc&page=" + page + teamQuery + (this.findString.equals("") ? "" : "&name=" + Uri.encode(this.findString)) + groupedEventString + teamString, new Callback<AthletesHeader>() {
                    @Override
                    public void success(AthletesHeader athletesHeader, Response response) {
                        // The callback can arrive after the fragment has left its activity, and
                        // getContext() would then be unusable. A newer request drops it too.
                        if (getActivity() != null && requestNumber == requestCount) {
                            System.out.println(response.getUrl());
                            SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                            String jsonAthletes = athletesHeader.serialize();
                            // Built from the same parts as the offline lookup, so a later offline
                            // or failed request for the same page and filters finds this response.
                            // page is read when the callback runs, not when the call was made.
                            editor.putString("athletesChampionship:" + page + ":" + Util.championship.getId() + ":" +
                                    Util.championship.getStages().get(0).getId() + ":" + finalDelegationMemoryId + ":" + finalFindString, jsonAthletes);
                            editor.apply();
                            loadData(athletesHeader);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() != null && requestNumber == requestCount) {
                            System.out.println(error.getUrl());
                            SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            String jsonAthletesHeader = preferences.getString("athletesChampionship:" + page + ":" + Util.championship.getId() + ":" +
                                    Util.championship.getStages().get(0).getId() + ":" + finalDelegationMemoryId + ":" + finalFindString, null);
                            // A failed call still shows data when this page and filter set was
                            // cached earlier; only otherwise is the error handled.
                            if (jsonAthletesHeader != null) {
                                AthletesHeader athletesHeader = AthletesHeader.create(jsonAthletesHeader);
                                loadData(athletesHeader);
                            } else {
                                errorData(error);
                            }
                        }
                    }
                });
            }
        } else {
            // No stage to query: undo the increment so page keeps its previous value, and show the
            // empty view.
            page--;
            progressBar.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies one page: page 1 replaces the list through loadList, while later pages drop the
     * trailing null placeholder and append to the existing list.
     */
    private void loadData(AthletesHeader athletesHeader) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        if (page == 1) {
            if(athletesHeader.getData().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }
            loadList(athletesHeader.getData());
        } else {
            List<PlayerEntry> athleteMemoriesNext = athletesHeader.getData();
            // Relies on the invariant that a later page is only requested while the last element
            // is the null placeholder.
            athleteMemories.remove(athleteMemories.size() - 1);
            athleteMemories.addAll(athleteMemoriesNext);
            ((AthletesListAdapter)listAdapter).setAthleteMemories(athleteMemories);
            ((BaseAdapter)listAdapter).notifyDataSetChanged();
        }
        // equals compares the values of total and to. With total 45 and to 20 after page 1, a null
        // is appended and loadMoreList becomes true; once a page returns to = 45, no placeholder
        // is added and paging stops.
        if (athletesHeader.getTotal().equals(athletesHeader.getTo())) {
            loadMoreList = false;
        } else {
            athleteMemories.add(null);
            loadMoreList = true;
        }
    }

    /**
     * Installs a new adapter and click handler for the given list, which also becomes
     * athleteMemories, so later pages and placeholders go into this same list.
     */
    private void loadList(List<PlayerEntry> athleteMemories) {
        this.athleteMemories = athleteMemories;
        listAdapter = new AthletesListAdapter(getActivity(), athleteMemories);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While more pages exist, the last row is the placeholder: show its spinner, hide
                // its label and fetch the next page. The null checks cover a tapped row without
                // these views.
                if (loadMoreList && position == FragmentAthletesList.this.athleteMemories.size() - 1) {
                    progressNewPage = view.findViewById(R.id.login_progress);
                    moreTextView = view.findViewById(R.id.loadMoreTextView);
                    if(progressNewPage != null) {
                        progressNewPage.setVisibility(View.VISIBLE);
                    }
                    if(moreTextView != null) {
                        moreTextView.setVisibility(View.GONE);
                    }
                    request();
                } else {
                    // Any other row opens the athlete detail screen, passing the tapped athlete
                    // through the static Util.playerEntry, provided the athlete view module is
                    // enabled.
                    if (Util.getModuleStatus("championships.delegation.athletes.view", getContext(), "Vista de Deportistas", null)) {
                        Util.playerEntry = (PlayerEntry) parent.getItemAtPosition(position);
                        Intent intent = new Intent().setClass(getActivity(), ChampionshipAthleteDetailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Pushes the current list to the adapter again; listAdapter must already exist, so call this
     * only after loadList has run.
     */
    public void reloadData() {
        ((AthletesListAdapter)listAdapter).setAthleteMemories(athleteMemories);
        ((BaseAdapter)listAdapter).notifyDataSetChanged();
    }

    /**
     * Runs only while the activity is not finishing. page is decremented so the reload button or a
     * new tap requests the same page again. A "401 Unauthorized" message asks the user to sign in
     * again; any other error, or none, hides the list and offers reload.
     */
    private void errorData(RetrofitError error) {
        if (!getActivity().isFinishing()) {
            page--;
            if (error != null) {
                if (error.getMessage() != null) {
                    if (error.getMessage().equals("401 Unauthorized")) {
                        // On OK, stored preferences are wiped synchronously when a user is saved,
                        // the login is cleared, and the home activity opens with menu type 2.
                        new AlertDialog.Builder(getActivity()).setTitle("Error").setMessage("Sesi\u00f3n expirada").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SharedPreferences pref = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                if (pref.getString("user", null) != null) {
                                    pref.edit().clear().commit();
                                }
                                Util.userLogin = null;
                                Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                intent.putExtra("menuType", 2);
                                startActivity(intent);
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    } else {
                        // Retrying calls request(), which increments page back to the page that
                        // failed.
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

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped on detach and set again by onAttach.
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnFragmentInteractionListener; attaching to anything
        // else throws.
        if (context instanceof FragmentAthletesList.OnFragmentInteractionListener) {
            listener = (FragmentAthletesList.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    public Boolean getTeam() {
        return isTeam;
    }

    public void setTeam(Boolean team) {
        isTeam = team;
    }

    /**
     * Submits only when the text changed: page resets to 0, so request() loads page 1 with the new
     * name filter. Unchanged text, including an empty box after an empty search, only hides the
     * keyboard and the exit button.
     */
    private void findButtonPress () {
        Util.hideKeyboard(getActivity());
        exitFindButton.setVisibility(View.GONE);
        if (!this.findString.equals(findEditText.getText().toString())) {
            this.findString = findEditText.getText().toString();
            page = 0;
            request();
        }
    }

    public void setFistTimeFind(int fistTimeFind) {
        this.fistTimeFind = fistTimeFind;
    }

    /**
     * Implemented by the host activity; the list's scroll listener calls scrollToTop while the
     * first item is visible and scrollToBottom otherwise.
     */
    public interface OnFragmentInteractionListener {
        void scrollToTop();
        void scrollToBottom();
    }

}
