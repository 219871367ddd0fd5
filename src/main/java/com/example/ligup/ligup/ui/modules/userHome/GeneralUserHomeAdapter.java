/*
 * Builds the user home screen as a list of sections, where each row's type string ("news",
 * "activities" or "championships") picks its height, its title and which data it fetches into a
 * horizontal inner RecyclerView. Binding a row calls the matching request method. That method
 * either calls the REST service and caches the serialized response in the "ligup.preferences"
 * SharedPreferences, or, when offline or on failure, falls back to that cache. The result then
 * goes to a loadData method that installs a child adapter, or to an errorData method that shows a
 * reload button or a session-expired dialog. Because holders are recycled, each inner list is
 * tagged with its section type, and async callbacks only touch it while the tag still matches.
 */
package com.example.ligup.ligup.ui.modules.userHome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.ActivityListHeader;
import com.example.ligup.ligup.models.entities.headers.ChampionshipsHeader;
import com.example.ligup.ligup.models.entities.headers.NewsHeader;
import com.example.ligup.ligup.models.entities.objects.ActivityEntry;
import com.example.ligup.ligup.models.entities.objects.ChampionshipEntry;
import com.example.ligup.ligup.models.entities.objects.NewsEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.extraComponents.LinePagerIndicatorDecoration;
import com.example.ligup.ligup.viewModels.entities.UserHomeTypeMemory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * setContext must be given an Activity before rows are bound, since the load and error paths cast
 * the context to Activity to check isFinishing.
 */
