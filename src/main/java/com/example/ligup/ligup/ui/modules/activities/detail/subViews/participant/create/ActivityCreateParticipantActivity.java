/*
 * Builds and runs a form for creating or editing a participant. The form is a RecyclerView whose
 * rows are a header of personal-data questions, then the shared questions in
 * Util.questionParticipantCreateMemories, then trailing null placeholders for the adapter's extra
 * rows. onCreate picks how the header is filled from Util.editableMessagesSyncMemory and
 * Util.parentEditProfile: from static Util state, from the logged-in user, from a synced
 * participant, or from a server reply that arrives later. fillDependencies must run on the
 * finished list before the adapter is built, because it links conditional questions to the options
 * that reveal them and moves those questions into children. optionParentClicked later moves rows
 * between children and the list and notifies the adapter by position, while onActivityResult
 * crops, saves and hands camera or gallery photos to the adapter's public fields.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.create;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.ParticipantResponseHeader;
import com.example.ligup.ligup.models.entities.objects.AnswerMemory;
import com.example.ligup.ligup.models.entities.objects.AnswerOptionMemory;
import com.example.ligup.ligup.models.entities.objects.OptionParticipantCreate;
import com.example.ligup.ligup.models.entities.objects.QuestionParticipantCreateMemory;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registered as the adapter's click listener, so option taps on choice questions come back to
 * optionParentClicked, which edits the same list the adapter renders.
 */
public class ActivityCreateParticipantActivity extends AppCompatActivity implements ActivityCreateParticipantAdapter.OnClickItemListener {

    /**
     * Public so other code can reach the views; the "participant" path hides listView and shows
     * progressBar while its request runs.
     */
    public RecyclerView listView;

    public ProgressBar progressBar;

    private Button reloadButton;

    /**
     * Both stay "" when the launching intent lacks the extra, and are passed unchanged to every
     * adapter this screen builds.
     */
    private String typeId = "";
    private String countryId = "";

    /**
     * Row list for the adapter: header questions first, shared questions next, null placeholders
     * last. The same object is handed to the adapter and then edited in place by
     * optionParentClicked, so index arithmetic there depends on its layout.
     */
    private List<QuestionParticipantCreateMemory> questionaireHeader;

    /**
     * Null until an adapter is built; on the "participant" path that only happens inside the
     * success callback, yet onActivityResult and onRequestPermissionsResult dereference it
     * directly.
     */
    private ActivityCreateParticipantAdapter listAdapter;

    private View noInternetView;

    // Number of extra rows the listView has besides the questions.
    private int rowsAdded = 0;

    /**
     * Questions that fillDependencies pulled out of the list because an option controls them;
     * optionParentClicked re-inserts from here and checks contains first, so a row already shown
     * is not added twice.
     */
    public List<QuestionParticipantCreateMemory> children = new ArrayList<>();

    private Boolean internet  = true;

