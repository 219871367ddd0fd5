/*
 * Shows a paged list of supervisions for the activity held in Util.activityEntry. request()
 * increments page and fetches that page from the server with Retrofit. Each successful page is
 * cached in SharedPreferences, and that cached copy is reread when the call fails or there is no
 * network. loadData() rebuilds the shared list Util.supervisionMemories on page 1, putting the
 * current user's locally stored unsent supervisions ahead of the server rows. On later pages it
 * appends rows in place of the trailing null "load more" entry. When the adapter binds that null
 * entry it calls back into request(), and isLoadingData and page are the state that coordinates
 * these calls.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.supervision;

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
import com.example.ligup.ligup.models.entities.headers.SupervisionHeader;
import com.example.ligup.ligup.models.entities.objects.SimpleUserMemory;
import com.example.ligup.ligup.models.entities.objects.SupervisionMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.supervision.detail.ActivitySupervisionDetailActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.supervision.templateBase.ActivitySupervisionBaseActivity;
import com.example.ligup.ligup.ui.modules.customers.GeneralCustomersAdapter;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.offlineStructures.SupervisionWithoutId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentActivitySupervisions extends Fragment {

    private OnFragmentInteractionListener listener;
    private RecyclerView listView;
    private SupervisionListAdapter listAdapter;
    /**
     * Number of the last requested page; 0 means the next request() loads page 1 and rebuilds the
     * list from scratch.
     */
    public int page = 0;
    public String entity_id = "";
    /**
     * Lets the scroll listener notify the host only on a change between top and not-top, not on
     * every scroll event.
     */
    private int lastScrollState = 0; // 0 = Top // 1 = Bot
    /**
     * Running sum of vertical scroll deltas, used as the list's scroll offset from the top.
     */
    private int overallYScroll = 0;
    private ProgressBar progressBar;
    private View noDataView, offlineView;
    private Button reloadButton;
    private boolean loadMoreList = true;
    /**
     * Set while a page request is pending so the load-more row cannot start a second concurrent
     * request.
     */
    public boolean isLoadingData = false;

    /**
     * These three values are sent with the list request, and entity_name also prefixes the cache
     * and offline keys.
     */
    private final String entity_type = "Activity";
    private final String entity_key = "activity_supervision";
    private final String entity_name = "activitySupervisions";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_supervision, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already inflated the layout.
        listView = getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(linearLayoutManager);
        reloadButton = getView().findViewById(R.id.reloadButton);
        progressBar = getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);
        //Offline data
        offlineView = getView().findViewById(R.id.noInternetLinearLayout);
        Button offlineReloadButton = getView().findViewById(R.id.reloadOfflineButton);
        Button addButton = getView().findViewById(R.id.addButton);
        View addButtonView = getView().findViewById(R.id.addButtonView);

        // Restarting at page 0 makes request() load page 1, which rebuilds the whole list
        // including any entries the sync changed.
        offlineReloadButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                offlineView.setVisibility(View.GONE);
                Util.sync(false, getActivity(), "supervision");
                page = 0;
                request();
            }
        });

        // The add button appears only when the create permission is exactly the string "true"; a
        // null or any other value hides it.
        if (Util.userLogin != null && Util.supervisionPermissions != null && Util.supervisionPermissions.getCreate() != null && Util.supervisionPermissions.getCreate().equals("true")) {
            addButtonView.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A failed date check only shows the warning dialog and blocks creation.
                    if(!Util.checkDate(getContext())){
                        new AlertDialog.Builder(getContext())
                                .setTitle("Error")
                                .setMessage("Hay una inconsistencia con la data del celular, has cambiado la fecha de tu dispositivo?")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else if(Util.getModuleStatus("activities.supervisions.create", getContext(), "Creación de supervisión", null)) {
                        // Stores the current activity id in the shared Util.entity_id before the
                        // create screen is launched.
                        Util.entity_id = Util.activityEntry.getId();
                        Intent intent = new Intent().setClass(getActivity(), ActivitySupervisionBaseActivity.class);
                        startActivity(intent);
                    }
                }
            });
        } else {
            addButtonView.setVisibility(View.GONE);
        }

        // noDataView is passed in as a TextView so a denied module status can show its message
        // there instead of loading the list.
        if(Util.getModuleStatus("activities.supervisions.list", getContext(), "Lista de superviciones",(TextView) noDataView)) {
            request();
        } else {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the next page, falling back to the cached copy of that page when the network is
     * missing or the call fails.
     */
    public void request() {
        isLoadingData = true;
        // The page is incremented before the request, so after reloadData() it goes 0 → 1 and the
        // full-screen spinner replaces the list.
        this.page++;
        if (page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }
        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();
        final ConnectionService service = restAdapter.create(ConnectionService.class);
        // Captures the page this call is for so late callbacks can be dropped. If reloadData()
        // resets page to 1 while page 3 is in flight, the page-3 response sees 3 != 1 and is
        // ignored.
        final int requestedPage = page;
        if(Util.userLogin != null && Util.activityEntry != null) {
            if (getContext() != null && Util.isNetworkConnected(getContext())) {
                // The query sorts by creation date, newest first, and asks for the current page.
                service.getSupervisionList(Util.userLogin.getApi_token(), entity_name, entity_type, Util.activityEntry.getId(), entity_key, "?sort[]=created_at,desc&page=" + page, new Callback<SupervisionHeader>() {
                    @Override
                    public void success(final SupervisionHeader header, Response response) {
                        // The fragment must still be attached to a live activity before views and
                        // preferences are touched.
                        if (requestedPage == page && getActivity() != null && !getActivity().isFinishing() && getContext() != null) {
                            progressBar.setVisibility(View.GONE);
                            offlineView.setVisibility(View.GONE);
                            isLoadingData = false;
                            SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                            String json = header.serialize();
                            // The cache key is name, page and activity id, for example
                            // "activitySupervisions:2:" followed by the activity id, so each page
                            // of each activity is cached separately.
                            editor.putString(entity_name+":" + page + ":" + Util.activityEntry.getId(), json);
                            editor.apply();
                            loadData(header);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failure for a page that is no longer current is ignored.
                        if (requestedPage != page) {
                            return;
                        }
                        // Any error other than an expired session, including a null error, is
                        // handled as offline.
                        boolean isOffline = true;
                        if (error != null) {
                            isLoadingData = false;
                            // An expired session is recognised only by this exact message text.
                            // Its dialog clears all stored preferences and returns to the home
                            // screen.
                            if (error.getMessage() != null && error.getMessage().equals("401 Unauthorized")) {
                                isOffline = false;
                                new AlertDialog.Builder(getContext())
                                        .setTitle("Error")
                                        .setMessage("Sesión expirada")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                String string = sharedPreferences.getString("user", null);
                                                if (string != null) {
                                                    sharedPreferences.edit().clear().commit();
                                                }
                                                Util.userLogin = null;
                                                Intent intent = new Intent().setClass(getContext(), GeneralHomeActivity.class);
                                                intent.putExtra("menuType", 2);
                                                getContext().startActivity(intent);
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }
                        }
                        // Offline handling shows the banner and falls back to the cached copy of
                        // the same page, or to an empty load when none was cached.
                        if (isOffline) {
                            progressBar.setVisibility(View.GONE);
                            offlineView.setVisibility(View.VISIBLE);
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                String json = sharedPreferences.getString(entity_name+":" + page + ":" + Util.activityEntry.getId(), null);
                                if (json != null) {
                                    SupervisionHeader header = SupervisionHeader.create(json);
                                    loadData(header);
                                } else {
                                    loadData(null);
                                }
                            }
                        }
                    }
                });
            } else {
                // No network takes the same cache fallback without trying the server.
                isLoadingData = false;
                progressBar.setVisibility(View.GONE);
                offlineView.setVisibility(View.VISIBLE);
                if (!getActivity().isFinishing()) {
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                    String json = sharedPreferences.getString(entity_name+":" + page + ":" + Util.activityEntry.getId(), null);
                    if (json != null) {
                        SupervisionHeader header = SupervisionHeader.create(json);
                        loadData(header);
                    } else {
                        loadData(null);
                    }
                }
            }
        } else {
            // Without a logged-in user or a selected activity, nothing is requested and the splash
            // screen is opened.
            startActivity(new Intent().setClass(getActivity(), SplashScreenActivity.class));
        }
    }

    /**
     * Renders one page. Page 1 builds a new list and adapter, and later pages extend the existing
     * list. A null header means no server data for this page.
     */
    private void loadData(SupervisionHeader header) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (page == 1) {
            // An empty server page shows the no-data view, but stored offline entries below may
            // hide it again.
            if (header != null && header.getData().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }
            // The shared list is replaced on every page-1 load, and the click handler and adapter
            // both index into it.
            Util.supervisionMemories = new ArrayList<>();
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            // This index entry lists the keys of supervisions created offline.
            String json = sharedPreferences.getString("offline"+entity_name+"WithoutId", null);
            if (json != null) {
                SupervisionWithoutId supervisionWithoutId = SupervisionWithoutId.create(json);
                List<String> negocios = supervisionWithoutId.getSupervisions();
                // Reversed in place, so entries are listed in the opposite of their stored order.
                Collections.reverse(negocios);
                for (String offlineString : negocios) {
                    // Each offline key is colon-separated: field 1 is the activity id, 2 the
                    // provisional id, 3 the user id and 4 the creation date. Only entries for the
                    // current user and activity are shown.
                    String separate[] = offlineString.split(":");
                    if (separate[3].equals(Util.userLogin.getId()) && Util.activityEntry.getId().equals(separate[1])) {
                        offlineView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        ((TextView) getView().findViewById(R.id.offlinetextView)).setText("Hay data almacenada localmente, por favor actualice");
                        SupervisionMemory supervisionMemory = new SupervisionMemory();
                        supervisionMemory.setProvisionalId(separate[2]);
                        // Defaults to draft ("0"). The "publish" field of the JSON stored under
                        // the same key overwrites it, and a parse error leaves the draft value.
                        supervisionMemory.setPublished("0");
                        json = sharedPreferences.getString(offlineString, null);
                        if (json != null) {
                            try {
                                supervisionMemory.setPublished(new JSONObject(json).getString("publish"));
                            } catch (Throwable t) {
                            }
                        }
                        supervisionMemory.setCreated_at(Util.convertDateFormater(separate[4], 21));
                        supervisionMemory.setOfflineString(offlineString);
                        // The row's user is the logged-in user, since only that user's offline
                        // entries pass the filter above.
                        supervisionMemory.setUser(new SimpleUserMemory(Util.userLogin.getId(), Util.userLogin.getName(), Util.userLogin.getF_lastname(), Util.userLogin.getM_lastname(), Util.userLogin.getEmail(), Util.userLogin.getPhoto()));
                        Util.supervisionMemories.add(supervisionMemory);
                    }
                }
            }

            if (header != null) {
                // Server rows follow the local-only rows.
                Util.supervisionMemories.addAll(header.getData());
            }

            listAdapter = new SupervisionListAdapter(Util.supervisionMemories);
            listAdapter.setContext(getContext());
            listView.setAdapter(listAdapter);
            listAdapter.setOnClickItemListener(new GeneralCustomersAdapter.OnClickItemListener() {
                @Override
                public void loadMoreData() {
                    // The guard stops the load-more row from firing a second request while one is
                    // pending.
                    if (!isLoadingData) {
                        request();
                    }
                }

                @Override
                public void click(int position) {

                    // These globals are set before the checks so they are in place when the detail
                    // screen opens.
                    Util.entity_type = entity_type;
                    Util.entity_key = entity_key;
                    Util.entity_name = entity_name;

                    if(!Util.checkDate(getContext())){
                        new AlertDialog.Builder(getContext())
                                .setTitle("Error")
                                .setMessage("Hay una inconsistencia con la data del celular, has cambiado la fecha de tu dispositivo?")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else if(Util.getModuleStatus("activities.supervisions.view", getContext(), "Vista de supervisión",null)) {
                        // The position indexes the same list the adapter displays, so local rows
                        // and server rows are both reachable.
                        SupervisionMemory memory = Util.supervisionMemories.get(position);
                        Util.entity_id = memory.getId();
                        Util.supervisionMemory = memory;

                        Intent intent = new Intent().setClass(getActivity(), ActivitySupervisionDetailActivity.class);
                        startActivity(intent);
                    }
                }
            });

            // Removing old listeners keeps repeated page-1 rebuilds from stacking scroll
            // callbacks, but overallYScroll keeps its value.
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
                        // Scrolling down 40 and back up 40 brings the sum back to 0, so
                        // scrollToTop fires once and the state returns to 0.
                        overallYScroll += dy;
                        if (overallYScroll == 0 && lastScrollState == 1) {
                            //Scroll to top
                            listener.scrollToTop();
                            lastScrollState = 0;
                        } else if (overallYScroll > 0 && lastScrollState == 0) {
                            //Scroll to bot
                            listener.scrollToBottom();
                            lastScrollState = 1;
                        }
                    }
                }
            });

        } else {
            // Later pages first drop the last element, which is the null load-more entry added
            // after the previous page.
            Util.supervisionMemories.remove(Util.supervisionMemories.size() - 1);
            if (header != null) {
                List<SupervisionMemory> supervisions = header.getData();
                Util.supervisionMemories.addAll(supervisions);
            }
            // The adapter gets the same list again and is fully refreshed.
            listAdapter.setSupervisionMemories(Util.supervisionMemories);
            listAdapter.notifyDataSetChanged();
        }
        if (header != null) {
            // The header's total and to values decide whether a further page exists. For example,
            // a total of 45 with to of 20 appends a null entry, which the adapter shows as a
            // load-more row. Equal values mark the last page, and no load-more row is added.
            if (header.getTotal().equals(header.getTo())) {
                //Do not add the "Load more" cell
                loadMoreList = false;
            } else {
                //Add "Load more" cell
                Util.supervisionMemories.add(null);
                loadMoreList = true;
            }
        } else {
            // Without a header no load-more row is added, so paging stops until a reload.
            loadMoreList = false;
        }
    }

    /**
     * Restarts paging so request() fetches page 1 and rebuilds the list.
     */
    public void reloadData() {
        noDataView.setVisibility(View.GONE);
        page = 0;
        request();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, because the scroll callbacks call it without a
        // null check.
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
     * Callbacks the host receives when the list leaves the top or returns to it.
     */
    public interface OnFragmentInteractionListener {
        void scrollToTop();

        void scrollToBottom();
    }
}
