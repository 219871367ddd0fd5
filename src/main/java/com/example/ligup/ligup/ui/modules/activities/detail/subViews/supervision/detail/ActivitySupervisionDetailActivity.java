/*
 * Shows a supervision or evaluation questionnaire as a RecyclerView. The questionnaire comes from
 * the server through Retrofit or from a SharedPreferences cache, and locally saved answers are
 * merged into its questions. request picks the source, loadData merges the answers and hands the
 * first page to ActivitySupervisionAdapter, and errorData offers a retry or a session-expired
 * dialog. fillDependencies moves questions that hang off a parent option into the shared children
 * list, and optionParentClicked later removes or reinserts them in the visible list as options are
 * chosen. Photos and picked documents are cropped, saved and sent to S3 by AmazonUploader, and the
 * S3 key becomes the answer of the adapter's current question; Util's static fields (entity_name,
 * supervisionMemory, userLogin and others) are expected to be set before this screen starts.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.supervision.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.QuestionaireHeader;
import com.example.ligup.ligup.models.entities.objects.AnswerMemory;
import com.example.ligup.ligup.models.entities.objects.AnswerOptionMemory;
import com.example.ligup.ligup.models.entities.objects.OptionMemory;
import com.example.ligup.ligup.models.entities.objects.QuestionMemory;
import com.example.ligup.ligup.models.entities.objects.SupervisionPageMemory;
import com.example.ligup.ligup.models.entities.objects.TypeOfQuestionMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.readystatesoftware.simpl3r.Uploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Besides acting as the adapter's OnClickItemListener, it is also handed to the adapter through
 * setSupervisionDetailActivity, so the adapter can call public members such as
 * optionParentClicked, callAmazonS3, changes and children.
 */
public class ActivitySupervisionDetailActivity extends AppCompatActivity implements ActivitySupervisionAdapter.OnClickItemListener {

