/*
 * Shows a paged list of albums for the entity described by world, worldId, entityType and
 * entityId, fetching each page from the REST service and caching it in shared preferences.
 * request() advances page and calls the service. On success it stores the page and hands it to
 * loadData(); on failure or when offline it falls back to the cached copy, and without one it goes
 * to errorData(). loadData() builds the adapter for page 1 and appends later pages to the list
 * shared through Util.albumMemories. A null entry at the end of that list makes the adapter ask
 * for the next page. The host activity must implement OnFragmentInteractionListener, which gets
 * add-album clicks and scroll-direction changes.
 */
package com.example.ligup.ligup.ui.modules.albums;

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
import com.example.ligup.ligup.models.entities.headers.AlbumHeader;
import com.example.ligup.ligup.models.entities.objects.AlbumEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.albums.photos.GeneralPhotosActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The page counter, the loading flag and the shared album list are all changed from request
 * callbacks, adapter callbacks and scroll events on the main thread, so they must stay consistent
 * between request() and loadData().
 */
public class FragmentGeneralAlbums extends Fragment {
    private OnFragmentInteractionListener listener;
    private RecyclerView listView;
    private Button reloadButton;
    private View noDataView;

    private ProgressBar progressBar;
    private GeneralAlbumsAdapter listAdapter;
    /**
     * Last page requested; request() increments it before sending, so 0 means nothing loaded yet
     * and reloadData() resets to 0 to start over.
     */
    public int page = 0;
    public String world = "";
    public String worldId = "";
    public String entityId = "";
    public String cellType = "1";
    public String entityType = "";
    /**
     * 0 means the host was last told the list is at the top, 1 that it was told the list has
     * scrolled down; it keeps each listener callback to one call per change.
     */
    private int lastScrollState = 0;
    /**
     * Running sum of vertical scroll deltas since the page-1 adapter was installed; 0 means the
     * list is back at its top.
     */
    private int overallYScroll = 0;
    private boolean loadMoreList = true;
    /**
     * Stays true while a request is in flight so that the load-more cell cannot start a second
     * request for the same page.
     */
    public boolean isLoadingData = false;

    public FragmentGeneralAlbums() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_general_albums, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here rather than in onCreateView because getView() is only non-null
        // after the view has been created.
        listView = getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        listView.setLayoutManager(layoutManager);

