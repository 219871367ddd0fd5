/*
 * Shows items fetched from a remote endpoint as clustered markers on a map, with a list panel that
 * opens below the map when a cluster or a single marker is tapped. startMap wires the views, the
 * place search box and the list adapter, then asks for the map asynchronously. onMapReady stores
 * the map and runs loadMap, whose onPostExecute calls getLocation, and getLocation configures the
 * map, picks a centre and calls request. request fetches nearby items through Retrofit, or falls
 * back to JSON cached in SharedPreferences, and hands them to loadData, which refills the cluster
 * manager. The selected items and entries are shared through static fields on Util, and startMap
 * must run after onCreateView because everything it sets up is found through getView().
 */
package com.example.ligup.ligup.ui.modules.maps;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amazonaws.org.apache.http.client.HttpClient;
import com.amazonaws.org.apache.http.client.methods.HttpGet;
import com.amazonaws.org.apache.http.impl.client.DefaultHttpClient;
import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.ActivityHeader;
import com.example.ligup.ligup.models.entities.headers.MapsHeader;
import com.example.ligup.ligup.models.entities.objects.MapItemMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.ActivityDetailActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.GPSTracker;
import com.example.ligup.ligup.util.Util;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The hosting activity must implement OnFragmentInteractionListener; onAttach throws otherwise.
 */
public class FragmentGeneralMaps extends Fragment implements OnMapReadyCallback {
    private OnFragmentInteractionListener listener;

    /**
     * Child map fragment, either found in the layout or created and committed in startMap.
     */
    private SupportMapFragment fragment;
    /**
     * Set in onMapReady and null until then, so getLocation, request and calculateVisibleRadius
     * depend on that callback having run.
     */
    private GoogleMap googleMap;
    private GPSTracker gps;
    private ImageView arrowDownImageView;
    private ProgressBar progress;
    private View macroLoadingView;

    /**
     * Created once inside getLocation; loadData relies on it, and request is only reached from
     * code that runs after it exists.
     */
    private ClusterManager<CustomMapClusterItem> mClusterManager;

    /**
     * Created in startMap over Util.clusterMapItemMemories; the cluster click handlers hand it
     * each new list before it is shown.
     */
    private GeneralMapsListAdapter listAdapter;
    /**
     * Holds the most recently built GPS dialog from AlertNoGps.
     */
    AlertDialog alert = null;
    /**
     * Incremented on every request and decremented in errorData while the activity is not
     * finishing.
     */
    private int page = 0;

    public FragmentGeneralMaps() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_general_maps, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Any exception during setup is caught and dropped by the outer catch, which leaves later
     * fields such as listAdapter or progress null, and the map callbacks use those fields.
     */
    public void startMap() {
        try {
            if (getContext() != null) {
                FragmentManager fragmentManager = getChildFragmentManager();
                RecyclerView listView = (RecyclerView) getView().findViewById(R.id.listView);
                fragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
                macroLoadingView = getView().findViewById(R.id.macroLoadingView);
                progress = (ProgressBar) getView().findViewById(R.id.progress);
                arrowDownImageView = (ImageView) getView().findViewById(R.id.arrowDownImageView);
                // Pan mode lets the keyboard from the search box shift the window instead of
                // resizing it, so the map and list weights stay as set.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                // The autocomplete widget belongs to the activity's platform FragmentManager, not
                // to this fragment's child manager, so it is looked up there.
                PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
                        getActivity().getFragmentManager().findFragmentById(R.id.autocomplete_fragment);

                // The type filter code and country code are passed through as given, restricting
                // which suggestions the search box offers.
                AutocompleteFilter filter = new AutocompleteFilter.Builder()
                        .setTypeFilter(1005)
                        .setCountry("CL")
                        .build();
                autocompleteFragment.setFilter(filter);

                autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                    @Override
                    public void onPlaceSelected(Place place) {
                        // A picked place collapses the list panel and jumps the camera to zoom 14;
                        // the camera idle listener then fetches data for the new centre after its
                        // delay.
                        hideDataView();
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude), 14));
                        System.out.println("Place: " + place.getName());
                    }

