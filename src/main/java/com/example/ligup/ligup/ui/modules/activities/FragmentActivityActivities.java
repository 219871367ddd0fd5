/*
 * Shows a paged list of activities loaded through Retrofit, with a filter child fragment above it.
 * When a user is logged in and myActivities is set, the list comes from that user's customer URL;
 * otherwise it comes from Constants.endpoint. onActivityCreated binds the views, then attaches or
 * reuses the filter fragment, whose changes reset page and call request. request builds the filter
 * query and calls the service. It stores each page's JSON in SharedPreferences under a key made of
 * page and filters, and reads that entry back when offline or when the call fails. loadData builds
 * a new adapter for page 1 and appends later pages, keeping a trailing null entry while more pages
 * remain. page, isLoadingData and requestCount are shared by these steps, and scroll position
 * changes are reported to the host through OnFragmentInteractionListener.
 */
package com.example.ligup.ligup.ui.modules.activities;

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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.ActivityListHeader;
import com.example.ligup.ligup.models.entities.objects.ActivityEntry;
import com.example.ligup.ligup.models.entities.objects.FilterPlacementMemoryEntry;
import com.example.ligup.ligup.models.entities.objects.OptionMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.filters.GeneralControlFilterFragment;
import com.example.ligup.ligup.ui.modules.activities.detail.ActivityDetailActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class FragmentActivityActivities extends Fragment {

    private RecyclerView listView;
    private View noDataView;
    private ProgressBar progressBar;
    private Button reloadButton;
    private OnFragmentInteractionListener listener;
    private ActivityActivitiesAdapter listAdapter;
    /**
     * Set by filterChanges and handed to the filter fragment; Util.filtersToString turns it into
     * both the query and part of the cache key.
     */
    public List<FilterPlacementMemoryEntry> selectedFilter;
    private LinearLayout hideKeyboardView;

    //Data
    private List<ActivityEntry> activityListMemories = new ArrayList<>();

    /**
     * Each entry with a non-empty value is added to the query as "&filters[]=key,=,value".
     */
    private Map<String, String> urlFilter = new HashMap<>();

    private List<OptionMemory> optionMemoryList;

    /**
     * Holds Constants.endpoint as it was when this fragment was created; loadMoreData and click
     * put it back before requesting or choosing a detail endpoint, because click may change the
     * global.
     */
    private final String mainUrl = Constants.endpoint;

    /**
     * True from the start of request until a response or cached copy is handled; loadMoreData
     * checks it so page requests do not overlap.
     */
    public boolean isLoadingData=false;
    /**
     * Selects the customer endpoint and the "activitiesLogin:" cache prefix, and is also the
     * filter fragment's tag and the adapter's mode flag.
     */
    public boolean myActivities=false;

    //Variables for item view
    private boolean loadMoreList=true;
    /**
     * Running sum of vertical scroll deltas since the scroll listener was added; 0 means the list
     * is back at its top.
     */
    private int overallYScroll = 0;
    /**
     * 0 after scrollToTop was reported, 1 after scrollToBottom, so each callback fires once per
     * change rather than on every scroll event.
     */
    private int lastScrollState = 0;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Incremented by every request; callbacks compare it with their captured number so only the
     * newest request's response touches the UI or the cache.
     */
    private int requestCount = 0;

    /**
     * When non-empty, becomes the first filter, a name "like" match.
     */
    private String findString = "";

    private Button filterBackgroundButton;

    /**
     * The page last requested: request increments it first, errorData steps it back, and
     * filterChanges sets it to 0 so the next request asks for page 1.
     */
    public int page=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_activity_activities, container, false);
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are read through getView() here, so onCreateView must already have returned the
        // inflated layout.
        reloadButton = getView().findViewById(R.id.reloadButton);
        progressBar = getView().findViewById(R.id.progress);
        listView = getView().findViewById(R.id.listView);
        filterBackgroundButton = getView().findViewById(R.id.filterBackgroundButton);
        listView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);

        // Later cast to TextView for Util.getModuleStatus, so the layout element must be a
        // TextView.
        noDataView = (View) getView().findViewById(R.id.noDataTextView);

        hideKeyboardView = getView().findViewById(R.id.hideKeyboardView);

        // The filter fragment is added only when a saved state is absent. On recreation the child
        // FragmentManager restores it, and adding it again would duplicate it. The restored one is
        // reused and given its listeners again.
        if (getView().findViewById(R.id.filterFragment) != null) {
            GeneralControlFilterFragment restoredFilterFragment = savedInstanceState != null
                    ? (GeneralControlFilterFragment) getChildFragmentManager().findFragmentById(R.id.filterFragment) : null;
            final GeneralControlFilterFragment generalControlFilterFragment = restoredFilterFragment != null ? restoredFilterFragment : new GeneralControlFilterFragment();
            // These values and the listeners below are set on the restored fragment as well as on
            // a new one; selectedFilter is whatever the host assigned before this point.
            generalControlFilterFragment.placement = "activities.index";
            generalControlFilterFragment.selectedFilter = selectedFilter;
            filterBackgroundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the dimmed background acts like the filter's search button; the
                    // filter fragment shows and hides this button through the callbacks below.
                    generalControlFilterFragment.searchButtonPress();
                }
            });
            generalControlFilterFragment.setOnClickItemListener(new GeneralControlFilterFragment.OnClickItemListener() {
                @Override
                public void filterChanges(List<FilterPlacementMemoryEntry> selectedList, String filterUrl) {
                    // request builds its query from selectedFilter, and resetting page to 0 makes
                    // it load page 1 and rebuild the adapter.
                    selectedFilter = selectedList;
                    FragmentActivityActivities.this.page=0;
                        request();
                }

                @Override
                public void showBackgroundFilterButton() {
                    filterBackgroundButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void hideBackgroundFilterButton() {
                    filterBackgroundButton.setVisibility(View.GONE);
                }
            });
            if (restoredFilterFragment == null) {
                FragmentManager manager = getChildFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                // The tag is "true" or "false" from myActivities, so a "mine" list and a general
                // list get different tags.
                trans.add(R.id.filterFragment, generalControlFilterFragment, myActivities+"");
                trans.commit();
            }
        }

        // If the window service or display is unavailable the metrics stay at zero and the height
        // below becomes 0.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if(getContext()!=null&&getContext().getSystemService(Context.WINDOW_SERVICE)!=null&&
                ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()!=null)
            ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        ViewGroup.LayoutParams params = hideKeyboardView.getLayoutParams();
        // Keeps 78% of the screen height; for a 2000 px screen, 2000 - 440 = 1560 px.
        params.height = (int) (displayMetrics.heightPixels-(displayMetrics.heightPixels*.22));


        // The first load runs only when Util.getModuleStatus reports the list module as enabled;
        // otherwise nothing is requested here.
        if(Util.getModuleStatus("activity.activities.list", getContext(), "Lista de actividades", (TextView) noDataView))
            request();
    }

    /**
     * Loads the page after the current one, from the network when connected or from the
     * SharedPreferences cache otherwise, and passes the result to loadData or errorData.
     */
    public void request(){
        isLoadingData = true;
        page++;
        // Captured so the callbacks can tell whether a newer request has started since this one.
        final int requestNumber = ++requestCount;
        // Only the first page swaps the list for the spinner; later pages keep the list visible
        // while they load.
        if(page == 1) {
            if(listView!=null)
                listView.setVisibility(View.GONE);
            if(progressBar!=null)
                progressBar.setVisibility(View.VISIBLE);
            if(reloadButton!=null)
                reloadButton.setVisibility(View.GONE);
            if(noDataView!=null)
                noDataView.setVisibility(View.GONE);
        }

        ConnectionService postsServices;

        StringBuilder stringBuilder = new StringBuilder();
        // Order is search text, then equality filters, then selected filters; findString "yoga"
        // and urlFilter {type:"2"} give "&filters[]=name,like,yoga&filters[]=type,=,2" followed by
        // Util.filtersToString output.
        if(!findString.equals("")) {
            stringBuilder = new StringBuilder("&filters[]=name,like," + findString);
        }
        for (Map.Entry<String, String> entry : urlFilter.entrySet())
        {
            if(!entry.getValue().equals(""))
                stringBuilder.append("&filters[]=")
                        .append(entry.getKey())
                        .append(",=,")
                        .append(entry.getValue());
        }

        stringBuilder.append(Util.filtersToString(selectedFilter));
        final String parameterFilters = stringBuilder.toString();
        // The request carries the search text URL-encoded, while the cache keys keep it as typed.
        final String requestFilters = findString.equals("") ? parameterFilters : parameterFilters.replace("&filters[]=name,like," + findString, "&filters[]=name,like," + Uri.encode(findString));

        // Logged-in "mine" lists use the user's customer URL and token; every other case uses the
        // current Constants.endpoint with an empty token.
        if(Util.userLogin!=null&&myActivities){
            postsServices = new RestAdapter.Builder()
                    .setEndpoint(Util.userLogin.getCustomer_url())
                    .setRequestInterceptor(Util.requestInterceptor)
                    .build()
                    .create(ConnectionService.class);
            // Offline reads the cached JSON for this exact page and filter set, such as
            // "activitiesLogin:?page=2" plus the filters, without any network call.
            if(getContext()==null||!Util.isNetworkConnected(getContext())){
                isLoadingData = false;
                SharedPreferences settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                String str = settings.getString("activitiesLogin:?page=" + page + parameterFilters, null);
                if (str != null) {
                    ActivityListHeader activityListHeader = ActivityListHeader.create(str);
                    loadData(activityListHeader);
                }
                else
                    errorData(null);
            }
            else {
                SimpleDateFormat dateFormatClient = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String moduleUrl = "";
                // With a module id of "7" the path becomes "/modules/7?page=1" followed by the
                // filters; without an id it starts at "?page=".
                if(Util.activityModuleEntry!=null&&Util.activityModuleEntry.getId()!=null&&!Util.activityModuleEntry.getId().equals(""))
                    moduleUrl = "/modules/"+Util.activityModuleEntry.getId();
                postsServices.getActivitiesList(Util.userLogin.getApi_token(), moduleUrl+ "?page=" + page + requestFilters, new Callback<ActivityListHeader>() {
                    @Override
                    public void success(ActivityListHeader activityListHeader, Response response) {
                        // Drops the response if the fragment is detached or a newer request has
                        // been issued.
                        if(getActivity()!=null&&getContext()!=null&&requestNumber==requestCount) {
                            isLoadingData = false;
                            SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                            String json = activityListHeader.serialize();
                            // page is read when the response arrives; it still matches this
                            // request, because any later request would also have raised
                            // requestCount and failed the check above.
                            editor.putString("activitiesLogin:?page=" + page + parameterFilters, json);
                            editor.apply();
                            loadData(activityListHeader);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if(getActivity()!=null&&getContext()!=null&&requestNumber==requestCount) {
                            isLoadingData = false;
                            boolean useCache = true;
                            // A 401 is recognised by the exact message "401 Unauthorized" and
                            // skips the cache. Confirming clears all preferences, cached pages
                            // included, when a "user" entry exists, then drops the login and opens
                            // GeneralHomeActivity with menuType 2.
                            if (error != null && error.getMessage() != null && error.getMessage().equals("401 Unauthorized")) {
                                useCache = false;
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("Error")
                                        .setMessage("Sesión expirada")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                SharedPreferences settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                if (settings.getString("user", null) != null) {
                                                    settings.edit().clear().commit();
                                                }
                                                Util.userLogin = null;
                                                Intent intent = new Intent();
                                                intent = intent.setClass(getActivity(), GeneralHomeActivity.class);
                                                intent.putExtra("menuType", 2);
                                                startActivity(intent);
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                            }
                            // Any other failure falls back to the cached copy of this page and
                            // filters, and only without one goes to errorData.
                            if (useCache) {
                                SharedPreferences settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                String str = settings.getString("activitiesLogin:?page=" + page + parameterFilters, null);
                                if (str != null) {
                                    ActivityListHeader activityListHeader = ActivityListHeader.create(str);
                                    loadData(activityListHeader);
                                } else
                                    errorData(error);
                            }
                        }
                    }
                });
            }
        }else{
            // Uses whatever Constants.endpoint holds now; click may have changed it for the detail
            // screen, and loadMoreData restores it before paging.
            postsServices = new RestAdapter.Builder()
                    .setEndpoint(Constants.endpoint)
                    .setRequestInterceptor(Util.requestInterceptor)
                    .build()
                    .create(ConnectionService.class);
            if(getContext()==null||!Util.isNetworkConnected(getContext())){
                isLoadingData = false;
                SharedPreferences settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                String str = settings.getString("activities:?page=" + page + parameterFilters, null);
                if (str != null) {
                    ActivityListHeader activityListHeader = ActivityListHeader.create(str);
                    loadData(activityListHeader);
                }
                else
                    errorData(null);
            }
            else {
                SimpleDateFormat dateFormatClient = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String moduleUrl = "";
                if(Util.activityModuleEntry!=null&&Util.activityModuleEntry.getId()!=null&&!Util.activityModuleEntry.getId().equals(""))
                    moduleUrl = "/modules/"+Util.activityModuleEntry.getId();
                postsServices.getActivities("", moduleUrl+ "?page=" + page + requestFilters, new Callback<ActivityListHeader>() {
                    @Override
                    public void success(ActivityListHeader activityListHeader, Response response) {
                        if(getActivity()!=null&&getContext()!=null&&requestNumber==requestCount) {
                            isLoadingData = false;
                            SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                            String json = activityListHeader.serialize();
                            editor.putString("activities:?page=" + page + parameterFilters, json);
                            editor.apply();
                            loadData(activityListHeader);
                        }
                    }

                    // No 401 handling here; errorData shows the expired-session dialog if the
                    // error carries that message.
                    @Override
                    public void failure(RetrofitError error) {
                        if(getActivity()!=null&&getContext()!=null&&requestNumber==requestCount) {
                            isLoadingData = false;
                            SharedPreferences settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            String str = settings.getString("activities:?page=" + page + parameterFilters, null);
                            if (str != null) {
                                ActivityListHeader activityListHeader = ActivityListHeader.create(str);
                                loadData(activityListHeader);
                            } else
                                errorData(error);
                        }
                    }
                });
            }
        }
    }

    /**
     * Page 1 replaces the list and adapter and adds fresh listeners; later pages replace the
     * trailing null placeholder with the new entries. The tail is then set again from total and
     * to.
     */
    private void loadData(ActivityListHeader activityListHeader){
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
            if (page==1) {
                // An empty first page shows noDataView while the list itself stays visible.
                if (activityListHeader.getData().size() < 1)
                    noDataView.setVisibility(View.VISIBLE);
                activityListMemories = activityListHeader.getData();
                listAdapter = new ActivityActivitiesAdapter(activityListMemories, myActivities);
                listView.setAdapter(listAdapter);
                // Captures the page-1 list object; later pages mutate this same object, so click
                // sees them until the next page 1 replaces the field.
                final List<ActivityEntry> activityListMemories = this.activityListMemories;
                listAdapter.setContext(getContext());
                listAdapter.setOnClickItemListener(new ActivityActivitiesAdapter.OnClickItemListener() {
                    @Override
                    public void loadMoreData() {
                        // Called by the adapter; ignored while a request is already running.
                        if (!isLoadingData) {
                            Constants.endpoint = mainUrl;
                            request();
                        }
                    }

                    @Override
                    public void click(int position) {
                        // Opening a detail needs the detail module enabled, and the position must
                        // fall inside the list.
                        if(Util.getModuleStatus("activities.view", getContext(), "Vista de actividades", null)) {

                            Constants.endpoint = mainUrl;
                            if (activityListMemories.size() > position) {
                                // The detail screen receives the entry, mode and whole list
                                // through these static Util fields.
                                Util.activityEntry = activityListMemories.get(position);
                                Util.myActivities = myActivities;
                                Util.activityListMemories = activityListMemories;
                                Intent i = new Intent().setClass(getContext(), ActivityDetailActivity.class);
                                if (Util.userLogin != null && myActivities) {
                                    Constants.endpoint = Util.userLogin.getCustomer_url();
                                }else if (Util.activityEntry != null && Util.activityEntry.getCustomer_url() != null && !Util.activityEntry.getCustomer_url().equals("")) {
                                    Constants.endpoint = (Util.activityEntry.getCustomer_ssl() != null && Util.activityEntry.getCustomer_ssl().equals("1") ? "https" : "http") + "://" + Util.activityEntry.getCustomer_url();
                                }
                                startActivity(i);
                            }
                        }
                    }
                });
                // Without removing it, each page-1 reload would stack another listener and fire
                // the host callbacks more than once.
                if (scrollListener != null)
                    listView.removeOnScrollListener(scrollListener);
                listView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if(listView != null && listView.getChildAt(0) != null) {
                            int dxScroll = listView.getScrollX();
                            // Scrolling down 30 makes the sum 30 with state 0, so scrollToBottom
                            // fires and the state becomes 1. Scrolling back up 30 returns the sum
                            // to 0 with state 1, so scrollToTop fires.
                            overallYScroll = overallYScroll+dy;
                            if (overallYScroll == 0 && lastScrollState == 1) {
                                listener.scrollToTop();
                                lastScrollState = 0;//scroll to top
                            } else if (overallYScroll > 0 && lastScrollState == 0) {
                                listener.scrollToBottom();
                                lastScrollState = 1;//scroll to bottom
                            }
                        }


                    }
                });
            } else {
                List<ActivityEntry> newActivity = activityListHeader.getData();
                // Removes the null placeholder the previous page appended; this relies on the
                // previous page having reported more items.
                activityListMemories.remove(activityListMemories.size() - 1);
                activityListMemories.addAll(newActivity);
                listAdapter.setActivityListMemories(activityListMemories);
                listAdapter.notifyDataSetChanged();
            }
            // With total 45 and to 20 a null placeholder is appended and loading continues; with
            // total 45 and to 45 the list is complete.
            if (activityListHeader.getTotal().equals(activityListHeader.getTo()))
                loadMoreList = false;
            else {
                activityListMemories.add(null);
                loadMoreList = true;
            }
    }

    /**
     * Runs only while the activity is not finishing. It steps page back so the next request
     * repeats the page that failed, then either shows the expired-session dialog or hides the list
     * and shows the reload button.
     */
    private void errorData(final RetrofitError e){
        if(!getActivity().isFinishing()) {
            page--;
            // Same session-expired handling as in the logged-in failure callback.
            if (e != null && e.getMessage() != null && e.getMessage().equals("401 Unauthorized")) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Error")
                        .setMessage("Sesión expirada")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SharedPreferences settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                if (settings.getString("user", null) != null) {
                                    settings.edit().clear().commit();
                                }
                                Util.userLogin = null;
                                Intent intent = new Intent();
                                intent = intent.setClass(getActivity(), GeneralHomeActivity.class);
                                intent.putExtra("menuType", 2);
                                startActivity(intent);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            } else {
                // Any other error hides the whole list, even when a later page failed.
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.VISIBLE);
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // errorData already stepped page back, so the retry asks for the page that failed
                        request();
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface; any other context throws a
        // RuntimeException here.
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
        // Cleared so the fragment holds no reference to the activity after detaching.
        listener = null;
    }

    /**
     * Told when the list leaves its top position (scrollToBottom) and when the summed offset
     * returns to 0 (scrollToTop), once per change.
     */
    public interface OnFragmentInteractionListener {
        void scrollToTop();
        void scrollToBottom();
    }
}