        reloadButton = getView().findViewById(R.id.reloadButton);
        progressBar = getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);

        Button addAlbumButton = getView().findViewById(R.id.addButton);
        View addAlbumView = getView().findViewById(R.id.addButtonView);

        // The add button appears only for a logged-in user, for the "Activity" entity type, and
        // when the create permission is the string "true"; if any check fails it is hidden and no
        // click handler is set.
        if (Util.userLogin != null && entityType.equals("Activity") && Util.photosPermissions != null && Util.photosPermissions.getCreate() != null && Util.photosPermissions.getCreate().equals("true")) {
            addAlbumView.setVisibility(View.VISIBLE);
            addAlbumButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    listener.addNewAlbum();
                }
            });
        } else {
            addAlbumView.setVisibility(View.GONE);
        }

        // The first request is sent only if the albums list module is enabled; otherwise
        // getModuleStatus is given the no-data view and the list stays empty.
        if (Util.getModuleStatus("championships.albums.list", getContext(), "Lista de galerías", (TextView) noDataView)) {
            request();
        }
    }

    /**
     * Fetches the next page, from the network when connected and from the cache otherwise.
     */
    public void request() {
        isLoadingData = true;
        // Advance before the call so the callbacks and the cache key see the page being fetched;
        // errorData() steps it back if nothing could be shown.
        page += 1;
        // Only the first page hides the list behind the full-screen progress bar; later pages show
        // the load-more cell's own spinner instead.
        if (page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        ConnectionService service = new RestAdapter
                .Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build()
                .create(ConnectionService.class);

        // Without a context or network the request is skipped and the cached page is read
        // directly.
        if (getContext() != null && Util.isNetworkConnected(getContext())) {
            String entityIdUrl = "";

            // Builds the path segment: entityType "Activity" with entityId "7" gives "Activity/7",
            // and an empty entityId gives just "Activity".
            if (!entityId.equals("")) {
                entityIdUrl = entityType + "/" + entityId;
            } else {
                entityIdUrl = entityType;
            }

            // Pages are requested newest first by sorting on created_at descending, e.g.
            // "?page=2&sort[]=created_at,desc".
            service.getAlbums(world, worldId, entityIdUrl, "?page=" + page + "&sort[]=created_at,desc", new Callback<AlbumHeader>() {
                @Override
                public void success(AlbumHeader leaguesHeader, Response response) {
                    if (getContext() != null) {
                        isLoadingData = false;
                        SharedPreferences pref = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

                        SharedPreferences.Editor prefsEditor = pref.edit();
                        String dataString = leaguesHeader.serialize();
                        // The key includes the page and every identifier, so each page of each
                        // entity is cached separately; page 2 of worldId "3" is stored under
                        // "album:2:<world>:3:<entityType>:<entityId>".
                        prefsEditor.putString("album:" + page + ":" + world + ":" + worldId + ":" + entityType + ":" + entityId, dataString);
                        prefsEditor.apply();
                    }

                    loadData(leaguesHeader);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // On a failed call the cached copy of the same page is shown if one exists, so
                    // the user still sees the last good data.
                    if (getContext() != null) {
                        isLoadingData = false;
                        SharedPreferences pref = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

                        String dataString = pref.getString("album:" + page + ":" + world + ":" + worldId + ":" + entityType + ":" + entityId, null);
                        AlbumHeader leaguesHeader;

                        if (dataString != null) {
                            leaguesHeader = AlbumHeader.create(dataString);
                            loadData(leaguesHeader);
                        } else {
                            errorData(retrofitError);
                        }
                    }
                }
            });
        } else if (getContext() != null) {
            // Offline path: same cache lookup as on failure, with a null error so errorData()
            // shows the reload button.
            isLoadingData = false;
            SharedPreferences pref = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

            String dataString = pref.getString("album:" + page + ":" + world + ":" + worldId + ":" + entityType + ":" + entityId, null);
            AlbumHeader leaguesHeader;

            if (dataString != null) {
                leaguesHeader = AlbumHeader.create(dataString);
                loadData(leaguesHeader);
            } else {
                errorData(null);
            }
        }
    }

    /**
     * Page 1 replaces the list and listeners; any later page appends to the shared list. Both then
     * decide whether to add the load-more marker.
     */
    private void loadData(AlbumHeader leaguesHeader) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        if (page == 1) {
            // An empty first page shows the no-data text above the empty list.
            if (leaguesHeader.getData().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }

            final List<AlbumEntry> albumMemories = leaguesHeader.getData();

            // The same list object is held by Util.albumMemories and the adapter, so later pages
            // appended through Util show up in the adapter.
            Util.albumMemories = albumMemories;
            if (getContext() != null) {
                listAdapter = new GeneralAlbumsAdapter(albumMemories);
                listAdapter.setContext(getContext());
                listAdapter.setCellType(cellType);

                listView.setAdapter(listAdapter);
                listAdapter.setOnClickItemListener(new GeneralAlbumsAdapter.OnClickItemListener() {
                    public void loadMoreData() {
                        // The load-more cell calls this each time it is bound, so the flag stops
                        // duplicate requests while one is pending.
                        if (!isLoadingData) {
                            request();
                        }
                    }

                    @Override
                    public void click(int index) {
                        // Opening an album is blocked unless the album view module is enabled; the
                        // chosen entry is handed over in Util.albumEntry rather than in the
                        // intent.
                        if (Util.getModuleStatus("championships.albums.view", getContext(), "Vista de galerías", null)) {
                            Util.albumEntry = albumMemories.get(index);

                            Intent intent = new Intent().setClass(getActivity(), GeneralPhotosActivity.class);
                            intent.putExtra("world", world);
                            intent.putExtra("worldId", worldId);
                            intent.putExtra("entityType", entityType);
                            intent.putExtra("entityId", entityId);

                            startActivity(intent);
                        }
                    }
                });

                // Page 1 can be loaded again through reloadData(), so old scroll listeners are
                // removed and the scroll sum is reset to match the new adapter.
                listView.clearOnScrollListeners();
                overallYScroll = 0;
                listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        if (listView != null && listView.getChildAt(0) != null) {
                            final int scrollX = listView.getScrollX();

                            // Direction changes are found by summing dy. Scrolling down 40 px
                            // gives 40 and calls scrollToBottom once; scrolling back up 40 px
                            // gives 0 and calls scrollToTop once.
                            overallYScroll += dy;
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
            }
        } else {
            List<AlbumEntry> leagueEntries = leaguesHeader.getData();

            // Drop the trailing load-more placeholder before appending the new page
            if (Util.albumMemories != null && Util.albumMemories.size() > 0) {
                Util.albumMemories.remove(Util.albumMemories.size() - 1);
                Util.albumMemories.addAll(leagueEntries);
            }

            listAdapter.setAlbumMemories(Util.albumMemories);
            listAdapter.notifyDataSetChanged();
        }

        // When total equals the index of the last entry returned, this is the last page and no
        // marker is added. For example, total 25 and to 25 ends paging, while to 20 appends a null
        // that the adapter shows as the load-more cell.
        if (leaguesHeader.getTotal().equals(leaguesHeader.getTo())) {
            loadMoreList = false;
        } else {
            // A null entry is shown as the load-more cell
            Util.albumMemories.add(null);
            loadMoreList = true;
        }
    }

    /**
     * Starting again from page 0 makes request() fetch page 1, which builds a new adapter in
     * loadData().
     */
    public void reloadData() {
        page = 0;
        request();
        listAdapter.notifyDataSetChanged();
    }

    private void errorData(RetrofitError retrofitError) {
        if (!getActivity().isFinishing()) {
            // Undoes the increment from request(), so the reload button or the next load-more asks
            // for the same page again.
            page -= 1;
            if (retrofitError != null) {
                if (retrofitError.getMessage() != null) {
                    // A 401 response is taken as an expired session.
                    if (retrofitError.getMessage().equals("401 Unauthorized")) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Error")
                                .setMessage("Sesión expirada")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences pref = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                        String dataString = pref.getString("user", null);

                                        // All preferences, including cached album pages, are
                                        // cleared only when a stored user exists; the login is
                                        // then dropped and the home activity opens with menuType
                                        // 2.
                                        if (dataString != null) {
                                            pref.edit().clear().commit();
                                        }

                                        Util.userLogin = null;

                                        Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                        intent.putExtra("menuType", 2);

                                        startActivity(intent);
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        // Any other error hides the list and shows a reload button that retries
                        // the same page.
                        listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                        reloadButton.setOnClickListener(new View.OnClickListener() {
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
                    public void onClick(View view) {
                        request();
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails here at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    public interface OnFragmentInteractionListener {

        void addNewAlbum();

        void scrollToTop();

        void scrollToBottom();
    }
}
