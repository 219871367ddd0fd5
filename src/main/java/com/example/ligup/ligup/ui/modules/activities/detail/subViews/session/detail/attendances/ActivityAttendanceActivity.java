/*
 * Shows the attendance list for one session of an activity and lets the user mark each participant
 * present or absent, by tapping an entry or by scanning a QR code. The list lives in the static
 * Util.assistanceMemories. onCreate reuses that list, or fills it page by page through request,
 * loadDataAttendances and loadData; a trailing null element marks that another page can be
 * fetched. Tapping or scanning sets an entry's attendance to "1" or "0" and flips its changed
 * flag. saveButtonPress turns the changed entries into a JSON body and either posts it with
 * ConnectionService.setAssistance or stores it through saveDataOffline. checkAttendances later
 * reads the stored body back into the list. Util.userLogin, Util.activityEntry and
 * Util.activitySessionEntry must be set before network work, otherwise the splash screen is
 * started instead.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.session.detail.attendances;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.AssistanceHeader;
import com.example.ligup.ligup.models.entities.headers.ParticipantHeader;
import com.example.ligup.ligup.models.entities.headers.SimpleResponseHeader;
import com.example.ligup.ligup.models.entities.objects.ActivityAttendanceEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityRegistrationEntry;
import com.example.ligup.ligup.models.entities.objects.ParticipantMemory;
import com.example.ligup.ligup.models.entities.objects.UserAdditionalDataEntry;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.offlineStructures.SupervisionWithoutId;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * Keeps no list of its own: every read and write goes through Util.assistanceMemories, so other
 * screens that hold the same list see the same entry objects, attendance values and changed flags.
 */
public class ActivityAttendanceActivity extends AppCompatActivity{

    /**
     * The adapter is handed Util.assistanceMemories again after every load. loadData installs its
     * click listener, which routes taps and load-more requests back into this activity.
     */
    private ActivityAttendancesAdapter listAdapter;
    private RecyclerView listView;

    /**
     * mProgressView and mLoginFormView are swapped by showProgress, so at most one of them is
     * meant to be visible once its animation ends.
     */
    private View mProgressView;
    private View mLoginFormView;

    /**
     * Enabled only while the current time is before the session's end (or start) plus
     * Constants.dateDefault hours; loadData recomputes this every time it runs.
     */
    private Button qrButton;

    private Boolean firstTime = true;
    /**
     * Number of the last page requested. request increments it before use, and a failed request
     * for a page above 1 decrements it, so the next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Becomes 1 only after the server answers a save with code "052"; onBackPressed uses it to
     * skip the discard confirmation.
     */
    private int saved = 0;
    /**
     * Copied from firstTime when the object is built, so it starts as true. As a private field it
     * is never reassigned in this class, so request always takes its network branch.
     */
    private Boolean internet = firstTime;
    /**
     * Set while a page request is in flight, so the adapter's load-more callback does not start a
     * second request for the same page.
     */
    private Boolean isLoadingData = false;

    /**
     * The JSON that saveButtonPress builds. saveDataOffline writes whatever this holds at the
     * moment it is called, so the body must be complete before that call.
     */
    private StringBuilder body = new StringBuilder();

