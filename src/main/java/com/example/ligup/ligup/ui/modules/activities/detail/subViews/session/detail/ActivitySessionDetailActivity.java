/*
 * Drives the screen for one session of an activity: a countdown and progress ring while the
 * session runs, a start button, and the count of registered and present participants. onCreate
 * works out the session's begin and end from the shared Util entries, then timerJobs polls
 * SwitchButton, which picks the button state from where the current time falls in a window running
 * from 15 minutes before the begin to 5 minutes after the end. Pressing start asks for location,
 * sends the start with the device's coordinates, and loadDataStart then runs two worker threads
 * that share the fields update, timerString, endDate and timeBetween with the UI thread. A failed
 * start is queued in SharedPreferences so it can be sent later. The attendance list comes from the
 * server or its cached copy, is merged with participants and attendance marks stored on the
 * device, and is kept in Util.assistanceMemories for the attendance screen.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.session.detail;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.AssistanceHeader;
import com.example.ligup.ligup.models.entities.headers.ParticipantHeader;
import com.example.ligup.ligup.models.entities.headers.SimpleResponseHeader;
import com.example.ligup.ligup.models.entities.objects.ActivityAttendanceEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityRegistrationEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityTimeEntry;
import com.example.ligup.ligup.models.entities.objects.ParticipantMemory;
import com.example.ligup.ligup.models.entities.objects.UserAdditionalDataEntry;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.session.detail.attendances.ActivityAttendanceActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.GPSTracker;
import com.example.ligup.ligup.util.ProgressIndicator;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.offlineStructures.SupervisionWithoutId;
import com.example.ligup.ligup.util.postObject.StartSessionMemory;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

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

/**
 * Reads its activity, session and user from static fields in Util rather than from the Intent, and
 * writes attendance results back into Util. Its timer fields are touched by the UI thread, the
 * handler poll and two worker threads.
 */
public class ActivitySessionDetailActivity extends AppCompatActivity {


    private Button startButton;
    private TextView timerTextView;
    private TextView endTimerTextView;

    private TextView assistanceTextView;


    /**
     * Parsed from dateBegin and dateEnd in onCreate. SwitchButton and the timers read them and
     * never reassign them.
     */
    private Date beginDate;
    private Date endDate;
    /**
     * The start window. alterBeginDate is 15 minutes before beginDate and alterEndDate is 5
     * minutes after endDate, so a session from 10:00 to 11:00 can be started from 09:45 to 11:05.
     * Either one left null puts SwitchButton into its disabled state.
     */
    private Date alterEndDate;
    private Date alterBeginDate;
    private final float max = 1;
    /**
     * Fraction of the session that has passed, from 0 to 1, used as the ring's value. startThread
     * raises it, and both worker loops end once it passes 1.
     */
    private float update = 0;

    private ImageView buttonBackgroundImageView;

    private android.view.View mProgressView;
    private android.view.View mLoginFormView;

    private ImageView Profile1ImageView;
    private ImageView Profile2ImageView;
    private ImageView Profile3ImageView;
    private ImageView Profile4ImageView;

    private ProgressIndicator mProgressIndicator1;

    /**
     * Once true, the timerJobs poll stops reposting itself. SwitchButton sets it in and after the
     * start window, and startThread sets it when the session ends.
     */
    boolean stop = false;
    /**
     * While 0, the next updateProgressIndicatorValue resets update to 0. SwitchButton sets it to 1
     * so that a resumed session keeps the fraction it has already computed.
     */
    private int firstTime = 0;

    private ProgressBar progressDialog;
    private ProgressBar startActivityProgress;

    /**
     * Seconds from the session's start to endDate. startThread sleeps this many milliseconds per
     * 0.001 step, so its 1000 steps take that many seconds in total.
     */
    private Long timeBetween;
    private GPSTracker gps;

    /**
     * Nothing in this class reassigns it, so loadData always tries the network first and falls
     * back to the cache on failure.
     */
    private Boolean internet = true;
    /**
     * Built by startCounter just before the start request. loadDataStart serializes it into
     * SharedPreferences when the request fails, so it must be set before that path runs.
     */
    private StartSessionMemory sessionMemory;

    /**
     * Written by the startTimer thread and copied into timerTextView on the UI thread.
     */
    private String timerString = "";
    private boolean threadRunning = false;

    private View noInternetView;

    /**
     * Delay of the timerJobs poll in milliseconds. The first run waits 1000 ms; timerJobs then
     * sets it to 15000, and because run() reads the field on each repost, later ticks wait 15
     * seconds.
     */
    private int TIME = 1000;
    /**
     * Created during construction on the main thread, so the posted runnables run there and may
     * touch views.
     */
    Handler handler = new Handler();