public class GeneralUserHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Section descriptors, one per row; their count is the item count and each entry's getType()
     * drives the switch in onBindViewHolder.
     */
    private List<UserHomeTypeMemory> userHomeTypeMemories;
    private Context context;
    private String cellType = "1";
    private OnClickItemListener listener;
    /**
     * Buffer reused across loads: loadDataActivities clears and refills it, and the activity child
     * adapter is built on this same list instance.
     */
    private final List<ActivityEntry> activityListMemories = new ArrayList<>();

    GeneralUserHomeAdapter(List<UserHomeTypeMemory> _userHomeTypeMemories){
        userHomeTypeMemories = _userHomeTypeMemories;
    }

    /**
     * Only swaps the reference and does not notify, so the caller must trigger a refresh for the
     * RecyclerView to see the new rows.
     */
    public void setUserHomeTypeMemories(List<UserHomeTypeMemory> _userHomeTypeMemories){
        userHomeTypeMemories = _userHomeTypeMemories;
    }

    public void setCellType(String _cellType){
        cellType = _cellType;
    }

    /**
     * Every row uses the same holder and layout; sections differ only in how onBindViewHolder
     * configures them.
     */
    @Override
    public int getItemViewType(int position){return 0;}

    /**
     * Also used as the Context for SharedPreferences, dialogs and intents; while it is null,
     * binding skips both the screen metrics lookup and every data request.
     */
    public void setContext(Context _context){context = _context;}

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // attachToRoot is false because the RecyclerView itself adds the view to the parent.
        view = inflater.inflate(R.layout.cell_general_user_home, parent, false);
        return new GeneralUserHomeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position){
        // Starts with zero fields; if the context or window service is unavailable it stays zero,
        // so every computed row height below becomes 0.
        DisplayMetrics metrics = new DisplayMetrics();
        if(context != null && context.getSystemService(Context.WINDOW_SERVICE) != null &&
                ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        }
        // The holder is cast unchecked, which holds because onCreateViewHolder only ever creates
        // GeneralUserHomeHolder.
        UserHomeTypeMemory userHomeTypeMemory = userHomeTypeMemories.get(position);
        GeneralUserHomeHolder generalUserHomeHolder = (GeneralUserHomeHolder) holder;
        // These are the live params objects of each layout; they are set back right away, and the
        // switch below then changes the weights on these same objects.
        LinearLayout.LayoutParams titleLinearLayoutLayoutParams = (LinearLayout.LayoutParams) generalUserHomeHolder.titleLinearLayout.getLayoutParams();
        LinearLayout.LayoutParams recycleLinearLayoutLayoutParams = (LinearLayout.LayoutParams) generalUserHomeHolder.recycleLinearLayout.getLayoutParams();
        generalUserHomeHolder.titleLinearLayout.setLayoutParams(titleLinearLayoutLayoutParams);
        generalUserHomeHolder.recycleLinearLayout.setLayoutParams(recycleLinearLayoutLayoutParams);
        // A fresh horizontal LinearLayoutManager is installed on every bind, replacing whatever a
        // recycled holder carried.
        generalUserHomeHolder.listView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        generalUserHomeHolder.listView.setLayoutManager(layoutManager);
        // Marks which section this inner list currently shows; the async callbacks compare against
        // this tag so a response for one section is not drawn into a list that has since been
        // rebound to another.
        generalUserHomeHolder.listView.setTag(R.id.listView, userHomeTypeMemory.getType());
        // No default branch: an unrecognised type changes neither the row's height, weights and
        // title nor its inner adapter, and starts no request.
        switch(userHomeTypeMemory.getType()){
            case "news":
                ViewGroup.LayoutParams cellParams = generalUserHomeHolder.cell.getLayoutParams();
                // News rows take 35% of the screen height, for example 1920 px tall gives
                // (int)(1920 * 0.35) = 672 px; the params object is mutated in place.
                cellParams.height = (int)(metrics.heightPixels * 0.35);
                // Weights 0 and 100 give the whole row to the list, and no title text is set for
                // news.
                titleLinearLayoutLayoutParams.weight = 0;
                recycleLinearLayoutLayoutParams.weight = 100;
                // attachToRecyclerView on a new snap helper throws if the list already has a fling
                // listener, which a recycled holder would have from an earlier news bind, so it is
                // cleared first.
                generalUserHomeHolder.listView.setOnFlingListener(null);
                LinearSnapHelper snapHelper = new LinearSnapHelper();
                snapHelper.attachToRecyclerView(generalUserHomeHolder.listView);
                requestNews(generalUserHomeHolder.listView, generalUserHomeHolder.progressBar, generalUserHomeHolder.noDataView, generalUserHomeHolder.reloadButton);
                break;
            case "activities":
                ViewGroup.LayoutParams cellParams1 = generalUserHomeHolder.cell.getLayoutParams();
                cellParams1.height = (int)(metrics.heightPixels * 0.35);
                // 20/80 splits the row between title and list, for example 20% and 80% of a 672 px
                // row.
                titleLinearLayoutLayoutParams.weight = 20;
                recycleLinearLayoutLayoutParams.weight = 80;
                generalUserHomeHolder.nameTextView.setText("Actividades");
                requestActivities(generalUserHomeHolder.listView, generalUserHomeHolder.progressBar, generalUserHomeHolder.noDataView, generalUserHomeHolder.reloadButton);
                break;
            case "championships":
                ViewGroup.LayoutParams cellParams2 = generalUserHomeHolder.cell.getLayoutParams();
                // Championship rows are shorter: 1920 px gives (int)(1920 * 0.25) = 480 px.
                cellParams2.height = (int)(metrics.heightPixels * 0.25);
                titleLinearLayoutLayoutParams.weight = 20;
                recycleLinearLayoutLayoutParams.weight = 80;
                generalUserHomeHolder.nameTextView.setText("Campeonatos");
                requestChampionships(generalUserHomeHolder.listView, generalUserHomeHolder.progressBar, generalUserHomeHolder.noDataView, generalUserHomeHolder.reloadButton);
                break;
        }
    }

    @Override
    public int getItemCount(){return userHomeTypeMemories.size();}

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView){
        super.onAttachedToRecyclerView(recyclerView);
    }

    public interface OnClickItemListener {

    }

    public void setOnClickItemListener(final OnClickItemListener _listener){listener = _listener;}

    /**
     * Uses the network when connected, else the cached "user.home.championships" JSON; any
     * successful response overwrites that cache. With nothing cached, errorDataChampionships gets
     * the RetrofitError, or null when offline.
     */
    private void requestChampionships(final RecyclerView listView, final ProgressBar progressBar, final TextView noDataView, final Button reloadButton){
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();
        ConnectionService connectionService = restAdapter.create(ConnectionService.class);
        // With a null context neither branch does anything, so the row keeps whatever was on
        // screen.
        if(context != null && Util.isNetworkConnected(context)){
            connectionService.getChampionships(new Callback<ChampionshipsHeader>() {
                @Override
                public void success(ChampionshipsHeader championshipsHeader, Response response){
                    if(context != null){
                        SharedPreferences preferences = context.getSharedPreferences("ligup.preferences",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The cache is written even when the tag check below fails, so a response
                        // that arrives after the row was rebound still refreshes the stored copy.
                        editor.putString("user.home.championships", championshipsHeader.serialize());
                        editor.apply();
                        // Skips drawing when the list has been rebound to another section since
                        // the request started.
                        if("championships".equals(listView.getTag(R.id.listView))){
                            loadDataChampionships(championshipsHeader, listView, progressBar, noDataView, reloadButton);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error){
                    // A failure falls back to the last cached response before showing an error, so
                    // the user sees stale data rather than a reload button when a cache exists.
                    if(context != null && "championships".equals(listView.getTag(R.id.listView))){
                        SharedPreferences preferences = context.getSharedPreferences("ligup.preferences",Context.MODE_PRIVATE);
                        String strJson = preferences.getString("user.home.championships", null);
                        if(strJson != null){
                            ChampionshipsHeader championshipsHeader = ChampionshipsHeader.create(strJson);
                            loadDataChampionships(championshipsHeader, listView, progressBar, noDataView, reloadButton);
                        }else{
                            errorDataChampionships(error, listView, progressBar, noDataView, reloadButton);
                        }
                    }
                }
            });
        }else{
            // Offline path runs synchronously during binding, with the same cache-or-error choice
            // as the failure callback but passing a null error.
            if(context != null){
                SharedPreferences preferences = context.getSharedPreferences("ligup.preferences",Context.MODE_PRIVATE);
                String strJson = preferences.getString("user.home.championships", null);
                if(strJson != null){
                    ChampionshipsHeader championshipsHeader = ChampionshipsHeader.create(strJson);
                    loadDataChampionships(championshipsHeader, listView, progressBar, noDataView, reloadButton);
                }else{
                    errorDataChampionships(null, listView, progressBar, noDataView, reloadButton);
                }
            }
        }
    }

    /**
     * Shows the list and hides the progress, reload and empty views; with zero entries it shows
     * the empty view but still installs an (empty) adapter.
     */
    private void loadDataChampionships(ChampionshipsHeader championshipsHeader, RecyclerView listView, ProgressBar progressBar, TextView noDataView, Button reloadButton){
        if(!((Activity)context).isFinishing()) {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            if (championshipsHeader.getData().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }
            for (ChampionshipEntry championshipEntry: championshipsHeader.getData()) {
                // Each entry is given the service endpoint, overwriting any URL it carried,
                // including entries restored from cache.
                championshipEntry.setUrl(Constants.endpoint);
            }
            GeneralUserHomeChampionshipAdapter generalUserHomeChampionshipAdapter = new GeneralUserHomeChampionshipAdapter(championshipsHeader.getData());
            generalUserHomeChampionshipAdapter.setContext(context);
            // Passes the list's current measured height so child cells can size to the row.
            generalUserHomeChampionshipAdapter.setCellHeight(listView.getHeight());
            listView.setAdapter(generalUserHomeChampionshipAdapter);
        }
    }

    /**
     * Chooses between a session-expired dialog and a reload button. The dialog is shown only when
     * the error message equals "401 Unauthorized"; every other case, including a null error or
     * message, gets the reload button.
     */
    private void errorDataChampionships(RetrofitError error, final RecyclerView listView, final ProgressBar progressBar, final TextView noDataView, final Button reloadButton){
        if(!((Activity)context).isFinishing()) {
            if (error != null) {
                if (error.getMessage() != null) {
                    // An exact string match, so a 401 whose message text differs in any way takes
                    // the reload-button path instead.
                    if (error.getMessage().equals("401 Unauthorized")) {
                        // This branch changes no view visibility, so the row keeps its current
                        // views behind the dialog.
                        new AlertDialog.Builder(context)
                                .setTitle("Error")
                                .setMessage("Sesión expirada")
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                SharedPreferences preferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                // Clearing removes every key in this preferences
                                                // file, including the cached home sections, but only
                                                // when a "user" entry exists.
                                                if (preferences.getString("user", null) != null) {
                                                    preferences.edit().clear().commit();
                                                }
                                                // Clears the shared login state before reopening
                                                // GeneralHomeActivity with menuType 2.
                                                Util.userLogin = null;
                                                Intent intent = new Intent().setClass(context, GeneralHomeActivity.class);
                                                intent.putExtra("menuType", 2);
                                                context.startActivity(intent);
                                            }
                                        })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        // The empty-data view is left as it was; only the list, progress and
                        // reload button change.
                        listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                        reloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retry calls the request again with the same views, so it repeats
                                // the cache-or-error choice if still offline.
                                requestChampionships(listView, progressBar, noDataView, reloadButton);
                            }
                        });
                    }
                } else {
                    listView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                    reloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestChampionships(listView, progressBar, noDataView, reloadButton);
                        }
                    });
                }
            } else {
                // Reached with a null error from the offline path when no cache exists.
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.VISIBLE);
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestChampionships(listView, progressBar, noDataView, reloadButton);
                    }
                });
            }
        }
    }

    /**
     * Same network, cache and tag logic as requestChampionships, keyed on "news" and the
     * "user.home.news" cache entry.
     */
    private void requestNews(final RecyclerView listView, final ProgressBar progressBar, final TextView noDataView, final Button reloadButton){
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();
        ConnectionService connectionService = restAdapter.create(ConnectionService.class);
        if(context != null && Util.isNetworkConnected(context)){
            connectionService.getNewsWithFilter("", new Callback<NewsHeader>() {
                @Override
                public void success(NewsHeader newsHeader, Response response){
                    if(context != null){
                        SharedPreferences preferences = context.getSharedPreferences("ligup.preferences",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("user.home.news", newsHeader.serialize());
                        editor.apply();
                        // Tag guard, as in the other sections, so a late news response is not
                        // drawn into a recycled row.
                        if("news".equals(listView.getTag(R.id.listView))){
                            loadDataNews(newsHeader, listView, progressBar, noDataView, reloadButton);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error){
                    if(context != null && "news".equals(listView.getTag(R.id.listView))){
                        SharedPreferences preferences = context.getSharedPreferences("ligup.preferences",Context.MODE_PRIVATE);
                        String strJson = preferences.getString("user.home.news", null);
                        if(strJson != null){
                            NewsHeader newsHeader = NewsHeader.create(strJson);
                            loadDataNews(newsHeader, listView, progressBar, noDataView, reloadButton);
                        }else{
                            errorDataNews(error, listView, progressBar, noDataView, reloadButton);
                        }
                    }
                }
            });
        }else{
            // Offline news falls back to the cached banner data, or to errorDataNews with a null
            // error.
            if(context != null){
                SharedPreferences preferences = context.getSharedPreferences("ligup.preferences",Context.MODE_PRIVATE);
                String strJson = preferences.getString("user.home.news", null);
                if(strJson != null){
                    NewsHeader newsHeader = NewsHeader.create(strJson);
                    loadDataNews(newsHeader, listView, progressBar, noDataView, reloadButton);
                }else{
                    errorDataNews(null, listView, progressBar, noDataView, reloadButton);
                }
            }
        }
    }

    /**
     * The news list gets snapping from the bind step, and a pager indicator decoration is added
     * here when the list has none yet.
     */
    private void loadDataNews(NewsHeader newsHeader, RecyclerView listView, ProgressBar progressBar, TextView noDataView, Button reloadButton){
        if(!((Activity)context).isFinishing()) {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            if (newsHeader.getData().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }
            List<NewsEntry> news = newsHeader.getData();
            // Refills the shared static banner list in place, so the news child adapter and any
            // other reader of Util.newsBannerMemories see the same entries.
            Util.newsBannerMemories.clear();
            Util.newsBannerMemories.addAll(news);
            GeneralUserHomeNewsAdapter generalUserHomeNewsAdapter = new GeneralUserHomeNewsAdapter(Util.newsBannerMemories);
            generalUserHomeNewsAdapter.setContext(context);
            listView.setAdapter(generalUserHomeNewsAdapter);
            // The same RecyclerView can be loaded many times, for example after a retry or a
            // rebind, so adding only when none exist keeps a single indicator rather than stacking
            // one per load.
            if (listView.getItemDecorationCount() == 0) {
                listView.addItemDecoration(new LinePagerIndicatorDecoration());
            }
        }
    }

    /**
     * Same decision tree as errorDataChampionships; here the reload button re-runs requestNews.
     */
    private void errorDataNews(RetrofitError error, final RecyclerView listView, final ProgressBar progressBar, final TextView noDataView, final Button reloadButton){
        if(!((Activity)context).isFinishing()) {
            if (error != null) {
                if (error.getMessage() != null) {
                    // Matching the exact message text is the only way this path recognises an
                    // expired session.
                    if (error.getMessage().equals("401 Unauthorized")) {
                        new AlertDialog.Builder(context)
                                .setTitle("Error")
                                .setMessage("Sesión expirada")
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Same logout sequence as the other sections,
                                                // clearing the whole preferences file when a stored
                                                // user exists.
                                                SharedPreferences preferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                if (preferences.getString("user", null) != null) {
                                                    preferences.edit().clear().commit();
                                                }
                                                Util.userLogin = null;
                                                Intent intent = new Intent().setClass(context, GeneralHomeActivity.class);
                                                intent.putExtra("menuType", 2);
                                                context.startActivity(intent);
                                            }
                                        })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        // The reload listener is replaced on each error, so repeated failures
                        // leave exactly one listener.
                        listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                        reloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestNews(listView, progressBar, noDataView, reloadButton);
                            }
                        });
                    }
                } else {
                    listView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                    reloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestNews(listView, progressBar, noDataView, reloadButton);
                        }
                    });
                }
            } else {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.VISIBLE);
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestNews(listView, progressBar, noDataView, reloadButton);
                    }
                });
            }
        }
    }

    /**
     * Same network, cache and tag logic as requestChampionships, keyed on "activities" and the
     * "user.home.activities" cache entry.
     */
    private void requestActivities(final RecyclerView listView, final ProgressBar progressBar, final TextView noDataView, final Button reloadButton){
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();
        ConnectionService connectionService = restAdapter.create(ConnectionService.class);
        if(context != null && Util.isNetworkConnected(context)){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Both filter arguments are passed empty; the callback follows the same cache-then-tag
            // order as the other sections.
            connectionService.getActivities("", "", new Callback<ActivityListHeader>() {
                @Override
                public void success(ActivityListHeader activityListHeader, Response response){
                    if(context != null){
                        SharedPreferences preferences = context.getSharedPreferences("ligup.preferences",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("user.home.activities", activityListHeader.serialize());
                        editor.apply();
                        if("activities".equals(listView.getTag(R.id.listView))){
                            loadDataActivities(activityListHeader, listView, progressBar, noDataView, reloadButton);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error){
                    // As elsewhere, a failure for a row no longer tagged "activities" is ignored
                    // entirely, with no cache fallback or error view.
                    if(context != null && "activities".equals(listView.getTag(R.id.listView))){
                        SharedPreferences preferences = context.getSharedPreferences("ligup.preferences",Context.MODE_PRIVATE);
                        String strJson = preferences.getString("user.home.activities", null);
                        if(strJson != null){
                            ActivityListHeader activityListHeader = ActivityListHeader.create(strJson);
                            loadDataActivities(activityListHeader, listView, progressBar, noDataView, reloadButton);
                        }else{
                            errorDataActivities(error, listView, progressBar, noDataView, reloadButton);
                        }
                    }
                }
            });
        }else{
            // Offline activities load from cache synchronously during binding, or show the reload
            // button when nothing is cached.
            if(context != null){
                SharedPreferences preferences = context.getSharedPreferences("ligup.preferences",Context.MODE_PRIVATE);
                String strJson = preferences.getString("user.home.activities", null);
                if(strJson != null){
                    ActivityListHeader activityListHeader = ActivityListHeader.create(strJson);
                    loadDataActivities(activityListHeader, listView, progressBar, noDataView, reloadButton);
                }else{
                    errorDataActivities(null, listView, progressBar, noDataView, reloadButton);
                }
            }
        }
    }

    /**
     * Same visibility handling as the other loaders, but the entries are copied into this
     * adapter's own activityListMemories rather than a static list.
     */
    private void loadDataActivities(ActivityListHeader activityListHeader, RecyclerView listView, ProgressBar progressBar, TextView noDataView, Button reloadButton){
        if(!((Activity)context).isFinishing()) {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            if (activityListHeader.getData().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }
            List<ActivityEntry> activities = activityListHeader.getData();
            // Copying into the field list means the child adapter's list is replaced in content,
            // not reference, on each load.
            activityListMemories.clear();
            activityListMemories.addAll(activities);
            GeneralUserHomeActivityAdapter generalUserHomeActivityAdapter = new GeneralUserHomeActivityAdapter(activityListMemories);
            generalUserHomeActivityAdapter.setContext(context);
            // Like championships, child cells get the inner list's current measured height.
            generalUserHomeActivityAdapter.setCellHeight(listView.getHeight());
            listView.setAdapter(generalUserHomeActivityAdapter);
        }
    }

    /**
     * Same decision tree as errorDataChampionships; here the reload button re-runs
     * requestActivities.
     */
    private void errorDataActivities(RetrofitError error, final RecyclerView listView, final ProgressBar progressBar, final TextView noDataView, final Button reloadButton){
        if(!((Activity)context).isFinishing()) {
            if (error != null) {
                if (error.getMessage() != null) {
                    if (error.getMessage().equals("401 Unauthorized")) {
                        new AlertDialog.Builder(context)
                                .setTitle("Error")
                                .setMessage("Sesión expirada")
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                SharedPreferences preferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                if (preferences.getString("user", null) != null) {
                                                    preferences.edit().clear().commit();
                                                }
                                                Util.userLogin = null;
                                                Intent intent = new Intent().setClass(context, GeneralHomeActivity.class);
                                                intent.putExtra("menuType", 2);
                                                context.startActivity(intent);
                                            }
                                        })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        // A non-401 message hides the list and progress and offers a retry.
                        listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                        reloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestActivities(listView, progressBar, noDataView, reloadButton);
                            }
                        });
                    }
                } else {
                    listView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                    reloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestActivities(listView, progressBar, noDataView, reloadButton);
                        }
                    });
                }
            } else {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.VISIBLE);
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestActivities(listView, progressBar, noDataView, reloadButton);
                    }
                });
            }
        }
    }

    /**
     * Caches the views of one section row so binding does not repeat findViewById. It is static,
     * so it holds no reference to the adapter.
     */
    static class GeneralUserHomeHolder extends RecyclerView.ViewHolder {
        final LinearLayout recycleLinearLayout;
        final LinearLayout titleLinearLayout;
        final TextView nameTextView;
        final Button moreButton;
        final RelativeLayout cell;
        final RecyclerView listView;
        final TextView noDataView;
        final Button reloadButton;
        final ProgressBar progressBar;

        GeneralUserHomeHolder(View _view){
            super(_view);
            // All views come from cell_general_user_home; a missing id would leave the field null
            // and fail later during binding.
            recycleLinearLayout = _view.findViewById(R.id.recycleLinearLayout);
            titleLinearLayout = _view.findViewById(R.id.titleLinearLayout);
            nameTextView = _view.findViewById(R.id.nameTextView);
            moreButton = _view.findViewById(R.id.moreButton);
            cell = _view.findViewById(R.id.cell);
            listView = _view.findViewById(R.id.listView);
            // The field names differ from their layout ids: noDataView maps to noDataTextView and
            // progressBar maps to progress.
            noDataView = _view.findViewById(R.id.noDataTextView);
            reloadButton = _view.findViewById(R.id.reloadButton);
            progressBar = _view.findViewById(R.id.progress);
        }
    }
}