    private TextView assistanceTextView;
    private View noDataView;
    private View buttonView;
    private View progressNewPage;
    private View noInternetView;
    private View moreTextView;
    /**
     * Made visible by loadData once the time window for taking attendance has closed, at the same
     * moment the QR button is disabled.
     */
    private View messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_participant_list);

        if (Constants.bugTrackerOn)
            Bugsnag.init(this);

        // Set on entry. onBackPressed clears it when the user leaves without a successful save,
        // and sets it again when the user leaves after one.
        Util.assistanceChanged  = true;

        noInternetView = findViewById(R.id.noInternetView);

        mLoginFormView  = findViewById(R.id.login_form);
        mProgressView   = findViewById(R.id.login_progress);

        noDataView      = findViewById(R.id.noDataTextView);
        messageView     = findViewById(R.id.messageView);
        buttonView      = findViewById(R.id.buttonLinearLayout);

        // The save bar starts hidden. The first successful tap on an entry shows it, and a save
        // answered with code "052" hides it again.
        buttonView.setVisibility(View.GONE);

        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        qrButton = (Button) findViewById(R.id.qrButton);
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qrButtonPress();
            }
        });

        // The static list may still be null at this point. loadDataAttendances and loadData pass
        // the filled list to the adapter again, so a null here only means an empty screen until
        // data arrives.
        listAdapter = new ActivityAttendancesAdapter(Util.assistanceMemories);
        listAdapter.setContext(this);

        listView = (RecyclerView) findViewById(R.id.listView);
        listView.setAdapter(listAdapter);

        LinearLayoutManager LLM = new LinearLayoutManager(this);
        listView.setLayoutManager(LLM);

        assistanceTextView = (TextView ) findViewById(R.id.assistanceTextView);

        // A list left over from an earlier visit is shown without a network call. Otherwise page
        // is set to 0, because request increments it before use, so the first request asks for
        // page 1.
        if (Util.assistanceMemories != null) {
            loadData();
        } else {
            mProgressView.setVisibility(View.VISIBLE);
            page = 0;
            request();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked every time the screen becomes visible, so the banner follows connectivity
        // changes made while another screen was in front.
        if (isFinishing() == false && Util.isNetworkConnected(this)) {
            noInternetView.setVisibility(View.GONE);
        } else {
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Records whether any entry matched the scanned RUT. The loop does not stop at the first
        // match, so if several entries match, the last one is left in Util.activityAttendanceEntry
        // and the confirmation screen is started once per match.
        boolean encontrado  = false;
        // ZXing's parser returns null for results that did not come from its scanner, and
        // getContents is null when the scan was cancelled; in both cases nothing but the
        // base-class call runs.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null && scanResult.getContents() != null) {

            String contenido = scanResult.getContents();

            // Content that contains "RUN=" is read as a query string: the RUT is the text after
            // "RUN=" up to the next "&". For example, "...RUN=11111111-1&x=y" gives "11111111-1";
            // with no "&" the whole tail is used.
            String[] contenidoSplit = contenido.split("RUN=");
            if (contenidoSplit.length > 1) {
                contenidoSplit = contenidoSplit[1].split("&");

                // When the list is null or empty this branch shows no dialog at all; the scan is
                // simply dropped.
                if (Util.assistanceMemories != null && Util.assistanceMemories.size() > 0) {
                    for (ActivityAttendanceEntry activityAttendanceEntry : Util.assistanceMemories) {
                        // The list may end with a null placeholder for the next page
                        if (activityAttendanceEntry == null)
                            continue;
                        System.out.println(contenidoSplit[0]);
                        System.out.println(activityAttendanceEntry.getRegistration().getUser().getRut());
                        // An exact string comparison, so the scanned text must match the stored
                        // RUT character for character, including any dash or dots.
                        if (activityAttendanceEntry.getRegistration().getUser().getRut().equals(contenidoSplit[0])) {
                            Util.activityAttendanceEntry = activityAttendanceEntry;
                            startActivity(new Intent().setClass(this, ActivityAttendaceConfirmationActivity.class));
                            encontrado = true;
                        }
                    }

                    // The OK button reopens the scanner, so the user can try the next card without
                    // pressing the QR button again.
                    if(encontrado != true){
                        new AlertDialog.Builder(this)
                                .setTitle("Error")
                                .setMessage("El RUT \""+contenidoSplit[0]+"\" no esta inscrito en esta actividad.")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        qrButtonPress();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .show();
                    }
                }
            } else {
                // Raw content without "RUN=": anything of 7 characters or fewer is rejected.
                // Longer content is tried as an 8-character and a 7-character body, each followed
                // by a dash and the character after that body, and either form may match.
                if(scanResult.getContents().length()>7 || scanResult.getContents().length()>8) {
                    String rutConPuntoYGuion="";
                    String rutSinPunto ="";

                    System.out.println("Tomas: "+scanResult.getContents());

                    // Example: 9 characters of content build both candidates. 8 characters skip
                    // this block, so rutConPuntoYGuion stays empty and only the 7-character
                    // candidate built below can match.
                    if(scanResult.getContents().length()>8){
                        rutConPuntoYGuion=scanResult.getContents().substring(0, 8)+"-"+scanResult.getContents().split("")[8];
                        System.out.println("long");
                        System.out.println("tomas: "+scanResult.getContents());
                        System.out.println("tomas: "+rutConPuntoYGuion);
                    }

                    if(scanResult.getContents().length()>7) {
                        rutSinPunto = scanResult.getContents().substring(0, 7) + "-" + scanResult.getContents().split("")[7];
                        System.out.println("short");
                        System.out.println("tomas: "+scanResult.getContents());
                        System.out.println("tomas: "+rutSinPunto);
                    }

                    // As in the "RUN=" branch, a null or empty list ends the scan here with no
                    // dialog.
                    if (Util.assistanceMemories!= null && Util.assistanceMemories.size()>0) {
                        for (ActivityAttendanceEntry activityAttendanceEntry : Util.assistanceMemories) {
                            if (activityAttendanceEntry == null)
                                continue;
                            // Either candidate form can match, and matching continues through the
                            // whole list, with the same effect as in the "RUN=" branch.
                            if (activityAttendanceEntry.getRegistration().getUser().getRut().equals(rutConPuntoYGuion) ||
                                    activityAttendanceEntry.getRegistration().getUser().getRut().equals(rutSinPunto)) {

                                Util.activityAttendanceEntry = activityAttendanceEntry ;

                                startActivity(new Intent().setClass(this, ActivityAttendaceConfirmationActivity.class));
                                encontrado = true;
                            }
                        }

                        if( encontrado != true){
                            new AlertDialog.Builder(this)
                                    .setTitle("Error")
                                    .setMessage("El código QR no corresponde a un RUT inscrito")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            qrButtonPress();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .show();
                        }
                    }
                } else {
                    // Reached for content of 7 characters or fewer; OK reopens the scanner.
                    new AlertDialog.Builder(this)
                            .setTitle("Error")
                            .setMessage("El código QR no corresponde a un RUT válido")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    qrButtonPress();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                }
            }
        }
        // The base class is called for every result, whether or not it came from the scanner.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Util.qrFlag is cleared before anything else, so a later restart without a new flag does
        // not reopen the scanner. The list is redrawn to show any change made to the shared
        // entries while this screen was hidden, then the next scan starts.
        if (Util.qrFlag){
            Util.qrFlag = false;
            listAdapter.notifyDataSetChanged();
            qrButtonPress();
        }
    }

    /**
     * Starts a ZXing scan with the prompt "Carnet", no beep, no saved barcode image and free
     * orientation. The result comes back in onActivityResult.
     */
    private void qrButtonPress(){
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt("Carnet");
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    /**
     * Builds body from scratch on every press. If all entries have ids, it posts the id-keyed map
     * to the server and falls back to local storage on failure. If any entry lacks an id, it skips
     * the network and stores a body that also carries RUT-keyed records.
     */
    private void saveButtonPress(){
        body = new StringBuilder();

        // Util.checkDate decides whether the device date can be trusted; when it returns false,
        // nothing is sent or stored and only the date-inconsistency dialog is shown.
        if(Util.checkDate(this)){
            showProgress(true);
            // Becomes true when any non-null entry has no id, as with participants rebuilt from
            // offline data. Such a list cannot go through setAssistance, so the RUT-based local
            // save below is used.
            boolean olvidado = false;
            for(int i = 0; i < Util.assistanceMemories.size(); i++) {
                ActivityAttendanceEntry activityRegistrationEntry = Util.assistanceMemories.get(i);
                if(activityRegistrationEntry != null) {
                    if (activityRegistrationEntry.getId() == null){
                        olvidado = true;
                    }
                }
            }

            if(!olvidado) {
                // Only entries whose changed flag is exactly "1" are sent; null placeholders and
                // entries marked "0" are skipped.
                for (int i = 0; i < Util.assistanceMemories.size(); i++) {


                    ActivityAttendanceEntry activityRegistrationEntry = Util.assistanceMemories.get(i);


                    if (activityRegistrationEntry != null) {
                        if (activityRegistrationEntry.getChanged() != null) {
                            if (activityRegistrationEntry.getChanged().equals("1")) {

                                String assist = "true";
                                // Any attendance other than "0", such as "1", is sent as "true".
                                if (activityRegistrationEntry.getAttendance().equals("0"))
                                    assist = "false";

                                // The first pair is written without a leading separator and every
                                // later one is prefixed with ", ". Example: id 5 present and id 9
                                // absent give "5":"true", "9":"false".
                                if (!body.toString().equals("")) {
                                    body.append(", \"" + activityRegistrationEntry.getId() + "\":\"" + assist + "\"");
                                } else {
                                    if (activityRegistrationEntry.getId() != null) {
                                        body.append("\"" + activityRegistrationEntry.getId() + "\":\"" + assist + "\"");
                                    } else {
                                        body.append("\"" + activityRegistrationEntry.getId() + "\":\"" + assist + "\"");
                                    }
                                }
                            }
                        }
                    }
                }

                // Wraps the pairs into the request object. For the example above the result is
                // {"attendances": {"5":"true", "9":"false" }}; with no changed entries it is
                // {"attendances": { }}.
                if (!body.toString().toLowerCase().contains("attendances")) {
                    body = new StringBuilder("{\"attendances\": {" + body + " }}");
                }

                // A new Retrofit adapter is built for each save, with Util.requestInterceptor
                // applied to the request.
                ConnectionService connectionService = new RestAdapter.Builder()
                        .setEndpoint(Constants.endpoint)
                        .setRequestInterceptor(Util.requestInterceptor).build()
                        .create(ConnectionService.class);

                System.out.println(body);

                // Without a logged-in user, activity or session there is nothing to post against,
                // so the splash screen is started and body is neither sent nor stored.
                if(Util.userLogin != null && Util.activityEntry != null && Util.activitySessionEntry != null){
                    connectionService.setAssistance(
                            "application/json",
                            Util.userLogin.getApi_token(),
                            Util.activityEntry.getId(),
                            Util.activitySessionEntry.getId(),
                            new TypedString(body.toString()),
                            new Callback<SimpleResponseHeader>() {
                                public void success(SimpleResponseHeader subscribeActivityResponse, Response response) {
                                    // Retrofit calls back later on the main thread; the
                                    // isFinishing check keeps dialogs and view updates from
                                    // running for a screen that is already closing.
                                    if (!ActivityAttendanceActivity.this.isFinishing()) {
                                        ActivityAttendanceActivity.this.showProgress(false);
                                        buttonView.setVisibility(View.GONE);

                                        // Only code "052" counts as saved. Any other code shows
                                        // the server error dialog and leaves every changed flag as
                                        // it is, so the next save sends the same entries again.
                                        if (subscribeActivityResponse.getData().getCode().equals("052")) {
                                            saved = 1;

                                            // Net change from entries with changed "1": +1 for
                                            // each one marked present and −1 for each one marked
                                            // absent, then added to the session's attendance count,
                                            // which keeps the new total for the next save.
                                            // Example: server count 10, two marked present and one
                                            // marked absent gives 11.
                                            int change = 0;
                                            for (int i = 0; i < Util.assistanceMemories.size(); i++) {
                                                // showProgress(false) runs once per list element, so
                                                // the spinner is also hidden when the list holds
                                                // only placeholders.
                                                showProgress(false);
                                                ActivityAttendanceEntry activityRegistrationEntry = Util.assistanceMemories.get(i);
                                                if (activityRegistrationEntry != null) {
                                                    if ("1".equals(activityRegistrationEntry.getChanged()) && activityRegistrationEntry.getAttendance().equals("1")) {
                                                        change++;
                                                    } else if ("1".equals(activityRegistrationEntry.getChanged()) && !activityRegistrationEntry.getAttendance().equals("1")) {
                                                        change--;
                                                    }
                                                    // Every non-null entry is reset to changed "0", so
                                                    // the next save sends only edits made after this
                                                    // one.
                                                    activityRegistrationEntry.setChanged("0");
                                                }
                                            }

                                            // The stored count is a string and goes through
                                            // Integer.valueOf; a non-numeric value there throws
                                            // NumberFormatException inside this callback.
                                            change = change + Integer.valueOf(Util.activitySessionEntry.getAttendances_numbers().getAttendances());
                                            Util.activitySessionEntry.getAttendances_numbers().setAttendances(String.valueOf(change));

                                            // The label is rebuilt with the registered total and
                                            // the new count, in the same format loadData uses.
                                            assistanceTextView.setText("Inscritos:" + Util.activitySessionEntry.getAttendances_numbers().getTotal() + "   Asistentes:" + change);

                                            new AlertDialog.Builder(ActivityAttendanceActivity.this)
                                                    .setTitle("Exito")
                                                    .setMessage("Lista de asistentes salvada con exito")
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {

                                                        }
                                                    })
                                                    .setIcon(android.R.drawable.ic_dialog_info)
                                                    .show();
                                        } else {
                                            new AlertDialog.Builder(ActivityAttendanceActivity.this)
                                                    .setTitle("Error")
                                                    .setMessage("Error con la respuesta del servidor")
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {

                                                        }
                                                    })
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .show();
                                        }
                                    }
                                }

                                // A "401 Unauthorized" message ends the session. Any other error,
                                // and also a null error or message, is treated as lost
                                // connectivity and the body goes to saveDataOffline, which stores
                                // it and closes the screen.
                                public void failure(RetrofitError error) {
                                    if (!ActivityAttendanceActivity.this.isFinishing()) {
                                        ActivityAttendanceActivity.this.showProgress(false);
                                        if (error != null) {
                                            if (error.getMessage() != null) {
                                                if (error.getMessage().equals("401 Unauthorized")) {
                                                    new AlertDialog.Builder(ActivityAttendanceActivity.this)
                                                            .setTitle("Error")
                                                            .setMessage("Sesión expirada")
                                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    // clear() empties the whole "ligup.preferences"
                                                                    // file, not only the "user" entry, so cached pages
                                                                    // and pending offline saves stored there are removed
                                                                    // as well.
                                                                    SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", MODE_PRIVATE);

                                                                    if (sharedPreferences.getString("user", null) != null) {
                                                                        sharedPreferences.edit().clear().commit();
                                                                    }
                                                                    // The login is dropped in memory too, and the home
                                                                    // screen opens with menuType 2.
                                                                    Util.userLogin = null;

                                                                    Intent intent = new Intent().setClass(ActivityAttendanceActivity.this, GeneralHomeActivity.class);
                                                                    intent.putExtra("menuType", 2);
                                                                    startActivity(intent);
                                                                }
                                                            })
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .show();
                                                } else {
                                                    saveDataOffline();
                                                }
                                            } else {
                                                saveDataOffline();
                                            }
                                        } else {
                                            saveDataOffline();
                                        }
                                    }
                                }
                            });
                }else {
                    // Same fallback as in request when the logged-in user, activity or session is
                    // missing.
                    startActivity(new Intent().setClass(ActivityAttendanceActivity.this, SplashScreenActivity.class));
                }
            } else {

                // Collects the RUT-keyed records for entries that have no id; the id-keyed pairs
                // keep going into body.
                StringBuilder attendancesWithRut = new StringBuilder();

                for (int i = 0; i < Util.assistanceMemories.size(); i++) {
                    ActivityAttendanceEntry activityRegistrationEntry = Util.assistanceMemories.get(i);


                    if (activityRegistrationEntry != null) {
                        if (activityRegistrationEntry.getChanged() != null) {
                            // Unlike the online path, a changed flag of "true" is accepted here as
                            // well as "1".
                            if (activityRegistrationEntry.getChanged().equals("true") || activityRegistrationEntry.getChanged().equals("1")) {

                                String assist = "true";
                                if (activityRegistrationEntry.getAttendance().equals("0"))
                                    assist = "false";

                                // Entries with an id become "id":"status" pairs. Entries without
                                // one become objects carrying rut, identity_document_type_id,
                                // country_id and status, because there is no id to key them by.
                                if(activityRegistrationEntry.getId() != null) {
                                    if (!body.toString().equals("")) {
                                        body.append(", " + "\"" + activityRegistrationEntry.getId() + "\":\"" + assist + "\"");
                                    } else {
                                        body = new StringBuilder("\"" + activityRegistrationEntry.getId() + "\":\"" + assist + "\"");
                                    }
                                } else {
                                    if (!attendancesWithRut.toString().equals("")) {
                                        attendancesWithRut.append(","+"{\"rut\":\""+activityRegistrationEntry.getRegistration().getUser().getRut())
                                        .append("\",\"identity_document_type_id\":\"")
                                        .append(activityRegistrationEntry.getRegistration().getUser().getIdentity_document_type_id())
                                        .append("\",\"country_id\":\"")
                                        .append(activityRegistrationEntry.getRegistration().getUser().getCountry_id())
                                        .append("\",\"status\":\"")
                                        .append(assist)
                                        .append("\"}");
                                    } else {
                                        attendancesWithRut = new StringBuilder("{\"rut\":\"" + activityRegistrationEntry.getRegistration().getUser().getRut())
                                                .append("\",\"identity_document_type_id\":\"")
                                                .append(activityRegistrationEntry.getRegistration().getUser().getIdentity_document_type_id())
                                                .append("\",\"country_id\":\"")
                                                .append(activityRegistrationEntry.getRegistration().getUser().getCountry_id())
                                                .append("\",\"status\":\"")
                                                .append(assist)
                                                .append("\"}");
                                    }
                                }
                            }
                        }
                    }
                }

                // Example result with one id and one RUT record: {"attendances": {"5":"true"
                // },"attendancesWithRut":[{"rut":"r","identity_document_type_id":"d","country_id":"c","status":"true"}]}.
                // checkAttendances reads both parts back.
                body = new StringBuilder("{\"attendances\": {" + body + " }" +","+"\"attendancesWithRut\":["+attendancesWithRut+"]"+"}");

                // This path never contacts the server; the body is stored locally and the offline
                // dialog closes the screen.
                saveDataOffline();
            }
        } else {
            new AlertDialog.Builder(ActivityAttendanceActivity.this)
                    .setTitle("Error")
                    .setMessage("Hay una inconsistencia con la data del celular, has cambiado la fecha de tu dispositivo?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Stores body under a key for this session and user, and records that key in an index list in
     * preferences. Sessions with an id use "activityId:sessionId:userId". Sessions with an empty
     * id use "activityId:userId:" followed by the session date passed through
     * Util.convertDateFormater(..., 22). checkAttendances builds the same keys to read the body
     * back.
     */
    private void saveDataOffline(){
        // Se guarda una bandera que indicará que hay información actualiza de esa sesion
        if(!Util.activitySessionEntry.getId().equals("")) {
            String offlineSesionWithIDString = "";

            SharedPreferences.Editor editor;
            SharedPreferences sharedPref = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
            offlineSesionWithIDString = sharedPref.getString("offlineSesionWithId", null);

            // The index is removed and then added again, so it holds this key once and the key
            // moves to the end of the list. The body stored below overwrites any earlier body for
            // the same session.
            if (offlineSesionWithIDString != null) {
                SupervisionWithoutId supervisionWithoutId = SupervisionWithoutId.create(offlineSesionWithIDString);
                String remove = "";
                for (String supervisionList : supervisionWithoutId.getSupervisions()) {
                    if (supervisionList.equals(Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() + ":" + Util.userLogin.getId())) {
                        remove = Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() + ":" + Util.userLogin.getId();
                    }
                }
                supervisionWithoutId.getSupervisions().remove(remove);
                supervisionWithoutId.getSupervisions().add(Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() + ":" + Util.userLogin.getId());

                System.out.println(Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() + ":" + Util.userLogin.getId());

                editor = sharedPref.edit();
                editor.putString("offlineSesionWithId", supervisionWithoutId.serialize());
                editor.apply();
            } else {
                // No index exists yet, so one is created holding only this key.
                SupervisionWithoutId supervisionWithoutId = new SupervisionWithoutId();
                supervisionWithoutId.setSupervisions(new ArrayList<String>());
                supervisionWithoutId.getSupervisions().add(Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() + ":" + Util.userLogin.getId());

                System.out.println(Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() + ":" + Util.userLogin.getId());

                editor = sharedPref.edit();
                editor.putString("offlineSesionWithId", supervisionWithoutId.serialize());
                editor.apply();
            }

            // checkAttendances reads this same key, so a stored body is reapplied to the list the
            // next time this session is loaded.
            editor = getSharedPreferences("ligup.preferences", MODE_PRIVATE).edit();
            String key = "activities.sessions.update.withID:" + Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() + ":" + Util.userLogin.getId();
            String value = body.toString();
            editor.putString(key, value);
            editor.apply();

        } else {
            String offlineSesionWithoutIDString = "";

            SharedPreferences.Editor editor;
            SharedPreferences sharedPref = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
            offlineSesionWithoutIDString = sharedPref.getString("offlineSesionWithoutId", null);

            // Same remove-then-add handling as the with-id index, under "offlineSesionWithoutId".
            if (offlineSesionWithoutIDString != null) {
                SupervisionWithoutId supervisionWithoutId = SupervisionWithoutId.create(offlineSesionWithoutIDString);
                String remove = "";
                for (String supervisionList : supervisionWithoutId.getSupervisions()) {
                    if (supervisionList.equals(Util.activityEntry.getId() + ":" + Util.userLogin.getId() + ":" + Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22))) {
                        remove = Util.activityEntry.getId() + ":" + Util.userLogin.getId() + ":" + Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22);
                    }
                }
                supervisionWithoutId.getSupervisions().remove(remove);
                supervisionWithoutId.getSupervisions().add(Util.activityEntry.getId() + ":" + Util.userLogin.getId() + ":" + Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22));

                System.out.println(Util.activityEntry.getId() + ":" + Util.userLogin.getId() + ":" + Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22));

                editor = sharedPref.edit();
                editor.putString("offlineSesionWithoutId", supervisionWithoutId.serialize());
                editor.apply();
            } else {
                SupervisionWithoutId supervisionWithoutId = new SupervisionWithoutId();
                supervisionWithoutId.setSupervisions(new ArrayList<String>());
                supervisionWithoutId.getSupervisions().add(Util.activityEntry.getId() + ":" + Util.userLogin.getId() + ":" + Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22));

                System.out.println(Util.activityEntry.getId() + ":" + Util.userLogin.getId() + ":" + Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22));

                editor = sharedPref.edit();
                editor.putString("offlineSesionWithoutId", supervisionWithoutId.serialize());
                editor.apply();
            }

            // The date-based key mirrors the index entry above; both must be built the same way
            // for checkAttendances to find the body.
            editor = getSharedPreferences("ligup.preferences", MODE_PRIVATE).edit();
            String key = "activities.sessions.update.withoutID:" + Util.activityEntry.getId() + ":" + Util.userLogin.getId() + ":" + Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22);
            String value = body.toString();
            editor.putString(key, value);
            editor.apply();
        }

        // Un mensaje que le indica que se esta sin conexion pero que los datos se guardaran para luego hacer el up
        new AlertDialog.Builder(this)
                .setTitle("Modo sin conexión activado")
                .setMessage("No hay conexión de datos, todos los cambios serán guardados localmente. Abre la aplicación cuando tengas conexión de datos estable para sincronizar con el servidor")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onBackPressed() {
        // After a successful save the screen closes at once. Otherwise Util.assistanceChanged is
        // cleared before the confirmation dialog appears, so it stays false even if the user
        // answers No and stays on the screen.
        if(saved == 1){
            Util.assistanceChanged  = true;
            finish();
        } else {
            Util.assistanceChanged  = false;
            if (!isFinishing()) {
                new AlertDialog.Builder(this)
                        .setTitle("Cancelar")
                        .setMessage("¿Está seguro que no desea guardar la asistencia realizada?")
                        .setPositiveButton("si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // NO SE HACE NADA
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }

    /**
     * Appends one server page to the shared list, updates the load-more marker and refreshes the
     * screen through loadData.
     */
    private void loadDataAttendances(AssistanceHeader assistanceHeader){
        // An empty page shows the no-data view and hides the spinner; the rest of the method then
        // only removes the list's last element, and loadData is not called.
        if(assistanceHeader.getData().size() < 1){
            // Si la data llega vacia
            noDataView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
        }

        List<ActivityAttendanceEntry> activityRegistrationsEntries = assistanceHeader.getData();
        if (Util.assistanceMemories != null && Util.assistanceMemories.size() > 0)
            Util.assistanceMemories.remove(Util.assistanceMemories.size() - 1);
        if (activityRegistrationsEntries != null && activityRegistrationsEntries.size() > 0) {
            for (ActivityAttendanceEntry activityAttendanceEntry : activityRegistrationsEntries) {
                if (Util.assistanceMemories == null)
                    Util.assistanceMemories = new ArrayList<ActivityAttendanceEntry>();
                Util.assistanceMemories.add(activityAttendanceEntry);
            }

            // When total equals "to", the last page has arrived and no placeholder is added.
            // Example: total 45 with to 20 appends null and sets Util.loadMoreActivityList; with
            // to 45 it is not set.
            if(assistanceHeader.getTotal().equals(assistanceHeader.getTo())){
                Util.loadMoreActivityList = false;
            } else {
                Util.assistanceMemories.add(null);
                Util.loadMoreActivityList = true;
            }

            // The list is passed again because it may have been created in this call, when
            // Util.assistanceMemories was null.
            listAdapter.setAssistanceMemories(Util.assistanceMemories);
            listAdapter.notifyDataSetChanged();
            System.out.println("Tomas si actualizo y el array es de " + Util.assistanceMemories.size());

            listView.setVisibility(View.VISIBLE);

            // Runs after every page, so offline changes are reapplied and the click listener is
            // reinstalled each time.
            loadData();
        }
    }

    /**
     * Builds the list without the server. Participants registered offline come first, then those
     * from cached participant pages. Every entry is marked absent and has no id, so any save from
     * this list goes through the RUT path.
     */
    private void errorDataAttendances(RetrofitError error){

        if (!ActivityAttendanceActivity.this.isFinishing()) {

            if (progressNewPage != null) {
                progressNewPage.setVisibility(View.GONE);
                moreTextView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }

            // Any earlier list is replaced, not extended.
            Util.assistanceMemories = new ArrayList<ActivityAttendanceEntry>();
            loadOfflineParticipants();

            String participantesDataOffline = "";

            // Reads pages "participants:<n>:<activityId>" for n from 1 up to 99 and stops at the
            // first missing page, so a gap hides every later page.
            for(int i = 1; i < 100; i++) {
                SharedPreferences sharedPref = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
                participantesDataOffline = sharedPref.getString("participants:" + i+":"+Util.activityEntry.getId(), null);
                if (participantesDataOffline != null) {
                    ParticipantHeader participantHeader = ParticipantHeader.create(participantesDataOffline);

                    for(ParticipantMemory participant: participantHeader.getData()){
                        ActivityAttendanceEntry activityAttendanceEntry = new ActivityAttendanceEntry();

                        // Rebuilt entries start absent; checkAttendances may then set some to
                        // present from a stored offline body.
                        activityAttendanceEntry.setAttendance("0");

                        activityAttendanceEntry.setRegistration(new ActivityRegistrationEntry());
                        activityAttendanceEntry.getRegistration().setUser(participant.getUser().toParticipantSubMemory());
                        activityAttendanceEntry.getRegistration().setStatus(participant.getStatus());

                        Util.assistanceMemories.add(activityAttendanceEntry);
                    }
                } else {
                    break;
                }
            }
            listAdapter.setAssistanceMemories(Util.assistanceMemories);
            listAdapter.notifyDataSetChanged();

            loadData();
        }
    }

    /**
     * Adds participants registered offline for the current user and activity. Only those whose key
     * date is before the session date are added, each as an absent entry with status "active" and
     * no id.
     */
    private void loadOfflineParticipants(){
        String participantesDataOffline = "";
        List<ActivityRegistrationEntry> activityRegistrationEntries = new ArrayList<>();

        SharedPreferences sharedPref = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
        participantesDataOffline = sharedPref.getString("offlineParticipants", null);

        if(participantesDataOffline != null){
            Gson gson = new Gson();
            // Gson fills a raw List here, so every element must be a string; any other element
            // makes the for loop throw ClassCastException.
            List<String> offlineParticipantsKey = gson.fromJson(participantesDataOffline, List.class);

            for(String offlineParticipantKey : offlineParticipantsKey){
                participantesDataOffline = sharedPref.getString(offlineParticipantKey, null);
                if(participantesDataOffline != null) {
                    // The key is split on every colon, so the time's own colons split it too:
                    // parts[4] holds the date and hour, and parts[5] and parts[6] the minutes and
                    // seconds, which are joined back before parsing.
                    String[] parts = offlineParticipantKey.split(":");
                    // parts[2] must be the logged-in user's id and parts[1] the current activity's
                    // id.
                    if (Util.userLogin.getId().equals(parts[2])) {
                        if (Util.activityEntry.getId().equals(parts[1])) {
                            Date dateRegisterSession = null;
                            Date dateNow = null;

                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                dateRegisterSession = sdf.parse(parts[4] + ":" + parts[5] + ":" + parts[6]);
                                dateNow = sdf.parse(Util.activitySessionEntry.getDate());
                            } catch (Exception e) {
                                dateRegisterSession = new Date();
                                dateNow = new Date();
                            }


                            // The registration must be strictly earlier than the session date.
                            if (dateNow.after(dateRegisterSession)) {
                                try {

                                    ParticipantMemory participantMemory = new ParticipantMemory();
                                    participantMemory.setStatus("active");
                                    participantMemory.setOffline("1");

                                    JSONObject jsonParticipante = new JSONObject(participantesDataOffline);

                                    List<UserAdditionalDataEntry> userAdditionalDataEntries = new ArrayList<>();
                                    // DETALLES ADICIONALES
                                    if (jsonParticipante.getString("rut") != null && !jsonParticipante.getString("rut").equals(""))
                                        userAdditionalDataEntries.add(new UserAdditionalDataEntry("RUT", jsonParticipante.getString("rut")));

                                    if (jsonParticipante.getString("birthdate") != null && !jsonParticipante.getString("birthdate").equals(""))
                                        userAdditionalDataEntries.add(new UserAdditionalDataEntry("Fecha de nacimiento", Util.convertDateFormater(jsonParticipante.getString("birthdate"), 10)));

                                    if (jsonParticipante.getString("gender") != null && !jsonParticipante.getString("gender").equals("")) {
                                        // "M" maps to "Masculino" and "F" to "Femenino"; any other
                                        // non-empty value maps to "No especificado".
                                        String value = jsonParticipante.getString("gender").equals("M") ? "Masculino" : jsonParticipante.getString("gender").equals("F") ? "Femenino" : "No especificado";
                                        userAdditionalDataEntries.add(new UserAdditionalDataEntry("Género", value));
                                    }

                                    participantMemory.setAdditionaldata(userAdditionalDataEntries);

                                    final UserEntry userEntry = new UserEntry(
                                            jsonParticipante.getString("m_lastname"),
                                            jsonParticipante.getString("birthdate"),
                                            jsonParticipante.getString("rut"),
                                            jsonParticipante.getString("email"),
                                            jsonParticipante.getString("name"),
                                            jsonParticipante.getString("gender"),
                                            jsonParticipante.getString("f_lastname"),
                                            jsonParticipante.getString("country_id"),
                                            jsonParticipante.getString("identity_document_type_id"));

                                    // PROPIOS
                                    ActivityAttendanceEntry activityAttendanceEntry = new ActivityAttendanceEntry();

                                    // A new entry is absent, has status "active" and no id, as in
                                    // errorDataAttendances.
                                    activityAttendanceEntry.setAttendance("0");

                                    activityAttendanceEntry.setRegistration(new ActivityRegistrationEntry());
                                    activityAttendanceEntry.getRegistration().setUser(userEntry.toParticipantSubMemory());
                                    activityAttendanceEntry.getRegistration().setStatus("active");

                                    Util.assistanceMemories.add(activityAttendanceEntry);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the next page; page is incremented before use, so page 0 becomes page 1. Only the
     * first page is cached, under the key ending in ":1". When the first page fails that cached
     * page is shown, and only without it does the offline rebuild run.
     */
    private void request(){
        // Set before the request so load-more is blocked; every branch below clears it again.
        isLoadingData = true;
        noDataView.setVisibility(View.GONE);
        page++;
        ConnectionService connectionService = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor).build()
                .create(ConnectionService.class);

        // Same guard as in saveButtonPress: missing login, activity or session opens the splash
        // screen and loads nothing.
        if(Util.userLogin != null && Util.activityEntry != null && Util.activitySessionEntry != null){
            if (internet) {

                connectionService.getAssistance(Util.userLogin.getApi_token(),
                        Util.activityEntry.getId(),
                        Util.activitySessionEntry.getId(),
                        "?page=" + page,
                        new Callback<AssistanceHeader>() {
                            public void success(AssistanceHeader assistanceHeader, Response response) {
                                SharedPreferences.Editor editor = getSharedPreferences("ligup.preferences", MODE_PRIVATE).edit();
                                String key = "attendances:" + Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() + ":1";
                                String value = assistanceHeader.serialize();
                                // Only the first page is written, so the cached copy always holds
                                // page 1 for this activity and session.
                                if (page == 1) {
                                    editor.putString(key, value);
                                    editor.apply();
                                }

                                // Cleared before loadDataAttendances runs, so a load-more
                                // triggered while the page is drawn can start the next request.
                                isLoadingData = false;
                                System.out.println("tomas 1");

                                System.out.println(response.getUrl());

                                loadDataAttendances(assistanceHeader);
                            }

                            public void failure(RetrofitError error) {

                                String dataAttendances = "";

                                SharedPreferences sharedPref = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
                                dataAttendances = sharedPref.getString("attendances:" + Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() + ":1", null);

                                // A failed later page only rolls page back; the list, including
                                // its trailing placeholder, stays as it was, so load-more can
                                // retry.
                                if (page > 1) {
                                    page--;
                                } else if (dataAttendances != null) {
                                    // Seteo de datos por pantalla
                                    AssistanceHeader assistanceHeader = AssistanceHeader.create(dataAttendances);

                                    System.out.println("tomas 2");
                                    System.out.println(error.getUrl());

                                    loadDataAttendances(assistanceHeader);
                                } else {
                                    errorDataAttendances(error);
                                }
                                isLoadingData = false;
                            }
                        });
            } else {

                // Mirrors the failure handling for the first page: cached page 1 if present,
                // otherwise the offline rebuild.
                String dataAttendances = "";

                SharedPreferences sharedPref = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
                dataAttendances = sharedPref.getString("attendances:" + Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() + ":1", null);

                if (dataAttendances != null) {
                    // Seteo de datos por pantalla
                    AssistanceHeader assistanceHeader = AssistanceHeader.create(dataAttendances);
                    System.out.println("tomas 3");
                    loadDataAttendances(assistanceHeader);
                } else {
                    errorDataAttendances(null);
                }
                isLoadingData = false;
            }
        }else {
            isLoadingData = false;
            startActivity(new Intent().setClass(this, SplashScreenActivity.class));
        }
    }

    /**
     * Reads back the body stored by saveDataOffline for this session and marks the matching
     * entries present, then returns how many non-null entries have attendance "1". Example:
     * entries "1", "0", "1" return 2.
     */
    private int checkAttendances(){

        String participantsWithoutIDDataOffline = "";

        SharedPreferences sharedPref = getSharedPreferences("ligup.preferences", MODE_PRIVATE);

        // Chooses the same key scheme saveDataOffline used, with a null id also treated as having
        // no id.
        if(Util.activitySessionEntry.getId() != null && !Util.activitySessionEntry.getId().equals("")) {
            participantsWithoutIDDataOffline = sharedPref.getString("activities.sessions.update.withID:" + Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() + ":" + Util.userLogin.getId(), null);
        } else {
            participantsWithoutIDDataOffline = sharedPref.getString("activities.sessions.update.withoutID:" + Util.activityEntry.getId() + ":" + Util.userLogin.getId() + ":" + Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22), null);
        }
        if(participantsWithoutIDDataOffline != null) {

            try {
                JSONObject jsonAttendances = new JSONObject(participantsWithoutIDDataOffline);
                // Only "true" values are applied, setting attendance and changed to "1" so the
                // next save sends them again; "false" values leave the entry unchanged.
                JSONObject jsonAttendancesObjects = jsonAttendances.getJSONObject("attendances");
                Iterator<?>  attendancesKeys = jsonAttendancesObjects.keys();

                while( attendancesKeys.hasNext() ) {
                    // An exception while handling one key ends that key's pass and moves on to the
                    // next key.
                    try {
                        String key = (String)  attendancesKeys.next();
                        String attendance = jsonAttendancesObjects.get(key).toString();

                        for (ActivityAttendanceEntry activityRegistrationEntry : Util.assistanceMemories) {
                            if (key.equals(activityRegistrationEntry.getId())) {
                                if(attendance.equals("true")) {
                                    activityRegistrationEntry.setAttendance("1");
                                    activityRegistrationEntry.setChanged("1");
                                }
                            }
                        }

                    } catch (Throwable ignored) {

                    }
                }

                // A body stored by the online path has no "attendancesWithRut", so getJSONArray
                // throws and the outer catch ends processing after the id-keyed part has been
                // applied.
                JSONArray jsonAttendancesWithRut = jsonAttendances.getJSONArray("attendancesWithRut");

                for(int i = 0; i < jsonAttendancesWithRut.length(); i++){
                    JSONObject jsonAttendance = jsonAttendancesWithRut.getJSONObject(i);

                    String rut                         = jsonAttendance.getString("rut");
                    String country_id                  = jsonAttendance.getString("country_id");
                    String identity_document_type_id   = jsonAttendance.getString("identity_document_type_id");
                    String status                      = jsonAttendance.getString("status");

                    for (ActivityAttendanceEntry activityRegistrationEntry : Util.assistanceMemories) {
                        // A match needs rut, country_id and identity_document_type_id to agree.
                        // Only attendance is set here; the changed flag is left as it was.
                        if(activityRegistrationEntry != null && rut.equals(activityRegistrationEntry.getRegistration().getUser().getRut()) &&
                                country_id.equals(activityRegistrationEntry.getRegistration().getUser().getCountry_id()) &&
                                identity_document_type_id.equals(activityRegistrationEntry.getRegistration().getUser().getIdentity_document_type_id()) ) {

                            if (status.equals("true")) {
                                activityRegistrationEntry.setAttendance("1");
                            }
                        }
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The count covers every non-null entry, whether or not it came from the offline body.
        int attendance = 0;
        for (ActivityAttendanceEntry listItem : Util.assistanceMemories) {
            if (listItem != null) {
                if (listItem.getAttendance().equals("1")) {
                    attendance++;
                }
            }
        }

        return attendance;
    }

    /**
     * Refreshes everything that depends on the list: pending offline changes, the count label, the
     * save button, QR availability and the item click listener. It runs after each page load and
     * when an existing list is reused.
     */
    private void loadData(){

        checkAttendances();

        // When more pages can be loaded, the last element is the null placeholder and is left out
        // of the loop.
        for(int i = 0; i < (Util.loadMoreActivityList ? Util.assistanceMemories.size() -1 : Util.assistanceMemories.size()); i++){
            showProgress(false);

            ActivityAttendanceEntry activityRegistrationEntry = Util.assistanceMemories.get(i);

            activityRegistrationEntry.getAttendance().equals("1");

            if(!activityRegistrationEntry.getRegistration().getStatus().equals("disabled")){
                activityRegistrationEntry.getRegistration().getStatus().equals("waiting");
            }
        }

        // The label shows the session entry's stored numbers; a successful save updates them
        // before the label is rebuilt.
        assistanceTextView.setText("Inscritos:" + Util.activitySessionEntry.getAttendances_numbers().getTotal() + "   Asistentes:" + Util.activitySessionEntry.getAttendances_numbers().getAttendances());

        listAdapter.setAssistanceMemories(Util.assistanceMemories);
        listAdapter.notifyDataSetChanged();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        if ( getSystemService(Context.WINDOW_SERVICE) != null && ( (WindowManager) getSystemService(Context.WINDOW_SERVICE) ).getDefaultDisplay() != null ) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        }
        // Rect
        float round = displayMetrics.heightPixels/18;
        RoundRectShape rr = new RoundRectShape(new float[]{round, round, round, round, round, round, round, round}, null, null);
        ShapeDrawable sd = new ShapeDrawable(rr);
        sd.getPaint().setColor(getResources().getColor(R.color.mainColor));

        Button saveButton = (Button)findViewById(R.id.saveButton);
        saveButton.setBackgroundDrawable(sd);

        // Each call replaces the previous listener, so one press starts one save.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButtonPress();
            }
        });

        Date dateRegister = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // The end time is used when present, otherwise the start date; both must match
            // "yyyy-MM-dd HH:mm:ss".
            if(Util.activitySessionEntry.getDate_end() != null && !Util.activitySessionEntry.getDate_end().equals(""))
                dateRegister = sdf.parse(Util.activitySessionEntry.getDate_end());
            else
                dateRegister = sdf.parse(Util.activitySessionEntry.getDate());
        } catch (ParseException e) {
            // An unparseable date falls back to the fixed date parsed just below, and the window
            // is measured from that date.
            dateRegister = new Date();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                dateRegister = sdf.parse("2000-01-01 12:00:00");
            } catch (ParseException x) {

            }
        }

        Calendar calendarRegister = Calendar.getInstance();
        calendarRegister.setTime(dateRegister);
        // Attendance stays open until Constants.dateDefault hours after that date. Example: a
        // session ending at 18:00 with a window of 2 hours can be edited and scanned until 20:00.
        calendarRegister.add(Calendar.HOUR, Constants.dateDefault);

        Date dateNow = new Date();

        if (dateNow.before(calendarRegister.getTime())) {
            messageView.setVisibility(View.GONE);
            qrButton.setEnabled(true);
        } else {
            messageView.setVisibility(View.VISIBLE);
            qrButton.setEnabled(false);
        }

        listAdapter.setOnClickItemListener(new ActivityAttendancesAdapter.OnClickItemListener() {

            @Override
            public void loadMoreData(){
                if(!isLoadingData)
                    request();
            }

            @Override
            public void click(int position) {

                // hidden permissions
                if(Util.sesionPermissions.getEdit().equals("true")) {


                    // position indexes the shared list directly, so it must point at a real entry,
                    // not the trailing placeholder.
                    ActivityAttendanceEntry activityRegistrationEntry = Util.assistanceMemories.get(position);

                    Date dateRegister = null;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                        if (Util.activitySessionEntry.getDate_end() != null && !Util.activitySessionEntry.getDate_end().equals(""))
                            dateRegister = sdf.parse(Util.activitySessionEntry.getDate_end());
                        else
                            dateRegister = sdf.parse(Util.activitySessionEntry.getDate());
                    } catch (ParseException e) {
                        dateRegister = new Date();
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                            dateRegister = sdf.parse("2000-01-01 12:00:00");
                        } catch (ParseException x) {

                        }
                    }

                    Calendar calendarRegister = Calendar.getInstance();
                    calendarRegister.setTime(dateRegister);
                    calendarRegister.add(Calendar.HOUR, Constants.dateDefault);

                    Date dateNow = new Date();

                    // The same window as the QR button, recomputed on each tap; after it closes,
                    // taps do nothing.
                    if (dateNow.before(calendarRegister.getTime())) {

                        // Participants with status "disabled" or "waiting" cannot be marked; a
                        // dialog explains why and nothing changes.
                        if(activityRegistrationEntry.getRegistration().getStatus().equals("disabled") || activityRegistrationEntry.getRegistration().getStatus().equals("waiting")){
                            if (isFinishing() == false) {
                                new AlertDialog.Builder(ActivityAttendanceActivity.this)
                                        .setTitle("Usuario no apto para asistir")
                                        .setMessage("Revise el estatus de pago y vuelva a intentarlo más tarde")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .show();
                            }
                        } else {

                            buttonView.setVisibility(View.VISIBLE);

                            // Cliqueo sobre el item
                            if (Util.assistanceMemories.get(position).getAttendance().equals("1")) {
                                Util.assistanceMemories.get(position).setAttendance("0");
                            } else {
                                Util.assistanceMemories.get(position).setAttendance("1");
                            }

                            // The changed flag flips with it, so a second tap undoes the first and
                            // the entry is not sent. Example: absent with changed null, one tap
                            // gives "1"/"1", a second tap gives "0"/"0".
                            if (Util.assistanceMemories.get(position).getChanged() != null) {
                                if (Util.assistanceMemories.get(position).getChanged().equals("1")) {
                                    Util.assistanceMemories.get(position).setChanged("0");
                                } else {
                                    Util.assistanceMemories.get(position).setChanged("1");
                                }
                            } else {
                                Util.assistanceMemories.get(position).setChanged("1");
                            }

                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Swaps the form and the spinner. Each visibility is set at once and again when its fade ends,
     * so the final state matches show even if the animation is cut short.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginFormView.animate().setDuration(shortAnimTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });
        // The spinner gets the opposite state to the form, fading in when show is true and out
        // when it is false.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
