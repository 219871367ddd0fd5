/*
 * Shows a paged list of customers fetched with Retrofit, and keeps a copy of each page's
 * serialized response in shared preferences under a per-page key. request() advances the page
 * counter and calls the service. A successful response is stored and passed to loadData; a failed
 * call, no connection or a missing context falls back to the stored copy, and errorData runs when
 * there is none. loadData builds the adapter on the first page and appends later pages to the
 * static list in Util, keeping a trailing null that the adapter shows as a load-more row; binding
 * that row calls request() again. Tapping an entry may repoint the global endpoint to the
 * customer's own host before opening the home activity, and scroll changes are reported to the
 * host activity through the listener.
 */
package com.example.ligup.ligup.ui.modules.customers;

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
import com.example.ligup.ligup.models.entities.headers.CustomersHeader;
import com.example.ligup.ligup.models.entities.objects.CustomersEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentGeneralCustomers extends Fragment {
    private OnFragmentInteractionListener listener;
    private RecyclerView listView;
    private GeneralCustomersAdapter listAdapter;
    /**
     * Number of the last page requested. It starts at 0, so the first request asks for page 1.
     * request() raises it before each call, and errorData or a detached fragment lowers it again,
     * so a retry asks for the same page.
     */
    private int page = 0;
    /**
     * 0 while the list is at its top, 1 once it has scrolled down, so each listener callback fires
     * only once per change rather than on every scroll event.
     */
    private int lastScrollState = 0;
    /**
     * Running sum of every dy received in onScrolled, used as the list's vertical offset from the
     * top.
     */
    private int overallYScroll = 0;
    private Button reloadButton;
    private ProgressBar progressBar;
    private View noDataView;
    /**
     * Set by loadData to whether the server reports more pages after the current one.
     */
    private boolean loadMoreList = true;
    /**
     * True while a page is being fetched. The load-more callback checks it so that rebinding the
     * load-more row doesn't start a second request for the same page.
     */
    public boolean isLoadingData = false;

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_general_customers, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout is only wired up when onCreateView has produced a view.
        if (getView() != null) {

            listView = (RecyclerView) getView().findViewById(R.id.listView);
            listView.setHasFixedSize(true);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);

            reloadButton = (Button) getView().findViewById(R.id.reloadButton);
            progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            noDataView = getView().findViewById(R.id.noDataTextView);

            if (getContext() != null) {
                // The first page is only requested when Util.getModuleStatus returns true for the
                // customer list; the no-data TextView is handed to that call.
                if (Util.getModuleStatus("customers.list", getContext(), "Lista de clientes", (TextView) noDataView)) {
                    this.request();
                }
            }
        }
    }

    private void request() {
        this.isLoadingData = true;
        this.page++;
        // Only the first page swaps the whole screen for the spinner. Later pages keep the list
        // visible, because the load-more row shows its own progress bar.
        if (this.page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        // The adapter is built on every call from the current Constants.endpoint, so an endpoint
        // changed by a tap takes effect on the next request.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();

        final ConnectionService service = adapter.create(ConnectionService.class);

        if (getContext() != null) {
            if (Util.isNetworkConnected(getContext())) {
                service.getCustomers("?page=" + this.page, new Callback<CustomersHeader>() {
                    @Override
                    public void success(CustomersHeader customerHeader, Response response) {
                        // The callback can arrive after the fragment has left its activity, when
                        // getContext() would return null, so nothing is stored or shown then.
                        if (FragmentGeneralCustomers.this.getActivity() != null) {
                            FragmentGeneralCustomers.this.isLoadingData = false;
                            SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                            String customerHeaderBody = customerHeader.serialize();
                            // Each page is stored under its own key, e.g. page 2 goes under
                            // "customers:2". The failure and offline branches read the same key,
                            // so any page that once loaded can be shown again without the network.
                            editor.putString("customers:" + FragmentGeneralCustomers.this.page, customerHeaderBody);
                            editor.apply();
                            FragmentGeneralCustomers.this.loadData(customerHeader);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println(error.getMessage());
                        if (FragmentGeneralCustomers.this.getActivity() != null) {
                            FragmentGeneralCustomers.this.isLoadingData = false;
                            SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            String customersHeaderJson = prefs.getString("customers:" + FragmentGeneralCustomers.this.page, null);

                            // A stored copy of this page hides the network error completely;
                            // errorData only runs when this page was never stored.
                            if (customersHeaderJson != null) {
                                CustomersHeader customersHeader = CustomersHeader.create(customersHeaderJson);
                                FragmentGeneralCustomers.this.loadData(customersHeader);
                            } else {
                                FragmentGeneralCustomers.this.errorData(error);
                            }
                        }
                    }
                });
            } else {
                // With no connection the service isn't called at all, and the flag is cleared
                // before any stored page is shown.
                this.isLoadingData = false;
                SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                String customersHeaderJson = prefs.getString("customers:" + FragmentGeneralCustomers.this.page, null);
                if (customersHeaderJson != null) {
                    CustomersHeader customersHeader = CustomersHeader.create(customersHeaderJson);
                    FragmentGeneralCustomers.this.loadData(customersHeader);
                } else {
                    FragmentGeneralCustomers.this.errorData(null);
                }
            }

        } else {
            this.isLoadingData = false;
            // When the fragment isn't attached, the increment is undone and nothing is shown, so
            // the next call asks for the same page again.
            if (getActivity() == null) {
                this.page--;
                return;
            }
            SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
            String customersHeaderJson = prefs.getString("customers:" + FragmentGeneralCustomers.this.page, null);
            if (customersHeaderJson != null) {
                CustomersHeader customersHeader = CustomersHeader.create(customersHeaderJson);
                FragmentGeneralCustomers.this.loadData(customersHeader);
            } else {
                FragmentGeneralCustomers.this.errorData(null);
            }
        }
    }

    /**
     * Points the adapter at the current shared list and redraws it. listAdapter only exists after
     * the first page has reached loadData, so this must not be called before then.
     */
    public void reloadData() {
        this.listAdapter.setCustomersMemories(Util.customersMemories);
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Lowers page so a retry asks for the same page again, and does nothing while the activity is
     * finishing. An error whose message is exactly "401 Unauthorized" opens a session-expired
     * dialog. Every other error, including a null error or a null message, hides the list and
     * spinner and shows a reload button wired to request().
     */
    private void errorData(RetrofitError error) {
        if (!getActivity().isFinishing()) {
            this.page--;
            if (error != null) {
                if (error.getMessage() != null) {
                    if (error.getMessage().equals("401 Unauthorized")) {
                        AlertDialog alert = new AlertDialog.Builder(getActivity())
                                .setTitle("Error")
                                .setMessage("Sesión expirada")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                        if (prefs.getString("user", null) != null) {
                                            // clear() removes every key in these preferences,
                                            // including all stored customer pages, not only the
                                            // user entry.
                                            prefs.edit().clear().commit();
                                        }

                                        Util.userLogin = null;
                                        // Util.userLogin is cleared first, so the home activity
                                        // opened with menuType 2 starts without a logged-in user.
                                        Intent intent = new Intent().setClass(FragmentGeneralCustomers.this.getActivity(), GeneralHomeActivity.class);
                                        intent.putExtra("menuType", 2);
                                        FragmentGeneralCustomers.this.startActivity(intent);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();

                    } else {
                        listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                        reloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FragmentGeneralCustomers.this.request();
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
                            FragmentGeneralCustomers.this.request();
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
                        FragmentGeneralCustomers.this.request();
                    }
                });
            }
        }

    }

    /**
     * Hides the spinner and reload button, then either sets up the list on page 1 or appends to it
     * on later pages. Finally it decides whether a trailing load-more placeholder is needed.
     */
    private void loadData(CustomersHeader customersHeader) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        if (this.page == 1) {
            // An empty first page shows the no-data view, but the adapter and listeners below are
            // still installed.
            if (customersHeader.getData().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }

            final List<CustomersEntry> customersMemories = customersHeader.getData();
            // The adapter, Util.customersMemories and the click listener below all share this one
            // list object. Later pages are added to it in place, so an adapter position also stays
            // a valid index into customersMemories.
            Util.customersMemories = customersMemories;
            this.listAdapter = new GeneralCustomersAdapter(customersMemories);
            this.listAdapter.setContext(getContext());
            listView.setAdapter(this.listAdapter);

            this.listAdapter.setOnClickItemListener(new GeneralCustomersAdapter.OnClickItemListener() {
                @Override
                public void loadMoreData() {
                    // request() sets isLoadingData before the call, so repeated binds of the
                    // load-more row during one fetch are ignored.
                    if (!FragmentGeneralCustomers.this.isLoadingData) {
                        FragmentGeneralCustomers.this.request();
                    }
                }

                @Override
                public void click(int index) {
                    if (Util.getModuleStatus("general.customers.view", getContext(), "Vista de clientes", (TextView) noDataView)) {
                        CustomersEntry customersEntry = customersMemories.get(index);

                        Util.customersEntry = customersEntry;

                        if (customersEntry != null) {
                            // Only a non-empty subdomain can change the endpoint; otherwise
                            // Constants.endpoint keeps its current value.
                            if (customersEntry.getSubdomain() != null && !customersEntry.getSubdomain().equals("")) {
                                String customerEndpoint = "http://" + customersEntry.getSubdomain() + ".ligup2.com";
                                // The global endpoint is replaced only when the built URL parses
                                // to exactly the expected host. Because Constants.endpoint is
                                // static, later requests and logo URLs in the adapter then use the
                                // customer's host.
                                if (isCustomerEndpoint(customerEndpoint, customersEntry.getSubdomain() + ".ligup2.com")) {
                                    Constants.endpoint = customerEndpoint;
                                }
                            }
                        }

                        // Every permission extra is false except activityModulePermisions, so the
                        // home activity opens on the activity module for the chosen customer.
                        Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);

                        intent.putExtra("title", customersEntry.getName());
                        intent.putExtra("isInitial", false);
                        intent.putExtra("mapsPermisions", false);
                        intent.putExtra("newsPermisions", false);
                        intent.putExtra("eventPermisions", false);
                        intent.putExtra("sportPermisions", false);
                        intent.putExtra("galleryPermisions", false);
                        intent.putExtra("customerPermisions", false);
                        intent.putExtra("userHomePermisions", false);
                        intent.putExtra("activityPermisions", false);
                        intent.putExtra("delegationPermisions", false);
                        intent.putExtra("championshipPermisions", false);
                        intent.putExtra("activityModulePermisions", true);
                        intent.putExtra("complexPermisions", false);
                        intent.putExtra("activitySubFilterPermisions", false);

                        FragmentGeneralCustomers.this.startActivity(intent);

                    }
                }
            });

            // The scroll listener is added only on the first page, so appending later pages
            // doesn't stack extra listeners.
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (listView != null) {
                        if (listView.getChildAt(0) != null) {

                            listView.getScrollX();

                            // For example, scrolling down 120 then up 120 brings the sum back to
                            // 0. The first step fires scrollToBottom and the second fires
                            // scrollToTop.
                            FragmentGeneralCustomers.this.overallYScroll = FragmentGeneralCustomers.this.overallYScroll + dy;

                            if (FragmentGeneralCustomers.this.overallYScroll == 0 && FragmentGeneralCustomers.this.lastScrollState == 1) {
                                listener.scrollToTop();
                                FragmentGeneralCustomers.this.lastScrollState = 0;
                            } else if (FragmentGeneralCustomers.this.overallYScroll > 0 && FragmentGeneralCustomers.this.lastScrollState == 0) {
                                listener.scrollToBottom();
                                FragmentGeneralCustomers.this.lastScrollState = 1;
                            }

                        }
                    }
                }
            });

        } else {
            List<CustomersEntry> customersMemories = customersHeader.getData();
            // drop the trailing null entry that stands for the load-more row
            Util.customersMemories.remove(Util.customersMemories.size() - 1);
            // For example, a first page of 10 entries plus the placeholder holds 11 items; after
            // the removal it holds 10, and appending a second page of 10 gives 20.
            Util.customersMemories.addAll(customersMemories);
            this.listAdapter.setCustomersMemories(Util.customersMemories);
            this.listAdapter.notifyDataSetChanged();
        }
        // When the index of the last returned item equals the total, this was the final page and
        // no placeholder is added. Otherwise a null is appended, which the adapter draws as the
        // load-more row. Binding that row asks for the next page, e.g. total 25 with to 10 keeps
        // loading.
        if (customersHeader.getTotal().equals(customersHeader.getTo())) {
            this.loadMoreList = false;
        } else {
            Util.customersMemories.add(null);
            this.loadMoreList = true;
        }
    }

    /**
     * Parses the URL with java.net.URI and accepts it only if the host matches the expected one
     * (ignoring case) and there is no user info, explicit port, path, query or fragment. A
     * subdomain containing characters such as "@", ":" or "/" changes what is parsed, so the check
     * fails; a URL that can't be parsed also returns false.
     */
    private static boolean isCustomerEndpoint(String endpoint, String expectedHost) {
        try {
            URI uri = new URI(endpoint);
            String path = uri.getRawPath();
            return expectedHost.equalsIgnoreCase(uri.getHost())
                    && uri.getRawUserInfo() == null
                    && uri.getPort() == -1
                    && (path == null || path.isEmpty())
                    && uri.getRawQuery() == null
                    && uri.getRawFragment() == null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, because onScrolled calls it directly; any
        // other host fails at attach time.
        if (context instanceof FragmentGeneralCustomers.OnFragmentInteractionListener) {
            this.listener = (FragmentGeneralCustomers.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Lets the host react when the list leaves its top (scrollToBottom) or returns to it
     * (scrollToTop).
     */
    public interface OnFragmentInteractionListener {
        void scrollToTop();

        void scrollToBottom();
    }
}
