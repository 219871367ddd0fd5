/*
 * Drives the form for creating or editing a participant. It is a RecyclerView adapter that lays
 * out a header, a photo picker, optional personal-data and alert rows, one row per registration
 * question and a closing save row. Every answer the user gives is written back into the question
 * objects it was handed. Row kinds depend on the position and on the shared
 * Util.participantCreate, so getItemViewType and onBindViewHolder must apply the same tests.
 * Continuing validates required questions, uploads a chosen photo to Amazon S3 when one was
 * picked, then hand-builds a JSON body from answers marked with id "0" and posts it through
 * Retrofit. The endpoint comes from Util.parentEditProfile, or the body is wrapped as a sync
 * payload in error-correction mode, and some modes queue it in shared preferences when offline.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.create;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;
import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.CreateParticipantHeader;
import com.example.ligup.ligup.models.entities.headers.EditParticipantHeader;
import com.example.ligup.ligup.models.entities.headers.EditProfileHeader;
import com.example.ligup.ligup.models.entities.headers.SimpleResponseHeader;
import com.example.ligup.ligup.models.entities.headers.SyncHeader;
import com.example.ligup.ligup.models.entities.headers.UserLoginHeader;
import com.example.ligup.ligup.models.entities.objects.AnswerMemory;
import com.example.ligup.ligup.models.entities.objects.AnswerOptionMemory;
import com.example.ligup.ligup.models.entities.objects.EditableMessagesSyncMemory;
import com.example.ligup.ligup.models.entities.objects.OptionParticipantCreate;
import com.example.ligup.ligup.models.entities.objects.ParticipantMemory;
import com.example.ligup.ligup.models.entities.objects.QuestionParticipantCreateMemory;
import com.example.ligup.ligup.models.entities.objects.UserAdditionalDataEntry;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.information.detail.ActivityPaymentResumeMainActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.viewModels.entities.SessionsWithId;
import com.example.ligup.ligup.viewModels.entities.SessionsWithoutId;
import com.google.gson.Gson;
import com.readystatesoftware.simpl3r.Uploader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * The backing list holds the questions first, followed by rowsAdded extra entries that only pad
 * the count. getItemCount returns the full size, so the fixed rows and the question rows together
 * fill exactly that many positions.
 */
