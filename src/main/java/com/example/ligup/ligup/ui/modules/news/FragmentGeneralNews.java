/*
 * Shows a paged list of news entries fetched from the server, newest first, filtered by the
 * selected championship or, failing that, by the selected activity module. request() advances the
 * page counter and fires the remote call. A successful response is cached in SharedPreferences
 * under a key built from the query. A failed call or a missing network falls back to that cached
 * copy, and only then to errorData(). loadData() creates the adapter for page 1 and appends to the
 * shared list on later pages, keeping a trailing null entry that the adapter turns into a
 * load-more row whose binding calls request() again. The host activity must implement
 * OnFragmentInteractionListener, which receives scroll-direction callbacks.
 */
package com.example.ligup.ligup.ui.modules.news;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.NewsHeader;
import com.example.ligup.ligup.models.entities.objects.NewsEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.news.detail.GeneralNewsDetailActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentGeneralNews extends Fragment  {


    /**
     * Number of the last page requested, 0 before any request; request() increments it before the
     * call and errorData() decrements it on failure, so a retry asks for the same page again.
     */
    private int page = 0;
    /**
     * lastScrollState is 0 after scrollToTop (and initially) and 1 after scrollToBottom;
     * overallYScroll is the running sum of every dy reported by onScrolled.
     */
    private int lastScrollState = 0,  overallYScroll = 0;
    private final Boolean isSport = false;
    private RecyclerView listView;
    private GeneralNewsAdapter listAdapter;
    private OnFragmentInteractionListener listener;
    private ProgressBar progressBar;
    private Button reloadButton;
    private View noDataView;
    private boolean loadMoreList = true;
    /**
     * True while a request is outstanding; the load-more callback checks it so a repeated bind of
     * the load-more row does not start a second fetch of the next page.
     */
    public boolean isLoadingData = false;
    /**
     * The list shared with the adapter: every loaded entry, plus a trailing null when more pages
     * remain.
     */
    private List<NewsEntry> newsMemories;

    public FragmentGeneralNews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_championship_news, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here because getView() returns the view inflated in onCreateView
        // only after that method has returned.
        listView = getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(linearLayoutManager);

        reloadButton = getView().findViewById(R.id.reloadButton);
        progressBar = getView().findViewById(R.id.progress);

        noDataView = getView().findViewById(R.id.noDataTextView);


        // The first page is requested only when Util.getModuleStatus returns true for the news
        // list module.
        if (Util.getModuleStatus("championships.news.list", getContext(), "Lista de noticias", (TextView) noDataView)) {
            request();
        }

    }


    public Boolean getSport(){
        return isSport;

    }

    /**
     * Enforced in onAttach; scrollToBottom fires when the list leaves its top position and
     * scrollToTop fires when it returns there.
     */
    public interface OnFragmentInteractionListener {
        void scrollToBottom();
        void scrollToTop();
    }





        private void request() {

        isLoadingData = true;
        page++;
        // Only the first page hides the list behind the full-screen spinner; later pages keep the
        // list visible while the load-more row shows its own progress.
        if (page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }


        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();

        // Stays empty when neither a championship nor an activity module has a non-empty id; a
        // championship takes precedence over a module.
        String extraQuery = "";

        // Filter by championship if one is selected, otherwise by activity module
        if (Util.championship != null && Util.championship.getId() != null
                && !Util.championship.getId().equals("")) {
            // For a championship id of 7 this appends
            // "&has[]=tags[entity_type=Championship][entity_id=7]".
            extraQuery = "&has[]=tags[entity_type=Championship][entity_id="+ Util.championship.getId() +"]";
        }
        else if (Util.activityModuleEntry != null && Util.activityModuleEntry.getId() != null
                && !Util.activityModuleEntry.getId().equals("")) {
            extraQuery = "&has[]=tags[entity_type=ActivityModule][entity_id="+ Util.activityModuleEntry.getId() +"]";
        }






        ConnectionService con = adapter.create(ConnectionService.class);
        // Without a network connection no call is made and the cached response for the same query
        // is used instead.
        if (getContext() != null && Util.isNetworkConnected(getContext())) {
            // extraQuery is reassigned above, so the anonymous callback needs this final copy.
            final String extraQuery1 = extraQuery;
            // With page 2 and no filter the query is "?sort[]=published_date,desc&page=2".
            con.getNewsWithFilter("?sort[]=published_date,desc&page=" + page + extraQuery, new Callback<NewsHeader>() {
                @Override
                public void success(NewsHeader newsHeader, Response response) {
                    // The fragment may have been detached before the response arrived, in which
                    // case no views or context are touched.
                    if (getActivity() == null) return;
                    isLoadingData = false;
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor sharemanager = sharedPreferences.edit();
                    String newsObject = newsHeader.serialize();

                    // The key includes the page and the filter, so each page of each filter has
                    // its own cache entry; the failure and offline paths read back the same key.
                    sharemanager.putString("news:?sort[]=published_date,desc&page=" + page + extraQuery1, newsObject);
                    sharemanager.apply();

                    loadData(newsHeader);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() == null) return;
                    isLoadingData = false;
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                    // Despite the name, this holds a cached news response, not team data.
                    String teams = sharedPreferences.getString("news:?sort[]=published_date,desc&page=" + page + extraQuery1, null);
                    if (teams != null) {
                        NewsHeader newsHeader = NewsHeader.create(teams);
                        loadData(newsHeader);
                    } else {
                        errorData(error);
                    }
                }
            });
        } else  {
            isLoadingData = false;
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            String teams = sharedPreferences.getString("news:?sort[]=published_date,desc&page=" + page + extraQuery, null);
            if (teams != null) {
                NewsHeader newsHeader = NewsHeader.create(teams);
                loadData(newsHeader);
            } else {
                errorData(null);
            }
        }


    }

    /**
     * Requires loadData to have run for page 1, since that is where listAdapter is created.
     */
    public void reloadData() {

        listAdapter.setNewsMemories(newsMemories);
        listAdapter.notifyDataSetChanged();

    }

    /**
     * Rolls the page counter back, then either shows a session-expired dialog for a 401 response
     * or shows the reload button, whose click reruns request().
     */
    private void errorData(RetrofitError error) {
        if (getActivity().isFinishing()) {
            return;
        }
        // For example, a failed first page leaves page at 0, so a retry increments it back to 1
        // and shows the full-screen spinner again.
        page--;
        if (error != null) {
            if (error.getMessage() != null) {
                // Matches the error message text exactly.
                if (error.getMessage().equals("401 Unauthorized")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("Sesión expirada")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                    String user = sharedPreferences.getString("user", null);
                                    if (user != null) {
                                        // Clears every stored preference, cached news pages
                                        // included, and commit() writes synchronously before
                                        // navigation begins.
                                        sharedPreferences.edit().clear().commit();
                                    }
                                    Util.userLogin = null;

                                    Intent intent = new Intent()
                                            .setClass(getActivity(), GeneralHomeActivity.class);
                                    intent.putExtra("menuType", 2);
                                    startActivity(intent);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    // Any other failure hides the list and spinner and offers a retry through the
                    // reload button.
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

    /**
     * Shows the list, then either installs a new adapter for page 1 or appends the new entries,
     * and finally decides whether a null load-more placeholder goes at the end.
     */
    private void loadData(NewsHeader newsHeader) {

        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);


        // Listeners are attached only here, so they are added once per fresh list rather than once
        // per page.
        if (page == 1) {
            if  (newsHeader.getData().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }
            final List<NewsEntry> newsMemories = newsHeader.getData();
            this.newsMemories = newsMemories;
            listAdapter = new GeneralNewsAdapter(newsMemories);
            listAdapter.setContext(getContext());
            listView.setAdapter(listAdapter);
            listAdapter.setOnClickItemListener(new GeneralNewsAdapter.OnClickItemListener() {
                @Override
                public void loadMoreData() { if(isLoadingData==false){request();} }

                @Override
                public void click(int position) {
                    // The chosen entry is handed over through Util.newsEntry; the detail activity
                    // is started without extras.
                    Util.newsEntry = newsMemories.get(position);
                    // A non-empty redirect is opened with ACTION_VIEW instead of the in-app detail
                    // screen.
                    if (Util.newsEntry.getRedirect_to() != null && !Util.newsEntry.getRedirect_to().equals("")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Util.newsEntry.getRedirect_to())));
                    }
                    else {
                        if ( Util.getModuleStatus("championships.news.view", getContext(), "Vista de noticias", null) ) {
                            Intent intent = new Intent().setClass(getActivity(), GeneralNewsDetailActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                                                 int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Skips when the list has no rows yet.
                    if (listView == null || listView.getChildAt(0) == null) return;

                    listView.getScrollX();
                    overallYScroll = overallYScroll + dy;

                    // Each edge is reported once: scrolling by dy 30 from the top makes
                    // overallYScroll 30 and sends scrollToBottom, setting state 1; a later dy of
                    // -30 returns it to 0 and sends scrollToTop, setting state 0.
                    if (overallYScroll == 0) {
                            if (lastScrollState == 1) {
                                listener.scrollToTop();
                                lastScrollState=0;
                            }
                    }
                    else if (overallYScroll > 0) {
                            if (lastScrollState == 0) {

                                listener.scrollToBottom();
                                lastScrollState=1;

                            }
                    }


                }
            });


        } else {
            final List<NewsEntry> newsMemories = newsHeader.getData();
            // The previous call ended the list with a null placeholder; it is removed before the
            // new entries are appended.
            this.newsMemories.remove(this.newsMemories.size() - 1);
            this.newsMemories.addAll(newsMemories);

            listAdapter.setNewsMemories(this.newsMemories);
            listAdapter.notifyDataSetChanged();
        }
        // Null total and to are replaced with "" so the comparison below does not throw; if both
        // are null they compare equal and no more pages are offered.
        if (newsHeader.getTotal() == null) {
            newsHeader.setTotal("");
        }
        if (newsHeader.getTo() == null) {
            newsHeader.setTo("");
        }
        // The values are compared as strings: a total of "45" and a to of "45" ends paging, while
        // a to of "20" appends the placeholder.
        if (newsHeader.getTotal().equals(newsHeader.getTo())) {
            loadMoreList = false;
        } else {
            // A null entry is shown as the "load more" row
            this.newsMemories.add(null);
            loadMoreList=true;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the detached activity; scroll callbacks dereference this field.
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails immediately.
        if (context instanceof FragmentGeneralNews.OnFragmentInteractionListener) {
            listener = (FragmentGeneralNews.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

}
