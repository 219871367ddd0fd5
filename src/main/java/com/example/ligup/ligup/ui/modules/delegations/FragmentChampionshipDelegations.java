/*
 * Lists a championship's delegations page by page, with a name search, an offline fallback and a
 * hand-off to a detail screen. request increments page and asks the server for that page of the
 * first stage of Util.championship. Each result is cached in shared preferences under a key made
 * from page, championship, stage and filter, and that cache is read back when the call fails or
 * there is no network. loadData builds the adapter for page 1 and appends later pages to the
 * shared Util.delegationMemories list, ending it with a null that acts as the load-more row and
 * calls request again. A click copies the delegation into Util, works out its sports and starts
 * the detail activity, while the host context, which must implement OnFragmentInteractionListener,
 * is told when the list leaves or returns to the top.
 */
package com.example.ligup.ligup.ui.modules.delegations;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.DelegationsHeader;
import com.example.ligup.ligup.models.entities.headers.SportListHeader;
import com.example.ligup.ligup.models.entities.objects.DelegationMemory;
import com.example.ligup.ligup.models.entities.objects.SportMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.ChampionshipDelegationDetailActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class FragmentChampionshipDelegations extends Fragment {
    private ChampionshipDelegationsAdapter listAdapter;
    private OnFragmentInteractionListener listener;
    private RecyclerView listView;
    /**
     * Last page requested; request increments it before the call and errorData decrements it, so
     * after a failure the next request asks for the same page again. A value of 1 means a fresh
     * list.
     */
    private int page = 0;
    /**
     * Current search text; empty means no filter. findButtonPress sets page back to 0 only when
     * this text changes.
     */
    private String findString = "";
    private Button reloadButton;
    private View noDataView;
    private Button exitFindButton;
    private ProgressBar progressBar;
    private EditText findEditText;
    /**
     * 0 when the host was last told the list is at the top, 1 when it was told the list is
     * scrolled down; this way each change of direction is reported once.
     */
    private int lastScrollState = 0;
    /**
     * Running sum of vertical scroll deltas since the list was rebuilt; zero means the list is
     * back at the top.
     */
    private int overallYScroll = 0;
    private boolean loadMoreList = true;
    /**
     * True while a page request is in flight; the load-more callback checks it so a load-more row
     * bound twice does not start a second request.
     */
    public boolean isLoadingData = false;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentChampionshipDelegations() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_championship_delegations, container, false);
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up through getView here, which works because onCreateView has already
        // returned the inflated layout.
        super.onActivityCreated(savedInstanceState);

        //Seteo el RecyclerView
        listView = (RecyclerView) getView().findViewById(R.id.listView);
        listView.setHasFixedSize(true);

        // use a linear layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);

        //seteo el boton para recargar
        reloadButton = (Button) getView().findViewById(R.id.reloadButton);

        //progressBar
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);

        noDataView = getView().findViewById(R.id.noDataTextView);

        Button findButton = (Button) getView().findViewById(R.id.findButton);
        findEditText = (EditText) getView().findViewById(R.id.findDelegationEditText);
        exitFindButton = (Button) getView().findViewById(R.id.exitEditTextButton);

        //seteo los eventos de búsqueda
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findButtonPress();
            }
        });

        // The exit button runs the same search path; if the field text is unchanged, it only hides
        // the keyboard and itself.
        exitFindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findButtonPress();
            }
        });

        //seteo el evento cuando selecciona el buscar texto
        findEditText.setSelected(false);
        // Touching the field shows the exit button; returning false lets the field still handle
        // the touch itself.
        findEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                exitFindButton.setVisibility(View.VISIBLE);
                return false;
            }
        });

        //pido los datos
        if (Util.getModuleStatus("championships.delegations.list", getContext(), "Lista de delegaciones", (TextView) noDataView)) {
            // The first page is requested only when getModuleStatus returns true for the list
            // module.
            request();
        }


        findEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Either a hardware Enter key or the keyboard's Done action runs the search;
                // returning false leaves the default action handling in place.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    findButtonPress();
                }
                return false;
            }
        });
    }

    /**
     * Loads the next page. Because page is incremented first, a reset to 0 asks for page 1, and
     * only page 1 hides the list and shows the full-screen loader; later pages rely on the spinner
     * in the load-more row.
     */
    private void request() {
        isLoadingData = true;

        page++;

        //solo muestro el loader si es la primera página
        if (page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        String findQuery = "";
        if (!findString.equals("")) {
            // findString is kept as typed in the cache key and URL-encoded in the request.
            findQuery = "&filters[]=name,like," + findString;
        }

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();

        ConnectionService cService = restAdapter.create(ConnectionService.class);

        // Delegations are always requested for the first stage, so a championship with no stages
        // skips the call and shows the no-data view.
        if (Util.championship != null && Util.championship.getStages() != null && Util.championship.getStages().size() > 0) {
            if (getContext() != null && Util.isNetworkConnected(getContext())) {
                // A final copy of the filter, so the anonymous callbacks can use it in the cache
                // key.
                final String extraQuery = findQuery;
                // For page 3 with the search "san jose" the query is
                // "?sort[]=name,asc&page=3&filters[]=name,like,san%20jose"; with an empty search
                // it ends at the page number.
                cService.getChampionshipDelegations(Util.championship.getId(), Util.championship.getStages().get(0).getId(), "?sort[]=name,asc&page=" + page + (findString.equals("") ? "" : "&filters[]=name,like," + Uri.encode(findString)), new Callback<DelegationsHeader>() {
                    @Override
                    public void success(DelegationsHeader header, Response response) {
                        // The callback can arrive after the fragment has left its activity; this
                        // check skips all UI and preference work in that case.
                        if (getActivity() != null) {
                            isLoadingData = false;

                            SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            String data = header.serialize();
                            // For page 2 of championship C, stage S and the search "ab", the key
                            // is "delegationsChampionship:2:C:S:&filters[]=name,like,ab"; the
                            // failure and offline paths read this same key shape.
                            editor.putString("delegationsChampionship:" + page + ":" + Util.championship.getId() + ":" + Util.championship.getStages().get(0).getId() + ":" + extraQuery, data);
                            editor.apply();

                            loadData(header);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() != null) {
                            isLoadingData = false;

                            SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

                            //reviso si tengo guardados los datos
                            String sData = prefs.getString("delegationsChampionship:" + page + ":" + Util.championship.getId() + ":" + Util.championship.getStages().get(0).getId() + ":" + extraQuery, null);

                            // A cached copy of the same page and filter is shown when one exists;
                            // only without a cache does errorData run, which also steps page back.
                            if (sData != null) {
                                DelegationsHeader header = DelegationsHeader.create(sData);
                                loadData(header);
                            } else {
                                errorData(error);
                            }
                        }
                    }
                });
            } else {
                // No call is made offline, so the flag is cleared at once and the result comes
                // only from the cache.
                isLoadingData = false;
                SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

                //reviso si tengo guardados los datos
                String sData = prefs.getString("delegationsChampionship:" + page + ":" + Util.championship.getId() + ":" + Util.championship.getStages().get(0).getId() + ":" + findQuery, null);

                if (sData != null) {
                    DelegationsHeader header = DelegationsHeader.create(sData);
                    loadData(header);
                } else {
                    errorData(null);
                }
            }
        } else {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebinds the adapter to the shared Util.delegationMemories list and redraws it; loadData must
     * have built the adapter first.
     */
    public void reloadData() {
        listAdapter.setDelegationMemories(Util.delegationMemories);
        listAdapter.notifyDataSetChanged();
    }


    /**
     * Undoes the increment made by request so that a retry asks for the same page. An error
     * message of exactly "401 Unauthorized" is handled as an expired session. Any other message, a
     * null message, or a null error (offline with no cache) hides the list and shows a reload
     * button that calls request again.
     */
    private void errorData(RetrofitError error) {
        if(getActivity().isFinishing())
            return;

        page--;

        if (error != null) {

            if (error.getMessage() != null) {
                //si es un error en el token, debo vaciar todos los datos y mandar al menu
                if (error.getMessage().equals("401 Unauthorized")) {
                    // The dialog's Ok button performs the logout; until it is pressed, the screen
                    // keeps its current state.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("Sesión expirada")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                    // Preferences are cleared only when a user is stored, which
                                    // also removes every page cached by request; the login is then
                                    // reset and the home screen opened with menuType 2.
                                    if (prefs.getString("user", null) != null) {
                                        //si me voy deseloguear, borro todos los datos ya que esos generalmente
                                        //iran ligados al usuario
                                        prefs.edit().clear().commit();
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
                    listView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                    // Each error path sets a new listener that replaces the old one; a retry uses
                    // the current page and findString.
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
    }

    /**
     * Page 1 replaces the list: the received data becomes Util.delegationMemories, and a new
     * adapter and new listeners are set up. Later pages remove the trailing null marker, append
     * the new items to that same shared list and notify the adapter. At the end a null marker is
     * added again unless total equals to; for example, with a total of 45, to=20 adds the marker,
     * and a later page with to=45 ends the list.
     */
    private void loadData(DelegationsHeader header) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);

        if (page == 1) {

            // An empty first page shows the no-data view; request hid that view before the call.
            if (header.getData().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }

            //copio los datos
            final List<DelegationMemory> delegationMemories = header.getData();
            // The adapter and Util share this list object, so the null marker added at the end of
            // this method is part of what the adapter shows.
            Util.delegationMemories = delegationMemories;

            listAdapter = new ChampionshipDelegationsAdapter(delegationMemories);
            listAdapter.setContext(getContext());

            listView.setAdapter(listAdapter);

            listAdapter.setOnClickItemListener(new ChampionshipDelegationsAdapter.OnClickItemListener() {
                @Override
                public void loadMoreData() {
                    // While a page is loading, a load-more row that is bound again does not start
                    // a second request.
                    if (!isLoadingData) {
                        request();
                    }
                }

                @Override
                public void click(int position) {

                    //solo se abre el detalle si el módulo de vista está habilitado
                    if (Util.getModuleStatus("championships.delegations.view", getContext(), "Vista de delegaciones", (TextView) noDataView)) {

                        // delegationMemories is the list object stored in Util for page 1; later
                        // pages are appended to that object through Util, so a position from a
                        // later page still resolves here.
                        DelegationMemory deleMem = delegationMemories.get(position);
                        //hago una copia del objeto, ya que solo tengo este pero
                        //copiaré algunos datos pero dejaré la referencia a otros
                        Util.delegationMemory = new DelegationMemory(deleMem.getId(), deleMem.getName(), deleMem.getRut(),
                                deleMem.getCustomer_id(), deleMem.getCollective_type_id(), deleMem.getFather_id(), deleMem.getCommune_id(),
                                deleMem.getRegion_id(), deleMem.getSport_id(), deleMem.getAddress(), deleMem.getEmail(), deleMem.getWebsite(),
                                deleMem.getPhone(), deleMem.getLogo(), deleMem.getDescription(), deleMem.getStatus(), deleMem.getModified(), deleMem.getUpdated_by());

                        //seteo el evento agrupado en null
                        Util.groupedEventMemory = null;

                        Util.isFromFavorite = false;

                        Intent mainIntent = new Intent().setClass(getActivity(), ChampionshipDelegationDetailActivity.class);

                        //seteo los valores iniciales de permisos
                        mainIntent.putExtra("teamsPermisions", true);
                        mainIntent.putExtra("categoryPermisions", false);
                        mainIntent.putExtra("individualPermisions", true);

                        // Stays false unless the sport list must be fetched; in that case the
                        // branch below starts the detail activity, and the check at the end of
                        // this method does not.
                        boolean hasSportsRequest = false;

                        //solo si hay etapas debo sacar los deportes
                        if(Util.championship.getStages() != null && Util.championship.getStages().size() > 0 && Util.delegationMemory.getId() != null && !Util.delegationMemory.getId().equals("")){
                            //reviso si ya he consultado por esa etapa la lista de deportes por delegación
                            SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

                            //reviso si tengo guardados los datos
                            String sData = prefs.getString("teamsSportChampionship:1:" + Util.championship.getStages().get(0).getId() + ":" + Util.championship.getId() + ":" + Util.delegationMemory.getId() + ":", null);

                            // A cached list with two or more sports is used as is, and no request
                            // is made; a cached list with zero or one sport, or no cache at all,
                            // leads to a fresh fetch.
                            if (sData != null) {
                                //hay data, por lo tanto reviso máximos y mínimos
                                SportListHeader header = SportListHeader.create(sData);
                                //si el tamaño es menor a 2 (esto es 1 y 0) entonces si hago el request
                                if (header.getData().size() < 2) {
                                    hasSportsRequest = true;
                                }
                            } else {
                                //como no hay data, pido request
                                hasSportsRequest = true;
                            }

                            //si necesito hacer otro request por deportes
                            if (hasSportsRequest) {
                                //reviso si hay internet
                                if (getContext() != null && Util.isNetworkConnected(getContext())) {
                                    // The list is hidden behind the loader while the delegation's
                                    // sports are fetched, and both callbacks restore it.
                                    listView.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.VISIBLE);

                                    RestAdapter restAdapter = new RestAdapter.Builder()
                                            .setEndpoint(Constants.endpoint)
                                            .setRequestInterceptor(Util.requestInterceptor)
                                            .build();

                                    ConnectionService cService = restAdapter.create(ConnectionService.class);

                                    // Asks for page 1 of the delegation's sports in the first
                                    // stage; the success path caches the result under the same key
                                    // that was read above.
                                    cService.getDelegationSportTeams(Util.championship.getId(), Util.championship.getStages().get(0).getId(), Util.delegationMemory.getId(), "?page=1", new Callback<SportListHeader>() {
                                        @Override
                                        public void success(SportListHeader header, Response response) {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            //oculto el loader
                                            listView.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.GONE);

                                            //guardo la lista de deportes de la delegación
                                            SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            String data = header.serialize();
                                            editor.putString("teamsSportChampionship:1:" + Util.championship.getStages().get(0).getId() + ":" + Util.championship.getId() + ":" + Util.delegationMemory.getId() + ":", data);
                                            editor.apply();

                                            //si no hay exactamente un deporte, no selecciono ninguno
                                            if (header == null || header.getData() == null || header.getData().size() <= 0 || header.getData().size() >= 2) {
                                                //no hago nada, se salta todo el ciclo y se va a modulo
                                            } else {
                                                Util.delegationSportSelected = (SportMemory) header.getData().get(0);
                                                mainIntent.putExtra("teamsPermisions", false);
                                                mainIntent.putExtra("categoryPermisions", true);
                                                mainIntent.putExtra("individualPermisions", true);
                                            }

                                            // The detail activity starts whether or not a sport
                                            // was selected.
                                            startActivity(mainIntent);
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            //oculto el loader
                                            listView.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.GONE);

                                            SharedPreferences prefs = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                            //reviso si tengo guardados los datos
                                            String sData = prefs.getString("teamsSportChampionship:1:" + Util.championship.getStages().get(0).getId() + ":" + Util.championship.getId() + ":" + Util.delegationMemory.getId() + ":", null);

                                            // On failure the cached sports for this delegation are
                                            // used if present, under the same one-sport rule;
                                            // without a cache the defaults are kept.
                                            if (sData != null) {
                                                SportListHeader header = SportListHeader.create(sData);
                                                //si no hay exactamente un deporte, no selecciono ninguno
                                                if (header == null || header.getData() == null || header.getData().size() <= 0 || header.getData().size() >= 2) {
                                                    //no hago nada, se salta todo el ciclo y se va a modulo
                                                } else {
                                                    Util.delegationSportSelected = (SportMemory) header.getData().get(0);
                                                    mainIntent.putExtra("teamsPermisions", false);
                                                    mainIntent.putExtra("categoryPermisions", true);
                                                    mainIntent.putExtra("individualPermisions", true);
                                                }
                                            }

                                            startActivity(mainIntent);
                                        }
                                    });

                                } else {
                                    //oculto el loader
                                    listView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);

                                    //reviso si tengo guardados los datos
                                    String sportsData = prefs.getString("championships.stages.sports:1:" + Util.championship.getId() + ":" + Util.championship.getStages().get(0).getId(), null);

                                    if (sportsData != null) {
                                        SportListHeader header = SportListHeader.create(sportsData);

                                        //si no hay exactamente un deporte, no selecciono ninguno
                                        if (header == null || header.getData() == null || header.getData().size() <= 0 || header.getData().size() >= 2) {
                                            //no hago nada, se salta todo el ciclo y se va a modulo
                                        } else {
                                            Util.delegationSportSelected = (SportMemory) header.getData().get(0);
                                            mainIntent.putExtra("teamsPermisions", false);
                                            mainIntent.putExtra("categoryPermisions", true);
                                            mainIntent.putExtra("individualPermisions", true);
                                        }

                                    }
                                    startActivity(mainIntent);
                                }
                            }
                        }

                        //si no hubo que consultar los deportes, abro directamente el detalle
                        if (!hasSportsRequest) {
                            startActivity(mainIntent);
                        }
                    }

                }
            });

            //agrego un escucha para detectar el scroll y avisar si está arriba o abajo
            listView.clearOnScrollListeners();
            // Rebuilding the list resets the scroll sum, and if the host was last told the list
            // was scrolled down, it is told the list is at the top again, so both agree with the
            // new list.
            overallYScroll = 0;
            if (lastScrollState == 1) {
                listener.scrollToTop();
                lastScrollState = 0;
            }
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (listView != null && listView.getChildAt(0) != null) {
                        final int currentXPosition = listView.getScrollX();
                        // Only dy is added, so the sum returns to zero only when the list has
                        // scrolled back exactly to where it started; for example dy=30 followed by
                        // dy=-30 gives 0.
                        final int currentYPosition = dy;

                        overallYScroll = overallYScroll + currentYPosition;

                        // From the top, dy=12 makes the sum 12 while the state is 0, so
                        // scrollToBottom runs and the state becomes 1; further downward scrolls
                        // report nothing until the sum returns to 0, which triggers scrollToTop.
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

        } else {
            //cargo los datos
            final List<DelegationMemory> delegationMemories = header.getData();
            //borro el último que es el null
            Util.delegationMemories.remove(Util.delegationMemories.size() - 1);
            // Appending to the shared list keeps the earlier pages; for example 20 shown items
            // plus 20 new ones gives 40 entries before the marker is added again below.
            Util.delegationMemories.addAll(delegationMemories);
            //copio los datos
            listAdapter.setDelegationMemories(Util.delegationMemories);

            listAdapter.notifyDataSetChanged();
        }

        //coloco si se puede cargar más ó ya terminó
        if (header.getTotal().equals(header.getTo())) {
            // The last item received is the last one that exists, so no load-more row is added and
            // the list ends here.
            loadMoreList = false;
        } else {
            // The null marker makes getItemViewType return the load-more type for the last row;
            // binding that row calls loadMoreData, and that calls request for the next page.
            Util.delegationMemories.add(null);
            loadMoreList = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host reference is dropped when the fragment detaches; onAttach sets it again.
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching throws a
        // RuntimeException.
        if (context instanceof FragmentChampionshipDelegations.OnFragmentInteractionListener) {
            listener = (FragmentChampionshipDelegations.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {

        void scrollToTop();

        void scrollToBottom();

    }

    /**
     * A new search starts only when the text differs from the last one; page is set to 0, so
     * request asks for page 1 and rebuilds the list. Clearing the field after a search loads the
     * unfiltered list again.
     */
    private void findButtonPress() {
        Util.hideKeyboard(getActivity());
        exitFindButton.setVisibility(View.GONE);
        if (!findString.equals(findEditText.getText().toString())) {
            findString = findEditText.getText().toString();

            page = 0;
            request();
        }
    }
}