    /**
     * Reads the intent extras and wires the views, then fills questionaireHeader by source: sync
     * branch, one of the parentEditProfile cases, or the async server load. Afterwards it appends
     * the shared questions and, except for "participant", adds the placeholders and builds the
     * adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_participant);

        // The hasExtra guards keep the "" defaults instead of letting getStringExtra return null
        // into the adapter.
        if (getIntent().hasExtra("typeId"))
            typeId = getIntent().getStringExtra("typeId");
        if (getIntent().hasExtra("countryId"))
            countryId = getIntent().getStringExtra("countryId");


        this.noInternetView    = findViewById(R.id.noInternetView);
        listView    = (RecyclerView)findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        listView.setLayoutManager(llm);
        reloadButton=(Button)findViewById(R.id.reloadButton);
        progressBar=(ProgressBar)findViewById(R.id.progress);

        // Initial state shows the list; only the "participant" case swaps to the spinner, and its
        // callbacks swap back.
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        Button backButton = (Button)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Guarantees a non-null list, because it is later passed to addAll and queried with size()
        // without further checks.
        if(Util.questionParticipantCreateMemories == null)
            Util.questionParticipantCreateMemories = new ArrayList<>();


        // rut and fromError feed setRutError and setFromError on the adapter; they stay "" and
        // false unless the sync branch below sets them.
        questionaireHeader= new ArrayList<>();
        String rut = "";
        boolean fromError = false;
        //We check if we are coming from a user list master log, in that case we will load the participant
        //with data in the header
        if(Util.editableMessagesSyncMemory == null){
            switch (Util.parentEditProfile){
                //Coming from a register screen
                case "":

                case "frontend":
                    //If there is no participant being created yet
                    if(Util.participantCreate == null) {
                        // Six header rows in fixed order: name, paternal and maternal last name,
                        // email, birthdate and gender. Every branch below repeats the same keys
                        // and order, and the adapter receives them as ordinary rows.
                        this.questionaireHeader.add(new QuestionParticipantCreateMemory("Nombre", "name", "Alexis", "text", "1", null));
                        this.questionaireHeader.add(new QuestionParticipantCreateMemory("Apellido paterno", "f_lastname", "Sánchez", "text", "1", null));
                        this.questionaireHeader.add(new QuestionParticipantCreateMemory("Apellido materno", "m_lastname", "Sánchez", "text", "1", null));
                        this.questionaireHeader.add(new QuestionParticipantCreateMemory("Email", "email", "alexis.sanchez@laroja.cl", "text", "0", null));
                        //Fill the birthdate if one was stored
                        AnswerMemory answerBirthday = null;
                        // equals is called directly on Util.birthParticipantCreate, so it must be
                        // non-null here. A stored date is turned into the birthdate answer and
                        // then reset to "", so it is applied only once.
                        if (!Util.birthParticipantCreate.equals("")) {
                            answerBirthday = new AnswerMemory(Util.birthParticipantCreate, "0");
                            Util.birthParticipantCreate = "";
                        }
                        this.questionaireHeader.add(new QuestionParticipantCreateMemory("Fecha de nacimiento", "birthdate", "", "datetime", "1", null, answerBirthday));
                        OptionParticipantCreate optionM = new OptionParticipantCreate("M", "M", "Masculino");
                        OptionParticipantCreate optionF = new OptionParticipantCreate("F", "F", "Femenino");
                        List<OptionParticipantCreate> genderOptions = new ArrayList<>();
                        genderOptions.add(optionM);
                        genderOptions.add(optionF);
                        this.questionaireHeader.add(new QuestionParticipantCreateMemory("Género", "gender", "", "options", "1", genderOptions));
                    }else{
                        //If the participant has no ID, we fill in the data we already have
                        if(Util.participantCreate.getId() == null) {
                            // Each field gets an answer only when the stored participant has a
                            // value; otherwise the row is built with a null answer and starts
                            // empty.
                            AnswerMemory answerName = null;
                            if( Util.participantCreate.getName() != null)
                            {
                                answerName = new AnswerMemory(Util.participantCreate.getName());
                            }
                            this.questionaireHeader.add(new QuestionParticipantCreateMemory("Nombre", "name", "Alexis", "text", "1", null, answerName));
                            AnswerMemory answerLastName = null;
                            if( Util.participantCreate.getF_lastname() != null)
                            {
                                answerLastName = new AnswerMemory(Util.participantCreate.getF_lastname());
                            }
                            this.questionaireHeader.add(new QuestionParticipantCreateMemory("Apellido paterno", "f_lastname", "Sánchez", "text", "1", null, answerLastName));
                            AnswerMemory answerMLastName = null;
                            if( Util.participantCreate.getM_lastname() != null)
                            {
                                answerMLastName = new AnswerMemory(Util.participantCreate.getM_lastname());
                            }
                            this.questionaireHeader.add(new QuestionParticipantCreateMemory("Apellido materno", "m_lastname", "Sánchez", "text", "1", null, answerMLastName));
                            AnswerMemory answermEmail = null;
                            if( Util.participantCreate.getEmail() != null)
                            {
                                answermEmail = new AnswerMemory(Util.participantCreate.getEmail());
                            }
                            this.questionaireHeader.add(new QuestionParticipantCreateMemory("Email", "email", "alexis.sanchez@laroja.cl", "text", "0", null, answermEmail));
                            //Fill the birthdate from the participant or from the stored one
                            AnswerMemory answerBirthday = null;
                            // The participant's own birthdate, reformatted through
                            // convertDateFormater with mode 9, wins over the stored one. The
                            // stored date is consumed and cleared only when it is actually used.
                            if( Util.participantCreate.getBirthdate() != null)
                            {
                                answerBirthday = new AnswerMemory(Util.convertDateFormater( Util.participantCreate.getBirthdate(), 9));
                            }else if (Util.birthParticipantCreate != null && !Util.birthParticipantCreate.equals("")) {
                                answerBirthday = new AnswerMemory(Util.birthParticipantCreate, "0");
                                Util.birthParticipantCreate = "";
                            }
                            this.questionaireHeader.add(new QuestionParticipantCreateMemory("Fecha de nacimiento", "birthdate", "", "datetime", "1", null, answerBirthday));
                            AnswerMemory answerGender = null;
                            // The gender answer wraps the stored gender id in a one-item selection
                            // list, the same shape the option rows use.
                            if(Util.participantCreate.getGender() != null) {
                                ArrayList<AnswerOptionMemory> selected = new ArrayList<>();
                                selected.add(new AnswerOptionMemory(Util.participantCreate.getGender()));
                                answerGender = new AnswerMemory(selected);
                            }
                            OptionParticipantCreate optionM = new OptionParticipantCreate("M", "M", "Masculino");
                            OptionParticipantCreate optionF = new OptionParticipantCreate("F", "F", "Femenino");
                            List<OptionParticipantCreate> genderOptions = new ArrayList<>();
                            genderOptions.add(optionM);
                            genderOptions.add(optionF);
                            this.questionaireHeader.add(new QuestionParticipantCreateMemory("Género", "gender", "", "options", "1", genderOptions, answerGender));
                        }
                    }
                    break;
                // Same six rows as a new participant on the "frontend" path, built without looking
                // at Util.participantCreate.
                case "complex":{
                    this.questionaireHeader.add(new QuestionParticipantCreateMemory("Nombre", "name", "Alexis", "text", "1", null));
                    this.questionaireHeader.add(new QuestionParticipantCreateMemory("Apellido paterno", "f_lastname", "Sánchez", "text", "1", null));
                    this.questionaireHeader.add(new QuestionParticipantCreateMemory("Apellido materno", "m_lastname", "Sánchez", "text", "1", null));
                    this.questionaireHeader.add(new QuestionParticipantCreateMemory("Email", "email", "alexis.sanchez@laroja.cl", "text", "0", null));
                    //Fill the birthdate if one was stored
                    AnswerMemory answerBirthday = null;
                    if (!Util.birthParticipantCreate.equals("")) {
                        answerBirthday = new AnswerMemory(Util.birthParticipantCreate, "0");
                        Util.birthParticipantCreate = "";
                    }
                    this.questionaireHeader.add(new QuestionParticipantCreateMemory("Fecha de nacimiento", "birthdate", "", "datetime", "1", null, answerBirthday));
                    OptionParticipantCreate optionM = new OptionParticipantCreate("M", "M", "Masculino");
                    OptionParticipantCreate optionF = new OptionParticipantCreate("F", "F", "Femenino");
                    List<OptionParticipantCreate> genderOptions = new ArrayList<>();
                    genderOptions.add(optionM);
                    genderOptions.add(optionF);
                    this.questionaireHeader.add(new QuestionParticipantCreateMemory("Género", "gender", "", "options", "1", genderOptions));
                    break;
                }
                case "profile":{
                    // Copies the logged-in user's rut into Util.rutParticipantCreate and prefills
                    // every header row from Util.userLogin, with the birthdate reformatted through
                    // mode 24.
                    Util.rutParticipantCreate = Util.userLogin.getRut();
                    this.questionaireHeader.add(new QuestionParticipantCreateMemory("Nombre", "name", "Alexis", "text", "1", null, new AnswerMemory(Util.userLogin.getName(),"0")));
                    this.questionaireHeader.add(new QuestionParticipantCreateMemory("Apellido paterno", "f_lastname", "Sánchez", "text", "1", null, new AnswerMemory(Util.userLogin.getF_lastname(),"0")));
                    this.questionaireHeader.add(new QuestionParticipantCreateMemory("Apellido materno", "m_lastname", "Sánchez", "text", "1", null, new AnswerMemory(Util.userLogin.getM_lastname(),"0")));
                    this.questionaireHeader.add(new QuestionParticipantCreateMemory("Email", "email", "alexis.sanchez@laroja.cl", "text", "0", null, new AnswerMemory(Util.userLogin.getEmail(),"0")));
                    this.questionaireHeader.add(new QuestionParticipantCreateMemory("Fecha de nacimiento", "birthdate", "", "datetime", "1", null, new AnswerMemory(Util.convertDateFormater( Util.userLogin.getBirthdate(), 24),"0")));
                    OptionParticipantCreate optionM = new OptionParticipantCreate("M","M", "Masculino");
                    OptionParticipantCreate optionF = new OptionParticipantCreate("F","F", "Femenino");
                    List<OptionParticipantCreate> genderOptions = new ArrayList<>();
                    genderOptions.add(optionM);
                    genderOptions.add(optionF);
                    // The selection list gets an entry only when gender is exactly "M" or "F". For
                    // any other value, or null, the gender row still gets an AnswerMemory, but
                    // with an empty selection.
                    AnswerOptionMemory response = new AnswerOptionMemory();
                    List<AnswerOptionMemory> selected = new ArrayList<>();
                    if(Util.userLogin.getGender() != null){
                        if(Util.userLogin.getGender().equals("M")){
                            response.setId("M");
                            response.setName("Masculino");
                            selected.add(response);
                        }else if(Util.userLogin.getGender().equals("F")){
                            response.setId("F");
                            response.setName("Femenino");
                            selected.add(response);
                        }
                    }
                    this.questionaireHeader.add(new QuestionParticipantCreateMemory("Género", "gender", "", "options", "1", genderOptions, new AnswerMemory(selected,"0")));
                    break;
                }
                // The header is loaded asynchronously. onCreate carries on at once, and the
                // "participant" check further down skips building the adapter, so the list stays
                // empty until success arrives.
                case "participant":{
                    listView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    final RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint)
                            .setRequestInterceptor(Util.requestInterceptor).build();
                    ConnectionService service = restAdapter.create(ConnectionService.class);
                    // Sends the content type, the user's api token, the current activity id and
                    // the participant's user id. Either success or failure runs later on the
                    // callback.
                    service.editParticipant("application/json", Util.userLogin.getApi_token(),
                            Util.activityEntry.getId(), Util.participantMemory.getUser().getId(),
                            new Callback<ParticipantResponseHeader>() {
                                @Override
                                public void success(ParticipantResponseHeader participantResponseHeader, Response response) {
                                    // Visibility is restored before branching, so the spinner
                                    // disappears whether the reply is accepted or rejected.
                                    listView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    // getError is compared as the string "false"; any other value,
                                    // including null, falls through to the error dialog.
                                    if ("false".equals(participantResponseHeader.getError())) {
                                        // Clears any in-progress participant and replaces the
                                        // shared questions with the server's set, so later reads
                                        // of Util.questionParticipantCreateMemories see the
                                        // fetched questions.
                                        Util.participantCreate = null;
                                        Util.questionParticipantCreateMemories = participantResponseHeader.getData().getQuestions();
                                        Util.rutParticipantCreate = participantResponseHeader.getData().getUser().getRut();
                                        Util.rutParticipantCreate = participantResponseHeader.getData().getUser().getRut();
                                        // A fresh list is built, which discards the shared
                                        // questions onCreate appended to the old list before this
                                        // reply arrived.
                                        questionaireHeader = new ArrayList<>();
                                        questionaireHeader.add(new QuestionParticipantCreateMemory("Nombre", "name", "Alexis", "text", "1", null, new AnswerMemory(participantResponseHeader.getData().getUser().getName(), "0")));
                                        questionaireHeader.add(new QuestionParticipantCreateMemory("Apellido paterno", "f_lastname", "Sánchez", "text", "1", null, new AnswerMemory(participantResponseHeader.getData().getUser().getF_lastname(), "0")));
                                        questionaireHeader.add(new QuestionParticipantCreateMemory("Apellido materno", "m_lastname", "Sánchez", "text", "1", null, new AnswerMemory(participantResponseHeader.getData().getUser().getM_lastname(), "0")));
                                        questionaireHeader.add(new QuestionParticipantCreateMemory("Email", "email", "alexis.sanchez@laroja.cl", "text", "0", null, new AnswerMemory(participantResponseHeader.getData().getUser().getEmail(), "0")));
                                        questionaireHeader.add(new QuestionParticipantCreateMemory("Fecha de nacimiento", "birthdate", "", "datetime", "1", null, new AnswerMemory(Util.convertDateFormater(participantResponseHeader.getData().getUser().getBirthdate(), 24), "0")));
                                        OptionParticipantCreate optionM = new OptionParticipantCreate("M", "M", "Masculino");
                                        OptionParticipantCreate optionF = new OptionParticipantCreate("F", "F", "Femenino");
                                        List<OptionParticipantCreate> genderOptions = new ArrayList<>();
                                        genderOptions.add(optionM);
                                        genderOptions.add(optionF);
                                        // genderAnswer is always added to the response list; when
                                        // gender is null or neither "M" nor "F", it goes in with
                                        // no id or name set.
                                        AnswerOptionMemory genderAnswer = new AnswerOptionMemory();
                                        if(participantResponseHeader.getData().getUser().getGender() != null) {
                                           if (participantResponseHeader.getData().getUser().getGender().equals("M")) {
                                               genderAnswer.setId("M");
                                               genderAnswer.setName("Masculino");
                                           } else if (participantResponseHeader.getData().getUser().getGender().equals("F")){
                                               genderAnswer.setId("F");
                                               genderAnswer.setName("Femenino");
                                           }
                                        }
                                        List<AnswerOptionMemory> responseList = new ArrayList<>();
                                        responseList.add(genderAnswer);
                                        questionaireHeader.add(new QuestionParticipantCreateMemory("Género", "gender", "", "options", "1", genderOptions, new AnswerMemory(responseList, "0")));
                                        // Server questions follow the six header rows, then
                                        // exactly three null placeholders, so rowsAdded is fixed
                                        // at 3. The rut-and-name extra rows of the other path are
                                        // not added here.
                                        questionaireHeader.addAll(participantResponseHeader.getData().getQuestions());
                                        questionaireHeader.add(null);
                                        questionaireHeader.add(null);
                                        questionaireHeader.add(null);
                                        rowsAdded =3;
                                        // Runs before the adapter exists, so controlled questions
                                        // are already out of the list when the first rows bind.
                                        fillDependencies();
                                        listAdapter = new ActivityCreateParticipantAdapter(ActivityCreateParticipantActivity.this, questionaireHeader,rowsAdded, typeId, countryId);
                                        listAdapter.setOnClickItemListener(ActivityCreateParticipantActivity.this);
                                        listAdapter.setRutError(participantResponseHeader.getData().getUser().getRut());
                                        listAdapter.setFromError(false);
                                        listAdapter.setPhoto(participantResponseHeader.getData().getUser().getPhoto());
                                        listView.setAdapter(listAdapter);
                                    } else {
                                        // Shows the first element of the reply's message list,
                                        // cast to CharSequence; pressing Ok closes the screen.
                                        new AlertDialog.Builder(ActivityCreateParticipantActivity.this)
                                                .setTitle("Error")
                                                .setMessage((CharSequence) participantResponseHeader.getData().getMessage().get(0))
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                       finish();
                                                    }
                                                })
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .show();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    listView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    error.printStackTrace();

                                    // A NETWORK-kind failure gets a fixed no-connection text and
                                    // other kinds show Retrofit's own message. In both cases Ok
                                    // closes the screen, since there is no header to edit.
                                    new AlertDialog.Builder(ActivityCreateParticipantActivity.this)
                                            .setTitle("Error")
                                            .setMessage(error.getKind() == RetrofitError.Kind.NETWORK
                                                    ? "No posee conexión de datos activa, revise y vuela a intentarlo más tarde"
                                                    : error.getMessage())
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                }
                            });
                    break;
                }
            }
        }else{//Coming from an editable messages sync
            //We first look for the original participant
            //Look if we have the participant
            UserEntry participant = null;
            // Scans the synced participants for a matching rut. Without a break the last match
            // wins, and participant stays null when none matches.
            for(UserEntry temp: Util.syncHeader.getData().getParticipants()){
                if(Util.editableMessagesSyncMemory.getRut().equals(temp.getRut())){
                    participant = temp;
                }
            }

            // The RUT row always comes first in this branch, answered with the sync entry's rut;
            // the other header rows are added only when a synced participant matched.
            this.questionaireHeader.add(new QuestionParticipantCreateMemory("RUT", "rut", "11111111-1", "text", "1", null));
            this.questionaireHeader.get(this.questionaireHeader.size()-1).setAnswer(new AnswerMemory(Util.editableMessagesSyncMemory.getRut(),"0"));
            //If not null, this participant included an edition
            if( participant != null) {
                this.questionaireHeader.add(new QuestionParticipantCreateMemory("Nombre", "name", "Alexis", "text", "1", null));
                this.questionaireHeader.get(this.questionaireHeader.size() - 1).setAnswer(new AnswerMemory(participant.getName(), "0"));
                this.questionaireHeader.add(new QuestionParticipantCreateMemory("Apellido paterno", "f_lastname", "Sánchez", "text", "1", null));
                this.questionaireHeader.get(this.questionaireHeader.size() - 1).setAnswer(new AnswerMemory(participant.getF_lastname(), "0"));
                this.questionaireHeader.add(new QuestionParticipantCreateMemory("Apellido materno", "m_lastname", "Sánchez", "text", "1", null));
                this.questionaireHeader.get(this.questionaireHeader.size() - 1).setAnswer(new AnswerMemory(participant.getM_lastname(), "0"));
                this.questionaireHeader.add(new QuestionParticipantCreateMemory("Email", "email", "alexis.sanchez@laroja.cl", "text", "0", null));
                this.questionaireHeader.get(this.questionaireHeader.size() - 1).setAnswer(new AnswerMemory(participant.getEmail(), "0"));
                this.questionaireHeader.add(new QuestionParticipantCreateMemory("Fecha de nacimiento", "birthdate", "", "datetime", "1", null));
                // The birthdate answer is the participant's value as is, without the
                // convertDateFormater step the other branches apply.
                this.questionaireHeader.get(this.questionaireHeader.size() - 1).setAnswer(new AnswerMemory(participant.getBirthdate(), "0"));
                OptionParticipantCreate optionM = new OptionParticipantCreate("M", "M", "Masculino");
                OptionParticipantCreate optionF = new OptionParticipantCreate("F", "F", "Femenino");
                List<OptionParticipantCreate> genderOptions = new ArrayList<>();
                genderOptions.add(optionM);
                genderOptions.add(optionF);
                this.questionaireHeader.add(new QuestionParticipantCreateMemory("Género", "gender", "", "options", "1", genderOptions));
                List<AnswerOptionMemory> genderAnswers = new ArrayList<>();
                // The gender answer is a single AnswerOptionMemory with only its id set from the
                // participant's gender.
                genderAnswers.add(new AnswerOptionMemory());
                genderAnswers.get(genderAnswers.size()-1).setId(participant.getGender());
                this.questionaireHeader.get(this.questionaireHeader.size() - 1).setAnswer(new AnswerMemory(genderAnswers, "0"));
            }
            // Marks the adapter as coming from an error with this rut. The sync memory is cleared
            // so that opening the screen again goes through the normal switch.
            fromError = true;
            rut = Util.editableMessagesSyncMemory.getRut();
            Util.editableMessagesSyncMemory = null;
        }
        //We get the questions that this participant needs to answer
        //We add the questions to the list
        this.questionaireHeader.addAll(Util.questionParticipantCreateMemories);
        if(!Util.parentEditProfile.equals("participant")) {
            //And we add 3 empty entries to the questionaireHeader List for the adapter's extra rows.
            this.questionaireHeader.add(null);
            this.questionaireHeader.add(null);
            this.questionaireHeader.add(null);
            rowsAdded = 3;
            //When the participant already has a rut and a name, the adapter needs extra rows.
            if(Util.participantCreate != null)
                if(Util.participantCreate.getRut() != null && Util.participantCreate.getName() != null) {
                    // For example, six header rows, two shared questions and a participant with
                    // both rut and name give 6 + 2 + 3 + 1 + 1 = 13 entries, with rowsAdded = 5.
                    this.questionaireHeader.add(null);
                    rowsAdded = rowsAdded+1;
                    // The second extra row appears only when at least one shared question exists;
                    // with none, rowsAdded stops at 4.
                    if(Util.questionParticipantCreateMemories.size() > 0){
                        this.questionaireHeader.add(null);
                        rowsAdded = rowsAdded+1;
                    }
                }
            // Hidden questions are removed before the adapter is built. The adapter then keeps the
            // same list object and the final rowsAdded for its position math.
            fillDependencies();
            listAdapter = new ActivityCreateParticipantAdapter(this, questionaireHeader, rowsAdded, typeId, countryId);
            listAdapter.setListener(this);
            listAdapter.setRutError(rut);
            listAdapter.setFromError(fromError);
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Re-evaluated every time the screen becomes visible, so coming back after connectivity
     * changes updates the banner.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // We check if we have internet
        if (!isFinishing() && Util.isNetworkConnected(this)) {
            this.noInternetView.setVisibility(View.GONE);
        }else{
            this.noInternetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles results from the camera (request code 1) and gallery (request code 2). Each crops
     * the image to a centered square, stores it in the adapter's fotoBitmap and writes a JPEG
     * copy. Cancelled or failed results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // imageIsNotNull is set in each branch only once a photo is shown.
            if (requestCode == 1) {
                // Searches only the top level of external storage for a file named photoName. If
                // none matches, f stays the directory itself, decodeFile returns null and the
                // getWidth call below throws. The outer catch swallows that, and the photo fields
                // keep their earlier values.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals(listAdapter.photoName)) {
                        f = temp;
                        break;
                    }
                }
                try {
                    Bitmap bitmap;
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),
                            bitmapOptions);
                    //Square the bitmap
                    Bitmap squareBitmap;
                    // Centered square crop. For a 4000×3000 image the width branch gives x = 2000
                    // − 1500 = 500 and a 3000×3000 square; a 3000×4000 portrait gives y = 500
                    // instead.
                    if (bitmap.getWidth() >= bitmap.getHeight()) {
                        squareBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2 - bitmap.getHeight()/2, 0,bitmap.getHeight(), bitmap.getHeight());
                    }else {
                        squareBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight()/2 - bitmap.getWidth()/2, bitmap.getWidth(), bitmap.getWidth());
                    }
                    // The square is passed through Util.scaleDown with 1024 and true, then through
                    // Util.rotateBitmapOrientation with the source path; each result replaces
                    // fotoBitmap.
                    listAdapter.fotoBitmap = Util.scaleDown(squareBitmap, 1024, true);
                    listAdapter.fotoBitmap = Util.rotateBitmapOrientation(listAdapter.fotoBitmap, f.getAbsolutePath());
                    listAdapter.photoImageView.setImageBitmap(listAdapter.fotoBitmap);
                    // The camera photo is shown before saving is attempted, so it appears even
                    // when req_images cannot be created.
                    listAdapter.imageIsNotNull = 1;
                    DisplayMetrics outMetrics = new DisplayMetrics();

                    if (getSystemService(Context.WINDOW_SERVICE) != null) {
                        if (((WindowManager) getSystemService(Context.
                                WINDOW_SERVICE)).getDefaultDisplay() != null) {
                            ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                                    .getDefaultDisplay().getMetrics(outMetrics);
                        }
                    }

                    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

                    // mkdir creates only the last directory level. If it fails, nothing is saved
                    // and filePath keeps whatever value it had before.
                    File myDir = new File(extStorageDirectory + "/req_images");
                    boolean success = true;
                    if (!myDir.exists()) {
                        success = myDir.mkdir();
                    }
                    if (success) {
                        // The name uses a random number from 0 to 9999, and an existing file with
                        // that name is deleted, so a collision replaces an earlier image.
                        String fname = "Image-" + new Random().nextInt(10000) + ".jpg";
                        File file = new File(myDir, fname);
                        if (file.exists())
                            file.delete();
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(file);

                            // compress reports whether encoding succeeded; the written flag gates
                            // the filePath update below.
                            boolean written = listAdapter.fotoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                            out.close();
                            // filePath points at the new name only once the image is written.
                            if (written)
                                listAdapter.filePath = file.getAbsolutePath();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally close also releases the stream when compress or flush
                            // throws before the close in the try block runs.
                            Util.closeQuietly(out);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 2) {
                // The picked Uri is resolved to a file path through the MediaStore DATA column.
                // Without a cursor, a row or that column, the path stays null.
                String picturePath = Util.picturePath(this, data.getData());
                // BitmapFactory.decodeFile returns null for a file it cannot decode, and a null
                // path skips decoding entirely; both leave thumbnail null.
                Bitmap thumbnail = picturePath != null ? BitmapFactory.decodeFile(picturePath) : null;
                // When the path cannot be decoded, nothing below runs.
                if (thumbnail != null) {
                    Bitmap squareBitmap;
                    if (thumbnail.getWidth() >= thumbnail.getHeight()) {
                        squareBitmap = Bitmap.createBitmap(thumbnail, thumbnail.getWidth()/2 - thumbnail.getHeight()/2, 0,thumbnail.getHeight(), thumbnail.getHeight());
                    }else {
                        squareBitmap = Bitmap.createBitmap(thumbnail, 0, thumbnail.getHeight()/2 - thumbnail.getWidth()/2, thumbnail.getWidth(), thumbnail.getWidth());
                    }
                    listAdapter.fotoBitmap = Util.scaleDown(squareBitmap, 1024, true);
                    //Rotate bitmap
                    try {
                        // On an IOException the scaled but unrotated bitmap stays in fotoBitmap.
                        listAdapter.fotoBitmap = Util.rotateBitmapOrientation(listAdapter.fotoBitmap, picturePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

                    File myDir = new File(extStorageDirectory + "/req_images");
                    boolean success = true;
                    if (!myDir.exists()) {
                        success = myDir.mkdir();
                    }
                    if (success) {
                        String fname = "Image-" + new Random().nextInt(10000) + ".jpg";
                        File file = new File(myDir, fname);
                        if (file.exists()) {

                            // A failed delete only prints a message; the FileOutputStream opened
                            // below still truncates and overwrites that file.
                            if (!file.delete()) {
                                System.out.println("no borrado");
                            }
                        }

                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(file);
                            boolean written = listAdapter.fotoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                            out.close();
                            if (written)
                                listAdapter.filePath = file.getAbsolutePath();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Util.closeQuietly(out);
                        }

                        // Unlike the camera branch, the gallery image is shown only after the
                        // req_images directory exists or was created.
                        listAdapter.photoImageView.setImageBitmap(listAdapter.fotoBitmap);
                        listAdapter.imageIsNotNull = 1;
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        if (getSystemService(Context.WINDOW_SERVICE) != null) {
                            if (((WindowManager) getSystemService(Context.
                                    WINDOW_SERVICE)).getDefaultDisplay() != null) {
                                ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                                        .getDefaultDisplay().getMetrics(outMetrics);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     *
     * @param requestCode  The request code passed when requesting the permissions
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Resumes the action whose permission was requested: code 1 reopens the camera flow, code
        // 2 the gallery flow, both through the adapter.
        switch (requestCode) {

            case 1:
                // grantResults can be empty when the request is interrupted, so length is checked
                // before reading the first result; a denial does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listAdapter.cameraClick();
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listAdapter.galleryClick();
                }
                break;
        }
    }

    /**
     * Sets and adds the dependencies for questions that the user needs to answer.
     * A question with a conditional option is hidden until the user selects that option,
     * i.e. a question with a dependency would be,
     * "Question A"
     *      Options: Yes, it will show the next question
     *               No,  it will stay the same
     *
     * "Question B" -> Hidden, until the user clicks the first answer.
     */
    public void fillDependencies() {
        //We go through all of the questionaireHeader elements to see if some of them have conditional_userOptionalData
        for(QuestionParticipantCreateMemory temp : this.questionaireHeader){
            // The null placeholder rows at the tail are skipped in every loop here.
            if(temp != null){
                // A question is conditional when this value is non-empty. The value is matched
                // against option ids, not question ids.
                if(temp.getConditional_userOptionalData() != null && !temp.getConditional_userOptionalData().equals("")){
                    //If we find a question with condition, we go through the list to find the option
                    //Where the condition is set to, so we can add it to the option in an below array
                    for(QuestionParticipantCreateMemory innerTemp : this.questionaireHeader){
                        // For example, if question B's conditional value is "yes" and question A
                        // has an option with id "yes", then B's id is added to that option's list
                        // and B goes into children.
                        if (innerTemp != null) {
                            if (innerTemp.getOptions() != null) {
                                for(OptionParticipantCreate options : innerTemp.getOptions()){
                                    if(options!= null){
                                        if(options.getId() != null)
                                            if(options.getId().equals(temp.getConditional_userOptionalData())){
                                                // The option's question list is created lazily the
                                                // first time any question depends on that option.
                                                if(options.getQuestions() == null){
                                                    options.setQuestions(new ArrayList<>());
                                                }
                                                //We save the id of the hidden question so we can remove it.
                                                options.getQuestions().add(temp.getId());
                                                //We add this question element to the children so we can later
                                                //delete it in case that it has a dependency.
                                                this.children.add(temp);
                                            }

                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        //We go through the children and we remove them from the Body Questions so they dont call the onBindView.
        for(QuestionParticipantCreateMemory temp : this.children) {
            // Each child is removed from the list by id, so the adapter never binds a row for it
            // until optionParentClicked puts it back.
            for (QuestionParticipantCreateMemory innerTemp : this.questionaireHeader) {
                if (temp != null && temp.getId() != null) {
                    if (innerTemp != null) {
                        if (innerTemp.getId() != null) {
                            if (innerTemp.getId().equals(temp.getId())) {
                                // Only the first row with that id is removed. Breaking right after
                                // the removal keeps the for-each from advancing its iterator over
                                // the list it just changed.
                                this.questionaireHeader.remove(innerTemp);
                                break;
                            }
                        }
                    }
                }
            }
        }
        System.out.println("");
    }


    /**
     * Logic to implement when a option has changed
     * @param question QuestionParticipantCreateMemory
     * @param option OptionParticipantCreate that was clicked
     */
    @Override
    public void optionParentClicked(QuestionParticipantCreateMemory question, OptionParticipantCreate option){
        // Shows and hides dependent questions after an option tap. added counts the rows inserted,
        // j tracks list indexes during removal, and initialPos is the clicked question's index.
        List<QuestionParticipantCreateMemory> toBeRemoved = new ArrayList<>();
        int added = 0;
        int j = 0;
        int i = 0;
        int initialPos = 0;
        //We now calculate the position of the clicked question in the array
        for (i = 0; i < this.questionaireHeader.size(); i++) {
            if (this.questionaireHeader.get(i) != null){
                if(this.questionaireHeader.get(i).getId() != null) {
                    if (this.questionaireHeader.get(i).getId().equals(question.getId())) {
                        initialPos = i;
                    }
                }
            }
        }
        /**
         * We first make a list with the elements that we want to remove.
         */
        if(this.questionaireHeader.get(initialPos) != null) {
            if (this.questionaireHeader.get(initialPos).getOptions() != null) {
                for (OptionParticipantCreate tempOption : this.questionaireHeader.get(initialPos).getOptions()) {
                    if (tempOption != null) {
                        if (tempOption.getQuestions() != null) {
                            if (tempOption.getQuestions().size() > 0) {
                                // For every option of the clicked question that controls rows,
                                // each list row whose id is in that option's list becomes a
                                // removal candidate.
                                for (i = 0; i < this.questionaireHeader.size(); i++) {
                                    //We add the question if this option wants to hide it
                                    //And if the current option is not the one that is clicked
                                    if (this.questionaireHeader.get(i) != null)
                                        if (tempOption.getQuestions().contains(this.questionaireHeader.get(i).getId()) && option.getId() !=tempOption.getId()) {
                                            // Candidates are collected first and removed in a
                                            // second pass, because removing while this indexed
                                            // loop runs would shift the indexes it reads.
                                            toBeRemoved.add(this.questionaireHeader.get(i));
                                        }
                                }
                            }
                        }
                    }
                }
            }
        }
        // j is reset for each candidate and counts list positions up to the match, giving the
        // row's index at the moment it is removed.
        for(QuestionParticipantCreateMemory temp : toBeRemoved){
            j = 0;
            //We look for the question with the same id and remove it from the list.
            for(QuestionParticipantCreateMemory innerTemp : this.questionaireHeader){
                if(temp != null && temp.getId() != null) {
                    if(innerTemp != null && innerTemp.getId() != null) {
                        if (innerTemp.getId().equals(temp.getId())) {
                            this.questionaireHeader.remove(innerTemp);
                            // Adapter position is the list index plus rowsAdded − 1; with j = 8
                            // and rowsAdded = 3, position 10 is reported removed. The break stops
                            // the for-each right after the list changes.
                            this.listAdapter.notifyItemRemoved(j+rowsAdded-1);
                            break;
                        }
                    }
                }
                j++;
            }
        }
        //We insert the children questions of the clicked option after the clicked question
        for (QuestionParticipantCreateMemory temp : this.children) {
            // Only children listed by the clicked option and not already in the list are inserted.
            if (temp != null && option.getQuestions() != null && option.getQuestions().contains(temp.getId())
                    && !this.questionaireHeader.contains(temp)) {
                // Children go directly after the clicked question, in children order; with
                // initialPos 7, two children land at indexes 8 and 9.
                this.questionaireHeader.add(initialPos + 1 + added, temp);
                added++;
            }
        }
        // The adapter gets the edited list reference before the insertions are announced, so it
        // binds the new rows.
        this.listAdapter.setQuestionParticipantCreateMemories(this.questionaireHeader);
        for(i=1; i<=added;i++){
            // Insertions are announced at initialPos + rowsAdded − 1 + i; with initialPos 7,
            // rowsAdded 3 and two rows added, positions 10 and 11 are notified.
            this.listAdapter.notifyItemInserted(initialPos+rowsAdded-1+i);
        }
    }

}
