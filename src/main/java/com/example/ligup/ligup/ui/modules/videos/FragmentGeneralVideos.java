/*
 * Loads a paged list of videos from the REST service through Retrofit, optionally narrowed by
 * entityType and entityId, and shows it in a RecyclerView through GeneralVideosAdapter. Each
 * received page is stored in shared preferences under a key built from page, type and id, and that
 * copy is shown when the network call fails or no connection is available. Pages accumulate in the
 * shared Util.videosMemories list with a trailing null placeholder while more remain; the
 * adapter's loadMoreData callback triggers the next request. A request counter discards responses
 * from superseded requests, and scroll movement is reported to the host activity, which must
 * implement OnFragmentInteractionListener.
 */
package com.example.ligup.ligup.ui.modules.videos;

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
import com.example.ligup.ligup.models.entities.headers.VideosHeader;
import com.example.ligup.ligup.models.entities.objects.VideosEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentGeneralVideos extends Fragment
{
    /**
     * Number of the last page asked for; 0 means none yet. request increments it before sending
     * and errorData decrements it, so a retry asks for the same page again.
     */
    private int page = 0;
    /**
     * Incremented on each request; a callback acts only when its captured number still equals this
     * value, so a reply to an older request, for example one sent before reloadData, is dropped.
     */
    private int requestCount = 0;
    /**
     * When non-empty, entityId and entityType are each sent with a leading slash and both also
     * form part of the cache key; they need to be set before onActivityCreated, which issues the
     * first request.
     */
    public String entityId = "";
    public String entityType = "";
    private RecyclerView listView;
    private OnFragmentInteractionListener listener;
    private View progressNewPage;
    private ProgressBar progressBar;
    private Button reloadButton;
    private View noDataView;
    private View moreTextView;
    public GeneralVideosAdapter listAdapter;
    /**
     * Tracks what the host was last told rather than the RecyclerView's real state: IDLE after
     * scrollToTop, DRAGGING after scrollToBottom, so each callback fires once per change.
     */
    private int lastScrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Running sum of vertical scroll deltas since the first page was bound; 0 means the list is at
     * its top.
     */
    private int overallYScroll = 0;
    private boolean loadMoreList = true;
    /**
     * True while a network request is in flight; loadMoreData checks it so the adapter cannot
     * start a second page request at the same time.
     */
    public boolean isLoadingData = false;

    public FragmentGeneralVideos() {}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_general_videos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        listView = (RecyclerView)getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(linearLayoutManager);

        reloadButton = (Button)getView().findViewById(R.id.reloadButton);
        progressBar = (ProgressBar)getView().findViewById(R.id.progress);
        noDataView = (View)getView().findViewById(R.id.noDataTextView);

        // The first page is requested only when Util.getModuleStatus returns true for the video
        // list module; otherwise no request is made and page stays 0.
        if(Util.getModuleStatus("video.list", getContext(), "Lista de videos", (TextView)noDataView))
            request();
    }

    /**
     * Advances to the next page, builds the query, then either calls the service or, when offline,
     * falls back straight to the cached copy of that page.
     */
    private void request()
    {
        isLoadingData = true;
        page++;
        final int requestNumber = ++requestCount;

        // Only the first page hides the list and shows the spinner; later pages load while the
        // current list stays on screen.
        if(page == 1)
        {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        ConnectionService connectionService = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build()
                .create(ConnectionService.class);

        // Example: entityType "team", entityId "5" and page 2 send "/team" as the type argument
        // and "/5?page=2" as the query part.
        String entityId = !this.entityId.equals("") ? "/" + this.entityId : "";
        String entityType = !this.entityType.equals("") ? "/" + this.entityType : "";
        String general = entityId +  "?page=" + page;
        // Without a logged-in user a fixed filter parameter is appended to the query.
        if(Util.userLogin == null) general += "&filters%5B%5D=public,=,1";

        if(getContext() != null && Util.isNetworkConnected(getContext()))
        {
            connectionService.getVideos(entityType, general, new Callback<VideosHeader>()
            {
                @Override
                public void success(VideosHeader result, Response response)
                {
                    // A null activity means the fragment is no longer attached, and a mismatched
                    // requestNumber means a newer request has started; either way the reply is
                    // ignored.
                    if(getActivity() != null && requestNumber == requestCount)
                    {
                        isLoadingData = false;

                        SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        // The fresh page is cached under "videos:" plus page, raw entityType and
                        // raw entityId, for example "videos:2:team:5", before being shown.
                        preferences.edit().putString("videos:"+ page + ":" + FragmentGeneralVideos.this.entityType + ":" + FragmentGeneralVideos.this.entityId, result.serialize()).apply();

                        loadData(result);
                    }
                }

                @Override
                public void failure(RetrofitError error)
                {
                    System.out.println(error.getMessage());

                    if(getActivity() != null && requestNumber == requestCount)
                    {
                        isLoadingData = false;

                        SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        String result = preferences.getString("videos:" + page + ":" + FragmentGeneralVideos.this.entityType + ":" + FragmentGeneralVideos.this.entityId, null);

                        // A cached copy of the same page replaces the error screen when the call
                        // fails.
                        if(result != null)
                        {
                            VideosHeader data = VideosHeader.create(result);
                            loadData(data);
                        }
                        else errorData(error);
                    }
                }
            });
        }
        else
        {
            // No call is made offline, so the loading flag is cleared at once.
            isLoadingData = false;

            SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            String result = preferences.getString("videos:" + page + ":" + this.entityType + ":" + this.entityId, null);

            if(result != null)
            {
                VideosHeader data = VideosHeader.create(result);
                loadData(data);
            }
            else errorData(null);
        }
    }

    /**
     * Restarts from page 1 only if something was requested before; with page 0 it does nothing.
     * The new request also raises requestCount, so replies still pending are dropped.
     */
    public void reloadData()
    {
        if(page != 0)
        {
            page = 0;
            this.request();
        }
    }

    /**
     * Handles a failed page with no cached copy, first rolling page back so the next request
     * retries that page.
     */
    private void errorData(RetrofitError error)
    {
        if(!this.getActivity().isFinishing())
        {
            page--;

            if(error != null && error.getMessage() != null)
            {
                // The message is compared exactly; on this match only the dialog is shown and the
                // list views are left as they are.
                if(error.getMessage().equals("401 Unauthorized"))
                {
                    new AlertDialog
                            .Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("Sesión expirada")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    SharedPreferences preferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                    String user = preferences.getString("user", null);

                                    // clear removes every key in "ligup.preferences", including
                                    // cached video pages, not just the user entry.
                                    if(user != null)
                                        preferences.edit().clear().commit();

                                    // After the stored session is cleared, the home activity is
                                    // opened with menuType 2.
                                    Util.userLogin = null;
                                    Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                    intent.putExtra("menuType", 2);
                                    startActivity(intent);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                else
                {
                    // Any other failure hides the list, even one already showing earlier pages,
                    // and offers a reload button that requests the rolled-back page.
                    listView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                    reloadButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            request();
                        }
                    });
                }
            }
            else
            {
                // A null error comes from the offline path with no cached page and gets the same
                // reload screen.
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.VISIBLE);
                reloadButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        request();
                    }
                });
            }
        }
    }

    /**
     * Shows a received page: the first page builds a new adapter and scroll listener, later pages
     * are appended to the existing list.
     */
    private void loadData(VideosHeader result)
    {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);

        if(page == 1)
        {
            // An empty first page shows the no-data view but still installs the adapter and
            // listeners.
            if(result.getData().size() < 1) noDataView.setVisibility(View.VISIBLE);

            // The adapter receives the shared list itself, so later appends to Util.videosMemories
            // are what it displays.
            Util.videosMemories = result.getData();
            listAdapter = new GeneralVideosAdapter(Util.videosMemories);
            listAdapter.setContext(getContext());
            listView.setAdapter(listAdapter);

            listAdapter.setOnClickItemListener(new GeneralVideosAdapter.OnClickItemListener()
            {
                @Override
                public void loadMoreData()
                {
                    if(isLoadingData)
                        return;

                    request();
                }

                @Override
                public void click(int position)
                {
                }
            });

            // Old listeners are removed so repeated first-page loads do not stack several
            // listeners, and the scroll sum restarts at 0 for the new list.
            listView.clearOnScrollListeners();
            overallYScroll = 0;
            if(lastScrollState == RecyclerView.SCROLL_STATE_DRAGGING)
            {
                listener.scrollToTop();
                lastScrollState = RecyclerView.SCROLL_STATE_IDLE;
            }
            listView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);

                    if(listView != null && listView.getChildAt(0) != null)
                    {
                        int scrollX = listView.getScrollX();
                        overallYScroll = overallYScroll + dy;

                        // Returning to a sum of 0 after scrolling down tells the host scrollToTop;
                        // the first positive sum from the top tells it scrollToBottom. Scrolling
                        // down 40 then up 40 fires both once.
                        if(overallYScroll == 0 && lastScrollState == RecyclerView.SCROLL_STATE_DRAGGING)
                        {
                            listener.scrollToTop();
                            lastScrollState = RecyclerView.SCROLL_STATE_IDLE;
                        }
                        else if(overallYScroll > 0 && lastScrollState == RecyclerView.SCROLL_STATE_IDLE)
                        {
                            listener.scrollToBottom();
                            lastScrollState = RecyclerView.SCROLL_STATE_DRAGGING;
                        }
                    }

                }
            });
        }
        else
        {
            List<VideosEntry> array = result.getData();
            // Drops the trailing null placeholder left by the previous page before appending the
            // new entries.
            Util.videosMemories.remove(Util.videosMemories.size()-1);
            Util.videosMemories.addAll(array);
            listAdapter.setVideosMemories(Util.videosMemories);
            listAdapter.notifyDataSetChanged();
        }

        // Equal total and to values mean the last page has arrived and no placeholder is added;
        // otherwise a null entry is appended, which the next page removes.
        if(result.getTotal().equals(result.getTo()))
        {
            loadMoreList = false;
        }
        else
        {
            loadMoreList = true;
            Util.videosMemories.add(null);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement the interface; any other context makes onAttach throw a
        // RuntimeException naming that context.
        if(context instanceof OnFragmentInteractionListener)
            this.listener = (OnFragmentInteractionListener)context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropping the host reference on detach avoids holding the activity after the fragment
        // leaves it.
        this.listener = null;
    }

    /**
     * Callbacks from the scroll listener: scrollToTop when the list is back at its top,
     * scrollToBottom when it first moves down from there.
     */
    public interface OnFragmentInteractionListener
    {
        void scrollToTop();
        void scrollToBottom();
    }

}
