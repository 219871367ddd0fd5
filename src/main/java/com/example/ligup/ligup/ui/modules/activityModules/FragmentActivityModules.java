/*
 * Shows a paged list of activity modules and lets the user open one in GeneralHomeActivity.
 * request advances page, fetches that page through Retrofit, and caches the serialized response in
 * shared preferences; on failure or without network it loads the cached copy of the same page
 * instead. loadData builds the adapter on page 1 and appends later pages to
 * Util.activityModuleMemories, which is the same list the adapter holds, ending the list with a
 * null marker while more pages remain. Binding that marker calls request again unless
 * isLoadingData is set. Scroll changes are reported to the host activity, which onAttach requires
 * to implement OnFragmentInteractionListener.
 */
package com.example.ligup.ligup.ui.modules.activityModules;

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
import com.example.ligup.ligup.models.entities.headers.ActivityModulesHeader;
import com.example.ligup.ligup.models.entities.objects.ActivityModuleEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentActivityModules extends Fragment {

    private RecyclerView listView;
    private Button reloadButton;
    private View noDataView;
    private ProgressBar progressBar;
    private ActivityModulesAdapter listAdapter;
    private OnFragmentInteractionListener listener;

    /**
     * Number of the page most recently requested: request increments it before fetching, and
     * errorData decrements it so a retry asks for the same page.
     */
    private int page = 0;

    public String findString = "";

    /**
     * 0 after the host was told the list is at the top, 1 after it was told the list moved down;
     * this stops a callback from firing on every scroll event.
     */
    private int lastScrollState = 0;
    /**
     * Sum of every dy since the scroll listener was added, used as the list's vertical offset.
     */
    private int overallYScroll = 0;
    private boolean loadMoreList = true;
    /**
     * Set while a page request is outstanding; the adapter's load-more callback checks it to avoid
     * starting duplicate requests.
     */
    public boolean isLoadingData = false;

    public FragmentActivityModules() {}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_modules, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = this.getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        listView.setLayoutManager(layoutManager);

        reloadButton = this.getView().findViewById(R.id.reloadButton);
        progressBar = this.getView().findViewById(R.id.progress);
        noDataView = this.getView().findViewById(R.id.noDataTextView);

        // The first page is fetched only when Util.getModuleStatus returns true for this module
        // key; noDataView is handed to it as a TextView.
        if(Util.getModuleStatus("activities.modules.list", this.getContext(), "Lista de módulos", (TextView) noDataView)) {
            request();
        }
    }

    private void request() {
        isLoadingData = true;
        page += 1;

        // Only the first page swaps the list for the full-screen spinner; later pages keep the
        // list visible and rely on the marker row's progress bar.
        if (page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        ConnectionService connectionService = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build().create(ConnectionService.class);

        if(this.getContext() != null && Util.isNetworkConnected(this.getContext())) {
            connectionService.getActivityModules("?page=" + page, new Callback<ActivityModulesHeader>() {
                @Override
                public void success(ActivityModulesHeader activityModulesHeader, Response response) {
                    // Skips all updates when the response arrives after the fragment has lost its
                    // activity.
                    if (getActivity() != null) {
                        isLoadingData = false;
                        SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        String data = activityModulesHeader.serialize();
                        // Each page is cached under its own key, e.g. page 2 is stored as
                        // "ActivityModules:2", replacing any earlier copy of that page.
                        editor.putString("ActivityModules:" + page, data);
                        editor.apply();
                        loadData(activityModulesHeader);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    System.out.println(error.getMessage());
                    if (getActivity() != null) {
                        isLoadingData = false;
                        SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        // On a failed request the cached copy of the same page is shown; only when
                        // none exists is the error handled.
                        String data = preferences.getString("ActivityModules:" + page, null);
                        if (data != null) {
                            ActivityModulesHeader activityModulesHeader = ActivityModulesHeader.create(data);
                            loadData(activityModulesHeader);
                        } else {
                            errorData(error);
                        }
                    }
                }
            });
        }else{
            // Without network, the same cache fallback runs, and errorData gets null because there
            // is no Retrofit error.
            isLoadingData = false;
            SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            String data = preferences.getString("ActivityModules:" + page, null);
            if (data != null) {
                ActivityModulesHeader activityModulesHeader = ActivityModulesHeader.create(data);
                loadData(activityModulesHeader);
            } else {
                errorData(null);
            }
        }
    }

    /**
     * Points the adapter back at the shared module list and redraws it; listAdapter exists only
     * after the first page has loaded.
     */
    public void reloadData(){
        listAdapter.setActivityModuleEntry(Util.activityModuleMemories);
        listAdapter.notifyDataSetChanged();
    }

    private void errorData(RetrofitError error) {
        if(!getActivity().isFinishing()) {
            // Undoes the increment from request, e.g. a failed page 3 sets page back to 2, so the
            // reload button's request fetches page 3 again.
            page -= 1;

            if(error != null) {
                if (error.getMessage() != null) {
                    // The message must match "401 Unauthorized" exactly. Confirming the dialog
                    // clears all shared preferences, including cached pages, only when a stored
                    // "user" exists, then clears Util.userLogin and opens GeneralHomeActivity with
                    // menuType 2.
                    if (error.getMessage().equals("401 Unauthorized")) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Error")
                                .setMessage("Sesión expirada")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                        String data = sharedPreferences.getString("user", null);

                                        if (data != null) {
                                            sharedPreferences.edit().clear().commit();
                                        }
                                        Util.userLogin = null;

                                        Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                        intent.putExtra("menuType", 2);
                                        startActivity(intent);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        // For any other error the list is hidden, even when earlier pages were
                        // already shown, and the reload button retries the request.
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
            }else{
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
     * Shows the list and either creates the adapter for page 1 or appends a later page; afterwards
     * it adds or omits the trailing null marker depending on whether more pages remain.
     */
    private void loadData(ActivityModulesHeader result) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);

        final List<ActivityModuleEntry> activityModuleMemories;

        if (page == 1) {

            if (result.getData().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }

            activityModuleMemories = result.getData();
            // The adapter, Util.activityModuleMemories and the click handler below all share this
            // one list object, so later appends and marker changes reach all three.
            Util.activityModuleMemories = activityModuleMemories;

            listAdapter = new ActivityModulesAdapter(activityModuleMemories);
            listAdapter.setContext(this.getContext());
            listView.setAdapter(listAdapter);

            listAdapter.setOnClickItemListener(new ActivityModulesAdapter.OnClickItemListener() {
                @Override
                public void loadMoreData() {
                    if(!isLoadingData) {
                        request();
                    }
                }

                @Override
                public void click(int position) {
                    if(Util.getModuleStatus("activities.modules.view", getContext(), "Vista de modulos", (TextView) noDataView)) {
                        // Because this list is the shared one, positions from later appended pages
                        // resolve here as well.
                        ActivityModuleEntry activityModuleEntry = activityModuleMemories.get(position);
                        Util.activityModuleEntry = activityModuleEntry;
                        Util.championship = null;

                        // The extras tell GeneralHomeActivity which sections to enable for the
                        // chosen module; maps, news, gallery and activity are on, and the rest are
                        // off.
                        Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                        intent.putExtra("title", activityModuleEntry.getName());
                        intent.putExtra("banner", activityModuleEntry.getBanner());
                        intent.putExtra("isInitial", false);
                        intent.putExtra("mapsPermisions", true);
                        intent.putExtra("newsPermisions", true);
                        intent.putExtra("eventPermisions", false);
                        intent.putExtra("sportPermisions", false);
                        intent.putExtra("galleryPermisions", true);
                        intent.putExtra("customerPermisions", false);
                        intent.putExtra("userHomePermisions", false);
                        intent.putExtra("activityPermisions", true);
                        intent.putExtra("delegationPermisions", false);
                        intent.putExtra("championshipPermisions", false);
                        intent.putExtra("activityModulePermisions", false);
                        intent.putExtra("complexPermisions", false);
                        intent.putExtra("activitySubFilterPermisions", false);
                        startActivity(intent);
                    }
                }
            });

            // Registered only on the page-1 path, so loading more pages adds no further listeners.
            listView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (listView == null || listView.getChildAt(0) == null) {
                        return;
                    }

                    listView.getScrollX();
                    overallYScroll += dy;

                    // Example: scrolling down by dy 30 makes the offset 30 while the state is 0,
                    // so scrollToBottom fires and the state becomes 1; scrolling back to offset 0
                    // fires scrollToTop and resets the state to 0.
                    if (overallYScroll == 0 && lastScrollState == 1) {
                        listener.scrollToTop();
                        lastScrollState = 0;
                    } else if(overallYScroll > 0 && lastScrollState == 0){
                        listener.scrollToBottom();
                        lastScrollState = 1;
                    }
                }
            });
        } else {
            activityModuleMemories = result.getData();

            // Removes the null marker appended after the previous page, then adds the new entries
            // in its place.
            Util.activityModuleMemories.remove(Util.activityModuleMemories.size() - 1);
            Util.activityModuleMemories.addAll(activityModuleMemories);
            listAdapter.setActivityModuleEntry(Util.activityModuleMemories);
            listAdapter.notifyDataSetChanged();
        }

        // When getTotal equals getTo the last page has arrived, so no marker is added; otherwise a
        // null is appended to the shared list, and the adapter renders it as the load-more row.
        if(result.getTotal().equals(result.getTo())){
            loadMoreList = false;
        }else{
            Util.activityModuleMemories.add(null);
            loadMoreList = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment does not keep the detached activity.
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attachment fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    public interface OnFragmentInteractionListener {
        void scrollToBottom();
        void scrollToTop();
    }
}
