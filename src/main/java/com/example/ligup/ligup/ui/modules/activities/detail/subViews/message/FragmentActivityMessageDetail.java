/*
 * Shows the message list for the activity held in Util.activityEntry, fetching it page by page
 * from the server and caching each page's JSON in shared preferences as a fallback. request
 * advances the page counter and calls the service. A success or a cached copy goes to loadData,
 * and a miss goes to errorData, which rolls the counter back and offers a reload. loadData builds
 * the adapter on the first page and appends later pages to the shared Util.messageMemories list,
 * ending it with a null placeholder while more pages remain. Binding that placeholder calls
 * request again.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.message;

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
import com.example.ligup.ligup.models.entities.headers.MessageHeader;
import com.example.ligup.ligup.models.entities.objects.MessageMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.message.detail.ActivityMessageDetailActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class FragmentActivityMessageDetail extends Fragment {

    /**
     * Number of the last page requested, starting at 1 after the first request; errorData lowers
     * it again so that a retry asks for the same page.
     */
    private int page = 0;
    private OnFragmentInteractionListener listener;
    private RecyclerView listView;
    /**
     * True while a request is outstanding. loadMoreData checks it so that binding the placeholder
     * more than once starts only one request.
     */
    public boolean isLoadingData = false;
    private ProgressBar progressBar;
    private Button reloadButton;
    private View noDataView;
    private ActivityMessagesAdapter listAdapter;
    /**
     * Sum of vertical scroll deltas since the scroll listener was added; a sum of 0 means the list
     * is back at the top.
     */
    private int overallYScroll = 0;
    /**
     * Set to 0 after scrollToTop is reported and to 1 after scrollToBottom; it limits each
     * callback to one call per change of region.
     */
    private int lastScrollState = 0;
    private boolean loadMoreList = true;

    public FragmentActivityMessageDetail() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        return view;
    }

    /**
     * The views are looked up here because the fragment's layout already exists at this point; the
     * first request also starts here.
     */
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        listView = (RecyclerView) getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);

        reloadButton = (Button) getView().findViewById(R.id.reloadButton);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        noDataView = getView().findViewById(R.id.noDataTextView);

        final Button addButton = (Button) getView().findViewById(R.id.addButton);
        final View addButtonView = (View) getView().findViewById(R.id.addButtonView);

        // The add button is shown only for a logged-in user whose message permissions have the
        // create value "true".
        if (Util.userLogin != null && Util.messagesPermissions != null && Util.messagesPermissions.getCreate() != null && Util.messagesPermissions.getCreate().equals("true")) {
            addButtonView.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If Util.checkDate fails, a dialog asks whether the device date was changed,
                    // and nothing else happens.
                    if (Util.checkDate(getContext())) {

                        if (Util.getModuleStatus("activities.posts.create", getContext(), "Envío de mensajes", null)) {
                            // The shared selected message is cleared before the detail screen
                            // opens, whereas a row tap stores the tapped entry there.
                            Util.messageMemory = null;
                            Intent intent = new Intent().setClass(getActivity(), ActivityMessageDetailActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        new AlertDialog.Builder(getContext())
                                .setTitle("Error")
                                .setMessage("Hay una inconsistencia con la data del celular, has cambiado la fecha de tu dispositivo?")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                }
            });
        } else {
            addButtonView.setVisibility(View.GONE);
        }


        // When the list module is unavailable, only the no-data view is shown and no request is
        // made.
        if (Util.getModuleStatus("activities.posts.list", getContext(), "Lista de mensajes", (TextView) noDataView)) {
            request();
        } else {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
        }

    }

    /**
     * Each call moves to the next page: the first call fetches page 1, and each later load-more
     * call fetches the page after the last one.
     */
    private void request() {
        this.isLoadingData = true;
        this.page += 1;

        System.out.println("andres la page es : " + page);

        // Only the first page hides the list behind the central progress bar; later pages load
        // behind the spinner in the placeholder cell.
        if (this.page == 1) {
            this.listView.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.reloadButton.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.GONE);
        }

        // A new RestAdapter is built on every call, and the shared interceptor is applied to each
        // request.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();
        ConnectionService connectionService = restAdapter.create(ConnectionService.class);

        // Without a selected activity there is nothing to query, so the splash screen is started
        // instead.
        if(Util.activityEntry != null) {

            if (getContext() != null && Util.isNetworkConnected(getContext())) {
                // The body names the activity as the entity and the query sorts newest first; for
                // page 2 the query is ?sort[]=created_at,desc&page=2.
                connectionService.getMessages(new TypedString("{\"entity_type\": \"Activity\",\"entity_id\": \"" + Util.activityEntry.getId() + "\"}"), "?sort[]=created_at,desc&page=" + this.page, new Callback<MessageHeader>() {
                    @Override
                    public void success(MessageHeader messageHeader, Response response) {
                        // The response may arrive after the fragment has left its host, in which
                        // case getContext returns null and the result is dropped.
                        if (getContext() == null) return;
                        isLoadingData = false;

                        String className;

                        // The cache key joins the page and the activity id, so page 2 of activity
                        // 15 gives messages:2:15; each page of each activity is stored separately.
                        className = "messages:" + page + ":" + Util.activityEntry.getId();

                        SharedPreferences.Editor prefsEditor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                        String json = messageHeader.serialize();
                        prefsEditor.putString(className, json);
                        prefsEditor.apply();

                        loadData(messageHeader);
                    }

                    // On a failed call, a cached copy of the same page is shown if one exists; the
                    // error path runs only when there is none.
                    @Override
                    public void failure(RetrofitError error) {
                        if (getContext() == null) return;
                        isLoadingData = false;


                        String className;

                        className = "messages:" + page + ":" + Util.activityEntry.getId();

                        SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        String jsonSaved = prefs.getString(className, null);

                        if (jsonSaved != null) {
                            MessageHeader messageHeader = MessageHeader.create(jsonSaved);
                            loadData(messageHeader);
                        } else {
                            errorData(error);
                        }
                    }
                });
            } else {
                // With no network the server is not asked at all, and the cached page is used in
                // the same way, or errorData runs without an error.
                isLoadingData = false;
                String className;

                className = "messages:" + page + ":" + Util.activityEntry.getId();

                SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                String jsonSaved = prefs.getString(className, null);

                if (jsonSaved != null) {
                    MessageHeader messageHeader = MessageHeader.create(jsonSaved);
                    loadData(messageHeader);
                } else {
                    errorData(null);
                }
            }

        } else {

            startActivity(new Intent().setClass(getActivity(), SplashScreenActivity.class));

        }

    }

    /**
     * Points the adapter at whatever Util.messageMemories holds now and redraws it. Before the
     * first page has built the adapter, this only hides the no-data view.
     */
    public void reloadData() {

        this.noDataView.setVisibility(View.GONE);
        if (this.listAdapter != null) {
            this.listAdapter.setMessageMemories(Util.messageMemories);
            this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Undoes the page increment of the failed request. For example, a failed page 3 leaves page at
     * 2, so the reload button asks for page 3 again.
     */
    private void errorData(RetrofitError error) {

        // When the host activity is finishing, nothing changes, not even the page counter.
        if (getActivity().isFinishing()) return;


        this.page -= 1;
        if (error != null) {
            if (error.getMessage() != null) {
                // An expired session is recognized by its exact error message. Confirming the
                // dialog clears the stored preferences if a user was saved, forgets the logged-in
                // user and opens the home screen with menuType 2.
                if (error.getMessage().equals("401 Unauthorized")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("Sesión expirada")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SharedPreferences sharedPref = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

                                    String json = sharedPref.getString("user", null);
                                    if (json != null) {
                                        sharedPref.edit().clear().commit();
                                    }

                                    Util.userLogin = null;
                                    Intent gnHomeActivitty = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                    gnHomeActivitty.putExtra("menuType", 2);
                                    startActivity(gnHomeActivitty);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();

                } else {
                    // Any other error hides the list and shows a reload button that repeats the
                    // request.
                    this.listView.setVisibility(View.GONE);
                    this.progressBar.setVisibility(View.GONE);
                    this.reloadButton.setVisibility(View.VISIBLE);
                    this.reloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            request();
                        }
                    });
                }
            } else {
                // An error with no message, and the offline case below, take the same reload path.
                this.listView.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                this.reloadButton.setVisibility(View.VISIBLE);
                this.reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        request();
                    }
                });
            }

        } else {
            this.listView.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            this.reloadButton.setVisibility(View.VISIBLE);
            this.reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    request();
                }
            });
        }

    }

    /**
     * Called with the page just fetched or read from the cache; by then page already holds that
     * page's number.
     */
    private void loadData(MessageHeader messageHeader) {

        this.listView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.reloadButton.setVisibility(View.GONE);

        System.out.println("andres la page 2 es : " + page);

        // The first page replaces Util.messageMemories with the response list and builds the
        // adapter around that same list, so later changes to the shared list reach the adapter.
        if (this.page == 1) {
            // An empty first page shows the no-data view, but the adapter is still built.
            if(messageHeader.getData().size() < 1){
                this.noDataView.setVisibility(View.VISIBLE);
            }
            List<MessageMemory> messageMemories = Util.messageMemories = messageHeader.getData();

            this.listAdapter = new ActivityMessagesAdapter(messageMemories);
            this.listView.setAdapter(listAdapter);
            this.listAdapter.setContext(getContext());
            this.listAdapter.setOnClickItemListener(new ActivityMessagesAdapter.OnClickItemListener() {

                @Override
                public void loadMoreData() {

                    // Ignored while a request is in flight, so a placeholder bound more than once
                    // starts only one fetch.
                    if (!isLoadingData) {
                        request();
                    }
                }

                @Override
                public void click(int index) {
                    // The adapter holds Util.messageMemories, so the adapter position is also the
                    // index into that list.
                    if (Util.getModuleStatus("activities.posts.view", getContext(), "Vista de mensajes", null)) {
                        Util.messageMemory = Util.messageMemories.get(index);
                        Intent intent = new Intent().setClass(getActivity(), ActivityMessageDetailActivity.class);
                        startActivity(intent);
                    }

                }

                @Override
                public void newItem() {

                    if (Util.getModuleStatus("activities.posts.create", getContext(), "Envío de mensajes", null)) {
                        Util.messageMemory = null;
                        Intent intent = new Intent().setClass(getActivity(), ActivityMessageDetailActivity.class);
                        startActivity(intent);
                    }
                }
            });

            // Tells the host when the list moves away from the top and when it returns there.
            this.listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (listView == null) return;
                    // A list with no child views is empty, so there is no scroll to track.
                    if (listView.getChildAt(0) == null) return;

                    int currentYScrollPosition = listView.getScrollX();

                    overallYScroll += dy;

                    // For example, scrolling down 40 pixels reports scrollToBottom, and scrolling
                    // back up 40 brings the sum to 0 and reports scrollToTop; the state flag
                    // prevents repeat calls while the list stays on the same side.
                    if (overallYScroll == 0 && lastScrollState == 1) {
                        listener.scrollToTop();
                        lastScrollState = 0;
                    } else if (overallYScroll > 0 && lastScrollState == 0) {
                        listener.scrollToBottom();
                        lastScrollState = 1;
                    }

                }
            });

        } else {

            // Drop the trailing load-more placeholder before appending the next page.
            List<MessageMemory> messagesList = messageHeader.getData();
            Util.messageMemories.remove(Util.messageMemories.size() - 1);
            // Each page arrives sorted newest first, so appending keeps the whole list in that
            // order.
            Util.messageMemories.addAll(messagesList);

            this.listAdapter.setMessageMemories(Util.messageMemories);
            this.listAdapter.notifyDataSetChanged();

        }

        // When total equals to, this page ends with the last item on the server, so no placeholder
        // is added. Otherwise a null placeholder is appended: with total 45 and to 20, one is
        // added, and binding it asks for page 2.
        if(messageHeader.getTotal().equals(messageHeader.getTo())) {
            loadMoreList = false;
        } else {
            Util.messageMemories.add(null);
            loadMoreList = true;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener because the scroll listener calls
        // it; any other host fails with a RuntimeException when the fragment attaches.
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
        // Cleared so that the fragment keeps no reference to its former host.
        listener = null;
    }

    /**
     * scrollToBottom is called once the list scrolls away from the top, and scrollToTop once it
     * returns there.
     */
    public interface OnFragmentInteractionListener {

        void scrollToBottom();
        void scrollToTop();

    }



}
