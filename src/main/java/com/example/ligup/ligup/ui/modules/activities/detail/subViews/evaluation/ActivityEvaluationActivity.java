/*
 * Shows the paged list of evaluations for the participant in Util.participantMemory. request()
 * advances the page counter and fetches that page through a Retrofit ConnectionService. Each
 * successful response is cached in SharedPreferences, and the cached copy is used when the call
 * fails or there is no network. loadData() then merges the page into the shared
 * Util.evaluationMemories list. On page 1 that list is rebuilt, with locally stored evaluations
 * ahead of server rows. A trailing null entry becomes a load-more row whose binding calls
 * request() again, so page and isLoadingData are shared between network callbacks and the adapter.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.evaluation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.SupervisionHeader;
import com.example.ligup.ligup.models.entities.objects.SimpleUserMemory;
import com.example.ligup.ligup.models.entities.objects.SupervisionMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.supervision.detail.ActivitySupervisionDetailActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.supervision.templateBase.ActivitySupervisionBaseActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.offlineStructures.SupervisionWithoutId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityEvaluationActivity extends AppCompatActivity {

    private RecyclerView listView;
    private ActivityEvaluationListAdapter listAdapter;
    /**
     * Number of the last page requested. request() increments it before fetching, so setting it to
     * 0 makes the next request load page 1 and rebuild the whole list.
     */
    private int page = 0;
    public String entity_id = "";
    private boolean loadMoreList = true;
    private Button reloadButton;
    private ProgressBar progressBar;
    private View noDataView;
    private View offlineView;
    /**
     * True while a fetch is in flight. The adapter's load-more callback checks it so that binding
     * the placeholder row again does not start a second fetch.
     */
    public boolean isLoadingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        isLoadingData = false;
        TextView titleTextView = findViewById(R.id.titleTextView);
        // The title names the participant only when every link of the name chain is present;
        // otherwise the layout's own title text stays.
        if (Util.participantMemory != null && Util.participantMemory.getUser() != null && Util.participantMemory.getUser().getName() != null && Util.participantMemory.getUser().getF_lastname() != null) {
            titleTextView.setText("Evaluaciones " + Util.participantMemory.getUser().getName() + " " + Util.participantMemory.getUser().getF_lastname());
        }
        listView = findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        reloadButton = findViewById(R.id.reloadButton);
        progressBar = findViewById(R.id.progress);
        noDataView = this.findViewById(R.id.noDataTextView);
        offlineView = this.findViewById(R.id.noInternetLinearLayout);

        Button reloadOffline = findViewById(R.id.reloadOfflineButton);
        Button addButton = findViewById(R.id.addButton);
        RelativeLayout addButtonView = findViewById(R.id.addButtonView);
        Button backButtton = findViewById(R.id.backButton);

        backButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The add button appears only when the create permission is exactly the string "true"; any
        // other value, including null, hides it.
        if (Util.userLogin != null && Util.supervisionPermissions!=null && Util.evaluationsPermissions != null && Util.evaluationsPermissions.getCreate() != null && Util.evaluationsPermissions.getCreate().equals("true")) {
            addButtonView.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failed Util.checkDate blocks creation and only shows a warning dialog
                    // whose button does nothing beyond closing it.
                    if (!Util.checkDate(ActivityEvaluationActivity.this)) {
                        new AlertDialog.Builder(ActivityEvaluationActivity.this)
                                .setTitle("Error").setMessage("Hay una inconsistencia con la data del celular, has cambiado la fecha de tu dispositivo?")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }

                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    } else {
                        boolean value = Util.getModuleStatus("activities.supervisions.create", ActivityEvaluationActivity.this, "Creación de supervisión", null);
                        if (value) {
                            // These globals tell the shared supervision creation screen which
                            // entity to work on, here the participant's evaluation records. They
                            // also set the Util.entity_name that this screen's later requests and
                            // cache keys use.
                            Util.entity_type = "ActivityRegistration";
                            Util.entity_key = "activity_registration";
                            Util.entity_name = "activityEvaluations";
                            Util.entity_id = Util.participantMemory.getId();
                            Intent intent = new Intent().setClass(ActivityEvaluationActivity.this, ActivitySupervisionBaseActivity.class);
                            startActivity(intent);
                        }

                    }
                }
            });
        } else {
            addButtonView.setVisibility(View.GONE);
        }
        // Retrying after being offline runs Util.sync for evaluations, then reloads from the first
        // page.
        reloadOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineView.setVisibility(View.GONE);
                Util.sync(false, ActivityEvaluationActivity.this, "evaluation");
                page = 0;
                request();
            }
        });
        // When the list module is disabled, no request is made. Util.getModuleStatus is given the
        // no-data view, and that view is the only one left visible.
        boolean value = Util.getModuleStatus("activities.evaluation.list", this, "Lista de evaluaciones", (TextView) this.noDataView);
        if (value) {
            request();
        } else {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Coming back to this screen, for example from the create or detail screens it opens, reloads
     * from page 1 so new or edited evaluations appear.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        page = 0;
        request();
    }

    private void request() {
        isLoadingData = true;
        // page goes from 0 to 1 on a reset, so only a fresh load hides the list and shows the
        // full-screen spinner. Later pages rely on the spinner in the placeholder row instead.
        page++;
        if (page == 1) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }
        // A new Retrofit adapter is built on every call, using the shared request interceptor.
        ConnectionService connectionService = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build()
                .create(ConnectionService.class);
        // Without a logged-in user or a participant id nothing can be fetched or keyed, so the app
        // returns to the splash screen.
        if (Util.userLogin == null || Util.participantMemory == null || Util.participantMemory.getId() == null) {
            Intent intent = new Intent().setClass(this, SplashScreenActivity.class);
            startActivity(intent);
        } else {
            if (!this.isFinishing() && Util.isNetworkConnected(this)) {
                // The page this call was made for is captured so that callbacks for an older page
                // can be recognised and dropped. An older page can arise after a reset or a newer
                // request.
                final int requestPage = page;
                // Results are requested newest first; for page 2 the query string is
                // ?sort[]=created_at,desc&page=2.
                connectionService.getSupervisionList(Util.userLogin.getApi_token(), Util.entity_name, Util.entity_type, Util.participantMemory.getId(), Util.entity_key, "?sort[]=created_at,desc&page=" + page, new Callback<SupervisionHeader>() {
                    @Override
                    public void success(SupervisionHeader results, Response response) {
                        // The callback can arrive after the screen is closing, so views and the
                        // cache are only touched while it is still active and still on the
                        // page it requested.
                        if (!isFinishing() && requestPage == page) {
                            progressBar.setVisibility(View.GONE);
                            offlineView.setVisibility(View.GONE);
                            isLoadingData = false;
                            SharedPreferences preferences = ActivityEvaluationActivity.this.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            String res = results.serialize();
                            // The raw response is cached per page and participant. With
                            // entity_name activityEvaluations, page 2 and participant 15, the key
                            // is activityEvaluations:2:15; the offline paths read the same key.
                            editor.putString(Util.entity_name + ":" + page + ":" + Util.participantMemory.getId(), res);
                            editor.apply();
                            loadData(results);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failure for a page that is no longer current is ignored entirely,
                        // including the cache fallback.
                        if (requestPage != page) {
                            return;
                        }
                        // i stays 1 to fall back to cached data. Only a 401 message sets it to 0
                        // and shows the session dialog instead.
                        int i = 1;
                        if (error != null) {
                            isLoadingData = false;
                            if (error.getMessage() != null && error.getMessage().equals("401 Unauthorized")) {
                                i = 0;
                                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityEvaluationActivity.this);
                                alert.setTitle("Error").setMessage("Sesión expirada")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent().setClass(ActivityEvaluationActivity.this, GeneralHomeActivity.class);
                                                SharedPreferences pref = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

                                                // An expired session wipes every stored preference,
                                                // cached pages included, but only when a user entry
                                                // exists. The user is then sent to the home screen
                                                // with menuType 2.
                                                if (pref.getString("user", null) != null) {
                                                    pref.edit().clear().commit();
                                                }
                                                Util.userLogin = null;
                                                intent.putExtra("menuType", 2);
                                                startActivity(intent);
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }
                        }

                        if (i == 1) {
                            progressBar.setVisibility(View.GONE);
                            offlineView.setVisibility(View.VISIBLE);
                            // Any other failure is treated as offline. The cached copy of this
                            // page is shown if one exists, otherwise loadData(null), which on page
                            // 1 still lists locally stored evaluations.
                            if (ActivityEvaluationActivity.this != null && !ActivityEvaluationActivity.this.isFinishing()) {
                                SharedPreferences preferences = ActivityEvaluationActivity.this.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                String res = preferences.getString(Util.entity_name + ":" + page + ":" + Util.participantMemory.getId(), null);
                                if (res != null) {
                                    SupervisionHeader results = SupervisionHeader.create(res);
                                    loadData(results);
                                } else {
                                    loadData(null);
                                }
                            }
                        }
                    }
                });
            } else {
                // With no network, or when the screen is finishing, no call is made. The cached
                // page is loaded only if the screen is not finishing.
                isLoadingData = false;
                progressBar.setVisibility(View.GONE);
                offlineView.setVisibility(View.VISIBLE);
                if (!this.isFinishing()) {
                    SharedPreferences preferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                    String res = preferences.getString(Util.entity_name + ":" + page + ":" + Util.participantMemory.getId(), null);
                    if (res != null) {
                        SupervisionHeader results = SupervisionHeader.create(res);
                        loadData(results);
                    } else {
                        loadData(null);
                    }
                }
            }
        }
    }

    /**
     * Page 1 replaces Util.evaluationMemories and the adapter; later pages append to the same
     * list. A null results, from an empty cache, adds no server rows and ends paging.
     */
    private void loadData(SupervisionHeader results) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (page == 1) {
            // The empty message shows only for a real empty response. A null result leaves it
            // hidden, and any matching local entry below hides it again.
            if (results != null && results.getData().size() < 1) {
                noDataView.setVisibility(View.VISIBLE);
            }
            Util.evaluationMemories = new ArrayList<>();
            SharedPreferences preferences = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
            // Evaluations saved on the device without a server id are tracked as colon-separated
            // strings in this list. Each string is also the preference key of that evaluation's
            // stored data.
            String stringWithoutId = preferences.getString("offline" + Util.entity_name + "WithoutId", null);
            if (stringWithoutId != null) {
                SupervisionWithoutId supervisionWithoutId = SupervisionWithoutId.create(stringWithoutId);
                List<String> listString = supervisionWithoutId.getSupervisions();
                // Reversing puts the list's last entry first, and local entries all come before
                // the server rows added afterwards.
                Collections.reverse(listString);
                for (String str : listString) {
                    // Index 1 is the participant id, 2 the provisional id, 3 the user id and 4 the
                    // creation date, so each string needs at least five parts. Only entries of the
                    // logged-in user for this participant are listed.
                    String[] ids = str.split(":");
                    String encuesta_id = ids[1];
                    if (ids[3].equals(Util.userLogin.getId()) && Util.participantMemory.getId().equals(encuesta_id)) {
                        // Any matching local entry shows the offline banner with a message asking
                        // the user to update.
                        offlineView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        TextView offlineTextView = findViewById(R.id.offlinetextView);
                        offlineTextView.setText("Hay data almacenada localmente, por favor actualice");
                        SupervisionMemory memory = new SupervisionMemory();
                        memory.setProvisionalId(ids[2]);
                        // Defaults to draft. The stored JSON's publish field overrides it, and
                        // missing or unreadable data keeps "0".
                        memory.setPublished("0");
                        String str1 = preferences.getString(str, null);
                        if (str1 != null) {
                            try {
                                JSONObject object = new JSONObject(str1);
                                memory.setPublished(object.getString("publish"));
                            } catch (Throwable e) {
                            }

                        }
                        // The stored date goes through Util.convertDateFormater with code 21; the
                        // adapter later formats created_at for display with code 20.
                        memory.setCreated_at(Util.convertDateFormater(ids[4], 21));
                        memory.setOfflineString(str);
                        // Local entries were made on this device, so the logged-in user is shown
                        // as their author.
                        memory.setUser(new SimpleUserMemory(Util.userLogin.getId(), Util.userLogin.getName(), Util.userLogin.getF_lastname(), Util.userLogin.getM_lastname(), Util.userLogin.getEmail(), Util.userLogin.getPhoto()));
                        Util.evaluationMemories.add(memory);
                    }
                }
            }
            if (results != null) {
                Util.evaluationMemories.addAll(results.getData());
            }


            // The adapter holds a reference to Util.evaluationMemories itself, so later appends
            // and the trailing null placeholder reach it through that same list.
            listAdapter = new ActivityEvaluationListAdapter(Util.evaluationMemories);
            listView.setAdapter(listAdapter);
            // The adapter needs this context for preferences, screen size and colors when it binds
            // rows.
            listAdapter.setContext(this);

            listAdapter.setOnClickItemListener(new ActivityEvaluationListAdapter.OnClickItemListener() {
                @Override
                public void loadMoreData() {
                    // Called each time the placeholder row is bound, and skipped while a fetch is
                    // already running.
                    if (!isLoadingData) {
                        request();
                    }
                }

                @Override
                public void create() {

                }

                @Override
                public void click(int position) {
                    // The view permission is checked both before and after the date check, and
                    // both checks must pass before the detail screen opens.
                    boolean value = Util.getModuleStatus("activities.evaluations.view", ActivityEvaluationActivity.this, "Vista de evaluación", null);
                    if (value) {
                        if (!Util.checkDate(ActivityEvaluationActivity.this)) {
                            new AlertDialog.Builder(ActivityEvaluationActivity.this)
                                    .setTitle("Error").setMessage("Hay una inconsistencia con la data del celular, has cambiado la fecha de tu dispositivo?")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }

                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        } else {
                            boolean canView = Util.getModuleStatus("activities.evaluations.view", ActivityEvaluationActivity.this, "Vista de evaluación", null);
                            if (canView) {
                                // The detail screen reads the tapped record and its id from these
                                // globals.
                                Util.supervisionMemory = Util.evaluationMemories.get(position);
                                Util.entity_id = Util.supervisionMemory.getId();
                                Intent intent = new Intent().setClass(ActivityEvaluationActivity.this, ActivitySupervisionDetailActivity.class);
                                startActivity(intent);
                            }
                        }
                    }

                }
            });
        } else {
            // The last entry here is the null placeholder appended at the end of the previous
            // loadData, so it is removed before the new rows. For example, 10 rows plus the
            // placeholder (11 entries) become 10, then 20 after a 10-row page.
            List<SupervisionMemory> supervisionMemories = results != null ? results.getData() : new ArrayList<SupervisionMemory>();
            Util.evaluationMemories.remove(Util.evaluationMemories.size() - 1);
            Util.evaluationMemories.addAll(supervisionMemories);
            listAdapter.setSupervisionMemories(Util.evaluationMemories);
            listAdapter.notifyDataSetChanged();
        }
        // Paging stops when the last item index equals the total. With total 25 and to 20, a null
        // placeholder is appended for a load-more row; with to 25 it is not. A null result never
        // adds one.
        if (results != null) {
            if (results.getTotal().equals(results.getTo())) {
                loadMoreList = false;
            } else {
                loadMoreList = true;
                Util.evaluationMemories.add(null);
            }
        } else {
            loadMoreList = false;
        }
    }

    /**
     * Restarts the list from page 1 after hiding the no-data message, and can be called from
     * outside this class.
     */
    public void reloadData() {
        noDataView.setVisibility(View.GONE);
        page = 0;
        request();
    }
}