public class ActivityCreateParticipantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be the hosting ActivityCreateParticipantActivity in practice. Many paths cast it to
     * that class to reach progressBar and listView, and to Activity for finish,
     * startActivityForResult and hideKeyboard.
     */
    private Context context;
    /**
     * Questions sit at indices 0 to size - rowsAdded - 1, with padding after them. Answers are
     * written into these objects in place, so the list returned by the getter reflects every edit
     * made in the form.
     */
    private List<QuestionParticipantCreateMemory> questionParticipantCreateMemories;
    /**
     * Count of non-question entries. It shifts the binding index (pos - rowsAdded + 1) and bounds
     * every loop that reads answers. Example: with rowsAdded 3 and 10 entries, and no participant
     * with rut and name, the questions are indices 0 to 6 shown at positions 2 to 8, and position
     * 9 is the save row.
     */
    private int rowsAdded;
    /**
     * Preview of the photo the user picked; the photo row shows it whenever imageIsNotNull is 1.
     */
    public Bitmap fotoBitmap;
    /**
     * typeId and countryId go verbatim, quoted, into the identity_document_type_id and country_id
     * members of a new participant's body. photo is the server file name the photo row loads when
     * Util.parentEditProfile is "participant".
     */
    private String typeId, countryId, photo = "";
    /**
     * imageIsNotNull works as a flag: 1 means a new photo is waiting at filePath and must be
     * uploaded before the body is sent, 0 means there is none. Both the photo row and
     * continueButtonPress test it for exactly 1.
     */
    public int resource, imageIsNotNull = 0;
    /**
     * Refreshed from the photo row on each bind, so the remove-photo dialog and the default branch
     * of sendRequest can put the placeholder back.
     */
    public ImageView photoImageView;
    /**
     * Set only when the context is that activity; requestForPermission needs it to ask for storage
     * permissions and skips the request when it is null.
     */
    private ActivityCreateParticipantActivity activityCreateParticipantActivity;
    /**
     * The datetime field whose picker was opened last. updateLabel writes the chosen date there,
     * so a picked date always lands in the field most recently tapped.
     */
    private TextView birthTextView;
    /**
     * Shared by every datetime question: each picker opens on the date last chosen in any of them,
     * or today before any choice.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    /**
     * The latest upload task. A new instance is created for each photo or document upload because
     * an AsyncTask can be executed only once.
     */
    private AmazonUploader mUploader;
    /**
     * The question whose document is being uploaded. The document button sets it, and
     * AmazonUploader.onPostExecute fills it with the S3 key, so it must keep pointing at that
     * question until the upload ends.
     */
    public QuestionParticipantCreateMemory questionMemoryGlobal = new QuestionParticipantCreateMemory();

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<QuestionParticipantCreateMemory> getQuestionParticipantCreateMemories() { return  questionParticipantCreateMemories; }

    /**
     * Notified with the question and the chosen option. On tap rows it fires before the answer
     * changes; for the spinner it fires after the new answer is stored.
     */
    public interface OnClickItemListener {
        void optionParentClicked(QuestionParticipantCreateMemory questionParticipantCreateMemory, OptionParticipantCreate option);
    }

    public ActivityCreateParticipantAdapter.OnClickItemListener getListener() {
        return listener;
    }
    /** Option click Listener */
    private OnClickItemListener listener;

    public void setListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * Same effect as setListener; both assign the one listener field.
     */
    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * rutError is the rut under which a rejected sync recorded this participant.
     * continueButtonPress and sendRequest match it against Util.syncHeader participants, session
     * attendances and editable messages.
     */
    public void setRutError(String rutError) {
        this.rutError = rutError;
    }

    /**
     * rutChanged receives the answer of the question with code "rut" while continueButtonPress
     * builds the body. It then replaces rutError as the attendance key in resent sessions.
     */
    private String rutError = "", rutChanged = "";
    /**
     * Button of the document row being uploaded; the file picker writes the chosen file name on it
     * and a failed upload resets its label.
     */
    public Button mainLinkButton;
    /**
     * photoName is the timestamped name given to a camera capture. filePath is the local image
     * file AmazonUploader reads when a photo upload starts.
     */
    public String photoName, filePath = "";
    /**
     * When true the form corrects a participant rejected by a sync. The body stays a bare member
     * list and sendRequest wraps it in a sync payload instead of calling the mode's endpoint.
     */
    private boolean isFromError = false;
    public  void setFromError(boolean isFromError){
        this.isFromError = isFromError;
    }

    /**
     * rowsAdded must equal the number of trailing padding entries in the list. typeId and
     * countryId are read only when a new participant body is wrapped, here or in AmazonUploader.
     */
    ActivityCreateParticipantAdapter(Context context, List<QuestionParticipantCreateMemory> questionParticipantCreateMemories, int rowsAdded, String typeId, String countryId) {
        this.context = context;
        this.questionParticipantCreateMemories = questionParticipantCreateMemories;
        this.rowsAdded = rowsAdded;
        this.typeId = typeId;
        this.countryId = countryId;
        if (context instanceof ActivityCreateParticipantActivity) {
            this.activityCreateParticipantActivity = (ActivityCreateParticipantActivity) context;
        }
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller has to trigger
     * a refresh for the new rows to appear.
     */
    public void setQuestionParticipantCreateMemories(List<QuestionParticipantCreateMemory> questionParticipantCreateMemories) {
        this.questionParticipantCreateMemories = questionParticipantCreateMemories;
    }

    /**
     * Maps the numbers from getItemViewType to layouts: 0 header, 1 photo, 2 personal data, 3
     * alert, 10 save row. Any other value, which getItemViewType gives as 4, becomes a question
     * row.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_create_participant_header, parent, false);
            return new CreateParticipantHeaderViewHolder(view);
        }else if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_create_participant_photo, parent, false);
            return new CreateParticipantPhotoViewHolder(view);
        }else if(viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_create_participant_personal_data, parent, false);
            return new CreateParticipantPersonalDataViewHolder(view);
        }else if(viewType == 3){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_create_participant_alert, parent, false);
            return new CreateParticipantAlertViewHolder(view);
        }else if(viewType == 10){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_save_list, parent, false);
            return new SaveListViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_question_list, parent, false);
            return new QuestionListViewHolder(view);
        }
    }


    /**
     * Binds by position and repeats the tests of getItemViewType, so each cast below matches the
     * holder created for that position. If the two methods drift apart, the casts throw
     * ClassCastException.
     */
    @Override
    public void onBindViewHolder (@NonNull RecyclerView.ViewHolder holder, final int pos){
        // Screen metrics are read up front. If the window service or display is unavailable they
        // stay zero, and the save row's corner radii then come out as 0 for the buttons and 2 for
        // the panel.
        DisplayMetrics display = new DisplayMetrics();
        if(context != null && context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(display);
        }
        if (pos == 0){
            CreateParticipantHeaderViewHolder creatParticipantViewHolder = (CreateParticipantHeaderViewHolder) holder;
            // The header row only shows the app icon.
            creatParticipantViewHolder.imageView.setImageResource(R.drawable.iconapp);

        }else if(pos == 1){

            // The adapter keeps this row's image view so dialogs and sendRequest can reset it
            // later.
            final CreateParticipantPhotoViewHolder createParticipantPhotoViewHolder = (CreateParticipantPhotoViewHolder) holder;
            photoImageView = createParticipantPhotoViewHolder.photoImageView;

            // An existing participant (Util.participantCreate with an id) shows its server photo
            // and gets no click listener, so its photo cannot be changed from this row.
            if (Util.participantCreate != null && Util.participantCreate.getId() != null) {
                if(Util.participantCreate.getPhoto() != null && !Util.participantCreate.getPhoto().equals("")) {
                    // Server photos load from the endpoint's /imagecache/profile/ path followed by
                    // the stored file name. Picasso fetches them asynchronously into the view.
                    Picasso.with(context)
                            .load(Constants.endpoint + "/imagecache/profile/" + Util.participantCreate.getPhoto())
                            .into(createParticipantPhotoViewHolder.photoImageView);
                }
            }else {
                // A freshly picked local photo takes precedence over any stored one.
                if(imageIsNotNull == 1){
                    createParticipantPhotoViewHolder.photoImageView.setImageBitmap(fotoBitmap);

                }else {
                    // Without a local photo, the image depends on Util.parentEditProfile. Empty
                    // shows the placeholder, "profile" shows the logged-in user's photo,
                    // "participant" shows this adapter's photo field, and any other value shows
                    // the placeholder. A missing or empty file name also falls back to the
                    // placeholder.
                    if(Util.parentEditProfile.equals("")) {
                        createParticipantPhotoViewHolder.photoImageView.setImageResource(R.drawable.group_11);
                    }else if(Util.parentEditProfile.equals("profile")) {
                        if(Util.userLogin.getPhoto() != null && !Util.userLogin.getPhoto().equals("")) {
                        Picasso.with(context)
                                .load(Constants.endpoint + "/imagecache/profile/" + Util.userLogin.getPhoto())
                                .into(createParticipantPhotoViewHolder.photoImageView);
                    }else {
                        createParticipantPhotoViewHolder.photoImageView.setImageResource(R.drawable.group_11);
                    }
                }else if(Util.parentEditProfile.equals("participant")) {

                            if (photo != null && !photo.equals("")) {
                                Picasso.with(context)
                                        .load(Constants.endpoint + "/imagecache/profile/" + photo)
                                        .into(createParticipantPhotoViewHolder.photoImageView);

                            } else {
                                createParticipantPhotoViewHolder.photoImageView.setImageResource(R.drawable.group_11);
                            }
                        } else {
                            createParticipantPhotoViewHolder.photoImageView.setImageResource(R.drawable.group_11);
                        }
                    }
                // For new participants a tap either offers camera or gallery, or offers to remove
                // the picked photo; selectImageButtonPress decides by imageIsNotNull.
                createParticipantPhotoViewHolder.photoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectImageButtonPress();
                    }
                });
            }
        }else if(pos == 2 && Util.participantCreate != null && Util.participantCreate.getRut() != null && Util.participantCreate.getName() != null){
            // Only reached when Util.participantCreate has both rut and name. The full name joins
            // the name and both last names with single spaces, and the rut is shown as stored.
            CreateParticipantPersonalDataViewHolder createParticipantPersonalDataViewHolder = (CreateParticipantPersonalDataViewHolder) holder;
            createParticipantPersonalDataViewHolder.nameTextView.setText(Util.participantCreate.getName() + " " + Util.participantCreate.getF_lastname() + " " + Util.participantCreate.getM_lastname());
            createParticipantPersonalDataViewHolder.rutTextView.setText(Util.participantCreate.getRut());
        }else if(pos == 3 && Util.participantCreate != null && Util.participantCreate.getRut() != null && Util.participantCreate.getName() != null && questionParticipantCreateMemories.size() != pos+1){
            // the alert row has nothing to bind
        }else if(questionParticipantCreateMemories.size() == pos+1) {
            if (context != null && context.getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null){
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(display);
            }
            // Each corner radius is heightPixels / 18 in integer division, then widened to float:
            // a 1920-pixel-high screen gives 106, not 106.67. RoundRectShape takes eight values,
            // an x and a y radius for each of the four corners.
            float dim1 = display.heightPixels/18;
            float dim2 = display.heightPixels/18;
            float dim3 = display.heightPixels/18;
            float dim4 = display.heightPixels/18;
            float dim5 = display.heightPixels/18;
            float dim6 = display.heightPixels/18;
            float dim7 = display.heightPixels/18;
            float dim8 = display.heightPixels/18;
            RoundRectShape shape1 = new RoundRectShape(new float[]{dim1, dim2, dim3, dim4, dim5, dim6, dim7, dim8}, null, null);
            // The background panel uses heightPixels / 12 + 2 for every radius: 1920 / 12 + 2 =
            // 162.
            RoundRectShape shape2 = new RoundRectShape(new float[]{(display.heightPixels/12)+2, (display.heightPixels/12)+2, (display.heightPixels/12)+2, (display.heightPixels/12)+2, (display.heightPixels/12)+2, (display.heightPixels/12)+2, (display.heightPixels/12)+2, (display.heightPixels/12)+2}, null, null);
            ShapeDrawable shapeDrawable1 = new ShapeDrawable(shape1);
            shapeDrawable1.getPaint().setColor(context.getResources().getColor(R.color.white));
            // Cancel gets a white rounded background, the panel light gray and the continue button
            // light blue; each shape is drawn by its own ShapeDrawable.
            SaveListViewHolder createSaveListHolder = (SaveListViewHolder) holder;
            createSaveListHolder.cancelButton.setBackgroundDrawable(shapeDrawable1);
            ShapeDrawable shapeDrawable2 = new ShapeDrawable(shape2);
            shapeDrawable2.getPaint().setColor(context.getResources().getColor(R.color.light_gray));
            createSaveListHolder.backgroundLinearLayout.setBackgroundDrawable(shapeDrawable2);
            float dim9 = display.heightPixels/18;
            float dim10 = display.heightPixels/18;
            float dim11 = display.heightPixels/18;
            float dim12 = display.heightPixels/18;
            float dim13 = display.heightPixels/18;
            float dim14 = display.heightPixels/18;
            float dim15 = display.heightPixels/18;
            float dim16 = display.heightPixels/18;
            RoundRectShape shape3 = new RoundRectShape(new float[]{dim9, dim10, dim11, dim12, dim13, dim14, dim15, dim16}, null, null);
            ShapeDrawable shapeDrawable3 = new ShapeDrawable(shape3);
            shapeDrawable3.getPaint().setColor(context.getResources().getColor(R.color.light_blue));
            createSaveListHolder.continueButton.setBackgroundDrawable(shapeDrawable3);
            // The continue button's label is set in code and it hands off to continueButtonPress;
            // cancel asks for confirmation before leaving.
            createSaveListHolder.continueButton.setText("Continuar");
            createSaveListHolder.continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    continueButtonPress();
                }
            });
            createSaveListHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelButtonPress();
                }
            });

        }else{
            // Question rows read index pos - rowsAdded + 1. With rowsAdded 5, position 4 reads
            // index 0; with rowsAdded 3, position 2 reads index 0.
            final QuestionParticipantCreateMemory questionMemory = questionParticipantCreateMemories.get(pos-rowsAdded+1);
            final QuestionListViewHolder questionListViewHolder = (QuestionListViewHolder) holder;
            // The photo view inside the shared question layout is hidden for every question type.
            questionListViewHolder.photo.setVisibility(View.GONE);
            // The Enter key or the search IME action hides the keyboard. Returning false lets the
            // EditText's default handling of the action run as well.
            questionListViewHolder.descriptionEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        Util.hideKeyboard((Activity) context);
                    else if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                        Util.hideKeyboard((Activity) context);
                    }
                    return false;
                }
            });
            // Because && binds tighter than ||, this reads as (options with at most five choices)
            // or scale or bool. These render as a horizontal row of tappable choices, while
            // options with more than five fall to the spinner branch.
            if(questionMemory.getType().equals("options") && questionMemory.getOptions().size() <= 5 || questionMemory.getType().equals("scale") || questionMemory.getType().equals("bool")){
                // A required question, marked by required equal to "1", gets a leading "* " before
                // its name.
                if(questionMemory.getRequired() != null && questionMemory.getRequired().equals("1")) {
                    questionListViewHolder.questionTextView.setText("* " + questionMemory.getName());
                }else{
                    questionListViewHolder.questionTextView.setText(questionMemory.getName());
                }
                // Holders are recycled across question types, so every branch sets the visibility
                // of each widget it depends on.
                questionListViewHolder.sectionTextView.setVisibility(View.GONE);
                questionListViewHolder.subSectionTextView.setVisibility(View.GONE);
                questionListViewHolder.descriptionEditText.setVisibility(View.GONE);
                questionListViewHolder.spinner.setVisibility(View.GONE);
                questionListViewHolder.linkView.setVisibility(View.GONE);
                questionListViewHolder.lateralScrollView.setVisibility(View.VISIBLE);
                // Option cells from a previous bind are removed before new ones are inflated.
                questionListViewHolder.optionsLineaLayout.removeAllViews();
                // Collects every radio image of this row, so a new pick can uncheck all the
                // others.
                List<ImageView> imageViews = new ArrayList<>();
                // Guarantees an answer object that the click handlers below can write into.
                if(questionMemory.getAnswer() == null){
                    questionMemory.setAnswer(new AnswerMemory());
                }
                final AnswerMemory answerMemory = questionMemory.getAnswer();

                for(final OptionParticipantCreate optionMemory : questionMemory.getOptions()){
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View custom = inflater.inflate(R.layout.cell_option_list, null);
                    TextView optionTextView = custom.findViewById(R.id.optionTextView);
                    Button optionButton = custom.findViewById(R.id.optionButton);
                    final ImageView radioButton = custom.findViewById(R.id.radioButton);
                    imageViews.add(radioButton);
                    // Marks the choices already in the answer with tag "1" and the checked image;
                    // the click handler reads that tag to know the current state.
                    if(questionMemory.getAnswer().getOptions() != null) {
                        for (AnswerOptionMemory answerOption : questionMemory.getAnswer().getOptions()) {
                            if (answerOption.getId().equals(optionMemory.getId())) {
                                radioButton.setTag("1");
                                radioButton.setImageResource(R.drawable.group_10);
                            }
                        }
                    }
                    // If the answer has no options yet but the question carries a stored value
                    // equal to this option's id, that value becomes the answer, marked with id "0"
                    // for sending. Example: a stored value "7" checks the option whose id is "7",
                    // and the answer options become a list holding 7.
                    if(answerMemory.getOptions() == null && questionMemory.getValue() != null && !questionMemory.getValue().equals("") && questionMemory.getValue().equals(optionMemory.getId())){
                        radioButton.setTag("1");
                        radioButton.setImageResource(R.drawable.group_10);
                        List<AnswerOptionMemory> answerOptionMemoryList = new ArrayList<>();
                        answerOptionMemoryList.add(new AnswerOptionMemory(questionMemory.getValue()));
                        answerMemory.setOptions(answerOptionMemoryList);
                        answerMemory.setId("0");
                    }
                    // Toggles this choice and updates the answer; the radio tags are the only
                    // record of which choice is checked on screen.
                    optionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Called without a null check, so a listener must be set before the
                            // user taps a choice.
                            listener.optionParentClicked(questionMemory, optionMemory);
                            // Id "0" is the marker continueButtonPress and AmazonUploader use to
                            // put an answer in the body, so any tap, even one that unchecks, marks
                            // the answer for sending.
                            answerMemory.setId("0");
                            // options questions keep their pick in answer.options; scale and bool
                            // keep it in answer.value.
                            if(questionMemory.getType().equals("options")){
                                // Picking an unchecked choice creates a fresh list, clears every
                                // radio in the row and checks only this one, so the list holds at
                                // most one id.
                                if(radioButton.getTag().equals("0")){
                                    if(answerMemory.getOptions() == null){
                                        answerMemory.setOptions(new ArrayList<AnswerOptionMemory>());
                                        AnswerOptionMemory answerOption = new AnswerOptionMemory();
                                        answerOption.setId(optionMemory.getId());
                                        answerMemory.getOptions().add(answerOption);
                                    }else{
                                        answerMemory.setOptions(new ArrayList<AnswerOptionMemory>());
                                        for(ImageView optionChange : imageViews){
                                            optionChange.setTag("0");
                                            optionChange.setImageResource(R.drawable.no_check_2x);
                                        }
                                        AnswerOptionMemory answerOption = new AnswerOptionMemory();
                                        answerOption.setId(optionMemory.getId());
                                        answerMemory.getOptions().add(answerOption);
                                    }
                                    radioButton.setTag("1");
                                    radioButton.setImageResource(R.drawable.group_10);
                                }else{
                                    radioButton.setTag("0");
                                    radioButton.setImageResource(R.drawable.no_check_2x);
                                    if(answerMemory.getOptions() != null){
                                        removeAnswerOption(answerMemory.getOptions(), optionMemory.getId());
                                    }
                                }
                            }else{
                                // For scale and bool the value becomes the option id; unchecking
                                // stores an empty string, which checkOptionals treats as
                                // unanswered.
                                if(radioButton.getTag().equals("0")){
                                    answerMemory.setValue(optionMemory.getId());
                                    for(ImageView optionChange : imageViews){
                                        optionChange.setTag("0");
                                        optionChange.setImageResource(R.drawable.no_check_2x);
                                    }
                                    radioButton.setTag("1");
                                    radioButton.setImageResource(R.drawable.group_10);
                                }else{
                                    radioButton.setTag("0");
                                    radioButton.setImageResource(R.drawable.no_check_2x);
                                    answerMemory.setValue("");
                                }

                            }
                        }
                    });
                    optionTextView.setText(optionMemory.getText());
                    // Each inflated cell is appended in option order, so the row shows the choices
                    // left to right as the server sent them.
                    questionListViewHolder.optionsLineaLayout.addView(custom);
                }
            }else if(questionMemory.getType().equals("options") && questionMemory.getOptions().size() > 5){
                // A new answer starts with id "0", so any option it later holds is sent.
                if(questionMemory.getAnswer() == null) {
                    questionMemory.setAnswer(new AnswerMemory());
                    questionMemory.getAnswer().setId("0");
                }
                // Spinner entries follow option order, so spinner index i corresponds to
                // options.get(i).
                List<String>spinnerArray =  new ArrayList<>();
                for(OptionParticipantCreate optionMemory : questionMemory.getOptions()){
                    spinnerArray.add(optionMemory.getText());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                questionListViewHolder.spinner.setAdapter(adapter);
                if(questionMemory.getRequired() != null && questionMemory.getRequired().equals("1")) {
                    questionListViewHolder.questionTextView.setText("* " + questionMemory.getName());
                }else{
                    questionListViewHolder.questionTextView.setText(questionMemory.getName());
                }
                // A stored value with no answered options becomes a one-option answer marked with
                // id "0".
                if(questionMemory.getAnswer().getOptions() == null && questionMemory.getValue() != null && !questionMemory.getValue().equals("")){
                    List<AnswerOptionMemory> answerOptionMemoryList = new ArrayList<>();
                    answerOptionMemoryList.add(new AnswerOptionMemory(questionMemory.getValue()));
                    questionMemory.setAnswer(new AnswerMemory(answerOptionMemoryList, "0"));
                }
                // Selects each answered id's position among the options; with several answered ids
                // the last match wins. Example: answered id "c" among options a, b, c selects
                // index 2.
                if(questionMemory.getAnswer().getOptions() != null && questionMemory.getAnswer().getOptions().size() > 0){
                    for(AnswerOptionMemory answerOption : questionMemory.getAnswer().getOptions()){
                        int y =0;
                        for(OptionParticipantCreate optionMemory : questionMemory.getOptions()){
                            if(answerOption.getId().equals(optionMemory.getId())){
                                questionListViewHolder.spinner.setSelection(y);
                            }
                            y++;
                        }
                    }
                }
                // Each selection replaces the answer with a one-option list and id "0", then
                // notifies the listener. Android's Spinner can report its initial selection
                // through this callback too, which stores the shown item as the answer.
                questionListViewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> av, View v, int index, long id) {
                        List<AnswerOptionMemory> answerOptionMemoryList = new ArrayList<>();
                        answerOptionMemoryList.add(new AnswerOptionMemory(questionMemory.getOptions().get(index).getId()));
                        questionMemory.setAnswer(new AnswerMemory(answerOptionMemoryList, "0"));
                        listener.optionParentClicked(questionMemory, questionMemory.getOptions().get(index));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> av) {

                    }
                });
                // Only the spinner is left visible among the answer widgets.
                questionListViewHolder.descriptionEditText.setVisibility(View.GONE);
                questionListViewHolder.sectionTextView.setVisibility(View.GONE);
                questionListViewHolder.subSectionTextView.setVisibility(View.GONE);
                questionListViewHolder.lateralScrollView.setVisibility(View.GONE);
                questionListViewHolder.linkView.setVisibility(View.GONE);
                questionListViewHolder.spinner.setVisibility(View.VISIBLE);
            }else if(questionMemory.getType().equals("numeric") || questionMemory.getType().equals("text") || questionMemory.getType().equals("textarea") || questionMemory.getType().equals("datetime") || questionMemory.getType().equals("integer") || questionMemory.getType().equals("decimal")){
                // The holder's previous watcher is detached before setText. Otherwise filling the
                // field for this question would fire the watcher of the question the holder showed
                // before and overwrite that answer.
                questionListViewHolder.descriptionEditText.removeTextChangedListener(questionListViewHolder.textWatcher);
                // These two lines undo what a previous datetime bind on this holder may have set:
                // touch focus is restored and the picker click listener removed.
                questionListViewHolder.descriptionEditText.setFocusableInTouchMode(true);
                questionListViewHolder.descriptionEditText.setOnClickListener(null);
                // A new answer starts with id "0", so its text is sent even if the field is never
                // edited.
                if(questionMemory.getAnswer() == null) {
                    questionMemory.setAnswer(new AnswerMemory());
                    questionMemory.getAnswer().setId("0");
                }

                if(questionMemory.getRequired() != null && questionMemory.getRequired().equals("1")){
                    questionListViewHolder.questionTextView.setText("* " + questionMemory.getName());
                }else{
                    questionListViewHolder.questionTextView.setText(questionMemory.getName());
                }
                // An unset value becomes "". It is then replaced by the question's stored value,
                // if there is one, as a new answer with id "0". Example: stored value "12" with no
                // answer value shows "12" in the field.
                if(questionMemory.getAnswer().getValue() == null){
                    questionMemory.getAnswer().setValue("");
                    if(questionMemory.getValue() != null && !questionMemory.getValue().equals("")){
                        questionMemory.setAnswer(new AnswerMemory(questionMemory.getValue(), "0"));
                    }
                }
                // The field is filled before the watcher is attached, so this initial fill does
                // not count as an edit.
                questionListViewHolder.descriptionEditText.setText(questionMemory.getAnswer().getValue());
                if(questionMemory.getAnswer() == null) {
                    questionMemory.setAnswer(new AnswerMemory());
                }
                // Datetime fields cannot be typed into. Focus is turned off and a tap opens a date
                // picker that starts at the shared calendar's date.
                if(questionMemory.getType().equals("datetime")){
                    questionListViewHolder.descriptionEditText.setFocusable(false);
                    questionListViewHolder.descriptionEditText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records which field should receive the date once it is picked.
                            birthTextView = questionListViewHolder.descriptionEditText;
                            DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // Calendar months are zero-based, like DatePicker's
                                    // monthOfYear, so the value is stored unchanged.
                                    myCalendar.set(Calendar.YEAR, year);
                                    myCalendar.set(Calendar.MONTH, monthOfYear);
                                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    updateLabel();
                                }
                            }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                            datePickerDialog.getDatePicker().getTouchables().get(0).performClick();
                            datePickerDialog.show();
                        }
                    });
                }else if(questionMemory.getType().equals("decimal")){
                    // Decimal questions get the number keypad with a decimal separator, and the
                    // cursor is placed after the existing text.
                    questionListViewHolder.descriptionEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    questionListViewHolder.descriptionEditText.setSelection(questionListViewHolder.descriptionEditText.getText().length());
                }else if(questionMemory.getType().equals("integer") || questionMemory.getType().equals("numeric") ){
                    // integer and numeric questions get the plain number keypad, again with the
                    // cursor after the text.
                    questionListViewHolder.descriptionEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                    questionListViewHolder.descriptionEditText.setSelection(questionListViewHolder.descriptionEditText.getText().length());
                }
                // The watcher captures this answer object and keeps writing to it until the next
                // bind of the holder detaches the watcher.
                final AnswerMemory answerMemory = questionMemory.getAnswer();
                questionListViewHolder.textWatcher = new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        // Each edit marks the answer for sending and copies the whole field text
                        // into it.
                        answerMemory.setId("0");
                        answerMemory.setValue(questionListViewHolder.descriptionEditText.getText().toString());

                        // strip line breaks typed into the field
                        for(int z=questionListViewHolder.descriptionEditText.getText().length(); z>0; z--){
                            // Walks from the end so a removal does not shift positions still to be
                            // checked. Each setText re-enters this watcher, which stores the
                            // shortened text again. For "ab" followed by a line break, the break
                            // is removed and the stored value becomes "ab".
                            if(questionListViewHolder.descriptionEditText.getText().subSequence(z-1,z).toString().equals("\n")){
                                questionListViewHolder.descriptionEditText.setText(questionListViewHolder.descriptionEditText.getText().replace(z-1,z, ""));
                            }
                        }
                    }
                };
                // The new watcher is stored on the holder so the next bind can remove it before
                // reusing the field.
                questionListViewHolder.descriptionEditText.addTextChangedListener(questionListViewHolder.textWatcher);
                questionListViewHolder.sectionTextView.setVisibility(View.GONE);
                questionListViewHolder.subSectionTextView.setVisibility(View.GONE);
                questionListViewHolder.lateralScrollView.setVisibility(View.GONE);
                questionListViewHolder.spinner.setVisibility(View.GONE);
                questionListViewHolder.linkView.setVisibility(View.GONE);
                questionListViewHolder.descriptionEditText.setVisibility(View.VISIBLE);


            }else if(questionMemory.getType().equals("document")){
                // Document questions show a button labelled with the stored answer value, the
                // uploaded S3 key, or with a prompt when there is none. The button stays enabled
                // in both cases, so a document can be replaced.
                if(questionMemory.getRequired().equals("1")) {
                    questionListViewHolder.questionTextView.setText("* " + questionMemory.getName());
                }else{
                    questionListViewHolder.questionTextView.setText(questionMemory.getName());
                }
                if(questionMemory.getAnswer() == null || questionMemory.getAnswer().getValue() == null || questionMemory.getAnswer().getValue().equals("")) {
                    questionListViewHolder.linkButton.setEnabled(true);
                    questionListViewHolder.linkButton.setText("Seleccione un documento...");
                }else{
                    questionListViewHolder.linkButton.setEnabled(true);
                    questionListViewHolder.linkButton.setText(questionMemory.getAnswer().getValue());

                }
                questionListViewHolder.linkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uploading needs a connection. Without one a dialog says the form can
                        // continue without the document, and nothing else changes.
                        if(context != null && Util.isNetworkConnected(context)){
                            // These two shared fields tie the upload result back to this question
                            // and button; they should not change until that upload has finished.
                            questionMemoryGlobal = questionMemory;
                            mainLinkButton = questionListViewHolder.linkButton;
                            documentClick(pos);
                        }else{
                            new AlertDialog.Builder(context).setTitle("Error").setMessage("No hay conexión de datos para subir la foto al servidor, puede continuar de llenar el formulario sin este documento").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        }

                    }
                });
                questionListViewHolder.spinner.setVisibility(View.GONE);
                questionListViewHolder.sectionTextView.setVisibility(View.GONE);
                questionListViewHolder.sectionLinearLayout.setVisibility(View.GONE);
                questionListViewHolder.lateralScrollView.setVisibility(View.GONE);
                questionListViewHolder.descriptionEditText.setVisibility(View.GONE);
                questionListViewHolder.questionTextView.setVisibility(View.VISIBLE);
                questionListViewHolder.subSectionTextView.setVisibility(View.GONE);
                // Only the question text and the link area with its button stay visible for
                // documents.
                questionListViewHolder.linkView.setVisibility(View.VISIBLE);

            }else if(questionMemory.getType().equals("link")){
                // Link questions show a terms button plus a single checkbox-like choice.
                if(questionMemory.getRequired() != null && questionMemory.getRequired().equals("1")) {
                    questionListViewHolder.questionTextView.setText("* " + questionMemory.getName());
                }else{
                    questionListViewHolder.questionTextView.setText(questionMemory.getName());
                }
                questionListViewHolder.sectionTextView.setVisibility(View.GONE);
                questionListViewHolder.subSectionTextView.setVisibility(View.GONE);
                questionListViewHolder.descriptionEditText.setVisibility(View.GONE);
                questionListViewHolder.spinner.setVisibility(View.GONE);
                questionListViewHolder.linkView.setVisibility(View.VISIBLE);
                questionListViewHolder.lateralScrollView.setVisibility(View.VISIBLE);
                questionListViewHolder.optionsLineaLayout.removeAllViews();
                questionListViewHolder.linkButton.setText("Leer términos y condiciones");
                questionListViewHolder.linkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens link_route with whatever app handles ACTION_VIEW for that address.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(questionMemory.getLink_route()));
                        context.startActivity(browserIntent);
                    }
                });
                List<ImageView> imageViews = new ArrayList<>();
                // On the first bind the question's options are replaced by one synthetic option
                // built from "1", "1" and an empty string, so the checkbox has an option to bind.
                // A stored value equal to that option's id pre-checks it below.
                if(questionMemory.getAnswer() == null){
                    questionMemory.setAnswer(new AnswerMemory());
                    questionMemory.setOptions(new ArrayList<OptionParticipantCreate>());
                    if(questionMemory.getOptions().size() == 0){
                        OptionParticipantCreate optionMemory = new OptionParticipantCreate("1", "1" , "");
                        questionMemory.getOptions().add(optionMemory);
                    }
                }

                final AnswerMemory answerMemory = questionMemory.getAnswer();

                for(final OptionParticipantCreate optionMemory : questionMemory.getOptions()){
                    View custom = LayoutInflater.from(context).inflate(R.layout.cell_option_list, null);
                    TextView optionTextView = custom.findViewById(R.id.optionTextView);
                    Button optionButton = custom.findViewById(R.id.optionButton);
                    final ImageView radioButton = custom.findViewById(R.id.radioButton);
                    imageViews.add(radioButton);
                    if(questionMemory.getAnswer().getOptions() != null) {
                        for (AnswerOptionMemory answerOption : questionMemory.getAnswer().getOptions()) {
                            if (answerOption.getId().equals(optionMemory.getId())) {
                                radioButton.setTag("1");
                                radioButton.setImageResource(R.drawable.group_10);
                            }
                        }
                    }
                    if(answerMemory.getOptions() == null && questionMemory.getValue() != null && !questionMemory.getValue().equals("") && questionMemory.getValue().equals(optionMemory.getId())){
                        radioButton.setTag("1");
                        radioButton.setImageResource(R.drawable.group_10);
                        List<AnswerOptionMemory> answerOptionMemoryList = new ArrayList<>();
                        answerOptionMemoryList.add(new AnswerOptionMemory(questionMemory.getValue()));
                        answerMemory.setOptions(answerOptionMemoryList);
                        answerMemory.setId("0");
                    }
                    // Same toggle as the option rows but without notifying the listener.
                    // Unchecking leaves an empty list, which checkOptionals accepts for link
                    // questions; continueButtonPress then sends no member for it.
                    optionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            answerMemory.setId("0");
                            if(radioButton.getTag().equals("0")){
                                if(answerMemory.getOptions() == null){
                                    answerMemory.setOptions(new ArrayList<AnswerOptionMemory>());
                                    AnswerOptionMemory answerOption = new AnswerOptionMemory();
                                    answerOption.setId(optionMemory.getId());
                                    answerMemory.getOptions().add(answerOption);
                                }else{
                                    answerMemory.setOptions(new ArrayList<AnswerOptionMemory>());
                                    for(ImageView optionChange : imageViews){
                                        optionChange.setTag("0");
                                        optionChange.setImageResource(R.drawable.no_check_2x);
                                    }
                                    AnswerOptionMemory answerOption = new AnswerOptionMemory();
                                    answerOption.setId(optionMemory.getId());
                                    answerMemory.getOptions().add(answerOption);
                                }
                                radioButton.setTag("1");
                                radioButton.setImageResource(R.drawable.group_10);
                            }else{
                                radioButton.setTag("0");
                                radioButton.setImageResource(R.drawable.no_check_2x);
                                if(answerMemory.getOptions() != null){
                                    removeAnswerOption(answerMemory.getOptions(), optionMemory.getId());
                                }
                            }
                        }
                    });
                    optionTextView.setText(optionMemory.getText());
                    questionListViewHolder.optionsLineaLayout.addView(custom);
                }
            }
        }
    }

    /**
     * Counts the padding entries too, which is what reserves the positions of the header, photo
     * and save rows.
     */
    @Override
    public int getItemCount() {
        return questionParticipantCreateMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recycler) {
        super.onAttachedToRecyclerView(recycler);
    }

    /**
     * Position 0 is the header and 1 the photo. Positions 2 and 3 become personal data and alert
     * only when Util.participantCreate has rut and name, and 3 only if it is not last. The last
     * position is the save row and all others are questions. Example with 6 entries and such a
     * participant: types 0, 1, 2, 3, 4, 10.
     */
    @Override
    public int getItemViewType(int position){
        if(position == 0){
            return 0;
        }else if(position == 1){
            return 1;
        }else if(position == 2 && Util.participantCreate != null && Util.participantCreate.getRut() != null && Util.participantCreate.getName() != null){
            return 2;
        }else if(position == 3 && Util.participantCreate != null && Util.participantCreate.getRut() != null && Util.participantCreate.getName() != null && questionParticipantCreateMemories.size() != position+1){
            return 3;
        }else if(questionParticipantCreateMemories.size() == position + 1){
            return 10;
        }else{
            return 4;
        }
    }

    /**
     * Entry point of the save row. After validation it either starts the photo upload, whose
     * onPostExecute builds and sends the body, or asks whether to drop the photo when offline.
     * Otherwise it builds the body here and passes it to sendRequest.
     */
    private void continueButtonPress(){
        String checkOptionals = checkOptionals();
        // An empty message from checkOptionals means every required question has an answer.
        if(checkOptionals.equals("")){
            Boolean isNetworkConnected = false;
            if (context != null) {
                isNetworkConnected = Util.isNetworkConnected(context);
            }
            // With a photo and a connection the body is not built here; the uploader rebuilds it
            // once the upload ends and adds the photo key.
            if(imageIsNotNull == 1 && isNetworkConnected) {
                ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.VISIBLE);
                ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.GONE);
                // The photo's S3 key is prefixed with the user's customer subdomain when known,
                // and with Constants.endpoint otherwise.
                if(Util.userLogin != null && Util.userLogin.getCustomer_subdomain() != null) {
                    mUploader = new AmazonUploader(Util.userLogin.getCustomer_subdomain(), filePath);
                }else{
                    mUploader = new AmazonUploader(Constants.endpoint, filePath);
                }
                mUploader.setTypeOfUpload("image");
                mUploader.execute((Void) null);
            }else if(imageIsNotNull == 1 && !isNetworkConnected){
                // Offline with a photo: answering yes clears the flag and re-enters this method,
                // which then takes the no-photo path. Answering no leaves the form as it is.
                new AlertDialog.Builder(context).setTitle("Error").setMessage("No hay conexión de datos, quisiera continuar guardando el participante sin foto").setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        imageIsNotNull = 0;
                        continueButtonPress();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();

            }else {
                // The body is built as comma-separated JSON members without braces, so it can be
                // wrapped as a new participant or placed into a sync payload later.
                StringBuilder dataToSend = new StringBuilder();
                // Personal fields come first when a participant is set. Text values pass through
                // jsonString, while the birthdate is reformatted by Util.convertDateFormater with
                // format 9 and quoted directly.
                if (Util.participantCreate != null)
                    dataToSend.append("\"name\": " + jsonString(Util.participantCreate.getName()) + ",\"f_lastname\":" + jsonString(Util.participantCreate.getF_lastname()) + ",\"m_lastname\": " + jsonString(Util.participantCreate.getM_lastname()) + ",\"email\": " + jsonString(Util.participantCreate.getEmail()) + ",\"birthdate\": \"" + Util.convertDateFormater(Util.participantCreate.getBirthdate(), 9) + "\",\"gender\": " + jsonString(Util.participantCreate.getGender()));
                // The size - rowsAdded bound restricts the loop to the question entries and skips
                // the padding.
                for (int i = 0; i < questionParticipantCreateMemories.size() - rowsAdded; i++) {
                    QuestionParticipantCreateMemory questionParticipantCreateMemory = questionParticipantCreateMemories.get(i);
                    if (questionParticipantCreateMemory != null && questionParticipantCreateMemory.getAnswer() != null) {
                        // Choice answers are sent as the first option id without quotes, so an id
                        // such as 3 becomes a JSON number. gender is quoted, except when it is the
                        // very first member of the body.
                        if (questionParticipantCreateMemory.getType().equals("options") || questionParticipantCreateMemory.getType().equals("link")) {
                            // Only answers whose id is "0" are sent; answers carrying any other id
                            // are left out.
                            if(questionParticipantCreateMemory.getAnswer().getId() != null && !questionParticipantCreateMemory.getAnswer().getId().equals("")) {
                                if (questionParticipantCreateMemory.getAnswer().getId().equals("0")) {
                                    // An empty builder means no member has been written yet, so no
                                    // leading comma is added. Example: with an empty body, code
                                    // "size" and first option 3 give "size":3; with members
                                    // already present the same answer adds ,"size":3.
                                    if (dataToSend.toString().equals("")) {
                                        if (questionParticipantCreateMemory.getAnswer().getOptions() != null && questionParticipantCreateMemory.getAnswer().getOptions().size() > 0) {
                                            String value = "";
                                            // The loop keeps the first option of the list only;
                                            // later entries do not change value.
                                            for (int y = 0; y < questionParticipantCreateMemory.getAnswer().getOptions().size(); y++) {
                                                AnswerOptionMemory answerOptionMemory = questionParticipantCreateMemory.getAnswer().getOptions().get(y);
                                                if (value.equals("")) {
                                                    value = answerOptionMemory.getId();
                                                }
                                            }
                                            dataToSend.append("\"" + questionParticipantCreateMemory.getCode() + "\":" + value);
                                        }
                                    } else {
                                        if (questionParticipantCreateMemory.getAnswer().getOptions() != null && questionParticipantCreateMemory.getAnswer().getOptions().size() > 0) {
                                            String value = "";
                                            for (int y = 0; y < questionParticipantCreateMemory.getAnswer().getOptions().size(); y++) {
                                                AnswerOptionMemory answerOptionMemory = questionParticipantCreateMemory.getAnswer().getOptions().get(y);
                                                if (value.equals("")) {
                                                    if (questionParticipantCreateMemory.getCode().equals("gender")) {
                                                        value = "\"" + answerOptionMemory.getId() + "\"";
                                                    } else {
                                                        value = answerOptionMemory.getId();
                                                    }
                                                }
                                            }
                                            dataToSend.append(",\"" + questionParticipantCreateMemory.getCode() + "\":" + value);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Other types send their value through jsonString when the answer
                            // carries id "0".
                            if (questionParticipantCreateMemory.getAnswer().getId() != null && questionParticipantCreateMemory.getAnswer().getId().equals("0")) {
                                if(dataToSend.toString().equals(""))
                                    dataToSend.append("\"" + questionParticipantCreateMemory.getCode() + "\":" + jsonString(questionParticipantCreateMemory.getAnswer().getValue()));
                                else
                                    dataToSend.append(",\"" + questionParticipantCreateMemory.getCode() + "\":" + jsonString(questionParticipantCreateMemory.getAnswer().getValue()));
                                // The rut typed into the form is remembered so resent attendances
                                // can be keyed by it.
                                if (questionParticipantCreateMemory.getCode().equals("rut"))
                                    rutChanged = questionParticipantCreateMemory.getAnswer().getValue();

                            }
                        }
                    }
                }
                ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.VISIBLE);
                ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.GONE);
                // In error-correction mode the participant is looked up by rutError. When found,
                // the body stays a bare member list for sendRequest's sync payload; otherwise it
                // is wrapped as a new-participant object.
                UserEntry userEntry = null;
                if (Util.syncHeader != null && Util.syncHeader.getData() != null && Util.syncHeader.getData().getParticipants() != null) {
                    for (UserEntry userEntry1 : Util.syncHeader.getData().getParticipants()) {
                        if (rutError.equals(userEntry1.getRut())) {
                            userEntry = userEntry1;
                        }
                    }
                }

                // The wrapper puts rut, identity_document_type_id and country_id before the
                // members. Example: members "name": "X" become {"rut":<Util.rutParticipantCreate
                // as
                // JSON>,"identity_document_type_id":"<typeId>","country_id":"<countryId>","name":
                // "X"}.
                if (userEntry == null)
                    dataToSend = new StringBuilder("{\"rut\":" + jsonString(Util.rutParticipantCreate) + ",\"identity_document_type_id\":\"" + typeId + "\",\"country_id\":\"" + countryId + "\"," + dataToSend + "}");
                sendRequest(dataToSend.toString(), isNetworkConnected);
            }
         } else {
            // A missing required question shows its message in a dialog and nothing is sent.
            if(context != null) {
                new AlertDialog.Builder(context).setTitle("Pregunta obligatoria faltante").setMessage(checkOptionals).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }

    /**
     * Asks for confirmation, then finishes the hosting activity without saving anything.
     */
    private void cancelButtonPress(){
        new AlertDialog.Builder(context).setTitle("Cancelar").setMessage("¿Está seguro que desea cancelar esta inscripción?").setPositiveButton("si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }}).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

     /**
      * Without a picked photo it shows camera, gallery and cancel choices. With one it asks to
      * remove it, which resets the flag and the placeholder image but leaves fotoBitmap and
      * filePath unchanged.
      */
     private void selectImageButtonPress(){
         if(imageIsNotNull == 0) {
             final CharSequence[] options = {"Sacar una foto", "Tomar de la galeria", "Cancelar"};
             AlertDialog.Builder builder = new AlertDialog.Builder(context);
             builder.setTitle("Añadir foto!");
             builder.setItems(options, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     // Choices are matched by their label text, so the labels in the options array
                     // and these comparisons must stay identical.
                     if (options[which].equals("Sacar una foto")) {
                         cameraClick();
                     } else if (options[which].equals("Tomar de la galeria")) {
                         galleryClick();
                     } else if (options[which].equals("Cancelar")) {
                         dialog.dismiss();
                     }
                 }
             });
             builder.show();

         }else{
             new AlertDialog.Builder(context).setTitle("Borrar imagen").setMessage("Esta seguro que desea borrar la imagen?").setPositiveButton("Si", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     imageIsNotNull = 0;
                     photoImageView.setImageResource(R.drawable.group_11);
                 }
             }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                 }
             }).setIcon(android.R.drawable.ic_dialog_info).show();
         }
     }

    /**
     * Asks for storage permission first. The camera intent then runs only if CAMERA is granted;
     * otherwise CAMERA is requested with code 1 and the user has to tap again after granting.
     */
    public void cameraClick(){
        requestForPermission();
        // checkSelfPermission returns either granted or denied, so != PERMISSION_DENIED means
        // granted.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The output file is named after the current time to the second (yyyyMMddHHmmss) plus
            // .png, in the external storage root. The camera writes the picture there, and the
            // result arrives in the activity's onActivityResult with request code 1.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
            photoName = timeStamp + ".png";
            Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            ((Activity)context).startActivityForResult(intent, 1);
        }else{
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * Same pattern with READ_EXTERNAL_STORAGE and request code 2, opening the system image picker;
     * the picked image also arrives in the activity's onActivityResult.
     */
    public void galleryClick(){
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity)context).startActivityForResult(intent, 2);
        }else{
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * Opens a file picker rooted at /mnt. The selected path's file name is shown on
     * mainLinkButton, and the file is uploaded through callAmazonS3.
     */
    public void documentClick(final int pos) {
        try {
            DialogProperties properties = new DialogProperties();
            // single selection of files only
            properties.selection_mode = 0;
            properties.selection_type = 0;
            // Root, error directory and offset all point at /mnt, so the dialog starts there and
            // falls back there.
            properties.root = new File("/mnt");
            properties.error_dir = new File("/mnt");
            properties.offset = new File("/mnt");
            // With no extensions list the picker shows files of every type.
            properties.extensions = null;
            properties.show_hidden_files = false;

            FilePickerDialog dialog = new FilePickerDialog(context, properties);
            dialog.setTitle("Select a File");
            dialog.show();
            dialog.setDialogSelectionListener(new DialogSelectionListener() {
                @Override
                public void onSelectedFilePaths(String[] files) {
                    // Only the first selected path is used; an empty selection leaves the button
                    // and answer unchanged.
                    if(files.length > 0) {
                        File file = new File(files[0]);
                        // The file name is the last segment after "/": for /mnt/sdcard/a.pdf the
                        // split gives "", mnt, sdcard, a.pdf, so a.pdf is used.
                        String[] fileName = files[0].split("/");
                        String finalFileName;
                        if(fileName.length > 0){
                            finalFileName = fileName[fileName.length-1];
                        }else{
                            finalFileName = "";
                        }
                        mainLinkButton.setText(finalFileName);
                        callAmazonS3(finalFileName, files[0]);
                    }
                }
            });
        }catch(ActivityNotFoundException e){
            new AlertDialog.Builder(context).setTitle("Error").setMessage("No hay gestor de archivos disponible!").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * Sends a finished body. In error-correction mode it builds a sync payload around the bare
     * members; otherwise Util.parentEditProfile picks the endpoint. Results are reported in
     * dialogs, and the handlers hide the progress bar and show the list again.
     */
    private void sendRequest(String dataToSend, final Boolean isNetworkConnected){
        if(isFromError) {
            // Collects, from every saved session, the attendances recorded under rutError,
            // rewritten under rutChanged, as comma-separated JSON objects.
            StringBuilder sessionsWithIds = new StringBuilder(), sessionsWithoutIds = new StringBuilder();
            UserEntry userEntry = null;
            for (UserEntry userEntry1 : Util.syncHeader.getData().getParticipants()) {
                if (rutError.equals(userEntry1.getRut())) {
                    userEntry = userEntry1;
                }
            }
            if (Util.syncHeader.getData().getSessionsWithId() != null) {
                for (SessionsWithId sessionsWithId : Util.syncHeader.getData().getSessionsWithId()) {
                    for (Map.Entry entry : sessionsWithId.getAttendancesWithRut().entrySet()) {
                        if (rutError.equals(entry.getKey())) {
                            // Each match becomes an object such as
                            // {"activity_id":"A","activity_session_id":"S","status":"active","attendances":{},"attendancesWithRut":{<rutChanged>:"<old
                            // attendance value>"}}; later matches are appended after a comma.
                            if (sessionsWithIds.toString().equals("")) {
                                sessionsWithIds = new StringBuilder("{\"activity_id\":\"" + sessionsWithId.getActivity_id() + "\",\"activity_session_id\":\"" + sessionsWithId.getActivity_session_id() + "\",\"status\":\"active\",\"attendances\":{},\"attendancesWithRut\":" + "{" + jsonString(rutChanged) + ":\"" + entry.getValue() + "\"}" + "}");
                            } else {
                                sessionsWithIds.append(",{\"activity_id\":\"" + sessionsWithId.getActivity_id() + "\",\"activity_session_id\":\"" + sessionsWithId.getActivity_session_id() + "\",\"status\":\"active\",\"attendances\":{},\"attendancesWithRut\":" + "{" + jsonString(rutChanged) + ":\"" + entry.getValue() + "\"}" + "}");
                            }
                        }
                    }
                }
            }
            // Sessions without an id are handled the same way, identified by their date instead of
            // a session id.
            if (Util.syncHeader.getData().getSessionsWithoutId() != null) {
                for (SessionsWithoutId sessionsWithoutId : Util.syncHeader.getData().getSessionsWithoutId()) {
                    for (Map.Entry entry : sessionsWithoutId.getAttendancesWithRut().entrySet()) {
                        if (rutError.equals(entry.getKey())) {
                            if (sessionsWithoutIds.toString().equals("")) {
                                sessionsWithoutIds = new StringBuilder("{\"activity_id\":\"" + sessionsWithoutId.getActivity_id() + "\",\"date\":\"" + sessionsWithoutId.getDate() + "\",\"status\":\"active\",\"attendances\":{},\"attendancesWithRut\":" + "{" + jsonString(rutChanged) + ":\"" + entry.getValue() + "\"}" + "}");
                            } else {
                                sessionsWithoutIds.append(",{\"activity_id\":\"" + sessionsWithoutId.getActivity_id() + "\",\"date\":\"" + sessionsWithoutId.getDate() + "\",\"status\":\"active\",\"attendances\":{},\"attendancesWithRut\":" + "{" + jsonString(rutChanged) + ":\"" + entry.getValue() + "\"}" + "}");
                            }
                        }
                    }
                }
            }
            // A request is built only when a participant matches rutError. Its activation date and
            // activity id come from the saved sync entry, and status is set to active.
            if (userEntry != null) {
                // The final shape is
                // {"participants":[{members,"status":"active","activation_date":...,"activity_id":...}],"sessionsWithId":[...],"sessionsWithoutId":[...]},
                // with empty arrays when no attendances matched.
                String bodyToSend = "{\"participants\":[{" + dataToSend + ",\"status\":\"active\",\"activation_date\":\"" + userEntry.getActivation_date() + "\",\"activity_id\":\"" + userEntry.getActivity_id() + "\"}]," + "\"sessionsWithId\":[" + sessionsWithIds + "]," + "\"sessionsWithoutId\":[" + sessionsWithoutIds + "]}";
                System.out.println(bodyToSend);
                ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.VISIBLE);
                ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.GONE);
                if(isNetworkConnected) {
                    RestAdapter restAdapter = new RestAdapter
                            .Builder()
                            .setEndpoint(Constants.endpoint)
                            .setRequestInterceptor(Util.requestInterceptor)
                            .build();
                    ConnectionService connectionService = restAdapter.create(ConnectionService.class);
                    // The payload goes to the synchronize call with the logged-in user's API
                    // token.
                    connectionService.getSynchronize("application/json", Util.userLogin.getApi_token(), new TypedString(bodyToSend), new Callback<SyncHeader>() {
                        @Override
                        public void success(SyncHeader syncHeader, Response response) {
                            if (context != null) {
                                ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                            }
                            // Any error value other than "false" joins every editable message with
                            // single spaces into one dialog. Example: a message map holding rut
                            // with "a" and "b" gives "a b".
                            if (!syncHeader.getError().equals("false")) {
                                StringBuilder errrors = new StringBuilder();
                                for(EditableMessagesSyncMemory editableMessagesSyncMemory : syncHeader.getMessages().getEditable()) {
                                    for(Map.Entry<String, List<String>> listEntry : editableMessagesSyncMemory.getMessage().entrySet()){
                                        for(String msg : listEntry.getValue()){
                                            if(errrors.toString().equals(""))
                                                errrors = new StringBuilder(msg);
                                            else
                                                errrors.append(" ").append(msg);
                                        }
                                    }
                                }
                                new AlertDialog.Builder(context).setTitle("Error").setMessage(errrors.toString()).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                            } else {
                                // On success the editable message for rutError is removed from the
                                // shared Util.syncHeader, so the correction no longer appears
                                // there; with several matches only the last one is removed.
                                if (context != null) {
                                    int posDel = -1, contDel = 0;
                                    for(EditableMessagesSyncMemory editableMessagesSyncMemory : Util.syncHeader.getMessages().getEditable()){
                                        if(editableMessagesSyncMemory.getRut().equals(rutError)){
                                            posDel = contDel;
                                        }
                                        contDel++;
                                    }
                                    if(posDel > -1) {
                                        Util.syncHeader.getMessages().getEditable().remove(posDel);
                                    }
                                    new AlertDialog.Builder(context).setTitle("Exito").setMessage("El participante se a registrado correctamente con el servidor").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((Activity) context).finish();
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_info).show();
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            if (context != null) {
                                ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                            }
                            boolean validateAccess = true;
                            // A 401 is recognised by Retrofit's error message text. The dialog
                            // then clears stored preferences, drops the logged-in user and opens
                            // the home screen with menuType 2.
                            if (retrofitError != null && retrofitError.getMessage() != null && retrofitError.getMessage().equals("401 Unauthorized")) {
                                new AlertDialog.Builder(context).setTitle("Error").setMessage("Sesión expirada").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Preferences are cleared only when a user entry is
                                        // stored; commit writes the change synchronously before
                                        // the home screen starts.
                                        SharedPreferences sharedPref = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                        String userLoginS = sharedPref.getString("user", null);
                                        if (userLoginS != null) {
                                            sharedPref.edit().clear().commit();
                                        }
                                        Util.userLogin = null;
                                        Intent newIntent = new Intent().setClass(context, GeneralHomeActivity.class);
                                        newIntent.putExtra("menuType", 2);
                                        context.startActivity(newIntent);
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                validateAccess = false;
                            }
                            // Any other failure is reported as a missing connection, and nothing
                            // is stored offline in this mode.
                            if (validateAccess)
                                new AlertDialog.Builder(context).setTitle("Error de comunicación").setMessage("No tienes conexión con internet, intenta nuevamente más tarde").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                    });
                }else {
                    if(context != null) {
                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                        new AlertDialog.Builder(context).setTitle("Error de comunicación").setMessage("No tienes conexión con internet, intenta nuevamente más tarde").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                }
            }
        }else{
            System.out.println(dataToSend);

            // The Retrofit adapter uses the shared request interceptor and Constants.endpoint, and
            // it is built before the mode is chosen.
            RestAdapter restAdapter = new RestAdapter
                    .Builder()
                    .setEndpoint(Constants.endpoint)
                    .setRequestInterceptor(Util.requestInterceptor)
                    .build();
            ConnectionService connectionService = restAdapter.create(ConnectionService.class);
            if (context != null) {
                ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.VISIBLE);
                ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.GONE);
            }
            // The mode string picks the call. "" creates a participant in Util.activityEntry.
            // "frontend" validates one for the current ticket, "profile" edits the logged-in user,
            // "complex" creates a user, and "participant" updates a participant of the activity.
            // Any other value only resets the photo.
            switch (Util.parentEditProfile) {
                case "":
                    if(isNetworkConnected) {
                        connectionService.setParticipant("application/json", Util.userLogin.getApi_token(), Util.activityEntry.getId(), new TypedString(dataToSend), new Callback<SimpleResponseHeader>() {
                            @Override
                            public void success(SimpleResponseHeader simpleResponseHeader, Response response) {
                                // Any error value other than "false", including null, counts as a
                                // failure; calling equals on the literal avoids a null check.
                                if (!"false".equals(simpleResponseHeader.getError())) {
                                    String errrors = "";
                                    // Only the last value of the message map survives, with list
                                    // brackets removed: {"email":["taken"]} gives "taken".
                                    for (Object s : simpleResponseHeader.getData().getMessage().values()) {
                                        errrors = s.toString().replace("[", "").replace("]", "");
                                    }
                                    if (context != null) {
                                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                        new AlertDialog.Builder(context).setTitle("Error").setMessage(errrors).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                    }
                                } else {
                                    if (context != null) {
                                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                        // The success message names Util.rutParticipantCreate, and
                                        // Util.refreshData is set to 1 before the activity
                                        // finishes.
                                        new AlertDialog.Builder(context).setTitle("Exito").setMessage("Participante con rut: " + Util.rutParticipantCreate + " creado exitosamente.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Util.refreshData = 1;
                                                ((Activity) context).finish();
                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_info).show();
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                // Non-401 failures are stored offline, including failures with no
                                // message at all. A null context skips both the dialog and the
                                // storage.
                                boolean validateAccess = true;
                                if (retrofitError != null && retrofitError.getMessage() != null) {
                                    if (context != null) {
                                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                        if (retrofitError.getMessage().equals("401 Unauthorized")) {
                                            validateAccess = false;
                                            new AlertDialog.Builder(context).setTitle("Error").setMessage("Sesión expirada").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SharedPreferences sharedPref = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                    String userLoginS = sharedPref.getString("user", null);
                                                    if (userLoginS != null) {
                                                        sharedPref.edit().clear().commit();
                                                    }
                                                    Util.userLogin = null;
                                                    Intent newIntent = new Intent().setClass(context, GeneralHomeActivity.class);
                                                    newIntent.putExtra("menuType", 2);
                                                    context.startActivity(newIntent);
                                                }
                                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                        }
                                    } else {
                                        validateAccess = false;
                                    }
                                }
                                if (validateAccess && context != null) {
                                    ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                    ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                    saveOfflineData(dataToSend);
                                }
                            }
                        });
                    }else{
                        // Without a connection the body goes straight to the offline queue.
                        if(context != null) {
                            ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                            ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                            saveOfflineData(dataToSend);
                        }
                    }
                    break;
                case "frontend":
                    if(isNetworkConnected) {
                        // No API token is sent here. Success stores the returned ticket in
                        // Util.activityTicketEntry and opens the payment summary with the
                        // annual-fee flag and the same body.
                        connectionService.validateParticipantFrontend("application/json", Util.activityEntry.getId(), Util.activityTicketEntry.getId(), new TypedString(dataToSend), new Callback<CreateParticipantHeader>() {
                            @Override
                            public void success(CreateParticipantHeader createParticipantHeader, Response response) {
                                ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                if (!"false".equals(createParticipantHeader.getError())) {
                                    String errrors = "";
                                    // Same error extraction as above: the last message value with
                                    // its brackets removed.
                                    for (Object s : createParticipantHeader.getData().getMessage().values()) {
                                        errrors = s.toString().replace("[", "").replace("]", "");
                                    }
                                    if (context != null) {
                                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                        new AlertDialog.Builder(context).setTitle("Error").setMessage(errrors).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                    }
                                } else {
                                    if (context != null) {
                                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                        Util.activityTicketEntry = createParticipantHeader.getData().getTicket();
                                        Intent intent = new Intent().setClass(context, ActivityPaymentResumeMainActivity.class);
                                        intent.putExtra("isAnnualFeePaid", createParticipantHeader.getData().getIsAnnualFeePaid());
                                        intent.putExtra("bodyToSend", dataToSend);
                                        context.startActivity(intent);
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                boolean validateAccess = true;
                                if (retrofitError != null && retrofitError.getMessage() != null) {
                                    if (context != null) {
                                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                        // Same 401 handling as the other calls: clear preferences,
                                        // drop the user, go home with menuType 2.
                                        if (retrofitError.getMessage().equals("401 Unauthorized")) {
                                            validateAccess = false;
                                            new AlertDialog.Builder(context).setTitle("Error").setMessage("Sesión expirada").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SharedPreferences sharedPref = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                    String userLoginS = sharedPref.getString("user", null);
                                                    if (userLoginS != null) {
                                                        sharedPref.edit().clear().commit();
                                                    }
                                                    Util.userLogin = null;
                                                    Intent newIntent = new Intent().setClass(context, GeneralHomeActivity.class);
                                                    newIntent.putExtra("menuType", 2);
                                                    context.startActivity(newIntent);
                                                }
                                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                        }
                                    } else {
                                        validateAccess = false;
                                    }
                                }
                                // Unlike the creation mode, a failed frontend validation is never
                                // stored offline; the user only sees a dialog.
                                if (validateAccess) {
                                    if (context != null) {
                                        new AlertDialog.Builder(context).setTitle("Error").setMessage("Sin conexión de datos, revise su conexión a internet y vuelva a intentarlo").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                    }
                                }
                            }
                        });
                    }else{
                        // Offline frontend validation only shows a dialog; the body is not queued.
                        if(context != null) {
                            new AlertDialog.Builder(context).setTitle("Error").setMessage("Sin conexión de datos, revise su conexión a internet y vuelva a intentarlo").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                    }
                    break;
                case "profile":
                    if(isNetworkConnected) {
                        // On success the name, last names, email, gender and birthdate are copied
                        // into Util.userLogin. Util.participantMemory is rebuilt from it, and the
                        // serialized user is saved in preferences.
                        connectionService.editProfileUser("application/json", Util.userLogin.getApi_token(), Util.userLogin.getId(), new TypedString(dataToSend), new Callback<EditProfileHeader>() {
                            @Override
                            public void success(EditProfileHeader editProfileHeader, Response response) {
                                if (!"false".equals(editProfileHeader.getError())) {
                                    String errrors = "";
                                    for (Object s : editProfileHeader.getData().getMessage().values()) {
                                        errrors = s.toString().replace("[", "").replace("]", "");
                                    }
                                    if (context != null) {
                                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                        new AlertDialog.Builder(context).setTitle("Error").setMessage(errrors).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                    }
                                } else {
                                    if (context != null) {
                                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                        Util.userLogin.setName(editProfileHeader.getData().getName());
                                        Util.userLogin.setF_lastname(editProfileHeader.getData().getF_lastname());
                                        Util.userLogin.setM_lastname(editProfileHeader.getData().getM_lastname());
                                        Util.userLogin.setEmail(editProfileHeader.getData().getEmail());
                                        Util.userLogin.setGender(editProfileHeader.getData().getGender());
                                        Util.userLogin.setBirthdate(editProfileHeader.getData().getBirthdate());
                                        Util.participantMemory = new ParticipantMemory(Util.userLogin);
                                        // Additional data is rebuilt only when the new
                                        // ParticipantMemory has none. It holds RUT, the birthdate
                                        // in format 7, and the gender as Masculino for M, Femenino
                                        // for F and No especificado otherwise.
                                        if(Util.participantMemory.getAdditionaldata() == null){
                                            Util.participantMemory.setAdditionaldata(new ArrayList<UserAdditionalDataEntry>());
                                            if(Util.participantMemory.getUser().getRut() != null)
                                                Util.participantMemory.getAdditionaldata().add(new UserAdditionalDataEntry("RUT", Util.participantMemory.getUser().getRut()));
                                            if(Util.participantMemory.getUser().getBirthdate() != null)
                                                Util.participantMemory.getAdditionaldata().add(new UserAdditionalDataEntry("Fecha de nacimiento", Util.convertDateFormater(Util.participantMemory.getUser().getBirthdate(), 7)));
                                            if(Util.participantMemory.getUser().getGender() != null)
                                                Util.participantMemory.getAdditionaldata().add(new UserAdditionalDataEntry("Género", Util.participantMemory.getUser().getGender().equals("M")? "Masculino" : Util.participantMemory.getUser().getGender().equals("F")? "Femenino" : "No especificado"));
                                        }
                                        if (context != null) {
                                            SharedPreferences sharedPref = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            // The serialized user goes under the key "user", the
                                            // same key the 401 handlers check before clearing
                                            // preferences.
                                            editor.putString("user", Util.userLogin.serialize());
                                            editor.apply();
                                        }
                                        new AlertDialog.Builder(context).setTitle("Exito").setMessage("Usuario con rut: " + Util.rutParticipantCreate + " editado exitosamente.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                ((Activity) context).finish();
                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_info).show();
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                boolean validateAccess = true;
                                if (retrofitError != null && retrofitError.getMessage() != null) {
                                    if (context != null) {
                                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                        // Same 401 handling as the other calls.
                                        if (retrofitError.getMessage().equals("401 Unauthorized")) {
                                            validateAccess = false;
                                            new AlertDialog.Builder(context).setTitle("Error").setMessage("Sesión expirada").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SharedPreferences sharedPref = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                    String userLoginS = sharedPref.getString("user", null);
                                                    if (userLoginS != null) {
                                                        sharedPref.edit().clear().commit();
                                                    }
                                                    Util.userLogin = null;
                                                    Intent newIntent = new Intent().setClass(context, GeneralHomeActivity.class);
                                                    newIntent.putExtra("menuType", 2);
                                                    context.startActivity(newIntent);
                                                }
                                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                        }
                                    } else {
                                        validateAccess = false;
                                    }
                                }
                                if (validateAccess) {
                                    if (context != null) {
                                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                        new AlertDialog.Builder(context).setTitle("Error").setMessage("No hay conexión de datos activa, revise y vuelva a intentarlo más tarde.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_info).show();
                                    }
                                }
                            }
                        });

                    } else {
                        if(context != null) {
                            ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                            ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                            saveOfflineData(dataToSend);
                        }
                    }
                    break;
                case "complex":
                    if(isNetworkConnected) {
                        // No API token is sent. Success puts the returned user into a new
                        // Util.participantCreate, so later binds show the personal-data row and a
                        // fixed server photo.
                        connectionService.setComplexUser("application/json", new TypedString(dataToSend), new Callback<UserLoginHeader>() {
                            @Override
                            public void success(UserLoginHeader userLoginHeader, Response response) {
                                if (!"false".equals(userLoginHeader.getError())) {
                                    String errors = "";
                                    // This response reports problems in an errors map rather than
                                    // a message map; extraction is otherwise the same.
                                    for (Object s : userLoginHeader.getData().getErrors().values()) {
                                        errors = s.toString().replace("[", "").replace("]", "");
                                    }
                                    if (context != null) {
                                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                        new AlertDialog.Builder(context).setTitle("Error").setMessage(errors).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                    }
                                } else {
                                    if (context != null) {
                                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                        Util.participantCreate = new UserEntry();
                                        Util.participantCreate.setId(userLoginHeader.getData().getId());
                                        Util.participantCreate.setRut(userLoginHeader.getData().getRut());
                                        Util.participantCreate.setName(userLoginHeader.getData().getName());
                                        Util.participantCreate.setF_lastname(userLoginHeader.getData().getF_lastname());
                                        Util.participantCreate.setM_lastname(userLoginHeader.getData().getM_lastname());
                                        Util.participantCreate.setEmail(userLoginHeader.getData().getEmail());
                                        Util.participantCreate.setGender(userLoginHeader.getData().getGender());
                                        Util.participantCreate.setBirthdate(userLoginHeader.getData().getBirthdate());
                                        new AlertDialog.Builder(context).setTitle("Exito").setMessage("Usuario con rut: " + Util.rutParticipantCreate + " creado exitosamente.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Util.refreshData = 1;
                                                System.out.println("sam: " + Util.participantCreate.getRut());
                                                ((Activity) context).finish();
                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_info).show();
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                boolean validateAccess = true;
                                if (retrofitError != null && retrofitError.getMessage() != null) {
                                    if (context != null) {
                                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                        // Same 401 handling as the other calls.
                                        if (retrofitError.getMessage().equals("401 Unauthorized")) {
                                            validateAccess = false;
                                            new AlertDialog.Builder(context).setTitle("Error").setMessage("Sesión expirada").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SharedPreferences sharedPref = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                    String userLoginS = sharedPref.getString("user", null);
                                                    if (userLoginS != null) {
                                                        sharedPref.edit().clear().commit();
                                                    }
                                                    Util.userLogin = null;
                                                    Intent newIntent = new Intent().setClass(context, GeneralHomeActivity.class);
                                                    newIntent.putExtra("menuType", 2);
                                                    context.startActivity(newIntent);
                                                }
                                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                        }
                                    } else {
                                        validateAccess = false;
                                    }
                                }
                                if (validateAccess) {
                                    if (context != null) {
                                        ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                        ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                        new AlertDialog.Builder(context).setTitle("Error").setMessage("No hay conexión de datos activa, revise y vuelva a intentarlo más tarde.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_info).show();
                                    }
                                }
                            }
                        });

                    } else {
                        if(context != null) {
                            ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                            ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                            saveOfflineData(dataToSend);
                        }
                    }
                    break;
                case "participant":
                    // Runs without checking isNetworkConnected. Success rebuilds
                    // Util.participantMemory from the returned user, keeps the previous status,
                    // and lists each returned question's name and value as additional data.
                    connectionService.updateParticipant("application/json", Util.userLogin.getApi_token(), Util.activityEntry.getId(), Util.participantMemory.getUser().getId(), new TypedString(dataToSend), new Callback<EditParticipantHeader>() {
                        @Override
                        public void success(EditParticipantHeader editParticipantHeader, Response response) {
                            if (!"false".equals(editParticipantHeader.getError())) {
                                String errors = "";
                                for (Object s : editParticipantHeader.getData().getErrors().values()) {
                                    errors = s.toString().replace("[", "").replace("]", "");
                                }
                                if (context != null) {
                                    ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                    ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                    new AlertDialog.Builder(context).setTitle("Error").setMessage(errors).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                }
                            } else {
                                if (context != null) {
                                    ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                    ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                    // A new ParticipantMemory replaces the shared one, carrying
                                    // over only the status from the old object.
                                    ParticipantMemory participantMemory = new ParticipantMemory(editParticipantHeader.getData().getUser());
                                    participantMemory.setStatus(Util.participantMemory.getStatus());
                                    Util.participantMemory = participantMemory;
                                    if(Util.participantMemory.getAdditionaldata() == null){
                                        List<UserAdditionalDataEntry> userAdditionalDataEntries = new ArrayList<>();
                                        if(Util.participantMemory.getUser().getRut() != null)
                                            userAdditionalDataEntries.add(new UserAdditionalDataEntry("RUT", Util.participantMemory.getUser().getRut()));
                                        if(Util.participantMemory.getUser().getBirthdate() != null)
                                            userAdditionalDataEntries.add(new UserAdditionalDataEntry("Fecha de nacimiento", Util.convertDateFormater(participantMemory.getUser().getBirthdate(), 7)));
                                        if(Util.participantMemory.getUser().getGender() != null)
                                            userAdditionalDataEntries.add(new UserAdditionalDataEntry("Género", Util.participantMemory.getUser().getGender().equals("M")? "Masculino" : Util.participantMemory.getUser().getGender().equals("F")? "Femenino" : "No especificado"));
                                        // Returned questions are appended after the fixed RUT,
                                        // birthdate and gender entries, in server order.
                                        for(QuestionParticipantCreateMemory questionParticipantCreateMemory : editParticipantHeader.getData().getQuestions()){
                                            userAdditionalDataEntries.add(new UserAdditionalDataEntry(questionParticipantCreateMemory.getName(), questionParticipantCreateMemory.getValue()));
                                        }
                                        Util.participantMemory.setAdditionaldata(userAdditionalDataEntries);
                                    }
                                    Util.refreshData = 1;
                                    new AlertDialog.Builder(context).setTitle("Exito").setMessage("Usuario con rut: " + Util.rutParticipantCreate + " editado exitosamente.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((Activity) context).finish();
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_info).show();
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            boolean validateAccess = true;
                            if (retrofitError != null && retrofitError.getMessage() != null) {
                                if (context != null) {
                                    ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                    ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                    // Same 401 handling as the other calls.
                                    if (retrofitError.getMessage().equals("401 Unauthorized")) {
                                        validateAccess = false;
                                        new AlertDialog.Builder(context).setTitle("Error").setMessage("Sesión expirada").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                SharedPreferences sharedPref = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                String userLoginS = sharedPref.getString("user", null);
                                                if (userLoginS != null) {
                                                    sharedPref.edit().clear().commit();
                                                }
                                                Util.userLogin = null;
                                                Intent newIntent = new Intent().setClass(context, GeneralHomeActivity.class);
                                                newIntent.putExtra("menuType", 2);
                                                context.startActivity(newIntent);
                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                    }
                                } else {
                                    validateAccess = false;
                                }
                            }
                            if (validateAccess) {
                                if (context != null) {
                                    ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                                    ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                                    new AlertDialog.Builder(context).setTitle("Error").setMessage("No hay conexión de datos activa, revise y vuelva a intentarlo más tarde.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_info).show();
                                }
                            }
                        }
                    });
                    break;
                default:
                    // An unrecognised mode sends nothing; it only puts the placeholder back on the
                    // photo row.
                    photoImageView.setImageResource(R.drawable.group_11);
                    break;
            }
        }

    }

    /**
     * Queues a body for later sending. The body is stored under a key made of a fixed prefix,
     * activity id, user id, rut and local timestamp, and that key is recorded in a JSON list under
     * offlineParticipants. A dialog then reports the local save and finishes the activity.
     */
    private void saveOfflineData(String paramsOfflineB){
        SharedPreferences sharedPref = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The timestamp uses yyyy-MM-dd HH:mm:ss with the device locale, so it contains colons of
        // its own.
        String dateShared = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        editor.putString("activities.registrations.store:"+Util.activityEntry.getId()+":"+Util.userLogin.getId()+":"+Util.rutParticipantCreate+":"+dateShared, paramsOfflineB);
        editor.apply();
        // The index is read after the body has been queued on the editor; both changes go through
        // the same preferences file.
        String offlineParticipants = sharedPref.getString("offlineParticipants", null);
        boolean addParticipant = true;
        if(offlineParticipants != null){
            Gson gson = new Gson();
            // Gson parses the stored JSON array into a list whose elements are the key strings.
            List<String> lista = gson.fromJson(offlineParticipants, List.class);
            for(int i = 0; i < lista.size(); i++){
                // Splitting on ':' gives the prefix, activity id, user id and rut, then the
                // timestamp's pieces. Because the timestamp comes last, its colons do not move
                // indices 1 to 3. A key with the same activity, user and rut is replaced by the
                // new key instead of added, so the index holds one entry per rut for an activity
                // and user.
                String[] strAux = lista.get(i).split(":");
                if(strAux[1].equals(Util.activityEntry.getId()) && strAux[2].equals(Util.userLogin.getId()) && strAux[3].equals(Util.rutParticipantCreate)){
                    addParticipant = false;
                    lista.set(i, "activities.registrations.store:"+Util.activityEntry.getId()+":"+Util.userLogin.getId()+":"+Util.rutParticipantCreate+":"+dateShared);
                }
            }
            if(addParticipant){
                lista.add("activities.registrations.store:"+Util.activityEntry.getId()+":"+Util.userLogin.getId()+":"+Util.rutParticipantCreate+":"+dateShared);
            }
            editor.putString("offlineParticipants", gson.toJson(lista));
            editor.apply();
        }else{
            // The first queued body creates the index with a single key.
            List<String> lista = new ArrayList<>();
            lista.add("activities.registrations.store:"+Util.activityEntry.getId()+":"+Util.userLogin.getId()+":"+Util.rutParticipantCreate+":"+dateShared);
            editor.putString("offlineParticipants", new Gson().toJson(lista));
            editor.apply();
        }
        // The dialog appears only while the activity is not finishing, so it is never attached to
        // a window that is closing.
        if(context != null && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context).setTitle("Exito").setMessage("Participante con rut: " + Util.rutParticipantCreate + " creado exitosamente pero almacenado local.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Util.refreshData is set to 1 before finishing, as on a successful online
                    // creation.
                    if (context != null && !((Activity) context).isFinishing()) {
                        Util.refreshData = 1;
                        ((Activity) context).finish();
                    }
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * Returns the message for the first required question, marked by "1", that has no answer, or
     * "" when all are answered. options need at least one picked option, link needs an options
     * list even if empty, and other types need a non-empty value.
     */
    private String checkOptionals(){
        String message = "";
        for(int i = 0; i < questionParticipantCreateMemories.size() - rowsAdded; i++) {
            QuestionParticipantCreateMemory questionParticipantCreateMemory = questionParticipantCreateMemories.get(i);
            // Once a message is set, later questions are skipped, so the dialog names only the
            // first missing one.
            if(message.equals("")) {
                if (questionParticipantCreateMemory.getRequired().equals("1")) {
                    if (questionParticipantCreateMemory.getType().equals("options") || questionParticipantCreateMemory.getType().equals("link")) {
                        if (questionParticipantCreateMemory.getAnswer() != null && questionParticipantCreateMemory.getAnswer().getOptions() != null) {
                            if (questionParticipantCreateMemory.getAnswer().getOptions().size() < 1 && questionParticipantCreateMemory.getType().equals("options")) {
                                message = "Pregunta obligatoria: " + questionParticipantCreateMemory.getName();
                            }
                        } else {
                            message = "Pregunta obligatoria: " + questionParticipantCreateMemory.getName();
                        }
                    } else {
                        if (questionParticipantCreateMemory.getAnswer() == null || questionParticipantCreateMemory.getAnswer().getValue() == null || questionParticipantCreateMemory.getAnswer().getValue().equals("")) {
                            message = "Pregunta obligatoria: " + questionParticipantCreateMemory.getName();
                        }
                    }
                }
            }
        }
        return message;
    }

    /**
     * Removes every entry with the given id; walking from the end keeps the indices of unvisited
     * entries valid as items are removed. Entries with a null id are kept.
     */
    private static void removeAnswerOption(List<AnswerOptionMemory> options, String optionId) {
        for (int i = options.size() - 1; i >= 0; i--) {
            if (options.get(i).getId() != null && options.get(i).getId().equals(optionId)) {
                options.remove(i);
            }
        }
    }

    /**
     * Quotes and escapes a value as a JSON string via Gson. A null value becomes the quoted text
     * "null", because String.valueOf turns it into that text first. Example: a"b becomes "a\"b".
     */
    private static String jsonString(String value) {
        return new Gson().toJson(String.valueOf(value));
    }

    /**
     * Holds the header row's icon image.
     */
    static class CreateParticipantHeaderViewHolder extends RecyclerView.ViewHolder{
        final ImageView imageView;
        CreateParticipantHeaderViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iconImageView);
        }
    }

    /**
     * Holds the photo row's image; the adapter also keeps the latest instance in photoImageView.
     */
    static class CreateParticipantPhotoViewHolder extends RecyclerView.ViewHolder{
        final ImageView photoImageView;
        CreateParticipantPhotoViewHolder(View view) {
            super(view);
            photoImageView = (ImageView) view.findViewById(R.id.photoImageView);
        }
    }

    static class CreateParticipantPersonalDataViewHolder extends RecyclerView.ViewHolder{
        final TextView nameTextView, rutTextView;
        CreateParticipantPersonalDataViewHolder(View view) {
            super(view);
            nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            rutTextView = (TextView) view.findViewById(R.id.rutTextView);
        }
    }

    /**
     * The alert row binds nothing, so its holder keeps no views.
     */
    static class CreateParticipantAlertViewHolder extends RecyclerView.ViewHolder{
        CreateParticipantAlertViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the save row's two buttons and the panel behind them, all restyled on each bind.
     */
    static class SaveListViewHolder extends RecyclerView.ViewHolder{
        final Button continueButton, cancelButton;
        final LinearLayout backgroundLinearLayout;
        SaveListViewHolder(View view) {
            super(view);
            continueButton = (Button) view.findViewById(R.id.continueButton);
            cancelButton = (Button) view.findViewById(R.id.cancelButton);
            backgroundLinearLayout = (LinearLayout) view.findViewById(R.id.backgroundLinearLayout);
        }
    }

    /**
     * One holder serves every question type; each bind toggles which of these widgets are visible.
     */
    static class QuestionListViewHolder extends RecyclerView.ViewHolder{
        final TextView questionTextView, sectionTextView, subSectionTextView;
        final View lateralScrollView, photo;
        final EditText descriptionEditText;
        final LinearLayout sectionLinearLayout, linkView, optionsLineaLayout;
        final Button linkButton;
        final Spinner spinner;
        /**
         * The watcher currently attached to descriptionEditText, kept so the next bind can detach
         * it before reusing the field.
         */
        TextWatcher textWatcher;
        QuestionListViewHolder(View view) {
            super(view);
            linkButton = (Button) view.findViewById(R.id.linkButton);
            questionTextView = (TextView) view.findViewById(R.id.questionTextView);
            sectionTextView = (TextView) view.findViewById(R.id.sectionTextView);
            subSectionTextView = (TextView) view.findViewById(R.id.subSectionTextView);
            photo = view.findViewById(R.id.photoView);
            spinner = (Spinner)view.findViewById(R.id.spinner);
            optionsLineaLayout = view.findViewById(R.id.optionsLineaLayout);
            sectionLinearLayout = (LinearLayout) view.findViewById(R.id.sectionLinearLayout);
            linkView = (LinearLayout) view.findViewById(R.id.linkView);
            lateralScrollView = view.findViewById(R.id.lateralScroll);
            descriptionEditText = (EditText) view.findViewById(R.id.descriptionEditText);
        }
    }

    /**
     * Uploads one local file to the S3 bucket off the main thread. For "image" uploads,
     * onPostExecute builds and sends the participant body with the photo key; for "file" uploads
     * it stores the key as the answer of questionMemoryGlobal. setTypeOfUpload must be called
     * before execute, because doInBackground compares the type without a null check.
     */
    public class AmazonUploader extends AsyncTask<Void, Void, Boolean> {
        /**
         * The object key in the bucket; it is also the value sent as photo or stored as the
         * document answer.
         */
        private String mS3Key;
        private final String mFilePath;
        private final String mCustomerSubdomain;
        /**
         * Result of uploader.start(). It stays null when the upload throws, which is how a failed
         * file upload is detected.
         */
        private String mUrlLocation;
        private String typeOfUpload;
        private String fileName;

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setTypeOfUpload(String typeOfUpload){
            this.typeOfUpload = typeOfUpload;
        }

        AmazonUploader(String customerSubdomain, String filePath) {
            mCustomerSubdomain = customerSubdomain;
            mFilePath = filePath;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            // nextInt(999) gives 0 to 998, so the prefix is 1 to 999. Photo keys use it, so two
            // uploads of the same file name usually get different keys; file uploads do not use
            // it.
            String uplodName = String.valueOf(new Random().nextInt(999) + 1);
            File file = new File(mFilePath);
            if(typeOfUpload.equals("image")) {
                // Example: prefix club, number 42 and file p.png give club/participant/42_p.png; a
                // document named doc.pdf gives <prefix>/files/doc.pdf.
                mS3Key = mCustomerSubdomain + "/participant/" + uplodName + "_" + file.getName();
            }else if(typeOfUpload.equals("file")){
                mS3Key = mCustomerSubdomain + "/files/" + fileName;
            }

            // Credentials and bucket name come from Constants.
            AmazonS3Client amazonS3Client = new AmazonS3Client(new BasicAWSCredentials(Constants.awss3AccessKey, Constants.awss3SecretKey));
            Uploader uploader = new Uploader(context, amazonS3Client, Constants.awss3BucketName, mS3Key, file);
            uploader.setProgressListener(new Uploader.UploadProgressListener() {
                @Override
                public void progressChanged(ProgressEvent progressEvent, long bytesMoved, int percentoComplete) {

                }
            });
            // A failed image upload returns false, which leads to the error dialog. A failed file
            // upload still returns true and is caught by the null mUrlLocation check in
            // onPostExecute.
            try {
                mUrlLocation = uploader.start();
            } catch (Exception e) {
                e.printStackTrace();
                if (typeOfUpload.equals("image")) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the main thread once doInBackground returns, so it can touch views and start
            // sendRequest.
            if(success) {
                if(typeOfUpload.equals("image")) {
                    // Rebuilds the body with the same member rules as continueButtonPress, except
                    // that a question with a null type is treated as a choice question.
                    StringBuilder dataToSend = new StringBuilder();
                    if (Util.participantCreate != null)
                        dataToSend.append("\"name\": " + jsonString(Util.participantCreate.getName()) + ",\"f_lastname\":" + jsonString(Util.participantCreate.getF_lastname()) + ",\"m_lastname\": " + jsonString(Util.participantCreate.getM_lastname()) + ",\"email\": " + jsonString(Util.participantCreate.getEmail()) + ",\"birthdate\": \"" + Util.convertDateFormater(Util.participantCreate.getBirthdate(), 9) + "\",\"gender\": " + jsonString(Util.participantCreate.getGender()));
                    for (int i = 0; i < questionParticipantCreateMemories.size() - rowsAdded; i++) {
                        QuestionParticipantCreateMemory questionParticipantCreateMemory = questionParticipantCreateMemories.get(i);
                        if (questionParticipantCreateMemory != null && questionParticipantCreateMemory.getAnswer() != null) {
                            if (questionParticipantCreateMemory.getType() == null || questionParticipantCreateMemory.getType().equals("options") || questionParticipantCreateMemory.getType().equals("link")) {
                                if(questionParticipantCreateMemory.getAnswer().getId() != null && !questionParticipantCreateMemory.getAnswer().getId().equals("")) {
                                    if (questionParticipantCreateMemory.getAnswer().getId().equals("0")) {
                                        if (dataToSend.toString().equals("")) {
                                            if (questionParticipantCreateMemory.getAnswer().getOptions() != null && questionParticipantCreateMemory.getAnswer().getOptions().size() > 0) {
                                                String value = "";
                                                for (int y = 0; y < questionParticipantCreateMemory.getAnswer().getOptions().size(); y++) {
                                                    AnswerOptionMemory answerOptionMemory = questionParticipantCreateMemory.getAnswer().getOptions().get(y);
                                                    if (value.equals("")) {
                                                        value = answerOptionMemory.getId();
                                                    }
                                                }
                                                dataToSend.append("\"" + questionParticipantCreateMemory.getCode() + "\":" + value);
                                            }
                                        } else {
                                            if (questionParticipantCreateMemory.getAnswer().getOptions() != null && questionParticipantCreateMemory.getAnswer().getOptions().size() > 0) {
                                                String value = "";
                                                for (int y = 0; y < questionParticipantCreateMemory.getAnswer().getOptions().size(); y++) {
                                                    AnswerOptionMemory answerOptionMemory = questionParticipantCreateMemory.getAnswer().getOptions().get(y);
                                                    if (value.equals(""))
                                                        if (questionParticipantCreateMemory.getCode().equals("gender")) {
                                                            value = "\"" + answerOptionMemory.getId() + "\"";
                                                        } else {
                                                            value = answerOptionMemory.getId();
                                                        }
                                                }
                                                dataToSend.append(",\"" + questionParticipantCreateMemory.getCode() + "\":" + value);
                                            }
                                        }
                                    }
                                }
                            } else {
                                if ("0".equals(questionParticipantCreateMemory.getAnswer().getId())){
                                    if(dataToSend.toString().equals(""))
                                        dataToSend.append("\"" + questionParticipantCreateMemory.getCode() + "\":" + jsonString(questionParticipantCreateMemory.getAnswer().getValue()));
                                    else
                                        dataToSend.append(",\"" + questionParticipantCreateMemory.getCode() + "\":" + jsonString(questionParticipantCreateMemory.getAnswer().getValue()));
                                }
                            }
                        }
                    }
                    Boolean isNetworkConnected = false;
                    if (context != null) {
                        isNetworkConnected = Util.isNetworkConnected(context);
                    }
                    // In error-correction mode the photo key is appended to the bare members.
                    // Otherwise the members are wrapped as a new participant, with the photo key
                    // as the last member.
                    if (isFromError)
                        dataToSend.append(",\"photo\":\"" + mS3Key + "\"");
                    else
                        dataToSend = new StringBuilder("{\"rut\":" + jsonString(Util.rutParticipantCreate) + ",\"identity_document_type_id\":\"" + typeId + "\",\"country_id\":\"" + countryId + "\"," + dataToSend + ",\"photo\":\"" + mS3Key + "\"}");
                    sendRequest(dataToSend.toString(), isNetworkConnected);
                }else if(typeOfUpload.equals("file")){
                    // A file upload counts as failed when no URL came back: the button label is
                    // reset and an error dialog shown.
                    if(!success || mUrlLocation == null || mUrlLocation.equals("")){
                        mainLinkButton.setText("Seleccionar documento...");
                        new AlertDialog.Builder(context).setTitle("Error").setMessage("Ocurrio un error al intentar subir archivo").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }else{
                        // The S3 key, not the URL, becomes the answer value, with id "0" so that
                        // it is sent.
                        questionMemoryGlobal.setAnswer(new AnswerMemory(mS3Key, "0"));
                    }
                }
            }else{
                ((ActivityCreateParticipantActivity) context).progressBar.setVisibility(View.GONE);
                ((ActivityCreateParticipantActivity) context).listView.setVisibility(View.VISIBLE);
                // A failed photo upload restores the list and reports the error; the body is not
                // sent.
                new AlertDialog.Builder(context).setTitle("Error").setMessage("Ocurrio un error al inentar subir la foto").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }

    /**
     * File uploads use Constants.endpoint as the key prefix and the picked file's name as the
     * key's last part, so two files with the same name map to the same key.
     */
    public void callAmazonS3(String fileNameSelected, String filePath){
        mUploader = new AmazonUploader(Constants.endpoint, filePath);
        mUploader.setFileName(fileNameSelected);
        mUploader.setTypeOfUpload("file");
        mUploader.execute((Void) null);
    }

    /**
     * Writes the shared calendar's date as dd/MM/yyyy in UK locale into the field opened last.
     * That field's text watcher then stores the text as the answer. Example: day 5 with month
     * index 2 shows as 05/03/ followed by the year.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.UK);
        birthTextView.setText(sdf.format(myCalendar.getTime()));
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    /**
     * Both storage permissions are requested together on API 23 and up.
     */
    private final String[] EXTERNAL_PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE

    };
    /**
     * Identifies the storage request when the result reaches the activity's
     * onRequestPermissionsResult.
     */
    private final int EXTERNAL_REQUEST = 138;
    /**
     * Returns false, and asks for both storage permissions, when write access is missing on API 23
     * and up; below 23 permissions are granted at install, so it returns true. The request needs
     * the activity reference set in the constructor.
     */
    private boolean requestForPermission() {
        boolean canAccess = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canAccessExternalSd()) {
                canAccess = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activityCreateParticipantActivity != null) {
                    activityCreateParticipantActivity.requestPermissions(EXTERNAL_PERMS, EXTERNAL_REQUEST);
                }
        }
        return canAccess;
    }

    private boolean canAccessExternalSd() {
        return hasPermission();
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked; read access is tested separately in galleryClick.
     */
    private boolean hasPermission() {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }
}