    /**
     * Holds the most recent upload task; each new upload replaces it without cancelling the
     * previous one.
     */
    public AmazonUploader mUploader;
    /**
     * Stays null until loadData builds it; onBackPressed checks for null before using it.
     */
    public ActivitySupervisionAdapter listAdapter;
    public RecyclerView listView;
    public ProgressBar progressBar;
    public Button reloadButton;
    /**
     * Read only in onBackPressed: when it equals exactly 1 on an unpublished supervision, leaving
     * page 0 first asks for confirmation.
     */
    public int changes = 0;
    /**
     * Private and never reassigned in this class, so request always takes the network call
     * whenever the supervision has a server id.
     */
    private Boolean internet = true;
    /**
     * Banner toggled in onStart according to the current network state.
     */
    private View noInternetView;
    /**
     * Collects, across every page passed to fillDependencies, the questions that depend on a
     * parent option; it is not cleared anywhere in this class, and optionParentClicked looks up
     * the rows to insert here.
     */
    public List<QuestionMemory> children = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supervision_detail);
        listView = findViewById(R.id.listView);
        // Marks the RecyclerView as fixed-size, so adapter content changes do not trigger a
        // re-measure of the list itself.
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        noInternetView       = findViewById(R.id.noInternetView);
        reloadButton = findViewById(R.id.reloadButton);
        progressBar  = findViewById(R.id.progress);
        Util.refreshData = 5;
        // Starts the first load at once; the list stays hidden behind the progress bar until
        // loadData or errorData runs.
        request();

        // The on-screen back button finishes directly and skips the unsaved-changes dialog that
        // onBackPressed can show.
        Button backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Runs on every return to the foreground, but only shows or hides the banner; it never reloads
     * data.
     */
    protected void onStart() {
        super.onStart();

        if (!isFinishing() && Util.isNetworkConnected(this)) {
            noInternetView.setVisibility(View.GONE);
        } else {
            noInternetView.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Hides the list and shows the progress bar, then chooses a source. A supervision with a null
     * id is looked up only under its offline key. Any other supervision, including a null
     * supervisionMemory, goes to the server. If the server fails, or the network path is not
     * taken, the cached copy under "entity_name:id" is used instead.
     */
    private void request() {

        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
        // A null id marks a supervision that exists only on the device, so its questionnaire is
        // read from the key returned by getOfflineString and no request is made.
        if(Util.supervisionMemory!=null&&Util.supervisionMemory.getId()==null) {
            SharedPreferences prefs = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
            String jsonString = prefs.getString(Util.supervisionMemory.getOfflineString(), null);
            System.out.println(Util.supervisionMemory.getOfflineString());
            // Nothing is shown or changed when the offline key holds no entry.
            if(jsonString!=null){
                QuestionaireHeader questionaireHeader = QuestionaireHeader.create(jsonString);
                loadData(questionaireHeader);
            }
        }
        else {
            // A new Retrofit 1 adapter is built on each call, with the shared endpoint and with
            // the request interceptor that Util supplies.
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(Constants.endpoint)
                    .setRequestInterceptor(Util.requestInterceptor)
                    .build();
            final ConnectionService service = restAdapter.create(ConnectionService.class);
            if (internet) {
                // The token and the three entity fields decide which form the server returns;
                // Retrofit 1 delivers these callbacks on the Android main thread, so they may
                // touch views directly.
                service.getQuestionaire(Util.userLogin.getApi_token(), Util.entity_name, Util.entity_type, Util.entity_id, new Callback<QuestionaireHeader>() {
                    @Override
                    public void success(QuestionaireHeader questionaireHeader, Response response) {
                        SharedPreferences.Editor editor = getSharedPreferences("ligup.preferences", MODE_PRIVATE).edit();
                        String questionaireHeaderString = questionaireHeader.serialize();
                        // The cache key joins the entity name and the supervision id, for example
                        // "activitySupervisions" and id "42" give "activitySupervisions:42", which
                        // is the key the failure and offline branches read.
                        String keyName = Util.entity_name + ":" + (Util.supervisionMemory.getId());
                        editor.putString(keyName, questionaireHeaderString);
                        // apply writes in the background, and loadData runs at once on the
                        // in-memory header without waiting for the write.
                        editor.apply();
                        loadData(questionaireHeader);

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SharedPreferences prefs = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
                        String jsonString = prefs.getString(Util.entity_name + ":" + Util.supervisionMemory.getId(), null);
                        if (jsonString != null) {
                            QuestionaireHeader questionaireHeader = QuestionaireHeader.create(jsonString);
                            loadData(questionaireHeader);
                        } else {
                            errorData(error);
                        }
                    }
                });
            } else {
                // Same cache lookup as the failure path; with no copy, errorData(null) ends in the
                // retry button.
                SharedPreferences prefs = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
                String jsonString = prefs.getString(Util.entity_name + ":" + Util.supervisionMemory.getId(), null);
                if (jsonString != null) {
                    QuestionaireHeader questionaireHeader = QuestionaireHeader.create(jsonString);
                    loadData(questionaireHeader);
                } else {
                    errorData(null);
                }
            }
        }

    }
    /**
     * Does nothing while the activity is finishing, so no dialog is shown on a closing window.
     * Only an error whose message is exactly "401 Unauthorized" leads to the session dialog. A
     * null error, a null message or any other message all hide the list and spinner and show the
     * reload button.
     */
    private void errorData(RetrofitError error) {

        if(!isFinishing()) {
            if (error != null) {
                if (error.getMessage() != null) {
                    // Exact string match on the Retrofit error message; any other wording, even
                    // for the same status, goes to the retry branch.
                    if (error.getMessage().equals("401 Unauthorized")) {
                        new AlertDialog.Builder(this)
                                .setTitle("Error")
                                .setMessage("Sesión expirada")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // clear() removes every key in "ligup.preferences",
                                        // including cached questionnaires and saved answers, not
                                        // only the user entry; commit writes synchronously, so the
                                        // data is gone before the home screen starts.
                                        SharedPreferences prefs = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
                                        String json = prefs.getString("user", null);
                                        if (json != null) {
                                            prefs.edit().clear().commit();
                                        }
                                        // Clearing the static login makes later code see no
                                        // signed-in user.
                                        Util.userLogin = null;
                                        Intent mainIntent = new Intent().setClass(ActivitySupervisionDetailActivity.this, GeneralHomeActivity.class);
                                        mainIntent.putExtra("menuType", 2);
                                        startActivity(mainIntent);
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    } else {
                        listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                        // setOnClickListener replaces any earlier listener, so repeated failures
                        // leave one retry handler that simply calls request again.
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

    }
    /**
     * The list is made visible before any null check, so an empty header leaves an empty visible
     * list. Each page first has its dependent questions split off by fillDependencies. Then saved
     * answers are read from a key built from entity_name, the activity entry or participant id,
     * the supervision id (or provisional id when the id is null) and the user id.
     */
    private void loadData(QuestionaireHeader questionaireHeader) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if( questionaireHeader != null
                && questionaireHeader.getData() != null
                &&  questionaireHeader.getData().getMetaform()!= null
                &&  questionaireHeader.getData().getMetaform().getPages()!= null) {

            for (SupervisionPageMemory supervisionPageMemory : questionaireHeader.getData().getMetaform().getPages()) {
                supervisionPageMemory = fillDependencies(supervisionPageMemory);
                SharedPreferences prefs = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
                String jsonString;
                // Only "activitySupervisions" and "activityEvaluations" have saved answers; any
                // other entity name leaves jsonString null and shows the form unanswered.
                if(Util.entity_name.equals("activitySupervisions")){
                    if(Util.supervisionMemory.getId()==null){
                        System.out.println(Util.entity_name + "SaveNew:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId());
                        // Example key for an unsynced supervision: entry "12", provisional id "p3"
                        // and user "8" give "activitySupervisionsSaveNew:12:p3:8"; a synced one
                        // with id "42" uses "activitySupervisionsSave:12:42:8".
                        jsonString = prefs.getString(Util.entity_name + "SaveNew:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId(), null);
                    }
                    else{
                        System.out.println(Util.entity_name + "Save:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId());
                        jsonString = prefs.getString(Util.entity_name + "Save:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId(), null);
                    }
                }
                else if(Util.entity_name.equals("activityEvaluations")){
                    if(Util.supervisionMemory.getId()==null){
                        System.out.println(Util.entity_name + "SaveNew:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId());
                        // Evaluations key on the participant id instead of the activity entry,
                        // with the same Save/SaveNew split on the supervision id.
                        jsonString = prefs.getString(Util.entity_name + "SaveNew:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId(), null);
                    }
                    else{
                        System.out.println(Util.entity_name + "Save:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId());
                        jsonString = prefs.getString(Util.entity_name + "Save:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId(), null);
                    }
                }
                else{
                    jsonString = null;
                }
                if(jsonString!=null){
                    try {
                        // The saved JSON is expected to hold a "questions" object that maps
                        // question ids to a string answer or an array of option ids. If it is
                        // missing or malformed, the outer catch skips the whole page silently.
                        JSONObject json = new JSONObject(jsonString);
                        JSONObject jsonobject = json.getJSONObject("questions");
                        Iterator<String> keys = jsonobject.keys();
                        // Each key has its own try, so one bad entry skips only that question and
                        // the rest are still applied.
                        while (keys.hasNext()) {
                            try {
                                String key = keys.next();
                                Object value = jsonobject.get(key);
                                // A string value is a free-text answer and replaces the value of
                                // any question with that id on this page. Ids that match nothing
                                // on the page, including dependent questions already moved into
                                // children, are ignored.
                                if (value instanceof String) {
                                    String answerValue = value.toString();
                                    for (QuestionMemory questionMemory : supervisionPageMemory.getQuestions()) {
                                        if(questionMemory.getId()!=null && questionMemory.getId().equals(key)) {
                                            // An answer is created with id "0" only when the
                                            // question has none, so an answer already delivered by
                                            // the server keeps its id and gets only its value
                                            // overwritten.
                                            if (questionMemory.getAnswer() == null) {
                                                questionMemory.setAnswer(new AnswerMemory());
                                                questionMemory.getAnswer().setId("0");
                                            }
                                            questionMemory.getAnswer().setValue(answerValue);
                                        }
                                    }
                                } else {
                                    // Any value that is neither a String nor a JSONArray, such as
                                    // a number or an object, throws ClassCastException here and is
                                    // skipped by the inner catch.
                                    JSONArray array = (JSONArray) value;
                                    // Each option id in the array is matched against the
                                    // question's options, and the matching option's fields are
                                    // copied into a new AnswerOptionMemory. For example,
                                    // {"q7":["3","5"]} appends two selected options to question
                                    // q7, provided it has options 3 and 5. They are appended to
                                    // any options already in the answer, and an id listed twice is
                                    // added twice.
                                    for (int i = 0; i < array.length(); i++) {
                                        for (QuestionMemory questionMemory : supervisionPageMemory.getQuestions()) {
                                            if (questionMemory.getId() != null && questionMemory.getId().equals(key)) {
                                                for (OptionMemory optionMemory : questionMemory.getOptions()) {
                                                    if (optionMemory.getId().equals(array.getString(i))) {
                                                        if (questionMemory.getAnswer() == null) {
                                                            questionMemory.setAnswer(new AnswerMemory());
                                                            questionMemory.getAnswer().setId("0");
                                                        }
                                                        AnswerOptionMemory answerOptionMemory = new AnswerOptionMemory();
                                                        answerOptionMemory.setId(optionMemory.getId());
                                                        answerOptionMemory.setName(optionMemory.getName());
                                                        answerOptionMemory.setEvaluation_question_id(optionMemory.getEvaluation_question_id());
                                                        answerOptionMemory.setJump_to_question_id(optionMemory.getJump_to_question_id());
                                                        answerOptionMemory.setText_input(optionMemory.getText_input());
                                                        if (questionMemory.getAnswer().getOptions() == null) {
                                                            questionMemory.getAnswer().setOptions(new ArrayList<AnswerOptionMemory>());
                                                        }
                                                        questionMemory.getAnswer().getOptions().add(answerOptionMemory);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable e) {

                            }
                        }
                    } catch (Throwable t) {
                    }
                }

            }
            // Only page 0 is put in the list here. The rows are a synthetic header, page 0's
            // remaining top-level questions, one null entry, and a second null entry when the
            // supervision is published ("1"). The adapter receives these nulls as list items.
            if(questionaireHeader.getData().getMetaform().getPages().size()>0) {
                List<QuestionMemory> questionMemories = new ArrayList<>();
                // A QuestionMemory of type "section" acts as the page title row, for example title
                // "Datos" becomes "Datos (Página 1)".
                QuestionMemory supervisionPageMemory = new QuestionMemory();
                supervisionPageMemory.setTitle(questionaireHeader.getData().getMetaform().getPages().get(0).getTitle() + " (Página 1)");
                supervisionPageMemory.setType(new TypeOfQuestionMemory("section"));
                questionMemories.add(supervisionPageMemory);
                // Page 0 was already passed through fillDependencies, so dependent questions are
                // absent here and appear only when optionParentClicked inserts them.
                questionMemories.addAll(questionaireHeader.getData().getMetaform().getPages().get(0).getQuestions());
                questionMemories.add(null);
                if(Util.supervisionMemory.getPublished().equals("1")){
                    questionMemories.add(null);
                }
                listAdapter = new ActivitySupervisionAdapter(this,questionMemories);
                listAdapter.setListener(this);
                listAdapter.setSupervisionDetailActivity(this);
                listView.setAdapter(listAdapter);
                // Util keeps the same list object that was given to the adapter, together with the
                // whole form data, including every page with its merged answers.
                Util.questionListMemory = questionMemories;
                Util.evaluationFormsMemory = questionaireHeader.getData();
            }
        }
    }
    /**
     * While listAdapter is null (still loading, or failed), the system back press has no effect.
     * On page 0 it leaves the screen, asking first only for an unpublished supervision with
     * changes equal to 1. On any other page the adapter's prevPageButtonPress moves back instead.
     */
    public void onBackPressed() {
        if(!isFinishing()){
            if (listAdapter != null && listAdapter.page == 0) {
                // Published supervisions finish without any confirmation.
                if(Util.supervisionMemory.getPublished().equals("1"))
                    finish();
                else{
                    if(changes==1) {
                        new AlertDialog.Builder(this)
                                .setTitle("Volver al listado")
                                .setMessage("¿Está seguro que no desea guardar los cambios efectuados en esta supervisión?")
                                .setPositiveButton("si", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    // Choosing "No" only closes the dialog and keeps the user on
                                    // the form.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                    else
                        finish();
                }
            } else {
                if (listAdapter != null)
                    listAdapter.prevPageButtonPress();
            }
        }
    }
    /**
     * Called when an option of a parent question is chosen. It removes from the list the dependent
     * questions of that parent's other options, then inserts the chosen option's dependent
     * questions from children right after the parent, notifying the adapter of each removal and
     * insertion. Example: the parent at index 4 with option A (q10) and option B (q11, q12);
     * choosing B removes q10 if shown and inserts q11 at 5 and q12 at 6.
     */
    public void optionParentClicked(List<QuestionMemory> questionMemories, QuestionMemory questionMemory, OptionMemory optionMemory){
        List<QuestionMemory> questionsToRemove = new ArrayList<>();
        int position = 0;
        // Takes the last index whose id equals the parent's id; position stays 0 when nothing
        // matches.
        for(int i = 0; i<(questionMemories.size()); i++) {
            if(questionMemories.get(i)!=null && questionMemories.get(i).getId()!=null && questionMemories.get(i).getId().equals(questionMemory.getId())) {
                position = i;
            }
        }
        if(questionMemories.get(position)!=null && questionMemories.get(position).getOptions()!=null) {
            for (OptionMemory optionMemory2 : questionMemories.get(position).getOptions()) {
                // Only options that fillDependencies gave a question-id list can have dependents
                // to remove.
                if (optionMemory2 != null && optionMemory2.getQuestions() != null && optionMemory2.getQuestions().size() > 0) {
                    for (QuestionMemory questionMemory2 : questionMemories) {
                        if (questionMemory2 != null && optionMemory2.getQuestions().contains(questionMemory2.getId())) {
                            if(optionMemory.getId()!=optionMemory2.getId())
                                questionsToRemove.add(questionMemory2);
                        }
                    }
                }
            }
        }
        // Each question to remove drops its first matching row, and count tracks that row's
        // current index so notifyItemRemoved matches the list as it is now. The break is needed
        // because removing while iterating with for-each would throw
        // ConcurrentModificationException on the next step.
        for(QuestionMemory questionMemory1 : questionsToRemove) {
            int count = 0;
            for(QuestionMemory questionMemory2 : questionMemories) {
                if(questionMemory1!=null && questionMemory1.getId()!=null && questionMemory2!=null && questionMemory2.getId()!=null && questionMemory2.getId().equals(questionMemory1.getId())) {
                    questionMemories.remove(questionMemory2);
                    listAdapter.notifyItemRemoved(count);
                    break;
                }
                count++;
            }
        }
        // Matches are inserted in the order they appear in children; count3 shifts each one
        // further down, so they land at position+1, position+2 and so on.
        int count3 = 0;
        for (QuestionMemory questionMemory2 : children){
            if(questionMemory2 != null && (optionMemory.getQuestions() != null && optionMemory.getQuestions().contains(questionMemory2.getId()))) {
                count3++;
                questionMemories.add(position+count3, questionMemory2);
            }
        }
        // The adapter gets the changed list before the insert notifications, so it binds the new
        // rows from the updated data.
        listAdapter.setQuestionMemories(questionMemories);
        for(int j = 1; j<=count3; j++)
            listAdapter.notifyItemInserted(position + j);
    }
    /**
     * For every question with a non-empty metaform_question_parent_id, finds the option on the
     * same page whose id equals that value. The child's id is recorded in that option's questions
     * list, and the child is added to children. A second pass then removes every child from the
     * page, so the page keeps only top-level questions. Example: q20 with parent id "7" is added
     * to the list of option "7" of q3 and leaves the page list.
     */
    public SupervisionPageMemory fillDependencies(SupervisionPageMemory supervisionPageMemory){
        if(supervisionPageMemory!=null) {
            for (QuestionMemory questionMemory : supervisionPageMemory.getQuestions()) {
                if(questionMemory!=null && questionMemory.getMetaform_question_parent_id()!=null && !questionMemory.getMetaform_question_parent_id().equals("")) {
                    for (QuestionMemory questionMemoryParent : supervisionPageMemory.getQuestions()) {
                        if(questionMemoryParent!=null && questionMemoryParent.getOptions()!=null) {
                            for (OptionMemory optionMemory : questionMemoryParent.getOptions()) {
                                if(optionMemory!=null && optionMemory.getId()!=null && optionMemory.getId().equals(questionMemory.getMetaform_question_parent_id())) {
                                    if(optionMemory.getQuestions()==null)
                                        optionMemory.setQuestions(new ArrayList<String>());
                                    // If several options on the page share the parent id, the
                                    // child is recorded under each of them and added to children
                                    // once per match.
                                    optionMemory.getQuestions().add(questionMemory.getId());
                                    children.add(questionMemory);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Removal runs in a separate pass because removing from getQuestions() inside the first
        // loop would break that iteration. It goes over all of children, so entries from earlier
        // pages are checked too but match nothing here.
        for(QuestionMemory questionMemory1 : children) {
            for(QuestionMemory questionMemory2 : supervisionPageMemory.getQuestions()) {
                if(questionMemory1!=null && questionMemory1.getId()!=null && questionMemory2!=null && questionMemory2.getId()!=null && questionMemory2.getId().equals(questionMemory1.getId())) {
                    supervisionPageMemory.getQuestions().remove(questionMemory2);
                    // At most one row is removed per child, and the break leaves the inner loop
                    // before its iterator can see the changed list.
                    break;
                }
            }
        }
        return  supervisionPageMemory;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // A fixed string is stored under "message"; onCreate never reads the saved bundle back.
        outState.putString("message", "This is my message to be reloaded");
        super.onSaveInstanceState(outState);
    }



    /**
     * Only the first grant result is checked. Code 1 resumes the adapter's camera flow and code 2
     * its gallery flow, and a denial does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        if(requestCode == 1){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listAdapter.cameraClick(requestCode);
            }
        }
        else if(requestCode == 2){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listAdapter.galleryClick();
            }
        }
    }

    /**
     * Only RESULT_OK is handled. Code 1 (camera) finds the captured file by the adapter's
     * photoName in the "ligup" folder on external storage; code 2 (gallery) resolves the picked
     * URI to a path. Both then crop a centered square, scale and rotate it, show it, save it as
     * JPEG under "req_images" and start an image upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 1) {
                File imgFile;
                Bitmap myBitmap = null;
                File storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "ligup");
                // Scans the folder for the file whose name matches the adapter's photoName; files
                // with other names are skipped.
                for (File temp : storageDir.listFiles()) {
                    if (temp.getName().equals(listAdapter.photoName)) {
                        imgFile = temp;
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                            Bitmap croppedBmp;
                            // Takes the largest centered square: a 4000x3000 landscape image gives
                            // x = 2000 - 1500 = 500 and a 3000x3000 crop, and a 3000x4000 portrait
                            // image gives y = 500 instead.
                            if (myBitmap.getWidth() >= myBitmap.getHeight()) {
                                croppedBmp = Bitmap.createBitmap(myBitmap,
                                        myBitmap.getWidth() / 2 - myBitmap.getHeight() / 2,
                                        0,
                                        myBitmap.getHeight(),
                                        myBitmap.getHeight());
                            } else {
                                croppedBmp = Bitmap.createBitmap(myBitmap,
                                        0,
                                        myBitmap.getHeight() / 2 - myBitmap.getWidth() / 2,
                                        myBitmap.getWidth(),
                                        myBitmap.getWidth());
                            }
                            listAdapter.fotoBitmap = croppedBmp;
                            croppedBmp = null;
                            listAdapter.fotoBitmap = Util.scaleDown(listAdapter.fotoBitmap, 1024, true);
                            // Rotation uses the original file's path, so it is applied to the
                            // already cropped and scaled bitmap.
                            listAdapter.fotoBitmap = Util.rotateBitmapOrientation(listAdapter.fotoBitmap, imgFile.getAbsolutePath());
                            listAdapter.photoImageView.setImageBitmap(listAdapter.fotoBitmap);
                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                            String root = Environment.getExternalStorageDirectory().toString();
                            File myDir = new File(root + "/req_images");
                            boolean success = true;
                            if (!myDir.exists()) {
                                success = myDir.mkdir();
                            }
                            if (success) {
                                // The name is "Image-" plus a random number from 0 to 9999, for
                                // example "Image-4821.jpg"; an existing file with that name is
                                // deleted and replaced.
                                Random generator = new Random();
                                int n = 10000;
                                n = generator.nextInt(n);
                                String fname = "Image-" + n + ".jpg";
                                File file = new File(myDir, fname);
                                if (file.exists()) {
                                    if (file.delete()) {
                                        System.out.println("no borrado");
                                    }
                                }
                                FileOutputStream out = null;
                                try {
                                    out = new FileOutputStream(file);
                                    // Quality 90 JPEG; the finally block also runs
                                    // Util.closeQuietly, so the stream is released even when
                                    // compress or flush throws.
                                    listAdapter.fotoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    out.flush();
                                    out.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // On a write failure the method returns before uploading,
                                    // although the camera image is already shown in the adapter's
                                    // image view.
                                    return;
                                } finally {
                                    Util.closeQuietly(out);
                                }
                                // The adapter receives the saved path before the upload starts,
                                // and the list is hidden behind the progress bar until
                                // onPostExecute shows it again.
                                listAdapter.filePath = file.getAbsolutePath();
                                listView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                                reloadButton.setVisibility(View.GONE);
                                mUploader = new AmazonUploader(Util.userLogin.getCustomer_subdomain(), listAdapter.filePath);
                                mUploader.setTypeOfUpload("image");
                                mUploader.execute((Void) null);
                            }
                            // Stops scanning after the first matching file has been handled.
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else if (requestCode == 2) {
                String picturePath = Util.picturePath(this, data.getData());
                // An unreadable or missing picture decodes to null, and the result is then dropped
                // without any message.
                Bitmap myBitmap = BitmapFactory.decodeFile(picturePath);
                if (myBitmap == null) {
                    return;
                }
                Bitmap croppedBmp;
                if (myBitmap.getWidth() >= myBitmap.getHeight()) {
                    croppedBmp = Bitmap.createBitmap(myBitmap,
                            myBitmap.getWidth() / 2 - myBitmap.getHeight() / 2,
                            0,
                            myBitmap.getHeight(),
                            myBitmap.getHeight());
                } else {
                    croppedBmp = Bitmap.createBitmap(myBitmap,
                            0,
                            myBitmap.getHeight() / 2 - myBitmap.getWidth() / 2,
                            myBitmap.getWidth(),
                            myBitmap.getWidth());
                }
                listAdapter.fotoBitmap = croppedBmp;
                croppedBmp = null;
                listAdapter.fotoBitmap = Util.scaleDown(listAdapter.fotoBitmap, 1024, true);
                try {
                    // If rotation throws IOException, the scaled but unrotated bitmap is kept and
                    // processing continues.
                    listAdapter.fotoBitmap = Util.rotateBitmapOrientation(listAdapter.fotoBitmap, picturePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/req_images");
                boolean success = true;
                if (!myDir.exists()) {
                    success = myDir.mkdir();
                }
                if (success) {
                    Random generator = new Random();
                    int n = 10000;
                    n = generator.nextInt(n);
                    String fname = "Image-" + n + ".jpg";
                    File file = new File(myDir, fname);
                    if (file.exists()) {
                        if (file.exists()) {
                            if (file.delete()) {
                                System.out.println("no borrado");
                            }
                        }
                    }
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        listAdapter.fotoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();


                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    } finally {
                        Util.closeQuietly(out);
                    }
                    listAdapter.filePath = file.getAbsolutePath();
                    // Unlike the camera path, the gallery image is shown only after the JPEG has
                    // been written.
                    listAdapter.photoImageView.setImageBitmap(listAdapter.fotoBitmap);
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    listView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    reloadButton.setVisibility(View.GONE);
                    mUploader = new AmazonUploader(Util.userLogin.getCustomer_subdomain(), listAdapter.filePath);
                    mUploader.setTypeOfUpload("image");
                    mUploader.execute((Void) null);
                }
            }
        }
    }
    /**
     * Uploads a document for the current question. The caller's fileName becomes the key under
     * "<subdomain>/files/", so two uploads with the same name target the same key.
     */
    public void callAmazonS3(String fileName, String filePath){
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
        mUploader = new AmazonUploader(Util.userLogin.getCustomer_subdomain(),filePath);
        mUploader.setFileName(fileName);
        mUploader.setTypeOfUpload("file");
        mUploader.execute((Void)null);}

        /**
         * Runs the S3 upload off the main thread and applies the result on the main thread.
         * setTypeOfUpload must be called with "image" or "file" before execute; with any other
         * value mS3Key stays null.
         */
        public class AmazonUploader extends AsyncTask<Void, Void, Boolean> {
            private final String mCustomerSubdomain;
            private final String  mFilePath;
            private String mUrlLocation;
            private String mS3Key;
            private String fileName;
            private String typeOfUpload;
            public void setFileName(String fileName2) {
                fileName = fileName2;
            }
            public void setTypeOfUpload(String typeOfUpload2) {
                this.typeOfUpload = typeOfUpload2;
            }
            AmazonUploader(String customerSubdomain, String filePath){
                mCustomerSubdomain = customerSubdomain;
                mFilePath = filePath;
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                // A random prefix from 1 to 1000 keeps image keys apart, for example subdomain
                // "demo" and file "Image-4821.jpg" give "demo/evaluations/57_Image-4821.jpg".
                Random rn = new Random();
                int randomint = rn.nextInt(999) + 1;
                String randomname = String.valueOf(randomint);
                File file = new File(mFilePath);
                if(typeOfUpload.equals("image")){
                    mS3Key = mCustomerSubdomain + "/evaluations/" + randomname+"_" + file.getName();
                }
                else if(typeOfUpload.equals("file")){
                    mS3Key = mCustomerSubdomain + "/files/" + fileName;
                }
                // Builds the S3 client from the credentials stored in Constants; the bucket name
                // also comes from Constants.
                AWSCredentials credentials = new BasicAWSCredentials(Constants.awss3AccessKey, Constants.awss3SecretKey);
                AmazonS3Client s3Client = new AmazonS3Client(credentials);
                Uploader uploader = new Uploader(ActivitySupervisionDetailActivity.this, s3Client, Constants.awss3BucketName, mS3Key, file);
                // The progress listener is empty, so upload progress is shown only as the
                // indeterminate progress bar.
                uploader.setProgressListener(new Uploader.UploadProgressListener() {
                    @Override
                    public void progressChanged(ProgressEvent event, long bytesUploaded, int percentUploaded) {
                    }
                });
                // Upload
                try {
                    // mUrlLocation stays null when start() throws, and the method returns
                    // false.
                    mUrlLocation = uploader.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            @Override
            protected void onPostExecute(final Boolean success) {
                // Restores the list and hides the spinner whatever the outcome, undoing the state
                // set before execute.
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                if(typeOfUpload.equals("image")){
                    if (success){
                        // The answer stores the S3 key with answer id "0", not a URL. It goes to
                        // the adapter's questionMemoryGlobal, the question that started the
                        // upload.
                        listAdapter.questionMemoryGlobal.setAnswer(new AnswerMemory(mS3Key,"0"));
                    }
                    else {
                        // A failed photo upload clears the preview, so the screen no longer shows
                        // an image that has no stored answer.
                        listAdapter.photoImageView.setImageResource(0);
                        new AlertDialog.Builder(ActivitySupervisionDetailActivity.this)
                                .setTitle("Error")
                                .setMessage("Ocurrio un error al inentar subir la foto")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
                else if(typeOfUpload.equals("file")){
                    // For documents, success also requires a non-empty upload URL. This also
                    // rejects an empty result from start(). On failure the link button text is reset.
                    if (success && mUrlLocation!=null && !mUrlLocation.equals("")){
                        // Documents store their key the same way as images, replacing any earlier
                        // answer of that question.
                        listAdapter.questionMemoryGlobal.setAnswer(new AnswerMemory(mS3Key,"0"));
                    }
                    else{
                        listAdapter.mainLinkButton.setText("Seleccionar documento...");
                        new AlertDialog.Builder(ActivitySupervisionDetailActivity.this)
                                .setTitle("Error")
                                .setMessage("Ocurrio un error al intentar subir archivo")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
            }
        }
}
