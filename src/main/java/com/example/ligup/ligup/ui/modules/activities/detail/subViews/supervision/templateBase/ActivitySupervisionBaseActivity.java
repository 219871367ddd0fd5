/*
 * Lets the user pick a supervision template for the current entity and then starts a supervision
 * with it, either on the server or as a locally stored offline draft. request() fetches the
 * template list online, or falls back to templates cached in SharedPreferences. loadData() fills
 * the spinner and then either shows the form or continues on its own when there is exactly one
 * template. continueButtonPress() then either calls the start-supervision endpoint, optionally
 * with GPS coordinates, or hands off to offline(). Both routes set Util.supervisionMemory and then
 * open ActivitySupervisionDetailActivity. The screen relies on static state in Util
 * (activityEntry, userLogin, entity_name/type/id/key), and the start call can overwrite
 * Util.entity_id.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.supervision.templateBase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.QuestionaireHeader;
import com.example.ligup.ligup.models.entities.headers.SupervisionBaseResponseHeader;
import com.example.ligup.ligup.models.entities.headers.SupervisionBaseistHeader;
import com.example.ligup.ligup.models.entities.headers.SupervisionTemplateHeader;
import com.example.ligup.ligup.models.entities.objects.EvaluationFormsMemory;
import com.example.ligup.ligup.models.entities.objects.SupervisionBaseMemory;
import com.example.ligup.ligup.models.entities.objects.SupervisionMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.supervision.detail.ActivitySupervisionDetailActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.GPSTracker;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.offlineStructures.SupervisionWithoutId;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class ActivitySupervisionBaseActivity extends AppCompatActivity {

    /**
     * formView, progressBar and reloadButton are toggled together as three screen states: loading
     * (progress only), form (form only) and error (reload only).
     */
    private View formView;
    private Button reloadButton;
    private Spinner supervisionSpinner;
    private ProgressBar progressBar;

    /**
     * Created only when the selected template requires location; it is rebuilt on every press that
     * needs it.
     */
    private GPSTracker gps;
    /**
     * Once set to true by "Continuar sin GPS", it stays true for the life of this activity, so
     * later presses skip the location error dialog.
     */
    private Boolean forcePass = false;

    /**
     * True only after the online template list loaded. continueButtonPress() uses it to choose
     * between starting the supervision on the server and the offline draft path.
     */
    private boolean enterInSucces = false;

    /**
     * Spinner labels, in the same order as supervisionBaseMemories, so a spinner position indexes
     * both lists.
     */
    private final List<String> supervisionList = new ArrayList<String>();

    /**
     * Full cached evaluation forms. They are filled only when templates come from the
     * SharedPreferences cache, and offline() uses them to store the questionnaire for the chosen
     * template.
     */
    private List<EvaluationFormsMemory> evaluationFormsMemories = new ArrayList<>();
    /**
     * Templates currently offered. It stays null until loadData() runs, which
     * continueButtonPress() treats the same as an empty list.
     */
    private List<SupervisionBaseMemory> supervisionBaseMemories;

    /**
     * Binds the views and requests the template list, but only when Util.activityEntry is set;
     * otherwise it opens the splash screen and does not call request().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.supervision_base_list);

        formView = findViewById(R.id.formView);
        reloadButton = (Button) findViewById(R.id.reloadButton);
        supervisionSpinner=(Spinner)findViewById(R.id.supervisionSpinner);
        progressBar=(ProgressBar)findViewById(R.id.progress);
        EditText supervisionEditText = (EditText)findViewById(R.id.supervisionEditText);
        ImageView iconImageView = (ImageView) findViewById(R.id.iconImageView);
        Button continueButton=(Button) findViewById(R.id.continueButton);


        ((Button)findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        if (Util.activityEntry != null) {

            // A non-empty banner takes priority over the category photo; when neither is present
            // the image view keeps its layout default.
            if( Util.activityEntry.getBanner() != null && ! Util.activityEntry.getBanner().isEmpty()) {
                Picasso.with(this)
                        .load(Constants.endpoint + "/imagecache/activity_preview/" + Util.activityEntry.getBanner())
                        .centerCrop()
                        .fit()
                        .into(iconImageView);

            }else if(Util.activityEntry.getCategory()!=null&& Util.activityEntry.getCategory().getPhoto()!=null && ! Util.activityEntry.getCategory().getPhoto().isEmpty()) {
                Picasso.with(this)
                        .load(Constants.endpoint+"/imagecache/activity_preview/activity_preview/"+ Util.activityEntry.getCategory().getPhoto())
                        .centerCrop()
                        .fit()
                        .into(iconImageView);
            }



            // When no window manager or display is available, the metrics stay at zero and the
            // corner radius below falls back to 2 px.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (getSystemService(WINDOW_SERVICE) != null && ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay() != null) {
                ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            }

            // Eight values give the x and y radius for each of the four corners. The int division
            // runs before conversion to float, e.g. heightPixels 1920 gives 1920/12+2 = 162 px for
            // every corner.
            float [] radius = new float[] {displayMetrics.heightPixels/12+2,displayMetrics.heightPixels/12+2,displayMetrics.heightPixels/12+2,displayMetrics.heightPixels/12+2,displayMetrics.heightPixels/12+2,displayMetrics.heightPixels/12+2,displayMetrics.heightPixels/12+2,displayMetrics.heightPixels/12+2};

            RoundRectShape roundRectShape = new RoundRectShape( radius, null,null);
            ShapeDrawable background = new ShapeDrawable(roundRectShape);

            background.getPaint().setColor(getResources().getColor(R.color.mainColor));

            // The continue button is styled and wired only inside this branch; without an
            // activityEntry it keeps its layout look and has no click listener.
            continueButton.setBackgroundDrawable(background);


            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    continueButtonPress();
                }
            });

            // Starts loading only after the continue button is wired, because loadData() may call
            // continueButtonPress() when a single template comes back.
            request();
        }else{
            // The current activity is not finished here; it stays on the back stack under the
            // splash screen.
            startActivity(new Intent().setClass(this, SplashScreenActivity.class));
        }

    }

    /**
     * Closes the activity whenever it comes back after being stopped, for example after returning
     * from the detail screen, so this list is never shown again with old state.
     */
    @Override
    public void onRestart()
    {
        super.onRestart();
        finish();
    }

    /**
     * Shows the failure of the template list request. A 401 ends the session; any other error, or
     * no error object at all, switches to the reload state, whose button calls request() again.
     */
    private void errorData(RetrofitError error){
        if(!this.isFinishing()) {
            if(error!=null){
                if(error.getMessage()!=null) {
                    // The expired session is detected by comparing the exact message text "401
                    // Unauthorized"; any other wording is treated as a generic failure.
                    if (error.getMessage().equals("401 Unauthorized")) {
                        new AlertDialog.Builder(this)
                                .setTitle("Error")
                                .setMessage("Sesión expirada")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The whole preference file is cleared, including cached
                                        // templates and offline drafts, but only when a stored
                                        // user entry exists.
                                        SharedPreferences pref = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                        String json = pref.getString("user", null);

                                        if (json != null) {
                                            pref.edit().clear().commit();
                                        }

                                        Util.userLogin = null;

                                        Intent intent = new Intent().setClass(ActivitySupervisionBaseActivity.this, GeneralHomeActivity.class);
                                        intent.putExtra("menuType", 2);
                                        startActivity(intent);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        // The reload listener is reset on each failure, so the button always
                        // retries the template list request from this path.
                        this.formView.setVisibility(View.GONE);
                        this.progressBar.setVisibility(View.GONE);
                        this.reloadButton.setVisibility(View.VISIBLE);
                        this.reloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                request();
                            }
                        });
                    }
                }else{
                    this.formView.setVisibility(View.GONE);
                    this.progressBar.setVisibility(View.GONE);
                    this.reloadButton.setVisibility(View.VISIBLE);
                    this.reloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            request();
                        }
                    });

                }
            }else{
                this.formView.setVisibility(View.GONE);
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
    }

    /**
     * Creates a local supervision draft for the template at position. It appends a new key to the
     * "offline<entity>WithoutId" list, stores the matching questionnaire under that key, and opens
     * the detail screen.
     */
    private void offline(int position, SupervisionBaseistHeader response){
        Util.supervisionMemory=new SupervisionMemory();
        // Without a server id, the template id acts as the provisional id, and the draft starts
        // unpublished as "0".
        Util.supervisionMemory.setProvisionalId(response.getData().get(position).getId());
        Util.supervisionMemory.setPublished("0");
        // A timestamp such as 20240131_154500, used in the local key, so drafts made on the same
        // template are told apart.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());

        SharedPreferences sharedpreferences;
        SharedPreferences.Editor sharedpreferencesEditor;

        sharedpreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

        // The list of offline drafts is stored per entity name; a missing entry means this is the
        // first draft for that entity.
        String jsonWithoutId = sharedpreferences.getString("offline"+ Util.entity_name+"WithoutId",null);
        if(jsonWithoutId!=null){
            SupervisionWithoutId supervisionWithoutId = SupervisionWithoutId.create(jsonWithoutId);
            // The third key field is a running number taken before the add: with 2 drafts already
            // stored, the new key gets 3.
            supervisionWithoutId.getSupervisions().add(Util.entity_name+"New:"+ Util.entity_id+":"+(supervisionWithoutId.getSupervisions().size()+1)+":"+ Util.userLogin.getId()+":"+currentDateandTime+":"+response.getData().get(position).getId());
            System.out.println(Util.entity_name+"New:"+ Util.entity_id+":"+(supervisionWithoutId.getSupervisions().size()+1)+":"+ Util.userLogin.getId()+":"+currentDateandTime+":"+response.getData().get(position).getId());
            // size() is read after the add, so with 2 earlier drafts it is again 3 and the offline
            // string equals the key just stored.
            Util.supervisionMemory.setOfflineString(Util.entity_name+"New:"+ Util.entity_id+":"+(supervisionWithoutId.getSupervisions().size())+":"+ Util.userLogin.getId()+":"+currentDateandTime+":"+response.getData().get(position).getId());
            sharedpreferencesEditor = sharedpreferences.edit();
            String jsonSupervision = supervisionWithoutId.serialize();
            sharedpreferencesEditor.putString("offline"+ Util.entity_name+"WithoutId",jsonSupervision);
            sharedpreferencesEditor.apply();
        }else{
            SupervisionWithoutId supervisionWithoutId= new SupervisionWithoutId();
            supervisionWithoutId.setSupervisions(new ArrayList<String>());
            // First draft for this entity: the list is created and the running number is 1.
            supervisionWithoutId.getSupervisions().add(Util.entity_name+"New:"+ Util.entity_id+":1:"+ Util.userLogin.getId()+":"+currentDateandTime+":"+response.getData().get(position).getId());
            System.out.println(Util.entity_name+"New:"+ Util.entity_id+":1:"+ Util.userLogin.getId()+":"+currentDateandTime+":"+response.getData().get(position).getId());
            Util.supervisionMemory.setOfflineString(Util.entity_name+"New:"+ Util.entity_id+":1:"+ Util.userLogin.getId()+":"+currentDateandTime+":"+response.getData().get(position).getId());
            sharedpreferencesEditor = sharedpreferences.edit();
            String jsonSupervision = supervisionWithoutId.serialize();
            sharedpreferencesEditor.putString("offline"+ Util.entity_name+"WithoutId",jsonSupervision);
            sharedpreferencesEditor.apply();
        }


        sharedpreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
        sharedpreferencesEditor = sharedpreferences.edit();




        // Keeps the last cached form whose id matches the chosen template. If none matches, the
        // header is serialized without data.
        QuestionaireHeader questionaireHeader = new QuestionaireHeader();
        for(EvaluationFormsMemory evaluationForm: evaluationFormsMemories){
            if(evaluationForm.getId().equals(response.getData().get(position).getId())){
                questionaireHeader.setData(evaluationForm);
            }
        }

        String jsonQuestionaire = questionaireHeader.serialize();
        // The questionnaire is stored under the same key that was added to the draft list, which
        // links the list entry to its form content.
        sharedpreferencesEditor.putString(Util.supervisionMemory.getOfflineString(),jsonQuestionaire);
        sharedpreferencesEditor.apply();

        // The detail screen reads its draft from Util.supervisionMemory, so this start must come
        // after that object is fully set.
        startActivity(new Intent().setClass(ActivitySupervisionBaseActivity.this, ActivitySupervisionDetailActivity.class));
    }

    /**
     * Builds the spinner from the response, then decides the next step. With exactly one template
     * it skips user choice: online it goes straight to continueButtonPress(), offline straight to
     * offline(0). With zero or several templates it shows the form.
     */
    private void loadData(SupervisionBaseistHeader response, boolean internet){
        supervisionBaseMemories = response.getData();

        // Names are appended and the list is never cleared, so a second call would add them after
        // any names already present.
        for(int i=0;i<response.getData().size();i++){
            SupervisionBaseMemory supervisionBaseMemory=response.getData().get(i);
            supervisionList.add(supervisionBaseMemory.getName());
        }

        reloadDataSupervision();

        // With one template, the offline path passes response directly, which holds the cached
        // templates built in request().
        if(response.getData().size()==1&&internet){
            continueButtonPress();
        }else if(response.getData().size()==1&&!internet){
            offline(0,response);
        }else {
            this.formView.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
            this.reloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the template list. It tries the server when a network is detected; on a server failure
     * or with no network it rebuilds the list from cached templates. Only when no cache exists
     * does it go to errorData().
     */
    private void request(){
        // The loading state is shown before the finishing check, so a finishing activity just
        // stays on the progress view.
        this.formView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.reloadButton.setVisibility(View.GONE);
        if(!this.isFinishing()) {

            if(Util.isNetworkConnected(this)){
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint(Constants.endpoint)
                        .setRequestInterceptor(Util.requestInterceptor)
                        .build();

                ConnectionService usersService = restAdapter.create(ConnectionService.class);
                usersService.getSupervisionFormsList(Util.userLogin.getApi_token(), Util.entity_name,Util.entity_type,Util.entity_id,Util.entity_key, new Callback<SupervisionBaseistHeader>() {
                    @Override
                    public void success(SupervisionBaseistHeader response, Response response2) {
                        if (!isFinishing()) {
                            // This flag is set before loadData(), so an auto-continue with a
                            // single template takes the online start path.
                            enterInSucces=true;
                            loadData(response,true);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isFinishing()) {

                            SharedPreferences sharedpreferences;
                            sharedpreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            // Cached templates are keyed by entity name, e.g.
                            // "<entity_name>TemplatesArray"; only name and id are copied into the
                            // list that drives the spinner.
                            String jsonTemplate = sharedpreferences.getString(Util.entity_name+"TemplatesArray",null);
                            if(jsonTemplate!=null){
                                SupervisionTemplateHeader supervisionTemplateHeader = SupervisionTemplateHeader.create(jsonTemplate);
                                // These full forms are kept so offline() can later store the
                                // questionnaire for the chosen template.
                                evaluationFormsMemories = supervisionTemplateHeader.getData().getEvaluations();
                                SupervisionBaseistHeader supervisionBaseistHeader = new SupervisionBaseistHeader();
                                supervisionBaseistHeader.setData(new ArrayList<SupervisionBaseMemory>());
                                for(EvaluationFormsMemory evaluationFormsMemory: supervisionTemplateHeader.getData().getEvaluations()){
                                    SupervisionBaseMemory supervisionBaseMemory = new SupervisionBaseMemory();
                                    supervisionBaseMemory.setName(evaluationFormsMemory.getName());
                                    supervisionBaseMemory.setId(evaluationFormsMemory.getId());
                                    supervisionBaseistHeader.getData().add(supervisionBaseMemory);
                                }
                                // Passing false marks the data as offline, so a single template
                                // goes straight to offline() instead of the server.
                                loadData(supervisionBaseistHeader,false);
                            }else {
                                // The server failure is shown only when no cached templates are
                                // available.
                                errorData(error);
                            }
                        }
                    }
                });
            }else{
                // This repeats the cache fallback of the failure callback, but on an error passes
                // null, which always leads to the reload state.
                SharedPreferences sharedpreferences;
                sharedpreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                String jsonTemplate = sharedpreferences.getString(Util.entity_name+"TemplatesArray",null);
                if(jsonTemplate!=null){
                    SupervisionTemplateHeader supervisionTemplateHeader = SupervisionTemplateHeader.create(jsonTemplate);
                    evaluationFormsMemories = supervisionTemplateHeader.getData().getEvaluations();
                    SupervisionBaseistHeader supervisionBaseistHeader = new SupervisionBaseistHeader();
                    supervisionBaseistHeader.setData(new ArrayList<SupervisionBaseMemory>());
                    for(EvaluationFormsMemory evaluationFormsMemory: supervisionTemplateHeader.getData().getEvaluations()){
                        SupervisionBaseMemory supervisionBaseMemory = new SupervisionBaseMemory();
                        supervisionBaseMemory.setName(evaluationFormsMemory.getName());
                        supervisionBaseMemory.setId(evaluationFormsMemory.getId());
                        supervisionBaseistHeader.getData().add(supervisionBaseMemory);
                    }
                    loadData(supervisionBaseistHeader,false);
                }else {
                    errorData(null);
                }
            }
        }
    }

    /**
     * Starts a supervision for the template selected in the spinner. Online, it may require GPS,
     * sends the start request and opens the detail screen on a "200" code. With cached data, it
     * creates an offline draft instead. With no templates, it only shows an error dialog.
     */
    private void continueButtonPress(){
        // Covers both a list that was never loaded (null) and an empty one.
        if(supervisionBaseMemories!=null&&supervisionBaseMemories.size()>0) {
            if (enterInSucces) {
                String locationJson = "";
                // Location is required only when the template's location field is exactly "1";
                // otherwise locationJson stays empty and the request is sent without coordinates.
                if (supervisionBaseMemories.get(supervisionSpinner.getSelectedItemPosition()).getLocation()!=null&&supervisionBaseMemories.get(supervisionSpinner.getSelectedItemPosition()).getLocation().equals("1")) {
                    gps = new GPSTracker(this);

                    if (gps.canGetLocation()) {
                        double latitude = gps.getLatitude();
                        double longitude = gps.getLongitude();

                        // A reading of exactly 0 for either axis counts as no fix. For example,
                        // lat 4.6 and lon -74.1 give the fragment
                        // ,"latitude":"4.6","longitude":"-74.1".
                        if (latitude != 0 && longitude != 0)
                            locationJson = ",\"latitude\":\"" + latitude + "\",\"longitude\":\"" + longitude + "\"";
                        else
                            locationJson = "error";
                    } else
                        locationJson = "error";
                }
                // "Reintentar" reruns this method to read GPS again; "Continuar sin GPS" sets
                // forcePass and reruns it so the request goes out without coordinates; "Cancelar"
                // does nothing.
                if (locationJson.equals("error") && forcePass == false) {
                    new AlertDialog.Builder(this)
                            .setTitle("Error")
                            .setMessage("No se puede acceder a la localización.")
                            .setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    continueButtonPress();
                                }
                            })
                            .setNeutralButton("Continuar sin GPS", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    forcePass = true;
                                    continueButtonPress();
                                }
                            })
                            .setPositiveButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    RestAdapter restAdapter = new RestAdapter.Builder()
                            .setEndpoint(Constants.endpoint)
                            .setRequestInterceptor(Util.requestInterceptor)
                            .build();
                    ConnectionService usersService = restAdapter.create(ConnectionService.class);

                    // The "error" marker becomes an empty fragment here, so it is never sent in
                    // the request body.
                    if (locationJson.equals("error"))
                        locationJson = "";

                    SupervisionBaseMemory supervisionBaseMemory = supervisionBaseMemories.get(supervisionSpinner.getSelectedItemPosition());
                    String json="";
                    // The id is placed unquoted, e.g. id 7 with the fragment above gives
                    // {"evaluationForm": 7,"latitude":"4.6","longitude":"-74.1"}; a null or empty
                    // id leaves the body as an empty string.
                    if (supervisionBaseMemory != null && supervisionBaseMemory.getId() != null && !supervisionBaseMemory.getId().equals(""))
                        json = "{\"evaluationForm\": " + supervisionBaseMemory.getId() + locationJson + "}";

                    // Without a logged-in user or entity id the request cannot be built, so the
                    // app goes back to the splash screen instead.
                    if(Util.userLogin!=null && Util.entity_id!=null) {
                        System.out.println("jordan: " + Util.entity_name + " " + Util.entity_type + " " + Util.entity_id);
                        usersService.putStartSupervision("application/json", Util.userLogin.getApi_token(), Util.entity_name, Util.entity_type, Util.entity_id, new TypedString(json), new Callback<SupervisionBaseResponseHeader>() {
                            @Override
                            public void success(SupervisionBaseResponseHeader adapter, Response response) {
                                if (!isFinishing()) {
                                    // Success is judged by the code string in the response body,
                                    // not by the HTTP status; any code other than "200" shows the
                                    // session error dialog.
                                    if (adapter.getData().getCode().equals("200")) {
                                        Util.supervisionMemory = new SupervisionMemory();
                                        Util.supervisionMemory.setId(adapter.getData().getEntity_evaluation_id());
                                        // Util.entity_id is shared state: from here on it holds
                                        // the new evaluation id instead of the entity id that was
                                        // used to request templates.
                                        Util.entity_id = Util.supervisionMemory.getId();
                                        Util.supervisionMemory.setPublished("0");
                                        Intent intent = new Intent().setClass(ActivitySupervisionBaseActivity.this, ActivitySupervisionDetailActivity.class);
                                        startActivity(intent);
                                    } else {
                                        if (!isFinishing()) {
                                            new AlertDialog.Builder(ActivitySupervisionBaseActivity.this)
                                                    .setTitle("Error")
                                                    .setMessage("Ocurrio un error al intentar crear la sesion, intente mas tarde")
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {}
                                                    })
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .show();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (!isFinishing()) {
                                    if (error != null) {
                                        if (error.getMessage() != null) {
                                            if (error.getMessage().equals("401 Unauthorized")) {
                                                new AlertDialog.Builder(ActivitySupervisionBaseActivity.this)
                                                        .setTitle("Error")
                                                        .setMessage("Sesión expirada")
                                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                SharedPreferences pref = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                                String json = pref.getString("user", null);

                                                                if (json != null) {
                                                                    pref.edit().clear().commit();
                                                                }

                                                                Util.userLogin = null;

                                                                Intent intent = new Intent().setClass(ActivitySupervisionBaseActivity.this, GeneralHomeActivity.class);
                                                                intent.putExtra("menuType", 2);
                                                                startActivity(intent);
                                                            }
                                                        })
                                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                                        .show();
                                            } else {
                                                // From now on, the reload button retries starting
                                                // the supervision, not loading the template list.
                                                formView.setVisibility(View.GONE);
                                                progressBar.setVisibility(View.GONE);
                                                reloadButton.setVisibility(View.VISIBLE);
                                                reloadButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        continueButtonPress();
                                                    }
                                                });
                                            }
                                        } else {
                                            formView.setVisibility(View.GONE);
                                            progressBar.setVisibility(View.GONE);
                                            reloadButton.setVisibility(View.VISIBLE);
                                            reloadButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    continueButtonPress();
                                                }
                                            });
                                        }
                                    } else {
                                        formView.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                        reloadButton.setVisibility(View.VISIBLE);
                                        reloadButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                continueButtonPress();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }else{
                        // Missing login or entity data here leads to the splash screen, and this
                        // activity stays open behind it.
                        startActivity(new Intent().setClass(this, SplashScreenActivity.class));
                    }
                }
            } else {
                // No online list was loaded, so the cached templates are wrapped in a header and
                // turned into an offline draft for the selected position.
                SupervisionBaseistHeader supervisionBaseistHeader = new SupervisionBaseistHeader();
                supervisionBaseistHeader.setData(supervisionBaseMemories);
                offline(supervisionSpinner.getSelectedItemPosition(), supervisionBaseistHeader);
            }
        }else{
            // Shown when the template list is null or empty; no request is made and no draft is
            // created.
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("No hay plantillas para seleccionar")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Builds a new adapter over supervisionList on each call and attaches it to the spinner, so
     * the spinner shows the list as it stands at that moment.
     */
    private void reloadDataSupervision(){

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, supervisionList);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        supervisionSpinner.setAdapter(dataAdapter);
    }

}
