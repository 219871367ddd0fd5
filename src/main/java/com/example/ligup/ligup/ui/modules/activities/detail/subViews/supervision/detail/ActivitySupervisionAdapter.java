/*
 * Drives a paged questionnaire in a RecyclerView. Each page of the form in
 * Util.evaluationFormsMemory is flattened into a list holding a section-title row, the page's
 * questions and trailing null rows, and the last row becomes a navigation footer. Binding draws
 * each question type with its own widgets and writes user input straight back into the shared
 * QuestionMemory answers. The footer moves between pages through nextPageButtonPress and
 * prevPageButtonPress, which validate and rebuild the rows with fillQuestionaire, or saves through
 * saveRequest. saveRequest sends the edited answers of every page as JSON and hands the body to
 * offlineSave in SharedPreferences when the request fails.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.supervision.detail;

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
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;
import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.SimpleResponseHeader;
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
import com.example.ligup.ligup.util.offlineStructures.SupervisionWithoutId;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class ActivitySupervisionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index, within the current page's own question list, of the row whose camera capture was last
     * started; cameraClick sets it each time it runs.
     */
    int positionCamera = 0;
    private Context context;
    /**
     * Question targeted by the most recent photo or document action. The photo dialog and the
     * document button reassign it before launching, so only the latest pending action is tracked
     * at any time.
     */
    public QuestionMemory questionMemoryGlobal = new QuestionMemory();
    private ActivitySupervisionDetailActivity supervisionDetailActivity;
    private List<QuestionMemory> questionMemories;
    /**
     * Link button of the document row that opened the file picker. documentClick's selection
     * listener writes the chosen file name into it, so it must be assigned before documentClick
     * runs.
     */
    public Button mainLinkButton;
    /**
     * Image view of the photo row whose dialog was last used. It is assigned together with
     * questionMemoryGlobal, just before the camera or the gallery is launched.
     */
    public ImageView photoImageView;
    /**
     * File name of the pending camera capture: a yyyyMMddHHmmss timestamp plus ".png". The same
     * name is stored as the question's answer value.
     */
    public String photoName;
    public Bitmap fotoBitmap;
    public int resource;
    /**
     * Index into the metaform's page list of the page now shown. The navigation methods change it,
     * and fillQuestionaire reads it to rebuild the rows.
     */
    public int page = 0;
    private OnClickItemListener listener;
    /**
     * Pending jump target set by a selected option's jump_to_page_id, stored as a page index. The
     * value 0 doubles as "no jump pending", and nextPageButtonPress consumes it and resets it to
     * 0.
     */
    private int nextPage = 0;
    /**
     * Number of forward steps minus backward steps. fillQuestionaire shows pageForTop + 1 as the
     * page number in the title row, so the number counts steps taken rather than the page index.
     */
    private int pageForTop = 0;
    public String filePath = "";
    /**
     * Single background timer shared by every fillQuestionaire call. Its task only posts back to
     * the UI thread, so the delayed refresh touches views on the main thread only.
     */
    private final Timer timer1 = new Timer();

    /**
     * Keeps a reference to the given list. fillQuestionaire later clears and refills that same
     * list, so the list passed in must be mutable.
     */
    ActivitySupervisionAdapter(Context context, List<QuestionMemory> questionMemories) {
        this.context = context;
        this.questionMemories = questionMemories;
    }

    /**
     * Must be called before editable rows are bound or any navigation happens. Click handlers,
     * text watchers, fillQuestionaire and requestForPermission all dereference this activity.
     */
    public void setSupervisionDetailActivity(ActivitySupervisionDetailActivity supervisionDetailActivity) {
        this.supervisionDetailActivity = supervisionDetailActivity;
    }

    /**
     * Swaps the list the adapter reads. Later page changes clear and refill whichever list was set
     * last.
     */
    public void setQuestionMemories(List<QuestionMemory> questionMemories) {
        this.questionMemories = questionMemories;
    }

    public void setListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * create a new view holder.
     *
     * @param parent   view parent holder
     * @param viewType view
     * @return a new view holder of this adapter
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Type 0 is the navigation footer, which getItemViewType gives only to the last row. Every
        // other row gets the question cell, which contains widgets for all question kinds and
        // shows only the ones that row needs.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_page_list, parent, false);
            return new SupervisionPageViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_question_list, parent, false);
            return new QuestionListViewHolder(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the title row and the trailing null placeholders as well. That way the footer,
        // and for published supervisions the notice row, each get a position.
        return questionMemories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer: with 5 rows, position 4 returns 0 and positions 0
        // to 3 return 1.
        if (questionMemories.size() == position + 1) {
            return 0;
        } else {
            return 1;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The footer is bound from the form state alone. Its list entry is null, so nothing is
        // read from questionMemories in this branch.
        if (questionMemories.size() == position + 1) {
            // The metrics stay all zero if the window service or the display is unavailable, which
            // gives corner radii of 0 below.
            final DisplayMetrics metrics = new DisplayMetrics();
            if (context != null) {
                if (context.getSystemService(Context.WINDOW_SERVICE) != null) {
                    if (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
                        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                    }
                }
            }

            // The eight radii are the x and y radius of each of the four corners. Integer division
            // happens before the float conversion: a 1920 px tall screen gives 1920 / 18 = 106 for
            // the buttons and 1920 / 12 + 2 = 162 for the footer background.
            RoundRectShape rr = new RoundRectShape(new float[]{metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18}, null, null);
            RoundRectShape rr2 = new RoundRectShape(new float[]{metrics.heightPixels / 12 + 2, metrics.heightPixels / 12 + 2, metrics.heightPixels / 12 + 2, metrics.heightPixels / 12 + 2, metrics.heightPixels / 12 + 2, metrics.heightPixels / 12 + 2, metrics.heightPixels / 12 + 2, metrics.heightPixels / 12 + 2}, null, null);

            ////set the drawable layouts to css colors
            ShapeDrawable cancelButtonBg = new ShapeDrawable(rr);
            cancelButtonBg.getPaint().setColor(context.getResources().getColor(R.color.white));

            ((SupervisionPageViewHolder) holder).cancelButton.setBackgroundDrawable(cancelButtonBg);

            ShapeDrawable backgroundBg = new ShapeDrawable(rr2);
            backgroundBg.getPaint().setColor(context.getResources().getColor(R.color.light_gray));

            ((SupervisionPageViewHolder) holder).backgroundLinearLayout.setBackgroundDrawable(backgroundBg);

            // A fresh shape is built for the continue button so that its drawable does not share a
            // shape object with the cancel button's drawable.
            rr = new RoundRectShape(new float[]{metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18, metrics.heightPixels / 18}, null, null);

            ShapeDrawable continueButtonBg = new ShapeDrawable(rr);
            continueButtonBg.getPaint().setColor(context.getResources().getColor(R.color.light_blue));

            ((SupervisionPageViewHolder) holder).continueButton.setBackgroundDrawable(continueButtonBg);

            // On a page flagged finish "1", or on the last page, the button reads "Guardar" while
            // the supervision is editable and "Salir" once it is published. On other pages the
            // text from the layout is kept.
            if (Util.evaluationFormsMemory.getMetaform().getPages().get(page).getFinish().equals("1") || page == Util.evaluationFormsMemory.getMetaform().getPages().size() - 1) {
                if (!Util.supervisionMemory.getPublished().equals("1")) {
                    ((SupervisionPageViewHolder) holder).continueButton.setText("Guardar");
                } else {
                    ((SupervisionPageViewHolder) holder).continueButton.setText("Salir");
                }
            }

            ((SupervisionPageViewHolder) holder).continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same test as the label, so the action matches the text: the save
                    // dialog, a plain exit when published, or advancing to the next page. Because
                    // of this test, nextPageButtonPress is only reached on a page that is neither
                    // a finish page nor the last page.
                    if (Util.evaluationFormsMemory.getMetaform().getPages().get(page).getFinish().equals("1") || page == Util.evaluationFormsMemory.getMetaform().getPages().size() - 1) {
                        if (!Util.supervisionMemory.getPublished().equals("1")) {
                            continueButtonPress();
                        } else {
                            ((Activity) context).finish();
                        }
                    } else {
                        nextPageButtonPress();
                    }
                }
            });

            // On the first page the cancel button abandons the supervision. On later pages it
            // keeps the layout's text and steps back, matching the click handler below.
            if (page == 0) {
                ((SupervisionPageViewHolder) holder).cancelButton.setText("Cancelar");
            }

            ((SupervisionPageViewHolder) holder).cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (page == 0) {
                        cancelButtonPress();
                    } else {
                        prevPageButtonPress();
                    }
                }
            });


        } else {
            ((QuestionListViewHolder) holder).descriptionEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Hides the keyboard on Enter or on the search action. Returning false lets
                    // the editor still run its default handling of the action.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    ) || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        Util.hideKeyboard((Activity) context);
                    }
                    return false;
                }

            });

            // For a published supervision the first row is a notice that this version is final.
            // Every input widget is hidden, and only the subsection text view is reused to show
            // the message.
            if (Util.supervisionMemory.getPublished().equals("1") && position == 0) {
                ((QuestionListViewHolder) holder).lateralScrollView.setVisibility(View.GONE);
                ((QuestionListViewHolder) holder).descriptionEditText.setVisibility(View.GONE);
                ((QuestionListViewHolder) holder).questionTextView.setVisibility(View.GONE);
                ((QuestionListViewHolder) holder).sectionTextView.setVisibility(View.GONE);
                ((QuestionListViewHolder) holder).photo.setVisibility(View.GONE);
                ((QuestionListViewHolder) holder).spinner.setVisibility(View.GONE);
                ((QuestionListViewHolder) holder).subSectionTextView.setText("No se puede modificar esta supervisión ya que es una versión definitiva");
                ((QuestionListViewHolder) holder).sectionLinearLayout.setVisibility(View.VISIBLE);
                ((QuestionListViewHolder) holder).subSectionTextView.setVisibility(View.VISIBLE);
                ((QuestionListViewHolder) holder).linkView.setVisibility(View.GONE);
            } else {

                // published supervisions show a notice row first, so shift the index back
                final int internalPosition = Util.supervisionMemory.getPublished().equals("1") ? position - 1 : position;

                // internalPosition indexes the list built by fillQuestionaire: 0 is the synthetic
                // title row and 1 to k are the page's questions. The extra null added for
                // published supervisions keeps the last real question reachable after the shift.
                final QuestionMemory questionMemory = questionMemories.get(internalPosition);

                // Section and subsection rows only show a heading inside sectionLinearLayout. The
                // synthetic title row from fillQuestionaire takes the section path.
                if (questionMemory.getType().getName().equals("section")) {
                    ((QuestionListViewHolder) holder).sectionTextView.setText(questionMemory.getTitle());
                    ((QuestionListViewHolder) holder).sectionLinearLayout.setVisibility(View.VISIBLE);
                    ((QuestionListViewHolder) holder).sectionTextView.setVisibility(View.VISIBLE);
                    ((QuestionListViewHolder) holder).lateralScrollView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).descriptionEditText.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).photo.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).questionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).spinner.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).subSectionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).linkView.setVisibility(View.GONE);
                } else if (questionMemory.getType().getName().equals("subSection")) {
                    ((QuestionListViewHolder) holder).subSectionTextView.setText(questionMemory.getTitle());
                    ((QuestionListViewHolder) holder).sectionLinearLayout.setVisibility(View.VISIBLE);
                    ((QuestionListViewHolder) holder).subSectionTextView.setVisibility(View.VISIBLE);
                    ((QuestionListViewHolder) holder).lateralScrollView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).descriptionEditText.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).photo.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).questionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).spinner.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).sectionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).linkView.setVisibility(View.GONE);
                } else if ((questionMemory.getType().getName().equals("options") && questionMemory.getOptions().size() > 5) ||
                        questionMemory.getType().getName().equals("entity")) {

                    //adapting the spinner to the expected structure.
                    if (questionMemory.getAnswer() == null) {
                        // A missing answer gets id "0", the marker saveRequest uses to decide
                        // which answers to send.
                        questionMemory.setAnswer(new AnswerMemory());
                        questionMemory.getAnswer().setId("0");
                    }

                    // Option questions with more than 5 choices, and every entity question, use a
                    // dropdown. Entity never reaches the button list below because this test runs
                    // first. The spinner items follow getOptions() order, so a spinner index is
                    // also an index into getOptions().
                    List<String> spinnerArray = new ArrayList<>();

                    for (OptionMemory option : questionMemory.getOptions()) {
                        spinnerArray.add(option.getName());
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(
                            context, android.R.layout.simple_spinner_item, spinnerArray);

                    adapter.setDropDownViewResource(android.R.layout
                            .simple_spinner_dropdown_item);

                    ((QuestionListViewHolder) holder).spinner.setAdapter(adapter);

                    // A leading asterisk marks required questions. The same prefix rule is
                    // repeated for every question type below.
                    if (questionMemory.getRequired().equals("1")) {
                        ((QuestionListViewHolder) holder).questionTextView.setText("* " + questionMemory.getTitle());
                    } else {
                        ((QuestionListViewHolder) holder).questionTextView.setText(questionMemory.getTitle());
                    }

                    // A non-empty single value, which is how an entity answer is stored, is
                    // rewrapped into a new answer. The new answer holds that value as a
                    // one-element option list, so the loop below can preselect it.
                    if (questionMemory.getAnswer().getValue() != null) {
                        if (!questionMemory.getAnswer().getValue().equals("")) {
                            List<AnswerOptionMemory> answerOptions = new ArrayList<>();
                            answerOptions.add(new AnswerOptionMemory(questionMemory.getAnswer().getValue()));
                            questionMemory.setAnswer(new AnswerMemory(answerOptions, "0"));
                        }
                    }

                    // Selects the spinner row whose option id matches a stored answer option; c
                    // tracks the index in getOptions(), and with several matches the last one
                    // wins. Example: options with ids 7, 9 and 12 and a stored answer of 9 select
                    // index 1.
                    if (questionMemory.getAnswer().getOptions() != null) {
                        if (questionMemory.getAnswer().getOptions().size() > 0) {
                            for (AnswerOptionMemory answerOption : questionMemory.getAnswer().getOptions()) {
                                int c = 0;
                                for (OptionMemory option : questionMemory.getOptions()) {
                                    if (answerOption.getId().equals(option.getId())) {
                                        ((QuestionListViewHolder) holder).spinner.setSelection(c);
                                    }
                                    c++;
                                }
                            }

                        }
                    }

                    ((QuestionListViewHolder) holder).spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                            // Options questions store the picked id as a one-element option list;
                            // entity questions store it as a plain value. This matches what
                            // checkOptionals and saveRequest read for each type.
                            if (questionMemory.getType().getName().equals("options")) {
                                List<AnswerOptionMemory> answerOptions = new ArrayList<>();
                                answerOptions.add(new AnswerOptionMemory(questionMemory.getOptions().get(pos).getId()));
                                questionMemory.setAnswer(new AnswerMemory(answerOptions, "0"));
                            } else if (questionMemory.getType().getName().equals("entity")) {
                                questionMemory.setAnswer(new AnswerMemory(questionMemory.getOptions().get(pos).getId(), "0"));
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Published supervisions keep the saved choice visible but disable the
                    // dropdown so it cannot be changed.
                    if (Util.supervisionMemory.getPublished().equals("1")) {
                        ((QuestionListViewHolder) holder).spinner.getSelectedView();
                        ((QuestionListViewHolder) holder).spinner.setEnabled(false);
                    }

                    ((QuestionListViewHolder) holder).photo.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).descriptionEditText.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).sectionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).subSectionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).lateralScrollView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).linkView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).questionTextView.setVisibility(View.VISIBLE);
                    ((QuestionListViewHolder) holder).spinner.setVisibility(View.VISIBLE);

                } else if (questionMemory.getType().getName().equals("options") || questionMemory.getType().getName().equals("radio") || questionMemory.getType().getName().equals("scale") || questionMemory.getType().getName().equals("boolean") || questionMemory.getType().getName().equals("entity") || questionMemory.getType().getName().equals("multiple")) {

                    // Button-list questions copy their options into answer_options, the list drawn
                    // below. Scale and boolean questions build their own list instead.
                    if (questionMemory.getType().getName().equals("options") || questionMemory.getType().getName().equals("entity") || questionMemory.getType().getName().equals("radio") || questionMemory.getType().getName().equals("multiple")) {
                        questionMemory.setAnswer_options(questionMemory.getOptions());
                    }

                    if (questionMemory.getRequired().equals("1")) {
                        ((QuestionListViewHolder) holder).questionTextView.setText("* " + questionMemory.getTitle());
                    } else {
                        ((QuestionListViewHolder) holder).questionTextView.setText(questionMemory.getTitle());
                    }

                    ((QuestionListViewHolder) holder).spinner.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).sectionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).photo.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).subSectionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).descriptionEditText.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).linkView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).questionTextView.setVisibility(View.VISIBLE);
                    ((QuestionListViewHolder) holder).lateralScrollView.setVisibility(View.VISIBLE);
                    ((QuestionListViewHolder) holder).optionsLineaLayout.removeAllViews();

                    // Collects every option's check image so that a single-choice tap can clear
                    // all the others.
                    final List<ImageView> viewList = new ArrayList<>();

                    // Scale questions with no options get one option per integer from min_score to
                    // max_score inclusive, each using the number as both id and name. For example,
                    // min 1 and max 5 give ids 1, 2, 3, 4 and 5. Both scores must parse as
                    // integers.
                    if (questionMemory.getType().getName().equals("scale") && questionMemory.getAnswer_options().size() == 0) {
                        for (int i = Integer.parseInt(questionMemory.getMin_score()); i <= Integer.parseInt(questionMemory.getMax_score()); i++) {
                            OptionMemory option = new OptionMemory(String.valueOf(i), String.valueOf(i), "", "", "");
                            questionMemory.getAnswer_options().add(option);
                        }
                    }
                    // Boolean questions get a fresh two-item list on every bind, so the size check
                    // is always true here. The options are id "1" labelled Si and id "0" labelled
                    // No, and they are matched against the answer's value.
                    if (questionMemory.getType().getName().equals("boolean")) {
                        questionMemory.setAnswer_options(new ArrayList<OptionMemory>());
                        if (questionMemory.getAnswer_options().size() == 0) {
                            OptionMemory optionTrue = new OptionMemory("1", "Si", "", "", "");
                            questionMemory.getAnswer_options().add(optionTrue);
                            OptionMemory optionFalse = new OptionMemory("0", "No", "", "", "");
                            questionMemory.getAnswer_options().add(optionFalse);
                        }
                    }

                    if (questionMemory.getAnswer() == null) {
                        questionMemory.setAnswer(new AnswerMemory());
                    }

                    // The answer is captured once so that every option's tap handler below edits
                    // the same answer object.
                    final AnswerMemory answerMemory = questionMemory.getAnswer();

                    if (questionMemory.getAnswer_options() != null) {
                        for (final OptionMemory optionMemory : questionMemory.getAnswer_options()) {
                            // Each option gets its own inflated cell appended to
                            // optionsLineaLayout. That layout was emptied above, so a recycled
                            // holder does not keep the previous row's options.
                            final View myView = LayoutInflater.from(context).inflate(R.layout.cell_option_list, null);

                            TextView optionTextView = myView.findViewById(R.id.optionTextView);
                            Button optionButton = myView.findViewById(R.id.optionButton);

                            final ImageView radioButton = myView.findViewById(R.id.radioButton);

                            // Published supervisions start each check in the greyed unchecked
                            // look. A matching answer then swaps in the disabled checked image
                            // below.
                            if (Util.supervisionMemory.getPublished().equals("1")) {
                                radioButton.setImageResource(R.drawable.no_check_disabled);
                                optionTextView.setTextColor(Color.parseColor("#848484"));
                            }

                            viewList.add(radioButton);

                            //adding the checks of the option selected
                            if (questionMemory.getType().getName().equals("options") || questionMemory.getType().getName().equals("radio")) {
                                // Options and radio answers hold a list of chosen ids, so any
                                // option found in that list is checked. The other types compare
                                // against the single answer value.
                                if (questionMemory.getAnswer().getOptions() != null) {
                                    for (AnswerOptionMemory answerOption : questionMemory.getAnswer().getOptions()) {
                                        if (answerOption.getId().equals(optionMemory.getId())) {
                                            // Tag "1" marks a checked option. The tap handler
                                            // reads the tag, not the image, to decide whether a
                                            // tap checks or unchecks.
                                            radioButton.setTag("1");
                                            // Restores a pending page jump from a previously saved
                                            // choice, but only while no jump is pending, so the
                                            // first checked option with a target sets nextPage.
                                            // The target is the index of the page whose id equals
                                            // jump_to_page_id, the last match if ids repeat. An id
                                            // that matches no page leaves nextPage unchanged.
                                            if (nextPage == 0) {
                                                if (optionMemory.getJump_to_page_id() != null) {
                                                    if (!optionMemory.getJump_to_page_id().equals("")) {
                                                        int c = 0;
                                                        for (SupervisionPageMemory page : Util.evaluationFormsMemory.getMetaform().getPages()) {
                                                            if (page.getId().equals(optionMemory.getJump_to_page_id())) {
                                                                nextPage = c;
                                                            }
                                                            c++;
                                                        }

                                                    }
                                                }
                                            }

                                            if (!Util.supervisionMemory.getPublished().equals("1")) {
                                                radioButton.setImageResource(R.drawable.group_10);
                                            } else {
                                                radioButton.setImageResource(R.drawable.check_disabled);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Scale, boolean and multiple questions are checked when the
                                // option id equals the stored value.
                                if (optionMemory.getId().equals(questionMemory.getAnswer().getValue())) {
                                    radioButton.setTag("1");
                                    if (!Util.supervisionMemory.getPublished().equals("1")) {
                                        radioButton.setImageResource(R.drawable.group_10);
                                    } else {
                                        radioButton.setImageResource(R.drawable.check_disabled);
                                    }
                                }
                            }

                            // Taps are wired only while published is "0", so any other published
                            // value leaves the options read-only.
                            if (Util.supervisionMemory.getPublished().equals("0")) {
                                //adding the clicks for the options
                                optionButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Any tap sets the answer's id to "0", which makes
                                        // saveRequest include it. It also sets the activity's
                                        // changes field to 1.
                                        answerMemory.setId("0");
                                        supervisionDetailActivity.changes = 1;
                                        if (questionMemory.getType().getName().equals("options") || questionMemory.getType().getName().equals("radio")) {
                                            if (radioButton.getTag().equals("0")) {
                                                // Checking an option that has a jump target sets
                                                // nextPage to that page's index, replacing any
                                                // earlier pending jump.
                                                if (optionMemory.getJump_to_page_id() != null) {
                                                    if (!optionMemory.getJump_to_page_id().equals("")) {
                                                        int c = 0;
                                                        for (SupervisionPageMemory page : Util.evaluationFormsMemory.getMetaform().getPages()) {
                                                            if (page.getId().equals(optionMemory.getJump_to_page_id())) {
                                                                nextPage = c;
                                                            }
                                                            c++;
                                                        }
                                                    }
                                                }
                                                // The first choice creates the option list.
                                                // Afterwards, a question whose getMultiple() is null
                                                // behaves as single choice: the list and all check
                                                // images are cleared before adding. Any non-null
                                                // value keeps earlier choices. Example: on a
                                                // single-choice question with A checked, tapping B
                                                // leaves only B in the answer.
                                                if (answerMemory.getOptions() == null) {
                                                    answerMemory.setOptions(new ArrayList<AnswerOptionMemory>());
                                                    AnswerOptionMemory answerOption = new AnswerOptionMemory();
                                                    answerOption.setId(optionMemory.getId());
                                                    answerMemory.getOptions().add(answerOption);
                                                } else {
                                                    if (questionMemory.getMultiple() == null) {
                                                        answerMemory.setOptions(new ArrayList<AnswerOptionMemory>());
                                                        for (ImageView image : viewList) {
                                                            image.setTag("0");
                                                            image.setImageResource(R.drawable.no_check_2x);
                                                        }
                                                    }
                                                    AnswerOptionMemory answerOption = new AnswerOptionMemory();
                                                    answerOption.setId(optionMemory.getId());
                                                    answerMemory.getOptions().add(answerOption);
                                                }

                                                radioButton.setTag("1");
                                                radioButton.setImageResource(R.drawable.group_10);
                                            } else {
                                                radioButton.setTag("0");
                                                radioButton.setImageResource(R.drawable.no_check_2x);
                                                if (answerMemory.getOptions() != null) {
                                                    // Removes every entry with this option's id. Walking
                                                    // backwards means a removal does not shift entries
                                                    // that are still to be visited.
                                                    for (int k = answerMemory.getOptions().size() - 1; k >= 0; k--) {
                                                        if (optionMemory.getId().equals(answerMemory.getOptions().get(k).getId())) {
                                                            answerMemory.getOptions().remove(k);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Single-value types: checking stores the option id as
                                            // the value and clears every other check. Tapping the
                                            // checked option sets the value to an empty string,
                                            // which checkOptionals treats as unanswered.
                                            if (radioButton.getTag().equals("0")) {
                                                answerMemory.setValue(optionMemory.getId());
                                                for (ImageView image : viewList) {
                                                    image.setTag("0");
                                                    image.setImageResource(R.drawable.no_check_2x);
                                                }
                                                radioButton.setTag("1");
                                                radioButton.setImageResource(R.drawable.group_10);
                                            } else {
                                                radioButton.setTag("0");
                                                radioButton.setImageResource(R.drawable.no_check_2x);
                                                answerMemory.setValue("");
                                            }
                                        }
                                    }
                                });

                            }

                            optionTextView.setText(optionMemory.getName());
                            ((QuestionListViewHolder) holder).optionsLineaLayout.addView(myView);

                        }
                    }
                } else if (questionMemory.getType().getName().equals("text") || questionMemory.getType().getName().equals("textarea") || questionMemory.getType().getName().equals("date") || questionMemory.getType().getName().equals("numeric") || questionMemory.getType().getName().equals("integer") || questionMemory.getType().getName().equals("decimal")) {
                    ((QuestionListViewHolder) holder).descriptionEditText.removeTextChangedListener(((QuestionListViewHolder) holder).textWatcher);

                    // The previous watcher was detached just above, so filling this recycled field
                    // with the stored value does not fire a watcher still bound to another
                    // question's answer. A missing answer gets id "0" and a missing value becomes
                    // an empty string, so the field always has text to show.
                    if (questionMemory.getAnswer() == null) {
                        questionMemory.setAnswer(new AnswerMemory());
                        questionMemory.getAnswer().setId("0");
                    }

                    if (questionMemory.getRequired().equals("1")) {
                        ((QuestionListViewHolder) holder).questionTextView.setText("* " + questionMemory.getTitle());
                    } else {
                        ((QuestionListViewHolder) holder).questionTextView.setText(questionMemory.getTitle());
                    }

                    if (questionMemory.getAnswer().getValue() == null) {
                        questionMemory.getAnswer().setValue("");
                    }

                    ((QuestionListViewHolder) holder).descriptionEditText.setText(questionMemory.getAnswer().getValue());
                    ((QuestionListViewHolder) holder).descriptionEditText.setFocusableInTouchMode(true);
                    ((QuestionListViewHolder) holder).descriptionEditText.setOnClickListener(null);

                    if (questionMemory.getAnswer() == null) {
                        questionMemory.setAnswer(new AnswerMemory());
                    }

                    // The focus mode and the cleared click listener set above stay in place for
                    // every type except date, which matters when this holder last showed a date
                    // row.
                    switch (questionMemory.getType().getName()) {
                        // Date fields take no focus or typing. A tap opens a picker seeded from
                        // the shared myCalendar, and birthTextView records which field the picked
                        // date is written to.
                        case "date":
                            ((QuestionListViewHolder) holder).descriptionEditText.setFocusable(false);
                            ((QuestionListViewHolder) holder).descriptionEditText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    birthTextView = ((QuestionListViewHolder) holder).descriptionEditText;

                                    DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                            // The picker's month is zero-based, like
                                            // Calendar.MONTH, so it is stored without adjustment.
                                            // updateLabel then writes the text, which runs this
                                            // row's watcher and stores the date as the answer
                                            // value.
                                            myCalendar.set(Calendar.YEAR, year);
                                            myCalendar.set(Calendar.MONTH, monthOfYear);
                                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                            updateLabel();
                                        }

                                    }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                                    ((View) dialog.getDatePicker().getTouchables().get(0)).performClick();
                                    dialog.show();

                                }
                            });
                            break;
                        // setRawInputType changes only the keyboard type and leaves the rest of
                        // the field's state alone. The cursor is moved to the end of the restored
                        // value.
                        case "decimal":
                            ((QuestionListViewHolder) holder).descriptionEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            ((QuestionListViewHolder) holder).descriptionEditText.setSelection(((QuestionListViewHolder) holder).descriptionEditText.getText().length());
                            break;
                        case "integer":
                        case "numeric":
                            ((QuestionListViewHolder) holder).descriptionEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                            ((QuestionListViewHolder) holder).descriptionEditText.setSelection(((QuestionListViewHolder) holder).descriptionEditText.getText().length());
                            break;
                    }

                    final AnswerMemory answerMemory = questionMemory.getAnswer();
                    ((QuestionListViewHolder) holder).textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Every edit sets the answer's id to "0" for saveRequest, sets the
                            // activity's changes field, and copies the full text into the answer
                            // value.
                            answerMemory.setId("0");
                            supervisionDetailActivity.changes = 1;
                            answerMemory.setValue(((QuestionListViewHolder) holder).descriptionEditText.getText().toString());
                            // strip line breaks from the answer
                            for (int i = ((QuestionListViewHolder) holder).descriptionEditText.getText().length(); i > 0; i--) {
                                // Scanning from the end keeps lower indexes valid after a removal.
                                // Each removal edits the field, which runs this watcher again and
                                // stores the shortened text.
                                if (((QuestionListViewHolder) holder).descriptionEditText.getText().subSequence(i - 1, i).toString().equals("\n")) {
                                    (((QuestionListViewHolder) holder).descriptionEditText).setText(((QuestionListViewHolder) holder).descriptionEditText.getText().replace(i - 1, i, ""));
                                }
                            }
                        }
                    };
                    ((QuestionListViewHolder) holder).descriptionEditText.addTextChangedListener(((QuestionListViewHolder) holder).textWatcher);

                    // Any published value other than "0" makes the field read-only by dropping its
                    // key listener and greying the text.
                    if (!Util.supervisionMemory.getPublished().equals("0")) {
                        ((QuestionListViewHolder) holder).descriptionEditText.setTextColor(Color.parseColor("#848484"));
                        ((QuestionListViewHolder) holder).descriptionEditText.setKeyListener(null);
                    }

                    ((QuestionListViewHolder) holder).spinner.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).sectionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).photo.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).subSectionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).lateralScrollView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).linkView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).questionTextView.setVisibility(View.VISIBLE);
                    ((QuestionListViewHolder) holder).descriptionEditText.setVisibility(View.VISIBLE);

                } else if (questionMemory.getType().getName().equals("photo")) {

                    // Photo rows use their own title view inside the photo block, which is why
                    // questionTextView stays hidden for them below.
                    if (questionMemory.getRequired().equals("1")) {
                        ((QuestionListViewHolder) holder).photoTextView.setText("* " + questionMemory.getTitle());
                    } else {
                        ((QuestionListViewHolder) holder).photoTextView.setText(questionMemory.getTitle());
                    }

                    // A published supervision with no stored photo shows the no-photo image in the
                    // row.
                    if ((questionMemory.getAnswer() == null || questionMemory.getAnswer().getValue() == null || questionMemory.getAnswer().getValue().equals(""))
                            && Util.supervisionMemory.getPublished().equals("1")) {
                        ((QuestionListViewHolder) holder).photoImageViewLocal.setImageResource(R.drawable.no_photo);
                    }

                    if (questionMemory.getAnswer() != null) {
                        if (questionMemory.getAnswer().getValue() != null) {
                            if (!questionMemory.getAnswer().getValue().equals("")) {
                                ((QuestionListViewHolder) holder).photoImageViewLocal.setImageResource(R.drawable.no_photo);
                                ((QuestionListViewHolder) holder).addTextView.setVisibility(View.GONE);
                                // A stored value is a file name on the server. The image loads
                                // from Constants.endpoint plus "/imagecache/original/" plus that
                                // name, centre-cropped to fill the view, and the add label is
                                // hidden.
                                Picasso.with(context).load(Constants.endpoint + "/imagecache/original/" + questionMemory.getAnswer().getValue()).centerCrop().fit().into(((QuestionListViewHolder) holder).photoImageViewLocal);
                            }
                        }
                    }

                    // Converts the list index into an index within the page's own questions by
                    // dropping the title row. For example, internalPosition 3 becomes question 2
                    // of the page, which is what cameraClick looks up.
                    final int finalPos = internalPosition - 1;

                    ((QuestionListViewHolder) holder).photoImageViewLocal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Adding a photo needs a network connection. Offline, only an
                            // explanatory alert is shown and the question keeps its current
                            // answer.
                            if (context != null && Util.isNetworkConnected(context)) {
                                final CharSequence[] options = {"Sacar un foto", "Tomar de la galeria", "Cancelar"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Añadir foto!");
                                builder.setItems(options, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {
                                        // The chosen question and its image view are stored before
                                        // launching, so the result can be matched to this row. The
                                        // action is found by comparing label text, so renaming an
                                        // entry in options also requires changing these
                                        // comparisons.
                                        questionMemoryGlobal = questionMemory;
                                        photoImageView = ((QuestionListViewHolder) holder).photoImageViewLocal;

                                        if (options[item].equals("Sacar un foto")) {
                                            cameraClick(finalPos);
                                        } else if (options[item].equals("Tomar de la galeria")) {
                                            galleryClick();
                                        } else if (options[item].equals("Cancelar")) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                builder.show();
                            } else {
                                new AlertDialog.Builder(context)
                                        .setTitle("Error")
                                        .setMessage("No hay conexión de datos para subir la foto al servidor, puede continuar de llenar el formulario sin esta foto")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {

                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }
                        }
                    });

                    ((QuestionListViewHolder) holder).spinner.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).sectionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).photo.setVisibility(View.VISIBLE);
                    ((QuestionListViewHolder) holder).sectionLinearLayout.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).lateralScrollView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).descriptionEditText.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).questionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).subSectionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).linkView.setVisibility(View.GONE);
                } else if (questionMemory.getType().getName().equals("document")) {

                    if (questionMemory.getRequired().equals("1")) {
                        ((QuestionListViewHolder) holder).questionTextView.setText("* " + questionMemory.getTitle());
                    } else {
                        ((QuestionListViewHolder) holder).questionTextView.setText(questionMemory.getTitle());
                    }

                    // Button text is the stored file name when there is one. Otherwise it is a
                    // disabled "Sin documento" for published supervisions, or an enabled prompt to
                    // pick a file.
                    if (questionMemory.getAnswer() != null) {
                        if (questionMemory.getAnswer().getValue() != null) {
                            if (!questionMemory.getAnswer().getValue().equals("")) {
                                ((QuestionListViewHolder) holder).linkButton.setEnabled(true);
                                ((QuestionListViewHolder) holder).linkButton.setText(questionMemory.getAnswer().getValue());
                            } else {
                                if (Util.supervisionMemory.getPublished().equals("1")) {
                                    ((QuestionListViewHolder) holder).linkButton.setText("Sin documento");
                                    ((QuestionListViewHolder) holder).linkButton.setEnabled(false);
                                } else {
                                    ((QuestionListViewHolder) holder).linkButton.setEnabled(true);
                                    ((QuestionListViewHolder) holder).linkButton.setText("Seleccione un documento...");
                                }
                            }
                        } else {
                            if (Util.supervisionMemory.getPublished().equals("1")) {
                                ((QuestionListViewHolder) holder).linkButton.setText("Sin documento");
                                ((QuestionListViewHolder) holder).linkButton.setEnabled(false);
                            } else {
                                ((QuestionListViewHolder) holder).linkButton.setEnabled(true);
                                ((QuestionListViewHolder) holder).linkButton.setText("Seleccione un documento...");
                            }
                        }
                    } else {
                        if (Util.supervisionMemory.getPublished().equals("1")) {
                            ((QuestionListViewHolder) holder).linkButton.setText("Sin documento");
                            ((QuestionListViewHolder) holder).linkButton.setEnabled(false);
                        } else {
                            ((QuestionListViewHolder) holder).linkButton.setEnabled(true);
                            ((QuestionListViewHolder) holder).linkButton.setText("Seleccione un documento...");
                        }
                    }

                    final int finalPos1 = internalPosition;
                    ((QuestionListViewHolder) holder).linkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // As with photos, picking a document needs a network connection.
                            // mainLinkButton is set before documentClick because the picker's
                            // listener writes the chosen name into it.
                            if (context != null && Util.isNetworkConnected(context)) {
                                questionMemoryGlobal = questionMemory;
                                mainLinkButton = ((QuestionListViewHolder) holder).linkButton;
                                documentClick(finalPos1);
                            } else {
                                new AlertDialog.Builder(context)
                                        .setTitle("Error")
                                        .setMessage("No hay conexión de datos para subir la foto al servidor, puede continuar de llenar el formulario sin este documento")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {

                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }

                        }
                    });

                    ((QuestionListViewHolder) holder).spinner.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).sectionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).photo.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).sectionLinearLayout.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).lateralScrollView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).descriptionEditText.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).questionTextView.setVisibility(View.VISIBLE);
                    ((QuestionListViewHolder) holder).subSectionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).linkView.setVisibility(View.VISIBLE);
                } else {
                    ((QuestionListViewHolder) holder).spinner.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).sectionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).photo.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).sectionLinearLayout.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).lateralScrollView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).descriptionEditText.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).questionTextView.setVisibility(View.GONE);
                    ((QuestionListViewHolder) holder).subSectionTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * Callback type for a tap on an option of a parent question; it is stored through setListener
     * or setOnClickItemListener.
     */
    public interface OnClickItemListener {

        void optionParentClicked(List<QuestionMemory> questionMemories, QuestionMemory questionMemory, OptionMemory option);
    }

    /**
     * Shared by every date row, so each picker opens on the last date picked in any row, or on the
     * current date before any pick.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    /**
     * Target field for updateLabel. The date row's click handler sets it just before its picker
     * opens.
     */
    private TextView birthTextView;
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    /**
     * Formats myCalendar as dd/MM/yyyy with the fixed UK locale, so the digits and their order do
     * not follow the device locale. birthTextView must already be set.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.UK);

        birthTextView.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Runs on the UI thread. With camera permission, it resets the target question's answer, names
     * the capture, stores that name as the answer value and starts the camera with request code 1,
     * writing to the ligup folder on external storage. Without permission it only asks for it, so
     * the user must tap again once it is granted.
     */
    public void cameraClick(final int position) {

        Activity myActivity = (Activity) context;
        myActivity.runOnUiThread(new Runnable() {
            public void run() {
                positionCamera = position;

                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // requestForPermission asks for storage access only on API 23 or later when it
                    // is missing. Its result does not gate the steps below.
                    requestForPermission();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

                    // The page's own question list is used here, not the flattened row list, which
                    // is why the caller passes an index without the title row.
                    QuestionMemory questionMemory = (QuestionMemory) Util.evaluationFormsMemory.getMetaform().getPages().get(page).getQuestions().get(position);
                    questionMemory.setAnswer(new AnswerMemory());

                    // The ligup folder is created on first use. If mkdirs fails, no name is stored
                    // and the camera is not started, leaving the answer freshly reset.
                    File mediaStorageDir = new File((Environment.getExternalStorageDirectory() + File.separator + "ligup"));
                    boolean success = true;
                    if (!mediaStorageDir.exists()) {
                        success = mediaStorageDir.mkdirs();
                    }
                    if (success) {
                        // The timestamp has second resolution, giving 14 digits followed by .png.
                        // The same name becomes the answer value before the photo file exists.
                        photoName = timeStampFormat.format(new Date()) + ".png";
                        Util.evaluationFormsMemory.getMetaform().getPages().get(page).getQuestions().get(position).getAnswer().setValue(photoName);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                                new File((Environment.getExternalStorageDirectory() + File.separator + "ligup"), photoName)));
                        ((Activity) context).startActivityForResult(intent, 1);
                    }


                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_TAKE_PHOTO);
                }
            }
        });
    }

    private static final int PERMISSIONS_REQUEST_TAKE_PHOTO = 0;

    /**
     * With storage write permission, opens the system image picker with request code 2, whose
     * result goes to the hosting activity. Otherwise it only requests the permission.
     */
    public void galleryClick() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity) context).startActivityForResult(i, 2);
        } else {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_GALLERY);
        }
    }

    public static final int PERMISSIONS_REQUEST_GALLERY = 0;

    public void documentClick(final int position) {

        try {

            // Configures the file picker rooted at /mnt, with no extension filter and hidden files
            // left out.
            DialogProperties properties = new DialogProperties();

            properties.selection_mode = 0;
            properties.selection_type = 0;
            properties.root = new File("/mnt");
            properties.error_dir = new File("/mnt");
            properties.offset = new File("/mnt");
            properties.extensions = null;
            properties.show_hidden_files = false;

            FilePickerDialog dialog = new FilePickerDialog(context, properties);


            dialog.setTitle("Select a File");

            dialog.show();

            // The listener is attached after show(), which works because a selection only arrives
            // from a later user action in the dialog.
            dialog.setDialogSelectionListener(new DialogSelectionListener() {
                @Override
                public void onSelectedFilePaths(String[] files) {
                    //files is the array of the paths of files selected by the Application User.

                    if (files.length > 0) {
                        // Only the first selected path is used. The file name is the text after
                        // the last slash, so "/mnt/sdcard/report.pdf" gives "report.pdf". A path
                        // of "/" splits into an empty array and gives an empty name.
                        File f = new File(files[0]);
                        String[] dirs = files[0].split("/");
                        String file_name;
                        if (dirs.length > 0) {
                            file_name = dirs[dirs.length - 1];
                        } else {
                            file_name = "";
                        }

                        mainLinkButton.setText(file_name);


                        ((ActivitySupervisionDetailActivity) context).callAmazonS3(file_name, files[0]);
                    }
                }
            });

        } catch (ActivityNotFoundException ex) {

            new AlertDialog.Builder(context)
                    .setTitle("Error")
                    .setMessage("No hay gestor de archivos disponible!")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }
    }

    /**
     * Hides the list behind the progress bar and rebuilds Util.questionListMemory for the current
     * page. It then copies that list into the adapter's list and schedules the visible refresh 500
     * ms later on timer1.
     */
    private void fillQuestionaire() {
        supervisionDetailActivity.listView.setVisibility(View.GONE);
        supervisionDetailActivity.progressBar.setVisibility(View.VISIBLE);

        Util.questionListMemory = new ArrayList<>();
        QuestionMemory sectionTitle = new QuestionMemory();
        // The title row is a synthetic section question carrying the page title and pageForTop +
        // 1. After three forward steps it reads "(Página 4)", whatever the page index is.
        sectionTitle.setTitle(Util.evaluationFormsMemory.getMetaform().getPages().get(page).getTitle() + " (Página " + (pageForTop + 1) + ")");
        sectionTitle.setType(new TypeOfQuestionMemory("section"));
        Util.questionListMemory.add(sectionTitle);
        Util.questionListMemory.addAll(Util.evaluationFormsMemory.getMetaform().getPages().get(page).getQuestions());
        // The null entry becomes the footer row. Published supervisions get a second null: the
        // notice row shifts every question down by one, so the count must still reach every
        // question and keep the footer last. Example: 3 questions give 5 entries, or 6 when
        // published.
        Util.questionListMemory.add(null);
        if (Util.supervisionMemory.getPublished().equals("1")) {
            Util.questionListMemory.add(null);
        }
        // Clearing and refilling keeps the same list object that the adapter was given, rather
        // than replacing the reference.
        this.questionMemories.clear();
        this.questionMemories.addAll(Util.questionListMemory);

        // The delayed task, on the UI thread, shows the list, notifies the activity's listAdapter
        // and scrolls back to the top. Each call schedules its own new task, so rapid page changes
        // each trigger a refresh.
        TimerTask1 = new TimerTask() {
            @Override
            public void run() {
                supervisionDetailActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        supervisionDetailActivity.listView.setVisibility(View.VISIBLE);
                        supervisionDetailActivity.progressBar.setVisibility(View.GONE);
                        supervisionDetailActivity.listAdapter.notifyDataSetChanged();
                        supervisionDetailActivity.listView.smoothScrollToPosition(0);
                    }
                });
            }
        };

        timer1.schedule(TimerTask1, 500);
    }

    private TimerTask TimerTask1;

    /**
     * Validates only the rows of the current page. It returns the prompt for the first unanswered
     * required question, or an empty string when all are answered. Along the way it normalises
     * every question: missing required flags become "0", and missing answers and values are
     * created empty.
     */
    private String checkOptionals() {

        Boolean connectionOk = false;
        if (context != null) {
            connectionOk = Util.isNetworkConnected(context);
        }

        String missingQuestion = "";
        for (int i = 0; i < Util.questionListMemory.size(); i++) {
            QuestionMemory question = Util.questionListMemory.get(i);

            if (question != null) {

                // Documents, headings, and photos while offline are treated as not required. The
                // flag is written onto the shared question object itself.
                if(question.getType().getName().equals("document") || question.getType().getName().equals("section") ||
                        question.getType().getName().equals("subSection") || (question.getType().getName().equals("photo") && !connectionOk)){
                    question.setRequired("0");
                }

                if (question.getRequired() == null) {
                    question.setRequired("0");
                }
                if (question.getAnswer() == null) {
                    question.setAnswer(new AnswerMemory());
                }
                if (question.getAnswer().getValue() == null) {
                    question.getAnswer().setValue("");
                }
                // Only the first failure is kept. Options and radio questions count as answered
                // when their option list holds at least one entry. Every other type needs a
                // non-empty value, so a cleared single choice whose value is "" fails.
                if (missingQuestion.equals("") && question.getRequired().equals("1")) {
                    if (question.getType().getName().equals("options") || question.getType().getName().equals("radio")) {

                        if (question.getAnswer() == null) {
                            missingQuestion = "Pregunta obligatoria: " + question.getTitle();
                        } else if (question.getAnswer().getOptions() != null) {
                            if (question.getAnswer().getOptions().size() < 1 && (question.getType().getName().equals("options") || question.getType().getName().equals("radio"))) {
                                missingQuestion = "Pregunta obligatoria: " + question.getTitle();
                            }
                        } else {
                            missingQuestion = "Pregunta obligatoria: " + question.getTitle();
                        }
                    } else {
                        if (question.getAnswer() == null) {
                            missingQuestion = "Pregunta obligatoria: " + question.getTitle();
                        } else if (question.getAnswer().getValue().equals("")) {
                            missingQuestion = "Pregunta obligatoria: " + question.getTitle();
                        }
                    }
                }
            }
        }

        return missingQuestion;
    }

    /**
     * Serialises answers from every page, not just the visible one, into a hand-built JSON body
     * and sends it through putQuestions. Only answers whose id is "0" are included, which is the
     * id that edits and newly created answers receive.
     */
    private void saveRequest(final String published) {
        String answers = "";

        ((ActivitySupervisionDetailActivity) this.context).listView.setVisibility(View.GONE);
        ((ActivitySupervisionDetailActivity) this.context).progressBar.setVisibility(View.VISIBLE);

        for (SupervisionPageMemory page : Util.evaluationFormsMemory.getMetaform().getPages()) {
            for (int i = 0; i < page.getQuestions().size(); i++) {
                QuestionMemory question = (QuestionMemory) page.getQuestions().get(i);
                // Skips null rows, questions without an answer, and the document, section and
                // subsection types.
                if (question != null && question.getAnswer() != null && !question.getType().getName().equals("document") && !question.getType().getName().equals("subSection") && !question.getType().getName().equals("section")) {
                    if (question.getType().getName().equals("options") || question.getType().getName().equals("radio")) {
                        // Options and radio questions become an array of option ids: question 7
                        // with options 3 and 5 gives "7":["3","5"]. An empty option list adds
                        // nothing. answers stays empty until the first entry is written, which
                        // decides whether a leading comma is needed.
                        if (question.getAnswer().getId() != null && question.getAnswer().getId().equals("0")) {
                            if (answers.toString().equals("")) {
                                if (question.getAnswer().getOptions() != null) {
                                    if (question.getAnswer().getOptions().size() > 0) {
                                        String options = "";
                                        for (int j = 0; j < question.getAnswer().getOptions().size(); j++) {

                                            AnswerOptionMemory option = (AnswerOptionMemory) question.getAnswer().getOptions().get(j);
                                            if (options.toString().equals("")) {
                                                options = "\"" + option.getId() + "\"";
                                            } else {
                                                options += "," + "\"" + option.getId() + "\"";
                                            }
                                        }
                                        answers = "\"" + question.getId() + "\":[" + options + "]";
                                    }
                                }
                            } else {
                                if (question.getAnswer().getOptions() != null) {
                                    if (question.getAnswer().getOptions().size() > 0) {
                                        String options = "";
                                        for (int j = 0; j < question.getAnswer().getOptions().size(); j++) {

                                            AnswerOptionMemory option = (AnswerOptionMemory) question.getAnswer().getOptions().get(j);

                                            if (options.toString().equals("")) {
                                                options = "\"" + option.getId() + "\"";
                                            } else {
                                                options += "," + "\"" + option.getId() + "\"";
                                            }
                                        }
                                        answers += ",\"" + question.getId() + "\":[" + options + "]";
                                    }
                                }
                            }

                        }
                    } else {
                        // Other types send the escaped value as a string: a value He said "hi" for
                        // question 9 becomes "9":"He said \"hi\"".
                        if (question.getAnswer().getId() != null && question.getAnswer().getId().equals("0")) {
                            if (answers.toString().equals("")) {
                                answers = "\"" + question.getId() + "\":\"" + escapeJson(question.getAnswer().getValue()) + "\"";
                            } else {
                                answers += ",\"" + question.getId() + "\":\"" + escapeJson(question.getAnswer().getValue()) + "\"";
                            }
                        }
                    }
                }
            }
        }

        System.out.println("{\"questions\": {" + answers + " },\"published\":" + published + "}");

        // published is inserted unquoted, so the body ends with "published":1 or "published":0.
        // body2 keeps the same text for offlineSave.
        final String body2 = "{\"questions\": {" + answers + " },\"published\":" + published + "}";

        // A new RestAdapter is built for each save, with Util.requestInterceptor applied to its
        // requests.
        ConnectionService service = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build().create(ConnectionService.class);
        System.out.println("marta el url es: " + Util.entity_name + "    .    " + Util.entity_type + "    .    " + Util.entity_id);
        service.putQuestions(
                "application/json",
                Util.userLogin.getApi_token(), Util.entity_name, Util.entity_type, Util.entity_id, new TypedString("{\"questions\": {" + answers + " },\"published\":" + published + "}"),
                new Callback<SimpleResponseHeader>() {
                    @Override
                    public void success(SimpleResponseHeader simpleResponseHeader, Response response) {
                        // The callbacks check isFinishing so that no views or dialogs are touched
                        // once the activity has started closing. The response's error field must
                        // be exactly "false" for the screen to close.
                        if (!((ActivitySupervisionDetailActivity) context).isFinishing()) {
                            ((ActivitySupervisionDetailActivity) context).listView.setVisibility(View.VISIBLE);
                            ((ActivitySupervisionDetailActivity) context).progressBar.setVisibility(View.GONE);

                            if (simpleResponseHeader.getError().equals("false")) {
                                ((Activity) context).finish();
                            } else {
                                new AlertDialog.Builder(context)
                                        .setTitle("Error")
                                        .setMessage("Ocurrio un error con el servidor, intentalo de nuevo más tarde")
                                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (!((ActivitySupervisionDetailActivity) context).isFinishing()) {
                            ((ActivitySupervisionDetailActivity) context).listView.setVisibility(View.VISIBLE);
                            ((ActivitySupervisionDetailActivity) context).progressBar.setVisibility(View.GONE);

                            // A "401 Unauthorized" message means the session has ended. After
                            // confirmation, the stored preferences are cleared if a user is saved,
                            // Util.userLogin is dropped and GeneralHomeActivity opens with
                            // menuType 2. Any other failure, including a null error or message,
                            // keeps the answers locally through offlineSave.
                            if (retrofitError != null) {
                                if (retrofitError.getMessage() != null) {
                                    if (retrofitError.getMessage().equals("401 Unauthorized")) {
                                        new AlertDialog.Builder(context)
                                                .setTitle("Error")
                                                .setMessage("Sesión expirada")
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        SharedPreferences settings = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                        if (settings.getString("user", null) != null) {
                                                            settings.edit().clear().commit();
                                                        }
                                                        Util.userLogin = null;
                                                        Intent i2 = new Intent().setClass(context, GeneralHomeActivity.class);
                                                        i2.putExtra("menuType", 2);
                                                        context.startActivity(i2);
                                                    }
                                                })
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .show();
                                    } else {
                                        offlineSave(body2);
                                    }
                                } else {
                                    offlineSave(body2);
                                }
                            } else {
                                offlineSave(body2);
                            }
                        }
                    }
                }
        );

    }

    private String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added afterwards for quotes, newlines,
        // returns and tabs are not doubled again. For example, C:\x "y" becomes C:\\x \"y\".
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    /**
     * Queues the failed body in the "ligup.preferences" SharedPreferences. The body is stored
     * under a key naming the supervision, and that key is listed in an index entry:
     * "WithoutIdData" for supervisions without a server id, "WithIdData" for those with one. It
     * then shows an alert and closes the activity when the alert is confirmed.
     */
    private void offlineSave(String body2) {
        if (context != null) {
            SharedPreferences sharedPreferences;
            SharedPreferences.Editor prefsEditor;
            //Save Data
            if (Util.supervisionMemory.getId() == null) {
                if (Util.supervisionMemory.getOfflineString() != null) {
                    if (!Util.supervisionMemory.getOfflineString().equals("")) {
                        // Reuses the provisional id from an earlier offline key.
                        // "activitySupervisionsSaveNew:4:p9:12" splits into four parts and
                        // parts[2] is "p9", so the new save targets that same entry instead of
                        // creating another.
                        String[] parts = Util.supervisionMemory.getOfflineString().split(":");
                        Util.supervisionMemory.setProvisionalId(parts[2]);
                    }
                }

                sharedPreferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                String jsonString = sharedPreferences.getString("offline" + Util.entity_name + "WithoutIdData", null);
                if (jsonString != null) {
                    SupervisionWithoutId supervisionWithoutId = SupervisionWithoutId.create(jsonString);
                    String exists = "";
                    // Finds this supervision's existing key, then removes and re-adds it so the
                    // index holds it only once; when no key is found it is simply appended.
                    // offlineString is set to the key for later saves.
                    for (String supervision :supervisionWithoutId.getSupervisions()) {
                        if (Util.entity_name.equals("activitySupervisions")) {
                            if (supervision.equals(Util.entity_name + "SaveNew:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId())) {
                                exists = Util.entity_name + "SaveNew:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId();
                            }
                        } else if (Util.entity_name.equals("activityEvaluations")) {
                            if (supervision.equals(Util.entity_name + "SaveNew:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId())) {
                                exists = Util.entity_name + "SaveNew:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId();
                            }
                        }
                    }

                    supervisionWithoutId.getSupervisions().remove(exists);

                    if (Util.entity_name.equals("activitySupervisions")) {
                        supervisionWithoutId.getSupervisions().add(Util.entity_name + "SaveNew:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId());
                        Util.supervisionMemory.setOfflineString(Util.entity_name + "SaveNew:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId());
                    } else if (Util.entity_name.equals("activityEvaluations")) {
                        supervisionWithoutId.getSupervisions().add(Util.entity_name + "SaveNew:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId());
                        Util.supervisionMemory.setOfflineString(Util.entity_name + "SaveNew:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId());
                    }

                    prefsEditor = sharedPreferences.edit();
                    String json = supervisionWithoutId.serialize();
                    prefsEditor.putString("offline" + Util.entity_name + "WithoutIdData", json);
                    prefsEditor.apply();
                } else {
                    // First offline save for this entity name: a new index is created holding only
                    // this key.
                    SupervisionWithoutId supervisionWithoutId = new SupervisionWithoutId();
                    supervisionWithoutId.setSupervisions(new ArrayList<String>());

                    if (Util.entity_name.equals("activitySupervisions")) {
                        supervisionWithoutId.getSupervisions().add(Util.entity_name + "SaveNew:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId());
                        Util.supervisionMemory.setOfflineString(Util.entity_name + "SaveNew:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId());
                    } else if (Util.entity_name.equals("activityEvaluations")) {
                        supervisionWithoutId.getSupervisions().add(Util.entity_name + "SaveNew:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId());
                        Util.supervisionMemory.setOfflineString(Util.entity_name + "SaveNew:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId());
                    }

                    prefsEditor = sharedPreferences.edit();
                    String json = supervisionWithoutId.serialize();
                    prefsEditor.putString("offline" + Util.entity_name + "WithoutIdData", json);
                    prefsEditor.apply();
                }

                // The body itself is stored under the key, overwriting any earlier unsynced body
                // for the same supervision.
                sharedPreferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                prefsEditor = sharedPreferences.edit();
                if (Util.entity_name.equals("activitySupervisions")) {
                    prefsEditor.putString(Util.entity_name + "SaveNew:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId(), body2);
                } else if (Util.entity_name.equals("activityEvaluations")) {
                    prefsEditor.putString(Util.entity_name + "SaveNew:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getProvisionalId() + ":" + Util.userLogin.getId(), body2);
                }
                prefsEditor.apply();
            } else {
                // Supervisions with a server id use "Save" keys, with that id in the third field,
                // and their own index under WithIdData. Otherwise the steps mirror the branch
                // above.
                sharedPreferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                String jsonString = sharedPreferences.getString("offline" + Util.entity_name + "WithIdData", null);
                if (jsonString != null) {
                    SupervisionWithoutId supervisionWithoutId = SupervisionWithoutId.create(jsonString);
                    String exists = "";
                    for (String supervision :supervisionWithoutId.getSupervisions()) {
                        if (Util.entity_name.equals("activitySupervisions")) {
                            if (supervision.equals(Util.entity_name + "Save:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId())) {
                                exists = Util.entity_name + "Save:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId();
                            }
                        } else if (Util.entity_name.equals("activityEvaluations")) {
                            if (supervision.equals(Util.entity_name + "Save:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId())) {
                                exists = Util.entity_name + "Save:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId();
                            }
                        }
                    }

                    supervisionWithoutId.getSupervisions().remove(exists);

                    if (Util.entity_name.equals("activitySupervisions")) {
                        supervisionWithoutId.getSupervisions().add(Util.entity_name + "Save:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId());
                        Util.supervisionMemory.setOfflineString(Util.entity_name + "Save:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId());
                    } else if (Util.entity_name.equals("activityEvaluations")) {
                        supervisionWithoutId.getSupervisions().add(Util.entity_name + "Save:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId());
                        Util.supervisionMemory.setOfflineString(Util.entity_name + "Save:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId());
                    }

                    prefsEditor = sharedPreferences.edit();
                    String json = supervisionWithoutId.serialize();
                    prefsEditor.putString("offline" + Util.entity_name + "WithIdData", json);
                    prefsEditor.apply();
                } else {
                    SupervisionWithoutId supervisionWithoutId = new SupervisionWithoutId();
                    supervisionWithoutId.setSupervisions(new ArrayList<String>());

                    if (Util.entity_name.equals("activitySupervisions")) {
                        supervisionWithoutId.getSupervisions().add(Util.entity_name + "Save:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId());
                        Util.supervisionMemory.setOfflineString(Util.entity_name + "Save:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId());
                    } else if (Util.entity_name.equals("activityEvaluations")) {
                        supervisionWithoutId.getSupervisions().add(Util.entity_name + "Save:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId());
                        Util.supervisionMemory.setOfflineString(Util.entity_name + "Save:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId());
                    }

                    prefsEditor = sharedPreferences.edit();
                    String json = supervisionWithoutId.serialize();
                    prefsEditor.putString("offline" + Util.entity_name + "WithIdData", json);
                    prefsEditor.apply();
                }

                sharedPreferences = context.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                prefsEditor = sharedPreferences.edit();
                if (Util.entity_name.equals("activitySupervisions")) {
                    prefsEditor.putString(Util.entity_name + "Save:" + Util.activityEntry.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId(), body2);
                } else if (Util.entity_name.equals("activityEvaluations")) {
                    prefsEditor.putString(Util.entity_name + "Save:" + Util.participantMemory.getId() + ":" + Util.supervisionMemory.getId() + ":" + Util.userLogin.getId(), body2);
                }
                prefsEditor.apply();
            }

            // Confirming the alert closes the activity, which is the same outcome as a successful
            // save.
            new AlertDialog.Builder(context)
                    .setTitle("Alerta")
                    .setMessage("Hay datos locales que no estan sincronizados con el servidor, por favor sincronizar cuando se posea conexión a internet")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }
    }

    /**
     * Storage permissions that requestForPermission asks for together, under request code
     * EXTERNAL_REQUEST.
     */
    private final String[] EXTERNAL_PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private final int EXTERNAL_REQUEST = 138;

    private boolean canAccessExternalSd() {
        return (hasPermission());
    }

    private boolean hasPermission() {
        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true below API 23 or when write access is already granted. Otherwise it asks the
     * activity for both storage permissions and returns false without waiting for the user's
     * answer.
     */
    private boolean requestForPermission() {

        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canAccessExternalSd()) {
            result = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                supervisionDetailActivity.requestPermissions(EXTERNAL_PERMS, EXTERNAL_REQUEST);
            }
        }
        return result;
    }

    /**
     * Validation is skipped for published supervisions. Before leaving, the current page is
     * flagged is_prev so prevPageButtonPress can find it again. The next page is chosen in order:
     * a pending nextPage from a selected option, then the page's own jump_to_page_id, then simply
     * the following index.
     */
    private void nextPageButtonPress() {
        String message = "";
        if (!Util.supervisionMemory.getPublished().equals("1")) {
            message = checkOptionals();
        }
        if (message.equals("")) {

            pageForTop++;

            Util.evaluationFormsMemory.getMetaform().getPages().get(page).setIs_prev(true);
            if (nextPage != 0) {
                page = nextPage;
                nextPage = 0;
            } else if (Util.evaluationFormsMemory.getMetaform().getPages().get(page).getJump_to_page_id() != null) {
                if (!Util.evaluationFormsMemory.getMetaform().getPages().get(page).getJump_to_page_id().equals("")) {
                    int c = 0;
                    String jumpToPageId = Util.evaluationFormsMemory.getMetaform().getPages().get(this.page).getJump_to_page_id();
                    for (SupervisionPageMemory page : Util.evaluationFormsMemory.getMetaform().getPages()) {
                        if (page.getId().equals(jumpToPageId)) {
                            this.page = c;
                        }
                        c++;
                    }
                } else {
                    // An empty jump id falls through to the next index, as a missing one does. The
                    // footer only calls this method when the page is neither a finish page nor the
                    // last page, so page + 1 stays within the page list.
                    page++;
                }
            } else {
                page++;
            }
            fillQuestionaire();
        } else {
            new AlertDialog.Builder(context)
                    .setTitle("Pregunta obligatoria faltante")
                    .setMessage(message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Returns to the highest-index page still flagged is_prev and clears its flag. Example: moving
     * forward from page 0 to 2 to 5 flags 0 and 2. Going back from 5 lands on 2, and going back
     * again lands on 0, where the footer then offers cancel.
     */
    public void prevPageButtonPress() {
        pageForTop--;
        int c = 0;
        for (SupervisionPageMemory page : Util.evaluationFormsMemory.getMetaform().getPages()) {
            if (page.is_prev()) {
                this.page = c;
            }
            c++;
        }
        Util.evaluationFormsMemory.getMetaform().getPages().get(page).setIs_prev(false);
        fillQuestionaire();
    }

    /**
     * Saving needs Util.checkDate to pass and the update permission from Util.getModuleStatus. The
     * final version (published "1") is saved only after checkOptionals passes on the current page.
     * A draft ("0") is saved with no validation.
     */
    private void continueButtonPress() {
        if (!Util.checkDate(context)) {
            new AlertDialog.Builder(context)
                    .setTitle("Error")
                    .setMessage("Hay una inconsistencia con la data del celular, has cambiado la fecha de tu dispositivo?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();


        } else if (Util.getModuleStatus("activities.supervisions.update", context, "Salvar supervisión", null)) {

            new AlertDialog.Builder(context)
                    .setTitle("Definitivo")
                    .setMessage("¿Desea guardar esta supervisión como borrador o como definitivo?")
                    .setPositiveButton("Definitivo", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String message = checkOptionals();
                            if (message.equals("")) {
                                saveRequest("1");
                            } else {
                                new AlertDialog.Builder(context)
                                        .setTitle("Pregunta obligatoria faltante")
                                        .setMessage(message)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }
                        }
                    })
                    .setNegativeButton("Borrador", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            saveRequest("0");
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Asks for confirmation before closing the activity; nothing is saved or sent on this path.
     */
    private void cancelButtonPress() {
        new AlertDialog.Builder(context)
                .setTitle("Cancelar")
                .setMessage("¿Está seguro que desea cancelar esta supervisión?")
                .setPositiveButton("si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Holds every widget that any question kind can use. Binding shows the subset a row needs and
     * hides the rest, because holders are reused across kinds.
     */
    static class QuestionListViewHolder extends RecyclerView.ViewHolder {

        final View addTextView;
        final TextView photoTextView;
        final ImageView photoImageViewLocal;
        final Button linkButton;
        final TextView questionTextView;
        final TextView sectionTextView;
        final TextView subSectionTextView;
        final Spinner spinner;
        final LinearLayout optionsLineaLayout;
        final LinearLayout sectionLinearLayout;
        final LinearLayout linkView;
        final View lateralScrollView;
        final View photo;
        final EditText descriptionEditText;
        /**
         * The watcher currently attached to descriptionEditText. It is kept so the next bind can
         * detach it before the field is reused.
         */
        TextWatcher textWatcher;

        QuestionListViewHolder(View v) {
            super(v);
            addTextView = v.findViewById(R.id.addTextView);
            photoImageViewLocal = v.findViewById(R.id.photoImageView);
            photoTextView = v.findViewById(R.id.photoTextView);
            linkButton = v.findViewById(R.id.linkButton);
            questionTextView = v.findViewById(R.id.questionTextView);
            sectionTextView = v.findViewById(R.id.sectionTextView);
            subSectionTextView = v.findViewById(R.id.subSectionTextView);
            photo = v.findViewById(R.id.photoView);
            spinner = v.findViewById(R.id.spinner);
            optionsLineaLayout = v.findViewById(R.id.optionsLineaLayout);
            sectionLinearLayout = v.findViewById(R.id.sectionLinearLayout);
            linkView = v.findViewById(R.id.linkView);
            lateralScrollView = v.findViewById(R.id.lateralScroll);
            descriptionEditText = v.findViewById(R.id.descriptionEditText);
        }
    }

    /**
     * Footer row holding the continue and cancel buttons, with the rounded backgrounds drawn in
     * onBindViewHolder.
     */
    static class SupervisionPageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout backgroundLinearLayout;
        Button continueButton;
        Button cancelButton;

        SupervisionPageViewHolder(View v) {
            super(v);
            continueButton = v.findViewById(R.id.continueButton);
            cancelButton = v.findViewById(R.id.cancelButton);
            backgroundLinearLayout = v.findViewById(R.id.backgroundLinearLayout);
        }
    }
}