    /**
     * Both use the pattern "yyyy-MM-dd HH:mm:ss". An empty string means that end has not been
     * worked out yet.
     */
    String dateEnd = "";
    String dateBegin = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_detail);

        // simpleDate parses full timestamps and sdf2 gives the date alone; both are passed through
        // timerJobs into every SwitchButton call.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


        assistanceTextView = (TextView) findViewById(R.id.assistanceTextView);
        timerTextView = (TextView) findViewById(R.id.timerTextView);
        endTimerTextView = (TextView) findViewById(R.id.endTimerTextView);
        final TextView sessionTextView = (TextView) findViewById(R.id.sesionTextView);
        final TextView timerAndEndTextView = (TextView) findViewById(R.id.startAndEndTextView);

        Button assistanceButton = (Button) findViewById(R.id.assistanceButton);
        startButton = (Button) findViewById(R.id.startButton);

        Profile1ImageView = (ImageView) findViewById(R.id.Profile1ImageView);
        Profile2ImageView = (ImageView) findViewById(R.id.Profile2ImageView);
        Profile3ImageView = (ImageView) findViewById(R.id.Profile3ImageView);
        Profile4ImageView = (ImageView) findViewById(R.id.Profile4ImageView);

        mLoginFormView = findViewById(R.id.formLinearLayout);
        mProgressView = findViewById(R.id.login_progress);
        buttonBackgroundImageView = (ImageView) findViewById(R.id.buttonBackgroundImageView);
        noInternetView = (View) findViewById(R.id.noInternetView);

        mProgressIndicator1 = (ProgressIndicator) findViewById(R.id.determinate_progress_indicator1);

        startActivityProgress = (ProgressBar) findViewById(R.id.startActivityProgress);
        View backgroundAssistanceImageView = (View) findViewById(R.id.backgroundAssistanceLinearLayout);
        LinearLayout profileImageView = (LinearLayout) findViewById(R.id.profilesImageView);
        progressDialog = (ProgressBar) findViewById(R.id.progressBar);
        LinearLayout timerHeader = (LinearLayout) findViewById(R.id.timerLinearLayout);
        LinearLayout headerBackgroundImageView = (LinearLayout) findViewById(R.id.backCircleImageView);
        Button backButton = (Button) findViewById(R.id.backButton);
        ImageView titleImageView = (ImageView) findViewById(R.id.titleImageView);


        // Crash reporting starts only when Constants.bugTrackerOn is set.
        if(Constants.bugTrackerOn){
            Bugsnag.init(this);
        }


        mProgressIndicator1.setForegroundColor(getResources().getColor(R.color.white));
        mProgressIndicator1.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // If the window service or its display is missing, the metrics stay at zero and every size
        // derived from them below is zero.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        if (getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        }

        // Sizes follow the screen height. For example, a height of 1920 px gives a 192 px square
        // profile strip and a 480 px square timer header and background.
        profileImageView.getLayoutParams().width = (displaymetrics.heightPixels) / 10;
        profileImageView.getLayoutParams().height = (displaymetrics.heightPixels) / 10;
        timerHeader.getLayoutParams().width = (displaymetrics.heightPixels) / 4;
        timerHeader.getLayoutParams().height = (displaymetrics.heightPixels) / 4;
        headerBackgroundImageView.getLayoutParams().width = (displaymetrics.heightPixels) / 4;
        headerBackgroundImageView.getLayoutParams().height = (displaymetrics.heightPixels) / 4;

        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                finish();
            }
        });

        // Without a current activity the session cannot be shown, so the else branch opens
        // SplashScreenActivity. timerJobs is still started afterwards in both cases.
        if (Util.activityEntry != null) {

            // The activity banner is used first and the category photo second; with neither, the
            // title image is left as the layout set it.
            if (Util.activityEntry.getBanner() != null && !Util.activityEntry.getBanner().isEmpty()) {
                Picasso.with(this)
                        .load(Constants.endpoint + "/imagecache/activity_preview/" + Util.activityEntry.getBanner())
                        .centerCrop()
                        .fit().into(titleImageView);
            } else {
                if (Util.activityEntry.getCategory() != null && Util.activityEntry.getCategory().getPhoto() != null && !Util.activityEntry.getCategory().getPhoto().isEmpty()) {
                    Picasso.with(this)
                            .load(Constants.endpoint + "/imagecache/activity_preview/activity_preview/" + Util.activityEntry.getCategory().getPhoto())
                            .centerCrop()
                            .fit().into(titleImageView);


                }
            }

            // Becomes true once a begin date is known, which tells the block further down to parse
            // the end and begin and build the start window.
            Boolean send = false;

            // The session's own date takes precedence; date_end is used only when the session
            // carries one.
            if (Util.activitySessionEntry.getDate() != null) {
                dateBegin = Util.activitySessionEntry.getDate();
                if (Util.activitySessionEntry.getDate_end() == null){

                } else {
                    dateEnd = Util.activitySessionEntry.getDate_end();
                }
                send = true;
            }



            // Reached only when the session has no date. It joins today's date with the
            // activity's start time, as SwitchButton does with start_time.
            if (Util.activitySessionEntry.getActivitytime() != null && dateBegin.equals("")){
                dateBegin = sdf2.format(new Date()) + " " + Util.activitySessionEntry.getActivitytime().getStart_time();
                send = true;
            }
            // The end takes the begin's date part with the activity's end_time. For example, begin
            // "D 10:00:00" and end_time "11:30:00" give "D 11:30:00".
            if (Util.activitySessionEntry.getActivitytime() != null && dateEnd.equals("")){
                dateEnd = dateBegin.split(" ")[0] + " " + Util.activitySessionEntry.getActivitytime().getEnd_time();
            }


            // With a begin but still no end, the session is given one hour. For example, "D
            // 10:00:00" becomes "D 11:00:00".
            if (!dateBegin.equals("") && dateEnd.equals("")) {
                try {
                    beginDate = simpleDate.parse(dateBegin);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(beginDate);
                    calendar.add(Calendar.HOUR, 1);
                    dateEnd = simpleDate.format(calendar.getTime());
                    send = true;
                } catch (Exception e) {

                }
            }
            // A parse failure nulls the matching window bound, which SwitchButton shows as
            // "Desabilitado".
            if (send) {
                try {
                    endDate = simpleDate.parse(dateEnd);


                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(endDate);
                    // The window closes 5 minutes after the end, so a start can still be sent
                    // briefly after the scheduled end.
                    calendar.add(Calendar.MINUTE, 5);
                    alterEndDate = calendar.getTime();
                    System.out.println(calendar.getTime());
                } catch (Exception e) {
                    alterEndDate = null;
                }

                try {
                    beginDate = simpleDate.parse(dateBegin);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(beginDate);
                    // The window opens 15 minutes before the begin. For example, a 10:00 session
                    // can be started from 09:45.
                    calendar.add(Calendar.MINUTE, -15);
                    alterBeginDate = calendar.getTime();
                    System.out.println(calendar.getTime());
                } catch (Exception e) {
                    alterBeginDate = null;
                }
            }

            // Fades the form view out. It comes back when loadDataAttendance or
            // errorDataAttendance calls showProgress(false).
            animInitial(true);


            // Each array holds eight radii, an x and a y for each corner. The button uses height /
            // 18 and the ring behind it height / 12 + 2; for example, a height of 1800 gives 100
            // px and 152 px.
            RoundRectShape r = new RoundRectShape(new float[]{(displaymetrics.heightPixels) / 18, (displaymetrics.heightPixels) / 18, (displaymetrics.heightPixels) / 18, (displaymetrics.heightPixels) / 18, (displaymetrics.heightPixels) / 18, (displaymetrics.heightPixels) / 18, (displaymetrics.heightPixels) / 18, (displaymetrics.heightPixels) / 18}, null, null);
            RoundRectShape r2 = new RoundRectShape(new float[]{((displaymetrics.heightPixels) / 12) + 2, ((displaymetrics.heightPixels) / 12) + 2, ((displaymetrics.heightPixels) / 12) + 2, ((displaymetrics.heightPixels) / 12) + 2, ((displaymetrics.heightPixels) / 12) + 2, ((displaymetrics.heightPixels) / 12) + 2, ((displaymetrics.heightPixels) / 12) + 2, ((displaymetrics.heightPixels) / 12) + 2}, null, null);

            ShapeDrawable sd = new ShapeDrawable(r);
            sd.getPaint().setColor(getResources().getColor(R.color.white));
            assistanceButton.setBackgroundDrawable(sd);

            ShapeDrawable sd2 = new ShapeDrawable(r2);
            sd2.getPaint().setColor(getResources().getColor(R.color.light_gray));
            backgroundAssistanceImageView.setBackgroundDrawable(sd2);

            // Progress is attended over total as a whole percentage. For example, 7 of 20 gives
            // 35. "--" marks an unknown count, as in onRestart.
            if (!Util.activitySessionEntry.getAttendances_numbers().getAttendances().equals("--") && !Util.activitySessionEntry.getAttendances_numbers().getTotal().equals("--")) {
                progressDialog.setProgress((int) (100 * (Double.parseDouble(Util.activitySessionEntry.getAttendances_numbers().getAttendances()) / Double.parseDouble(Util.activitySessionEntry.getAttendances_numbers().getTotal()))));
            }
            // The tint is applied even when the counts are unknown and the bar keeps its layout
            // value.
            progressDialog.getProgressDrawable().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_IN);

        } else {
            startActivity(new Intent().setClass(this, SplashScreenActivity.class));
        }


        // Starts the polling that keeps the button state in step with the clock, with its first
        // run 1000 ms from now.
        timerJobs(sessionTextView,timerAndEndTextView,assistanceButton,simpleDate,sdf2);

    }
    /**
     * Runs on each poll tick until stop is true. It picks one of five states: inside the window
     * with a start_time it resumes the timers; inside without one it arms the start button; before
     * the window it shows "Por Empezar"; after it shows "Finalizado"; with a missing window bound
     * it shows "Desabilitado". It also redraws the date labels and wires the attendance button.
     * Because the poll repeats every 15 seconds while stop is false, loadData runs again on each
     * of those ticks.
     */
    public void SwitchButton( TextView sessionTextView, TextView timerAndEndTextView, Button assistanceButton, SimpleDateFormat simpleDate, SimpleDateFormat sdf2) {


        if (alterEndDate != null && alterBeginDate != null) {


            // Both bounds are strict, so the exact opening and closing instants count as outside
            // the window.
            if (((new Date()).after(alterBeginDate) && (new Date()).before(alterEndDate))){

                startButton.setText("Empezar");
                // Setting stop here means the poll ends after this tick, whether the timers resume
                // now or the screen waits for a press.
                stop = true;

                // A start_time means the session has already been started, either on the server or
                // by startCounter, which writes it before sending its request.
                if (Util.activitySessionEntry.getStart_time() != null && !Util.activitySessionEntry.getStart_time().equals("")) {

                    Date startDate = null;

                    try {
                        // Today's date joined with start_time gives the start instant. If parsing
                        // fails, startDate stays null.
                        startDate = simpleDate.parse(sdf2.format(new Date()) + " " + Util.activitySessionEntry.getStart_time());
                    } catch (Exception e) {

                    }


                    mProgressIndicator1.setForegroundColor(getResources().getColor(R.color.mainColor));

                    // Resumes partway through. For example, with start 10:00, end 11:00 and now
                    // 10:15, timeBetween is 3600 and update is 900 / 3600 = 0.25.
                    timeBetween = this.secondsDifference(startDate, endDate);
                    update = (float) this.secondsDifference(startDate, new Date()) / timeBetween;
                    // Keeps updateProgressIndicatorValue from zeroing the fraction computed above.
                    firstTime = 1;
                    mProgressIndicator1.setValue(update);


                    // startThread advances the ring and startTimer refreshes the remaining-time
                    // text each second.
                    startThread();
                    startTimer();

                    // This call is already on the UI thread, so the text is set at once, possibly
                    // before startTimer's thread has written timerString.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerTextView.setText(String.valueOf(timerString));
                        }
                    });

                    timerTextView.setVisibility(View.VISIBLE);
                    endTimerTextView.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);

                } else {
                    // No start yet, so the ring starts empty and a press, once
                    // Util.getModuleStatus allows the update module, begins the start sequence.
                    this.update = 0;
                    buttonBackgroundImageView.setImageResource(R.drawable.maincolor);

                    startButton.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            if (Util.getModuleStatus("activities.sessions.update", ActivitySessionDetailActivity.this, "Empezar sesión", null)) {
                                startButtonPress();
                            }
                        }
                    });
                }

            } else {

                // Before the window stop stays false, so the poll keeps calling this method until
                // the window opens.
                if (new Date().before(alterBeginDate) ){
                    startButton.setText("Por Empezar");
                    stop = false;

                    buttonBackgroundImageView.setImageResource(R.drawable.maincolor);

                } else{
                    startButton.setText("Finalizado");
                    stop = true;

                    buttonBackgroundImageView.setImageResource(R.drawable.maincolor);
                }

            }

            // day2 gives the day of the month without padding, and sdf31 gives hours and minutes
            // for the start and end label.
            SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            SimpleDateFormat day2 = new SimpleDateFormat("d", Locale.getDefault());
            SimpleDateFormat sdf31 = new SimpleDateFormat("HH:mm", Locale.getDefault());

            // The dd/MM/yyyy text goes through Util.convertDateFormater twice, with codes 12 and
            // then 2, and the day of the month is appended.
            sessionTextView.setText("Sesión: " + Util.convertDateFormater(Util.convertDateFormater(day.format(beginDate), 12), 2) + " " + day2.format(beginDate));
            // For example, a session from 10:00 to 11:00 reads "Comienzo 10:00 | Término 11:00
            // hrs".
            timerAndEndTextView.setText("Comienzo " + sdf31.format(beginDate) + " | Término " + sdf31.format(endDate) + " hrs");
        } else {
            // Reached when a window bound is null. stop stays false here, so polling continues.
            startButton.setText("Desabilitado");
            buttonBackgroundImageView.setImageResource(R.drawable.maincolor);
        }

        // With access to the attendance list, the data is loaded and the button opens the list;
        // without it, a click only repeats the Util.getModuleStatus check.
        if (Util.getModuleStatus("activities.sessions.attendances.list", this, "Lista de asistencias", null)) {
            loadData();


            assistanceButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {

                    assistanceButtonPress();
                }
            });
        }
        else{
            assistanceButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {

                    Util.getModuleStatus("activities.sessions.attendances.list", ActivitySessionDetailActivity.this, "Lista de asistencias", null);
                }
            });
        }


    }

    /**
     * Runs when the user returns, for example from the attendance screen. If
     * Util.assistanceChanged is set, it recounts present participants from Util.assistanceMemories
     * and refreshes the label and the bar.
     */
    @Override
    public void onRestart()
    {
        super.onRestart();

        int totalAssistance = 0;


        if (Util.assistanceMemories != null && Util.assistanceChanged) {
            for (int index = 0; index < Util.assistanceMemories.size(); index++) {
                // Runs once per entry with the same effect each time; an empty list never calls
                // it.
                showProgress(false);
                ActivityAttendanceEntry assistance = Util.assistanceMemories.get(index);
                if (assistance != null) {
                    // Only entries marked "1" count. Null entries, such as the more-pages marker
                    // from loadDataAttendance, are skipped.
                    if (assistance.getAttendance().equals("1")) {
                        totalAssistance++;
                    }
                }
            }
            assistanceTextView.setText("Inscritos:" + Util.totalOfAssistance + "   Asistentes:" + totalAssistance);

            // Writes the counts back into the session entry so later screens see them. A total of
            // "--", which errorDataAttendance uses for an unknown count, skips the bar update
            // below.
            Util.activitySessionEntry.getAttendances_numbers().setAttendances(Integer.toString(totalAssistance));
            Util.activitySessionEntry.getAttendances_numbers().setTotal(Util.totalOfAssistance);

            assistanceTextView.setText(assistanceTextView.getText());


            if (!Util.activitySessionEntry.getAttendances_numbers().getAttendances().equals("--") && !Util.activitySessionEntry.getAttendances_numbers().getTotal().equals("--")) {
                progressDialog.setProgress((int)(100 * (Double.parseDouble(Util.activitySessionEntry.getAttendances_numbers().getAttendances()) / Double.parseDouble(Util.activitySessionEntry.getAttendances_numbers().getTotal()))));
                progressDialog.getProgressDrawable().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_IN);

            }



            Util.refreshData = 4;
        }
    }

    /**
     * Shows the no-internet banner when there is no connection, or when the screen is finishing.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        if (!isFinishing() && Util.isNetworkConnected(this)) {
            noInternetView.setVisibility(android.view.View.GONE);
        } else {
            noInternetView.setVisibility(android.view.View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing every callback stops the timerJobs poll. The worker threads end on their own
        // through their isDestroyed check.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            // Code 1 is the location request from startButtonPress. Only a grant continues to
            // startCounter; a denial leaves the button as it was.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCounter();
                }
                break;
            }
        }
    }

    /**
     * Fetches page 1 of the session's attendances. A success caches the serialized reply under
     * "attendances:<activity>:<session>:1" and renders it; a failure reads that cache instead;
     * with no cache, errorDataAttendance builds the list from cached participants.
     */
    private void loadData() {
        Button reloadButton = (Button) findViewById(R.id.reloadButton);
        // The reload button is hidden while a load is under way.
        reloadButton.setVisibility(android.view.View.GONE);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();


        ConnectionService service = restAdapter.create(ConnectionService.class);

        // All three shared entries are needed for the request and the cache key; if any is
        // missing, the app goes back to SplashScreenActivity.
        if(Util.userLogin != null && Util.activityEntry != null && Util.activitySessionEntry != null){
            if (internet) {


                // Only the first page is requested here. loadDataAttendance appends a null marker
                // when more pages exist.
                service.getAssistance(Util.userLogin.getApi_token(), Util.activityEntry.getId(), Util.activitySessionEntry.getId(), "?page=" + 1, new Callback<AssistanceHeader>() {
                    @Override
                    public void success(AssistanceHeader assistanceHeader, Response response) {


                        SharedPreferences prefs = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();



                        String serializedData = assistanceHeader.serialize();



                        // The key joins activity id, session id and page, for example
                        // "attendances:12:34:1", so each session's page has its own cache slot.
                        editor.putString("attendances:"+ Util.activityEntry.getId() +  ":"+ Util.activitySessionEntry.getId() +":" + 1, serializedData);

                        editor.apply();

                        loadDataAttendance(assistanceHeader);

                    }

                    @Override
                    public void failure(RetrofitError error) {

                        SharedPreferences prefs = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

                        String loadedData = prefs.getString("attendances:"+ Util.activityEntry.getId() +  ":"+ Util.activitySessionEntry.getId() +":" + 1, null);

                        // The last cached reply stands in for the server, so the list stays usable
                        // offline.
                        if (loadedData != null) {
                            AssistanceHeader header = null;
                            header = AssistanceHeader.create(loadedData);

                            loadDataAttendance(header);
                        } else {
                            errorDataAttendance();



                        }

                    }

                });
            }else{
                SharedPreferences prefs = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

                String loadedData = prefs.getString("attendances:"+ Util.activityEntry.getId() +  ":"+ Util.activitySessionEntry.getId() +":" + 1, null);

                if (loadedData != null) {
                    AssistanceHeader header = null;
                    header = AssistanceHeader.create(loadedData);

                    loadDataAttendance(header);
                } else {
                    errorDataAttendance();


                }

            }
        }else{
            //no se cargó bien
            startActivity(new Intent().setClass(this, SplashScreenActivity.class));

        }


    }

    /**
     * Builds the list with no attendance reply at all: offline participants first, then every
     * cached participant page for the activity, each marked absent. Marks stored on the device are
     * then applied and the counts are shown.
     */
    private void errorDataAttendance(){

        // The list is replaced before loadOfflineParticipants appends to it, so entries from an
        // earlier load do not carry over.
        Util.assistanceMemories = new ArrayList<>();
        loadOfflineParticipants();
        int statusPage = 1;
        // cached participant pages are read up to page 99
        while(statusPage < 100) {

            SharedPreferences prefs = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

            // Pages are read in order from 1, and the first missing page ends the loop, so a gap
            // hides every later page.
            String loadedData = prefs.getString("participants:" + statusPage + ":" + Util.activityEntry.getId(), null);
            ParticipantHeader header;


            if (loadedData != null) {
                header = ParticipantHeader.create(loadedData);



                for (ParticipantMemory assistance : header.getData() ) {

                    ActivityAttendanceEntry newMemory = new ActivityAttendanceEntry();

                    // Each participant starts absent; checkAttendances below marks the ones
                    // recorded as present.
                    newMemory.setAttendance("0");
                    newMemory.setRegistration(new ActivityRegistrationEntry());
                    newMemory.getRegistration().setUser(assistance.getUser().toParticipantSubMemory());
                    newMemory.getRegistration().setStatus(assistance.getStatus());

                    Util.assistanceMemories.add(newMemory);

                }
            } else {
                break;
            }

            statusPage ++;


        }

        // This must run after the list is complete, because it marks entries in
        // Util.assistanceMemories and then counts them.
        int totalAssistance = checkAttendances();
        Util.totalOfAssistance = Util.activitySessionEntry.getAttendances_numbers().getTotal();

        // A total of "0" is shown as "--", which onRestart and onCreate treat as unknown and use
        // to skip the progress bar.
        if(Util.totalOfAssistance.equals("0")){
            Util.totalOfAssistance = "--";
        }
        assistanceTextView.setText("Inscritos:" + Util.totalOfAssistance + "   Asistentes:" + totalAssistance);

        showProgress(false);
    }

    /**
     * Appends to Util.assistanceMemories each participant that this user added on the device for
     * this activity before the session's date. The keys are listed as a JSON array under
     * "offlineParticipants", and each key maps to the participant's JSON.
     */
    private void loadOfflineParticipants(){

        List<ParticipantMemory> offlineParticipants = new ArrayList<>();

        SharedPreferences prefs = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);


        String loadedData = prefs.getString("offlineParticipants", null);

        if (loadedData != null) {



            Gson gson = new Gson();


            // Gson fills a raw List, and JSON strings come back as String elements, so the loop
            // can read each element as a key.
            List<String> offLineParticipantKeys = gson.fromJson(loadedData, List.class);

            for (String offlineParticipantKey : offLineParticipantKeys){
                String offlineParticipantData = prefs.getString(offlineParticipantKey, null);


                if (offlineParticipantData != null){
                    // The stored timestamp contains colons, so splitting the key breaks it up. For
                    // example, "k:7:3:s:D 10:20:30" gives keys[4] "D 10", keys[5] "20" and keys[6]
                    // "30", which are joined again below.
                    String[] keys = offlineParticipantKey.split(":");

                    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                    // Only participants saved under the logged-in user and the current activity
                    // are added.
                    if(Util.userLogin.getId().equals(keys[2]) && Util.activityEntry.getId().equals(keys[1])) {
                        Date dateParticipant = null;
                        Date dateSession = null;
                        try{
                            dateParticipant = simpleDate.parse(keys[4] + ":" + keys[5] + ":" + keys[6]);
                            dateSession = simpleDate.parse(Util.activitySessionEntry.getDate());
                        }catch (Exception e){
                            dateParticipant = new Date();
                            dateSession = new Date();
                        }
                        // A participant is added only when the session's date is later than the
                        // moment it was saved.
                        if(dateSession.after(dateParticipant)){
                            try {
                                ParticipantMemory participantToAdd = new ParticipantMemory();
                                participantToAdd.setStatus("active");
                                participantToAdd.setOffline("1");
                                JSONObject jsonObjectParticipant = new JSONObject(offlineParticipantData);
                                List<UserAdditionalDataEntry> dataEntries = new ArrayList<>();
                                // JSONObject.getString throws JSONException for a missing key, so
                                // a participant missing any field read here is skipped by the
                                // catch below.
                                if (jsonObjectParticipant.getString("rut") != null && !jsonObjectParticipant.getString("rut").equals("")) {
                                    dataEntries.add(new UserAdditionalDataEntry("RUT", jsonObjectParticipant.getString("rut")));
                                }
                                if (jsonObjectParticipant.getString("birthdate") != null && !jsonObjectParticipant.getString("birthdate").equals("")) {
                                    dataEntries.add(new UserAdditionalDataEntry("Fecha de nacimiento", Util.convertDateFormater(jsonObjectParticipant.getString("birthdate"), 10)));
                                }
                                if (jsonObjectParticipant.getString("gender") != null && !jsonObjectParticipant.getString("gender").equals("")) {
                                    String gender = "No especificado";
                                    // "M" and "F" are mapped to their labels; any other non-empty
                                    // value shows as "No especificado".
                                    if (jsonObjectParticipant.getString("gender").equals("M")) {
                                        gender = "Masculino";
                                    } else if (jsonObjectParticipant.getString("gender").equals("F")) {
                                        gender = "Femenino";
                                    }
                                    dataEntries.add(new UserAdditionalDataEntry("Género", gender));
                                }

                                participantToAdd.setAdditionaldata(dataEntries);

                                UserEntry user = new UserEntry(jsonObjectParticipant.getString("m_lastname"), jsonObjectParticipant.getString("birthdate"), jsonObjectParticipant.getString("rut"), jsonObjectParticipant.getString("email"), jsonObjectParticipant.getString("name"), jsonObjectParticipant.getString("gender"), jsonObjectParticipant.getString("f_lastname"), jsonObjectParticipant.getString("country_id"), jsonObjectParticipant.getString("identity_document_type_id"));

                                ActivityAttendanceEntry newMemory = new ActivityAttendanceEntry();

                                // Like the cached participants, offline ones start absent and
                                // active.
                                newMemory.setAttendance("0");
                                newMemory.setRegistration(new ActivityRegistrationEntry());
                                newMemory.getRegistration().setUser(user.toParticipantSubMemory());
                                newMemory.getRegistration().setStatus("active");
                                Util.assistanceMemories.add(newMemory);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Rebuilds the list from a server or cached reply: offline participants come first, then the
     * server entries. The first four entries with a photo fill the four profile images, and the
     * label shows the reply's total with the locally counted present participants.
     */
    private void loadDataAttendance(AssistanceHeader assistanceHeader){
        showProgress(false);
        Util.assistanceMemories = new ArrayList<>();
        loadOfflineParticipants();


        if (assistanceHeader != null) {
            if (assistanceHeader.getData() != null) {
                Util.assistanceMemories.addAll(assistanceHeader.getData());
                // position counts only entries that have a photo. For example, if entries 0 and 2
                // have photos, they fill Profile1ImageView and Profile2ImageView.
                int position = 0;
                for (int index = 0; index < assistanceHeader.getData().size(); index++) {
                    ActivityAttendanceEntry entry = assistanceHeader.getData().get(index);
                    if (entry != null && entry.getRegistration() != null && entry.getRegistration().getUser().getPhoto() != null && !entry.getRegistration().getUser().getPhoto().isEmpty()) {

                        if (position == 0) {
                            Picasso.with(this)
                                    .load(Constants.endpoint + "/imagecache/profile/" + entry.getRegistration().getUser().getPhoto())
                                    .centerCrop()
                                    .fit().into(Profile1ImageView);
                        } else if (position == 1) {
                            Picasso.with(this)
                                    .load(Constants.endpoint + "/imagecache/profile/" + entry.getRegistration().getUser().getPhoto())
                                    .centerCrop()
                                    .fit().into(Profile2ImageView);
                        } else if (position == 2) {
                            Picasso.with(this)
                                    .load(Constants.endpoint + "/imagecache/profile/" + entry.getRegistration().getUser().getPhoto())
                                    .centerCrop()
                                    .fit().into(Profile3ImageView);
                        } else if (position == 3) {
                            Picasso.with(this)
                                    .load(Constants.endpoint + "/imagecache/profile/" + entry.getRegistration().getUser().getPhoto())
                                    .centerCrop()
                                    .fit().into(Profile4ImageView);
                        }

                        position++;
                    }
                }
            }
        }

        // When total equals to, every registration is already loaded. Otherwise a null entry is
        // appended as a marker, and Util.loadMoreActivityList is set for whoever pages through the
        // list.
        if (assistanceHeader.getTotal().equals(assistanceHeader.getTo())) {
            Util.loadMoreActivityList = false;
        } else {
            Util.assistanceMemories.add(null);
            Util.loadMoreActivityList = true;
        }

        // Marks stored on the device are applied after the list is complete, so entries added by
        // paging are not covered by this count.
        int totalAssistance = checkAttendances();

        // Util.totalOfAssistance copies the session entry's total, while the label uses the
        // reply's total, so the two can differ.
        Util.totalOfAssistance = Util.activitySessionEntry.getAttendances_numbers().getTotal();
        assistanceTextView.setText("Inscritos:" + assistanceHeader.getTotal() + "   Asistentes:" + totalAssistance);

    }

    /**
     * Handles the start reply. A reply with code "031" starts the timers from now; any other reply
     * restores the button and, for users with edit permission, shows an error dialog; null, which
     * comes from a failed request, starts the timers anyway and queues the start in
     * SharedPreferences.
     */
    private void loadDataStart(SimpleResponseHeader simpleResponseHeader) {
        startActivityProgress.setVisibility(View.GONE);

        if (simpleResponseHeader != null) {
            if (simpleResponseHeader.getData().getCode().equals("031")) {

                this.update = 0;
                // The ring now spans the time left. For example, at 10:10 with an end at 11:00,
                // timeBetween is 3000 and each 0.001 step waits 3000 ms.
                timeBetween = this.secondsDifference(new Date(), endDate);

                startThread();
                startTimer();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerTextView.setText(String.valueOf(timerString));
                    }
                });


                timerTextView.setVisibility(View.VISIBLE);
                endTimerTextView.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);

            } else {

                buttonBackgroundImageView.setImageResource(R.drawable.maincolor);

                // The edit permission is stored as the string "true". Without it the button shows
                // "En Horario" instead of offering a retry.
                if (Util.sesionPermissions.getEdit().equals("true")) {
                    startButton.setText("Empezar");
                    if (!isFinishing()) {
                        new android.app.AlertDialog.Builder(this)
                                .setTitle("Error")
                                .setMessage("Error con la respuesta del servidor")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                } else {
                    startButton.setText("En Horario");
                }

            }


        } else {
            // The request failed, so the session runs locally, and the start is queued below
            // together with sessionMemory for a later send.
            this.update = 0;
            timeBetween = this.secondsDifference(new Date(), endDate);

            startThread();
            startTimer();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerTextView.setText(String.valueOf(timerString));
                }
            });


            timerTextView.setVisibility(View.VISIBLE);
            endTimerTextView.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);



            // A session with an id is queued under "offlineSesionWithId" as
            // "activity:session:user"; one without an id goes under "offlineSesionWithoutId" as
            // "activity:user:date", using Util.convertDateFormater with code 22.
            if (!Util.activitySessionEntry.getId().equals("")){

                SharedPreferences prefs = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

                String loadedData = prefs.getString("offlineSesionWithId", null);

                SupervisionWithoutId supervisionWithoutId = null;
                SharedPreferences.Editor editor = null;

                if (loadedData != null) {
                    supervisionWithoutId = SupervisionWithoutId.create(loadedData);
                    String correctPending = "";
                    for (String supervision : supervisionWithoutId.getSupervisions()) {

                        if (supervision.equals(Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() +":"+ Util.userLogin.getId())){
                            correctPending = Util.activityEntry.getId() + ":" + Util.userLogin.getId();
                        }
                    }

                    supervisionWithoutId.getSupervisions().remove(correctPending);

                    supervisionWithoutId.getSupervisions().add(Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() +":"+ Util.userLogin.getId());

                    System.out.println(Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() +":"+ Util.userLogin.getId());

                    prefs = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                    editor = prefs.edit();
                    editor.putString("offlineSesionWithId", supervisionWithoutId.serialize());

                    editor.apply();

                } else {
                    // With no queue saved yet, a new one is created holding only this session's
                    // key.
                    SharedPreferences pref = null;
                    SharedPreferences.Editor sharedPreferencesEditor = null;
                    supervisionWithoutId = new SupervisionWithoutId();
                    supervisionWithoutId.setSupervisions(new ArrayList<String>());
                    supervisionWithoutId.getSupervisions().add(Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() +":"+ Util.userLogin.getId());

                    System.out.println(Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() +":"+ Util.userLogin.getId());

                    pref = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                    sharedPreferencesEditor = pref.edit();
                    sharedPreferencesEditor.putString("offlineSesionWithId", supervisionWithoutId.serialize());
                    sharedPreferencesEditor.apply();
                }


                prefs = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                editor = prefs.edit();
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                // The start body is stored under a key that includes activity, session and user,
                // so each pending start has its own entry.
                editor.putString("activities.sessions.update:" + Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() + ":" + Util.userLogin.getId(), sessionMemory.serialize());
                editor.apply();

            }else{

                SharedPreferences prefs = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

                String loadedData = prefs.getString("offlineSesionWithoutId", null);

                SupervisionWithoutId supervisionWithoutId = null;
                SharedPreferences.Editor editor = null;

                if (loadedData != null) {
                    supervisionWithoutId = SupervisionWithoutId.create(loadedData);

                    // Removing the match before appending it again moves the key to the end
                    // instead of adding a second copy.
                    String correctPending = "";
                    for (String supervision : supervisionWithoutId.getSupervisions()) {

                        if (supervision.equals(Util.activityEntry.getId() + ":" + Util.userLogin.getId() +":"+ Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22))){
                            correctPending = Util.activityEntry.getId() + ":" + Util.userLogin.getId()+":"+ Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22);
                        }
                    }

                    supervisionWithoutId.getSupervisions().remove(correctPending);

                    supervisionWithoutId.getSupervisions().add(Util.activityEntry.getId() + ":" + Util.userLogin.getId() +":"+ Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22));

                    System.out.println(Util.activityEntry.getId() + ":" + Util.userLogin.getId() +":"+ Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22));

                    prefs = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                    editor = prefs.edit();
                    editor.putString("offlineSesionWithoutId", supervisionWithoutId.serialize());

                    editor.apply();

                } else {
                    SharedPreferences pref = null;
                    SharedPreferences.Editor sharedPreferencesEditor = null;
                    supervisionWithoutId = new SupervisionWithoutId();
                    supervisionWithoutId.setSupervisions(new ArrayList<String>());
                    supervisionWithoutId.getSupervisions().add(Util.activityEntry.getId() + ":" + Util.userLogin.getId() +":"+ Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22));

                    System.out.println(Util.activityEntry.getId() + ":" + Util.userLogin.getId() +":"+ Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22));

                    pref = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                    sharedPreferencesEditor = pref.edit();
                    sharedPreferencesEditor.putString("offlineSesionWithoutId", supervisionWithoutId.serialize());

                    sharedPreferencesEditor.apply();
                }


                prefs = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                editor = prefs.edit();

                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                // Sessions without an id store their start body under the ".new" key variant,
                // which uses the date instead of a session id.
                editor.putString("activities.sessions.update.new:" + Util.activityEntry.getId() + ":" + Util.userLogin.getId() + ":"+ Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22), sessionMemory.serialize());
                editor.apply();

            }
        }
    }

    /**
     * Sets Util.refreshData before closing, the same value onRestart writes after a change in
     * attendance.
     */
    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            Util.refreshData = 4;
            finish();
        }
    }

    /**
     * Background loop that builds the remaining-time text once a second and posts it to the UI
     * thread.
     */
    private void startTimer(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                threadRunning = true;

                // This loop shares update with the thread from startThread and ends when that
                // thread pushes update past 1, or when the screen is destroyed.
                while (update <= 1 && !isDestroyed()) {

                    // The countdown runs to endDate, not to the end of the ring. For example,
                    // 125,000 ms left reads "2 mins : 5 seg".
                    timerString = printDifference(new Date(),endDate);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerTextView.setText(String.valueOf(timerString));
                        }
                    });


                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }
                }
                threadRunning = false;

            }
        }).start();

    }
    /**
     * Background loop that raises update by 0.001 per step and shows it on the ring; when the loop
     * ends it switches the screen to the finished state.
     */
    private void startThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                threadRunning = true;
                while (update <= 1 && !isDestroyed()) {

                    // About 1000 steps take update from 0 past 1. With timeBetween 3600, each step
                    // waits 3.6 s, about one hour in all; resumed at 0.25, the remaining 750 steps
                    // take 45 minutes.
                    update = (float) (update + 0.001);
                    // The ring is updated through the UI thread, since views cannot be touched
                    // from this thread.
                    updateProgressIndicatorValue();

                    try {
                        // timeBetween is in seconds, but here it is the sleep time in milliseconds
                        // per step. A negative value makes Thread.sleep throw
                        // IllegalArgumentException, which the empty catch absorbs, so steps then
                        // follow without pause.
                        Thread.sleep(timeBetween);
                    } catch (Exception e) {

                    }
                }

                // Reached once update passes 1, or once the screen is destroyed. The screen then
                // switches to the finished state, and stop = true ends the polling in timerJobs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endTimerTextView.setVisibility(View.GONE);
                        timerTextView.setVisibility(View.GONE);
                        startButton.setVisibility(View.VISIBLE);
                        startButton.setText("Finalizado");
                        stop = true;
                        buttonBackgroundImageView.setImageResource(R.drawable.maincolor);
                        mProgressIndicator1.setForegroundColor(getResources().getColor(R.color.white));
                    }
                });

                threadRunning = false;

            }
        }).start();

    }

    /**
     * Applies attendance marks stored on the device to Util.assistanceMemories and returns how
     * many entries are then marked "1". The stored JSON holds an "attendances" object of entry id
     * to "true", and an "attendancesWithRut" array that matches people by document.
     */
    private int checkAttendances(){
        SharedPreferences prefs = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

        String loadedData = null;

        // A session with an id uses the withID key; one without an id uses activity, user and the
        // date converted with Util.convertDateFormater code 22.
        if (Util.activitySessionEntry.getId() != null && !Util.activitySessionEntry.getId().equals("")){

            loadedData = prefs.getString("activities.sessions.update.withID:" + Util.activityEntry.getId() + ":" + Util.activitySessionEntry.getId() +":" + Util.userLogin.getId(), null);
        }
        else{
            loadedData = prefs.getString("activities.sessions.update.withoutID:" + Util.activityEntry.getId() + ":" + Util.userLogin.getId() +":"+ Util.convertDateFormater(Util.activitySessionEntry.getDate(), 22), null);
        }

        if (loadedData != null)
        {

            try {

                JSONObject json = new JSONObject(loadedData);

                JSONObject attendancesWithId = null;
                // getJSONObject throws when "attendances" is missing, and the outer catch then
                // skips the RUT array as well.
                attendancesWithId = json.getJSONObject("attendances");

                Iterator<String> iter = attendancesWithId.keys();
                while (iter.hasNext()) {
                    try {
                        String key = iter.next();
                        String value = attendancesWithId.get(key).toString();


                        for (ActivityAttendanceEntry memory : Util.assistanceMemories) {
                            // A mark by id sets both the attendance and the changed flag.
                            if (key.equals(memory.getId()) && value.equals("true")) {
                                memory.setAttendance("1");
                                memory.setChanged("1");
                            }

                        }

                    } catch (Throwable e) {

                    }
                }

                JSONArray  attendancesWithRut = null;
                attendancesWithRut = json.getJSONArray("attendancesWithRut");
                for (int i = 0; i < attendancesWithRut.length(); i++) {
                    JSONObject object = attendancesWithRut.getJSONObject(i);
                    String rut;
                    String country_id;
                    String identity_document_type_id;
                    String status;


                    rut = object.getString("rut");
                    country_id = object.getString("country_id");
                    identity_document_type_id = object.getString("identity_document_type_id");

                    status = object.getString("status");

                    for (ActivityAttendanceEntry memory : Util.assistanceMemories) {
                        // An entry counts as present by document only when rut, country_id and
                        // document type all match and status is "true". Null entries are skipped.
                        if (memory != null && rut.equals(memory.getRegistration().getUser().getRut()) && country_id.equals(memory.getRegistration().getUser().getCountry_id()) && identity_document_type_id.equals(memory.getRegistration().getUser().getIdentity_document_type_id()) && status.equals("true")) {
                            memory.setAttendance("1");
                        }

                    }

                }



            } catch (Throwable e) {

            }



        }

        // The count covers every entry, including ones that came marked "1" from the server.
        int check = 0;

        for (ActivityAttendanceEntry entry : Util.assistanceMemories) {
            if(entry != null){
                if(entry.getAttendance().equals("1")){
                    check ++;
                }
            }
        }


        return check;
    }

    /**
     * Opens the attendance list, which works on Util.assistanceMemories; onRestart recounts when
     * the user comes back.
     */
    private void assistanceButtonPress()
    {
        startActivity(new Intent().setClass(this, ActivityAttendanceActivity.class));
    }

    /**
     * Location is needed to send coordinates with the start. Without the permission it is
     * requested with code 1, and onRequestPermissionsResult continues.
     */
    @TargetApi(23)
    private void startButtonPress()
    {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startCounter();
        } else{
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }


    }

    /**
     * Runs the start only if Util.checkDate passes. It shows a spinner in place of the label,
     * reads a GPS fix, and sends the start with the time and coordinates; both the success and the
     * failure path end in loadDataStart.
     */
    private void startCounter() {
        if(Util.checkDate(this)) {
            mProgressIndicator1.setForegroundColor(getResources().getColor(R.color.mainColor));
            startActivityProgress.setVisibility(View.VISIBLE);
            buttonBackgroundImageView.setImageResource(R.drawable.white);
            startButton.setText("");
            gps = new GPSTracker(this);
            // check if GPS enabled
            if (gps.canGetLocation()){

                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();


                // A coordinate of exactly 0.0 is taken as no fix, so the spinner is undone and the
                // location settings alert is shown.
                if(latitude != 0.0 && longitude != 0.0){
                    SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

                    // The arguments are passed in the order time, longitude, latitude.
                    sessionMemory = new StartSessionMemory(simpleDate.format(new Date()),Double.toString(longitude),Double.toString(latitude));

                    // An activity time entry is created when missing, so later reads of it find an
                    // object.
                    if(Util.activitySessionEntry.getActivitytime() == null){
                        Util.activitySessionEntry.setActivitytime(new ActivityTimeEntry());
                    }

                    // start_time is set before the reply, so SwitchButton resumes this session
                    // even if the request then fails.
                    Util.activitySessionEntry.setStart_time(simpleDate.format(new Date()));
                    System.out.println("tomas 5 o 6: " + Util.activitySessionEntry.getStart_time());

                    RestAdapter restAdapter = new RestAdapter.Builder()
                            .setEndpoint(Constants.endpoint)
                            .setRequestInterceptor(Util.requestInterceptor)
                            .build();


                    ConnectionService service = restAdapter.create(ConnectionService.class);


                    // The session id may be empty for sessions without one; in that case
                    // loadDataStart queues the start under the date-based key.
                    service.putStartActivity(Util.userLogin.getApi_token(), Util.activityEntry.getId(), Util.activitySessionEntry.getId(),sessionMemory, new Callback<SimpleResponseHeader>() {
                        @Override
                        public void success(SimpleResponseHeader simpleResponseHeader, Response response) {
                            loadDataStart(simpleResponseHeader);

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            loadDataStart(null);
                        }

                    });
                }
                else {
                    startActivityProgress.setVisibility(View.GONE);
                    buttonBackgroundImageView.setImageResource(R.drawable.maincolor);
                    gps.showSettingsAlert();
                }
            } else {
                startActivityProgress.setVisibility(View.GONE);
                buttonBackgroundImageView.setImageResource(R.drawable.maincolor);
                gps.showSettingsAlert();
            }
        }else{
            // Util.checkDate failed, so nothing is sent and the user is asked whether the device
            // date was changed.
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Hay una inconsistencia con la data del celular, has cambiado la fecha de tu dispositivo?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Runs on the UI thread. While firstTime is 0 the first call zeroes update, so a fresh start
     * shows an empty ring rather than its first step.
     */
    private void updateProgressIndicatorValue() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(firstTime == 0){
                    firstTime = 1;
                    update = 0;

                }

                mProgressIndicator1.setValue(update);
            }
        });
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // Visibility is set both right away and at the end of each fade, so the views finish in
        // the right state even when an animation is cut short.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mLoginFormView.setVisibility(show ? android.view.View.GONE : android.view.View.VISIBLE);
        mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginFormView.setVisibility(show ? android.view.View.GONE : android.view.View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);
            }
        });

    }

    /**
     * Only the form half of showProgress. With true it fades the form out and leaves the progress
     * view as it is.
     */
    private void animInitial(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mLoginFormView.setVisibility(show ? android.view.View.GONE : android.view.View.VISIBLE);
        mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginFormView.setVisibility(show ? android.view.View.GONE : android.view.View.VISIBLE);
            }
        });
    }

    /**
     * Integer division truncates toward zero, so after the end both parts turn negative. For
     * example, -65,000 ms reads "-1 mins : -5 seg".
     */
    private String printDifference(Date startDate, Date endDate) {

        long different = endDate.getTime() - startDate.getTime();

        long minutes = different / (60 * 1000);
        long seconds = different % (60 * 1000) / 1000;

        return minutes + " mins : " + seconds + " seg" ;
    }

    /**
     * Gives the same value as different / 1000 truncated. For example, 3,600,500 ms is 60 minutes
     * and 0 seconds, so 3600.
     */
    private long secondsDifference(Date startDate, Date endDate) {

        long different = endDate.getTime() - startDate.getTime();

        long minutes = different / (60 * 1000);
        long seconds = different % (60 * 1000) / 1000;

        return minutes*60 + seconds ;
    }

    /**
     * Posts a self-repeating runnable that calls SwitchButton. It runs first after 1000 ms and
     * then every 15000 ms until stop is true or onDestroy clears the handler.
     */
    public void timerJobs( final TextView sessionTextView , final TextView timerAndEndTextView, final Button assistanceButton, final SimpleDateFormat simpleDate, final SimpleDateFormat sdf2){
        handler.postDelayed(new Runnable() {
            public void run() {

                // Polling stops once stop is true, or when onDestroy removes it. SwitchButton sets
                // stop inside the start window and after the window. Before the window it sets it
                // false, so the check repeats until the window opens or the screen is left.
                if (stop) {
                    // The runnable is already running, so this removal only clears any other
                    // posted copy; the real stop is that it does not post itself again.
                    handler.removeCallbacks(this);
                }
                else {
                    SwitchButton(sessionTextView , timerAndEndTextView, assistanceButton, simpleDate,sdf2);
                    handler.postDelayed(this, TIME);
                }
            }
        }, TIME);

        // Set after the first post, so only the reposts made inside run() use the 15-second delay.
        TIME = 15000;
    }
}