                    @Override
                    public void onError(Status status) {

                    }
                });

                // When the layout has no map fragment under R.id.map, a new one is created and put
                // in that container.
                if (fragment == null) {
                    fragment = SupportMapFragment.newInstance();
                    fragmentManager.beginTransaction().replace(R.id.map, fragment).commit();
                    fragmentManager.beginTransaction().commit();
                }
                // The map is delivered later through onMapReady on this fragment.
                fragment.getMapAsync(this);

                // Starts with an empty shared list; the adapter receives this same list object.
                Util.clusterMapItemMemories = new ArrayList<>();
                listAdapter = new GeneralMapsListAdapter(Util.clusterMapItemMemories);
                listAdapter.setContext(getContext());
                LinearLayoutManager llm = new LinearLayoutManager(getContext());
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                listView.setLayoutManager(llm);
                listView.setAdapter(listAdapter);

                // The arrow collapses the panel and asks the host to scroll back to the top.
                arrowDownImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.scrollToTop();
                        hideDataView();
                    }
                });

                listAdapter.setOnClickItemListener(new GeneralMapsListAdapter.OnClickItemListener() {
                    @Override
                    public void click(int position) {
                        // The position indexes Util.clusterMapItemMemories, which the cluster
                        // click handlers replace just before giving the same list to the adapter,
                        // so rows and positions match.
                        Util.mapItemMemory = Util.clusterMapItemMemories.get(position);
                        // Only rows whose type is "activity" react to a tap; other types do
                        // nothing.
                        if (Util.mapItemMemory.getType().equals("activity")) {
                            macroLoadingView.setVisibility(View.VISIBLE);
                            ConnectionService connectionService = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build().create(ConnectionService.class);
                            // Offline path: the detail comes from JSON cached under "activity:"
                            // plus the item id, and with no cache errorData(null) only decrements
                            // page.
                            if (!(getContext() != null && Util.isNetworkConnected(getContext()))) {
                                macroLoadingView.setVisibility(View.GONE);
                                String activityResponse = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("activity:" + Util.mapItemMemory.getId(), null);
                                if (activityResponse != null) {
                                    ActivityHeader activityHeader = ActivityHeader.create(activityResponse);
                                    Util.activityEntry = activityHeader.getData();
                                    Intent myIntent = new Intent().setClass(getActivity(), ActivityDetailActivity.class);
                                    startActivity(myIntent);
                                } else {
                                    errorData(null);
                                }
                            } else {
                                // Online path: on success the response is serialized and cached
                                // under the same key before the detail screen opens, so a later
                                // offline tap can reuse it.
                                connectionService.getActivity(Util.mapItemMemory.getId(), new Callback<ActivityHeader>() {
                                    @Override
                                    public void success(ActivityHeader activityHeader, Response response) {
                                        // The callback can arrive after the fragment has been
                                        // detached, so no view or context is touched without an
                                        // activity.
                                        if (getActivity() != null) {
                                            macroLoadingView.setVisibility(View.GONE);
                                            SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                                            String jsonActivity = activityHeader.serialize();
                                            editor.putString("activity:" + Util.mapItemMemory.getId(), jsonActivity);
                                            editor.apply();
                                            Util.activityEntry = activityHeader.getData();

                                            Intent myIntent = new Intent().setClass(getActivity(), ActivityDetailActivity.class);
                                            startActivity(myIntent);
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        // A failed request falls back to the cached copy and only
                                        // reports the error when nothing was cached.
                                        if (getActivity() != null) {
                                            macroLoadingView.setVisibility(View.GONE);
                                            String activityResponse = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("activity:" + Util.mapItemMemory.getId(), null);
                                            if (activityResponse != null) {
                                                ActivityHeader activityHeader = ActivityHeader.create(activityResponse);
                                                Util.activityEntry = activityHeader.getData();
                                                Intent myIntent = new Intent().setClass(getActivity(), ActivityDetailActivity.class);
                                                startActivity(myIntent);
                                            } else {
                                                errorData(error);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // Has no body, so the adapter's request for more rows does nothing.
                    @Override
                    public void loadMoreData() {

                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Called from loadMap each time onMapReady fires, but the firstTime guard lets its body run
     * only once per fragment instance.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getLocation() {
        int locationProvider = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        // firstTime moves from 0 to 1 here, so a later call skips the whole setup, including
        // listener registration and the first fetch.
        if (firstTime==0) {
            firstTime = 1;
            // Tapping bare map collapses the list panel.
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    listener.scrollToTop();
                    hideDataView();
                }
            });
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(true);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            // Configuración Nube de Puntos
            mClusterManager = new ClusterManager<CustomMapClusterItem>(getContext(), googleMap);
            CustomMapAlgorithm customMapAlgorithm = new CustomMapAlgorithm();
            mClusterManager.setAlgorithm(customMapAlgorithm);
            mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<CustomMapClusterItem>() {
                @Override
                public boolean onClusterClick(Cluster<CustomMapClusterItem> cluster) {
                    // A cluster tap copies its items into a new shared list, opens the panel at a
                    // 50/50 split and returns true to consume the tap.
                    Util.clusterMapItemMemories = new ArrayList<MapItemMemory>();
                    for (CustomMapClusterItem customMapClusterItem : cluster.getItems()) {
                        Util.clusterMapItemMemories.add(customMapClusterItem.getMapItemMemory());
                    }
                    showDataView();
                    listAdapter.setClusterMapItemListMemories(Util.clusterMapItemMemories);
                    return true;
                }
            });
            mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<CustomMapClusterItem>() {
                @Override
                public boolean onClusterItemClick(CustomMapClusterItem customMapClusterItem) {
                    // A single-marker tap shows a one-item list in the smaller 16/84 panel.
                    Util.clusterMapItemMemories = new ArrayList<MapItemMemory>();
                    Util.clusterMapItemMemories.add(customMapClusterItem.getMapItemMemory());
                    showItemView();
                    listAdapter.setClusterMapItemListMemories(Util.clusterMapItemMemories);
                    return true;
                }
            });

            CustomClusterRenderer renderer = new CustomClusterRenderer(getContext(), googleMap, mClusterManager);
            mClusterManager.setRenderer(renderer);
            // Routing camera idle and marker clicks through the cluster manager lets it recluster
            // and dispatch taps to the two listeners above.
            googleMap.setOnCameraIdleListener(mClusterManager);
            googleMap.setOnMarkerClickListener(mClusterManager);

            // The my-location layer is enabled only with fine location permission.
            if (locationProvider == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
                // Returning true consumes the button click, so the only effect is the dialog shown
                // when the GPS provider is off.
                googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        if (!isGPSEnable()) {
                            AlertNoGps();
                        }
                        return true;
                    }
                });
            }
            // Constants.startPoint is used as the centre only when both coordinates are non-null
            // and non-empty; otherwise GPS is used, or permission is requested.
            if (Constants.startPoint == null || Constants.startPoint.getLatitude() == null || Constants.startPoint.getLongitude() == null || Constants.startPoint.getLatitude().equals("") || Constants.startPoint.getLongitude().equals("")) {
                if (locationProvider == PackageManager.PERMISSION_GRANTED) {
                    gps = new GPSTracker(getContext());
                    if (gps.canGetLocation()) {
                        double latitude = gps.getLatitude();
                        double longitude = gps.getLongitude();
                        // A zero latitude or longitude is treated as no fix, and loadMap is run
                        // again instead of centring.
                        if (latitude != 0 && longitude != 0) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
                            // The radius passed is twice the half-width from
                            // calculateVisibleRadius, i.e. the full visible width in km.
                            request(latitude, longitude, calculateVisibleRadius() * 2);
                            // Animates to zoom 14 over 2000 ms.
                            googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);
                        } else {
                            new loadMap().execute();
                        }
                    } else {
                        new loadMap().execute();
                    }
                } else {
                    // Asks for fine location with request code 1; no data is fetched in this
                    // branch.
                    ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            } else {
                // Double.parseDouble throws NumberFormatException for non-numeric coordinate
                // strings.
                double latitude = Double.parseDouble(Constants.startPoint.getLatitude());
                double longitude = Double.parseDouble(Constants.startPoint.getLongitude());
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
                request(latitude, longitude, calculateVisibleRadius() * 2);
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);
            }

            // This replaces the idle listener set a few lines above; after each idle, data is
            // refetched and loadData calls cluster() itself.
            googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    // Only the latest camera move triggers a request after the delay
                    Random rand = new Random();
                    // Each idle stores a fresh random token in requestId, and a sleeping thread
                    // fires only if no later idle has changed it. Example: idle at 0 s stores A
                    // and idle at 1 s stores B; at 2 s A's thread sees B and does nothing, and at
                    // 3 s B's thread fires.
                    final int randomInt = rand.nextInt();
                    requestId = randomInt;

                    Thread timerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Thread.sleep(2000);
                                if (requestId == randomInt){
                                    // The handler posts back to the thread whose looper it was
                                    // bound to, so request touches the map and views from there
                                    // rather than from the timer thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Skips the fetch if the fragment was detached during
                                            // the 2 s wait.
                                            if (getActivity() != null) {
                                                request(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude, calculateVisibleRadius() * 2);
                                            }
                                        }
                                    });
                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    timerThread.start();
                }
            });
        }
    }

    public String world = "";
    /**
     * Once-only guard for getLocation: 0 before setup, 1 after.
     */
    public int firstTime = 0;
    /**
     * One sixth of the fragment view height, recomputed each time the panel opens.
     */
    private int heightCell = 0;
    public String worldId = "";
    public int isAnimationOn = 0;
    public String entityId = "0";
    public String cellType = "1";
    public String entityType = "";
    private int overallYScroll = 0;
    public boolean loadMoreList = true;
    public boolean isLoadingData = false;
    /**
     * Latest debounce token written by the camera idle listener and compared by its timer threads.
     */
    private int requestId = 0;
    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the
     * fragment.
     */
    private final Handler handler = new Handler();

    /**
     * Measures the distance between the midpoints of the left and right edges of the visible
     * region, halves it and converts metres to km. Example: a 4000 m wide view gives 4000 / 2 /
     * 1000 = 2.0, which callers double back to 4.0.
     */
    private double calculateVisibleRadius() {
        float[] distance = new float[1];
        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        LatLng farRight = visibleRegion.farRight;
        LatLng farLeft = visibleRegion.farLeft;
        LatLng nearRight = visibleRegion.nearRight;
        LatLng nearLeft = visibleRegion.nearLeft;

        // Each call also stops the user from zooming out past level 14.
        googleMap.setMinZoomPreference(14);

        // Averaging the far and near latitudes measures across the middle of the view;
        // distanceBetween writes metres into distance[0].
        Location.distanceBetween((farLeft.latitude + nearLeft.latitude) / 2, farLeft.longitude, (farRight.latitude + nearRight.latitude) / 2, farRight.longitude, distance);
        return distance[0] / 2 / 1000;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        new loadMap().execute();
    }

    /**
     * The distance is rounded to whole km, and a value that rounds to 0 is sent as 1. Example: 0.4
     * gives 1, 3.6 gives 4, and 2.5 gives 3 because Math.round rounds halves up.
     */
    private void request(final double latitude, final double longitude, double distance){
        page++;
        progress.setVisibility(View.VISIBLE);
        ConnectionService connectionService = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build().create(ConnectionService.class);
        if (getContext() != null && Util.isNetworkConnected(getContext())) {
            // The query string, including its leading '?', is passed as the argument of getMaps.
            connectionService.getMaps("?latitude=" + latitude + "&longitude=" + longitude + "&distance=" + Math.round(Math.round(distance) == 0 ? 1 : distance) + "&type=mobile", new Callback<MapsHeader>() {
                @Override
                public void success(MapsHeader mapsHeader, Response response) {
                    if (getActivity() != null) {
                        progress.setVisibility(View.GONE);
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                        String jsonMaps = mapsHeader.serialize();
                        // The cache key holds the exact latitude and longitude doubles, e.g.
                        // "maps.locations:1.5:2.25", so a fallback hits only when the same centre
                        // is requested again.
                        editor.putString("maps.locations:" + latitude + ':' + longitude, jsonMaps);
                        editor.apply();
                        // Load Maps Data
                        loadData(mapsHeader);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() != null) {
                        progress.setVisibility(View.GONE);
                        // On a network failure the cached response for this exact centre is
                        // loaded, and the error is reported only when there is none.
                        String mapsResponse = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("maps.locations:" + latitude + ':' + longitude, null);
                        if (mapsResponse != null) {
                            MapsHeader mapsHeader = MapsHeader.create(mapsResponse);
                            // Load Maps Data
                            loadData(mapsHeader);
                        } else {
                            errorData(error);
                        }
                    }
                }
            });
        } else {
            // With no connection the cache is read without any request being made.
            progress.setVisibility(View.GONE);
            String mapsResponse = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("maps.locations:" + latitude + ':' + longitude, null);
            if (mapsResponse != null) {
                MapsHeader mapsHeader = MapsHeader.create(mapsResponse);
                // Load Maps Data
                loadData(mapsHeader);
            } else {
                errorData(null);
            }
        }
    }

    /**
     * A null error or a null message returns right after the page decrement; only the exact
     * message "401 Unauthorized" shows a dialog.
     */
    private void errorData(RetrofitError error){
        if (!getActivity().isFinishing()) {
            page--;
            if (error == null || error.getMessage() == null){
                return;
            }
            if (error.getMessage().equals("401 Unauthorized")) {
                new AlertDialog.Builder(getActivity()).setTitle("Error").setMessage("Sesión expirada").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences settings = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        String userResponse = settings.getString("user", null);
                        if (userResponse != null) {
                            // clear() removes every key in this preferences file, including the
                            // cached map and activity JSON, not just the user entry.
                            settings.edit().clear().commit();
                        }
                        // Logging out means clearing the cached user and sending the user to
                        // GeneralHomeActivity.
                        Util.userLogin = null;
                        Intent myIntent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                        startActivity(myIntent);
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }

    /**
     * Stores the full list in Util.mapItemMemories and builds one cluster item per entry.
     */
    private void loadData(MapsHeader mapsHeader){
        // ========== CONFIGURACIÓN NUBE A GOOGLE MAPS ==========
        Util.mapItemMemories = mapsHeader.getData();
        Collection<CustomMapClusterItem> clusterItems = new ArrayList<CustomMapClusterItem>();
        for (MapItemMemory mapItemMemory : mapsHeader.getData()) {
            // Double.valueOf throws NumberFormatException when an item's latitude or longitude
            // string is not numeric.
            clusterItems.add(new CustomMapClusterItem(Double.valueOf(mapItemMemory.getLatitude()), Double.valueOf(mapItemMemory.getLongitude()), mapItemMemory));
        }
        System.out.println("load dataaaaaaaaaaaaaaaa");
        // ========== CONFIGURACIÓN NUBE ==========
        mClusterManager.clearItems();
        // Clearing first makes each response replace the previous markers rather than add to them,
        // and cluster() forces a regrouping and redraw for the new set.
        mClusterManager.addItems(clusterItems);
        mClusterManager.cluster();
    }

    // INICIO Mostrar y ocultar Vista de Actividades
    private void showDataView() {
        // Opens the panel at a 50/50 weight split with the map. Example: a view 1200 px high gives
        // rows 1200 / 6 = 200 px.
        listener.scrollToBottom();
        RelativeLayout dataLinearLayout = (RelativeLayout) getView().findViewById(R.id.dataLinearLayout);
        View mapRelativeLayout = getView().findViewById(R.id.mapRelativeLayout);
        arrowDownImageView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams dataLinearLayoutParams = (LinearLayout.LayoutParams) dataLinearLayout.getLayoutParams();
        dataLinearLayoutParams.weight = 50;
        dataLinearLayout.setLayoutParams(dataLinearLayoutParams);
        heightCell = getView().getHeight() / 6;
        listAdapter.setHeightCell(heightCell);

        LinearLayout.LayoutParams mapRelativeLayoutParams = (LinearLayout.LayoutParams) mapRelativeLayout.getLayoutParams();
        mapRelativeLayoutParams.weight = 50;
        mapRelativeLayout.setLayoutParams(mapRelativeLayoutParams);
        listAdapter.notifyDataSetChanged();
    }

    private void showItemView() {
        // Same as showDataView but with a smaller 16/84 list-to-map split for a single item.
        listener.scrollToBottom();
        RelativeLayout dataLinearLayout = (RelativeLayout) getView().findViewById(R.id.dataLinearLayout);
        View mapRelativeLayout = getView().findViewById(R.id.mapRelativeLayout);
        arrowDownImageView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams dataLinearLayoutParams = (LinearLayout.LayoutParams) dataLinearLayout.getLayoutParams();
        dataLinearLayoutParams.weight = 16;
        dataLinearLayout.setLayoutParams(dataLinearLayoutParams);
        heightCell = getView().getHeight() / 6;
        listAdapter.setHeightCell(heightCell);
        listAdapter.notifyDataSetChanged();

        LinearLayout.LayoutParams mapRelativeLayoutParams = (LinearLayout.LayoutParams) mapRelativeLayout.getLayoutParams();
        mapRelativeLayoutParams.weight = 84;
        mapRelativeLayout.setLayoutParams(mapRelativeLayoutParams);
    }

    public void hideDataView() {
        // It can be called before the view exists or after it is gone, e.g. from the search box,
        // so it returns early without a view.
        if (getView() == null) {
            return;
        }
        RelativeLayout dataLinearLayout = (RelativeLayout) getView().findViewById(R.id.dataLinearLayout);
        View mapRelativeLayout = getView().findViewById(R.id.mapRelativeLayout);
        if (arrowDownImageView != null) {
            arrowDownImageView.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams dataLinearLayoutParams = (LinearLayout.LayoutParams) dataLinearLayout.getLayoutParams();
        // Weight 0 for the list and 100 for the map hides the panel without changing its
        // visibility.
        dataLinearLayoutParams.weight = 0;
        dataLinearLayout.setLayoutParams(dataLinearLayoutParams);

        LinearLayout.LayoutParams mapRelativeLayoutParams = (LinearLayout.LayoutParams) mapRelativeLayout.getLayoutParams();
        mapRelativeLayoutParams.weight = 100;
        mapRelativeLayout.setLayoutParams(mapRelativeLayoutParams);
    }
    // FIN Mostrar y ocultar Vista de Actividades

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here makes sure listener is set before any map or arrow click uses it.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding the detached activity.
        listener = null;
    }

    /**
     * The background step only assigns the two coordinate fields; onPostExecute then runs
     * getLocation on the UI thread if the fragment is still attached.
     */
    private class loadMap extends AsyncTask<Void, Integer, Integer> {
        Double lat = Double.valueOf(0), lng = Double.valueOf(0);

        protected Integer doInBackground(Void... params) {
            lat = Double.parseDouble("-33.88");
            lng = Double.parseDouble("151.20");

            return 1;
        }

        protected void onPostExecute(Integer result) {
            if (getActivity() != null) {
                // onPostExecute already runs on the UI thread, so the posted runnable runs right
                // away there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLocation();
                    }
                });
            }
        }

        /**
         * Turns spaces, dots and commas into '+', replaces the listed accented letters with plain
         * ones and appends "+cl" before a blocking GET to the Google geocoding JSON service.
         * Example: "Calle Ñandú 5, Sur" becomes "Calle+Nandu+5++Sur+cl". Because it blocks, it
         * must not run on the main thread.
         */
        public final JSONObject getLocationInfo(String address) {
            address = address.replace(" ", "+").replace(".", "+").replace(",", "+").replace("Ñ", "N").replace("ñ", "n").replace("Á", "A").replace("á", "a").replace("É", "E").
                    replace("é", "e").replace("Í", "I").replace("í", "i").replace("Ó", "O").replace("ó", "o").replace("Ú", "U").replace("ú", "u");
            HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" + address + "+cl");
            System.out.println("http://maps.google.com/maps/api/geocode/json?address=" + address + "+cl");
            HttpClient client = new DefaultHttpClient();
            StringBuilder stringBuilder = new StringBuilder();

            try {
                InputStream stream = client.execute(httpGet).getEntity().getContent();
                int b;
                // Each byte is cast straight to a char, so multibyte characters in the response
                // come out as separate chars.
                while ((b = stream.read()) != -1) {
                    stringBuilder.append((char) b);
                }
            } catch (IOException e) {
            }

            // An IOException leaves the builder empty, which makes parsing fail, so the caller
            // gets an empty JSONObject.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(stringBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * Implemented by the host to scroll its page down to the panel or back to the top.
     */
    public interface OnFragmentInteractionListener {
        void scrollToBottom();

        void scrollToTop();
    }

    /**
     * Checks only the GPS provider; network-based location does not count as enabled.
     */
    public boolean isGPSEnable() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return ok;
    }

    /**
     * A non-cancelable dialog whose positive button opens the system location settings and whose
     * negative button just dismisses it.
     */
    private void AlertNoGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("El sistema GPS esta desactivado, ¿Desea activarlo?")
                .setCancelable(false)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        alert = builder.create();
        alert.show();
    }

    /**
     * Has no body, so calling it does nothing.
     */
    public void reloadData(){
    }

}
