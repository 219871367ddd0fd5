/*
 * Collects a participant's identity document and checks it before opening
 * ActivityCreateParticipantActivity. The document comes either from the national tab (a RUT field
 * plus a birthdate) or from the foreign tab (document number, birthdate, and document type and
 * country spinners). onCreate wires the views, then fills the spinners through loadData from the
 * registration configuration cached in shared preferences, or fetched by
 * getRegistrationConfiguration when no copy is cached. createButtonPress picks typeId and
 * countryId from the visible tab and validates them. It then calls getParticipantByRut for
 * logged-in users with create permission, and getVerifyRutUser for everyone else. When the
 * permission path is offline or fails, it searches locally stored participants for a duplicate
 * instead. Results and inputs reach the next screen through static fields on Util and through the
 * "typeId" and "countryId" intent extras.
 */
package com.example.ligup.ligup.ui.modules.activities.actions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.ParticipantHeader;
import com.example.ligup.ligup.models.entities.headers.ParticipantResponseHeader;
import com.example.ligup.ligup.models.entities.headers.RegistrationConfigurationHeader;
import com.example.ligup.ligup.models.entities.objects.ParticipantMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.create.ActivityCreateParticipantActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * Screen that looks up a participant by identity document before registration. It holds the
 * resolved document type and country keys between a button press and the asynchronous callbacks
 * that read them.
 */
public class ActivityVerifyRutUserActivity extends AppCompatActivity {

    private EditText rutTextView;
    private EditText birthdateTextView;
    private Spinner typeSpinner;
    private Spinner countrySpinner;
    /**
     * Type and country keys actually sent to the server and passed as extras. createButtonPress
     * overwrites them on every press from either the home values or the spinner picks.
     */
    private String typeId = "";
    private String countryId = "";
    /**
     * Last keys picked in the type and country spinners. They are kept apart from typeId and
     * countryId so that switching back to the foreign tab restores the user's choice after a
     * national lookup has replaced typeId and countryId with the home values.
     */
    private String selectedTypeId = "";
    private String selectedCountryId = "";
    /**
     * Keys read from the configuration's home maps in loadData. They stay "" until a configuration
     * is loaded, in which case the type check in createButtonPress rejects every national lookup.
     */
    private String homeTypeId = "";
    private String homeCountryId = "";
    private EditText birthdateForeingTextView;
    private EditText foreingIdentityTextView;
    private View foreingView;
    private View nationalView;
    private Button foreingButton;
    private Button nationalButton;
    private View underlineNational;
    private View underlineForeing;
    /**
     * Shared by both birthdate pickers, so each picker opens on the date last chosen in either
     * one, or on today at first.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    private View mLoginFormView;
    private View mProgressView;
    private View whiteBackgroundView;

    /**
     * Returning to this screen, for example back from the create screen or from the home screen
     * opened by an error dialog, closes it instead of showing stale input.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_participant);

        whiteBackgroundView = findViewById(R.id.whiteBackgroundView);

        Button backButton = (Button) findViewById(R.id.backButton);
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        foreingView = findViewById(R.id.foreingView);
        nationalView = findViewById(R.id.nationalView);
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        rutTextView = ((EditText) findViewById(R.id.rutTextView));
        birthdateTextView = ((EditText) findViewById(R.id.birthdateTextView));
        birthdateForeingTextView = ((EditText) findViewById(R.id.birthdateForeingTextView));
        foreingIdentityTextView = ((EditText) findViewById(R.id.foreingIdentityTextView));
        Button findParticipantButton = (Button) findViewById(R.id.findParticipantButton);
        foreingButton = (Button) findViewById(R.id.foreingButton);
        nationalButton = (Button) findViewById(R.id.nationalButton);
        underlineNational = findViewById(R.id.underlineNational);
        underlineForeing = findViewById(R.id.underlineForeing);
        Button findForeingParticipantButton = (Button) findViewById(R.id.findForeingParticipantButton);
        typeSpinner = ((Spinner) findViewById(R.id.typeSpinner));
        countrySpinner = ((Spinner) findViewById(R.id.countrySpinner));

        View birthdateView = findViewById(R.id.birthdateView);
        View hintBirthdateForeingTextView = findViewById(R.id.hintBirthdateForeingTextView);

        // Users who are logged in and whose create permission is exactly the string "true" never
        // enter a birthdate. The same condition in createButtonPress sends them to
        // getParticipantByRut, whose body has no birthdate field.
        if (Util.userLogin != null) {
            if (Util.participantPermissions != null && Util.participantPermissions.getCreate() != null && Util.participantPermissions.getCreate().equals("true")) {
                birthdateView.setVisibility(View.GONE);
                birthdateForeingTextView.setVisibility(View.GONE);
                hintBirthdateForeingTextView.setVisibility(View.GONE);
            }
        }

        ((Button) findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title falls back to "Registro" when there is no current activity entry or when its
        // name is null or empty.
        if (Util.activityEntry != null) {
            if (Util.activityEntry.getName() != null && !Util.activityEntry.getName().equals("")) {
                titleTextView.setText(Util.activityEntry.getName());
            } else {
                titleTextView.setText("Registro");
            }
        } else {
            titleTextView.setText("Registro");
        }

        // Switches to the foreign tab. createButtonPress decides the tab from nationalView's
        // visibility, while the result handlers use underlineForeing's visibility. Each tab button
        // must therefore change both together, or a lookup would read one tab's inputs and report
        // the other's.
        foreingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                underlineForeing.setVisibility(View.VISIBLE);
                underlineNational.setVisibility(View.GONE);

                foreingButton.setTextColor(getResources().getColor(R.color.mainColor));
                nationalButton.setTextColor(getResources().getColor(R.color.darker_gray));

                nationalView.setVisibility(View.GONE);
                foreingView.setVisibility(View.VISIBLE);
            }
        });

        // Mirror of the foreign handler that restores the national tab, and with it the home type
        // and country on the next press.
        nationalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                underlineForeing.setVisibility(View.GONE);
                underlineNational.setVisibility(View.VISIBLE);

                foreingButton.setTextColor(getResources().getColor(R.color.darker_gray));
                nationalButton.setTextColor(getResources().getColor(R.color.mainColor));

                nationalView.setVisibility(View.VISIBLE);
                foreingView.setVisibility(View.GONE);
            }
        });


        // Not focusable, so a tap reaches the click listener and opens the date picker instead of
        // the keyboard.
        birthdateTextView.setFocusable(false);

        birthdateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at myCalendar's current date, so a second visit starts from the
                // previously picked birthdate.
                DatePickerDialog datePicker = new DatePickerDialog(ActivityVerifyRutUserActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Calendar.MONTH is zero-based like the picker's month argument, so the
                        // value is stored without any offset.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, month);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // updateLabel writes the same formatted date into both the national and
                        // the foreign birthdate fields.
                        updateLabel();
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

                ((View) datePicker.getDatePicker().getTouchables().get(0)).performClick();
                datePicker.show();
            }
        });

        birthdateForeingTextView.setFocusable(false);

        // Same picker as the national field. Both fields share myCalendar and updateLabel, so
        // picking here also changes the national field.
        birthdateForeingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePicker = new DatePickerDialog(ActivityVerifyRutUserActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, month);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        updateLabel();
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

                ((View) datePicker.getDatePicker().getTouchables().get(0)).performClick();
                datePicker.show();
            }
        });

        // Enter or the search action only hides the keyboard. Returning false lets the default
        // editor handling run as well.
        rutTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (id == EditorInfo.IME_ACTION_SEARCH)) {
                    Util.hideKeyboard(ActivityVerifyRutUserActivity.this);
                }
                return false;
            }
        });

        // Only afterTextChanged does work. It keeps the RUT free of line breaks that a hardware
        // Enter might insert, because the value is later sent to the server and compared with
        // stored RUTs.
        rutTextView.addTextChangedListener(new TextWatcher() {
                                              @Override
                                              public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                              }

                                              @Override
                                              public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                              }

                                              @Override
                                              public void afterTextChanged(Editable editable) {
                                                  // Strip any line breaks typed into the field
                                                  int i = rutTextView.getText().length();

                                                  // Scans from the last character back to the first,
                                                  // so a removal never shifts positions not yet
                                                  // checked. For "12\n3", i=4 checks "3" and i=3
                                                  // removes "\n", leaving "123", then i=2 and i=1
                                                  // check "2" and "1". Each setText fires this watcher
                                                  // again on the shortened text.
                                                  while (i > 0) {
                                                      if (rutTextView.getText().subSequence(i - 1, i).toString().equals("\n")) {
                                                          rutTextView.setText(rutTextView.getText().replace(i - 1, i, ""));
                                                      }
                                                      i--;
                                                  }
                                              }
                                          }
        );

        // Same keyboard handling as the RUT field, applied to the foreign document number.
        foreingIdentityTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (id == EditorInfo.IME_ACTION_SEARCH)) {
                    Util.hideKeyboard(ActivityVerifyRutUserActivity.this);
                }
                return false;
            }
        });

        foreingIdentityTextView.addTextChangedListener(new TextWatcher() {
                                                            @Override
                                                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                            }

                                                            @Override
                                                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                            }

                                                            @Override
                                                            public void afterTextChanged(Editable editable) {
                                                                // Strip any line breaks typed into the field
                                                                int i = foreingIdentityTextView.getText().length();

                                                                // Same backward line-break removal as the RUT
                                                                // watcher, so the foreign number compared and sent
                                                                // never contains "\n".
                                                                while (i > 0) {
                                                                    if (foreingIdentityTextView.getText().subSequence(i - 1, i).toString().equals("\n")) {
                                                                        foreingIdentityTextView.setText(foreingIdentityTextView.getText().replace(i - 1, i, ""));
                                                                    }
                                                                    i--;
                                                                }
                                                            }
                                                        }
        );

        // The metrics stay at zero when no window manager or display is available, and the radii
        // below then become 0, giving square corners.
        DisplayMetrics metrics = new DisplayMetrics();
        if (getSystemService(Context.WINDOW_SERVICE) != null && ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        }

        // The eight values are the x and y radii of the four corners, each heightPixels / 16 in
        // integer division. For example, a 1920-pixel-high display gives 120 pixels per corner.
        RoundRectShape rr = new RoundRectShape(new float[]{metrics.heightPixels / 16, metrics.heightPixels / 16, metrics.heightPixels / 16, metrics.heightPixels / 16, metrics.heightPixels / 16, metrics.heightPixels / 16, metrics.heightPixels / 16, metrics.heightPixels / 16}, null, null);

        RoundRectShape rr2 = new RoundRectShape(new float[]{(metrics.heightPixels / 12) + 2, (metrics.heightPixels / 12) + 2, (metrics.heightPixels / 12) + 2, (metrics.heightPixels / 12) + 2, (metrics.heightPixels / 12) + 2, (metrics.heightPixels / 12) + 2, (metrics.heightPixels / 12) + 2, (metrics.heightPixels / 12) + 2}, null, null);

        // A light-blue rounded background set on both search buttons further down.
        ShapeDrawable co = new ShapeDrawable(rr);
        co.getPaint().setColor(getResources().getColor(R.color.light_blue));

        ShapeDrawable fo = new ShapeDrawable(rr);
        fo.getPaint().setColor(getResources().getColor(R.color.white));


        // Both search buttons run the same handler, which decides from the visible tab which
        // inputs to read.
        findParticipantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createButtonPress();
            }
        });


        findForeingParticipantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createButtonPress();
            }
        });

        findForeingParticipantButton.setBackgroundDrawable(co);
        findParticipantButton.setBackgroundDrawable(co);


        // A cached configuration JSON under "registrationConfiguration" takes priority. The server
        // is asked only when no copy exists, and this screen never refreshes a cached copy.
        SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
        String registrationConf = sharedPreferences.getString("registrationConfiguration", null);
        if (registrationConf != null) {
            loadData(RegistrationConfigurationHeader.create(registrationConf));
        } else {
            getRegistrationConfiguration();
        }
    }

    /**
     * Fetches the registration configuration when no cached copy exists. It does nothing once the
     * activity is finishing. On success it caches the configuration and fills the spinners. On
     * failure or without a network it shows an alert whose Ok button opens GeneralHomeActivity.
     */
    private void getRegistrationConfiguration() {
        if (!isFinishing()) {
            if (Util.isNetworkConnected(this)) {
                // A new RestAdapter is built for each call, using the shared endpoint and
                // Util.requestInterceptor.
                RestAdapter retrofit = new RestAdapter.Builder()
                        .setEndpoint(Constants.endpoint)
                        .setRequestInterceptor(Util.requestInterceptor)
                        .build();

                ConnectionService connectionService = retrofit.create(ConnectionService.class);

                connectionService.getRegistrationConfiguration(new Callback<RegistrationConfigurationHeader>() {
                    @Override
                    public void success(RegistrationConfigurationHeader registrationConfigurationHeader, Response response) {
                        // The configuration is stored before loadData runs, so the next onCreate
                        // takes the cached branch and skips the network.
                        SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
                        preferencesEditor.putString("registrationConfiguration", registrationConfigurationHeader.serialize());
                        preferencesEditor.apply();
                        loadData(registrationConfigurationHeader);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // The callback can arrive after the user has left the screen. The
                        // isFinishing check avoids showing a dialog on a finishing activity.
                        if (!isFinishing()) {
                            new AlertDialog.Builder(ActivityVerifyRutUserActivity.this)
                                    .setTitle("Error")
                                    .setMessage("No hay configuraciones para inscribir participantes")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent().setClass(ActivityVerifyRutUserActivity.this, GeneralHomeActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    }
                });
            } else {
                // Without a network, the user gets the same alert and the same route home as on a
                // failed request.
                if (!isFinishing()) {
                    new AlertDialog.Builder(ActivityVerifyRutUserActivity.this)
                            .setTitle("Error")
                            .setMessage("No hay configuraciones para inscribir participantes")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent().setClass(ActivityVerifyRutUserActivity.this, GeneralHomeActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        }
    }

    /**
     * Generic connection-error alert used by the verify path. Ok only dismisses it, leaving the
     * form as it was.
     */
    private void errorDataDetailParticipant() {
        new AlertDialog.Builder(ActivityVerifyRutUserActivity.this)
                .setTitle("Error")
                .setMessage("Error al intentar contactar con el servidor, verifique su conexión a internet")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Fills both spinners from the configuration and records the home keys. It does nothing when
     * the header or its data is null, or when the countries map is empty. In that case typeId and
     * countryId stay "", and every lookup stops at the type check.
     */
    private void loadData(final RegistrationConfigurationHeader registrationConfigurationHeader) {
        if (registrationConfigurationHeader != null && registrationConfigurationHeader.getData() != null && registrationConfigurationHeader.getData().getCountries().size() > 0) {

            // The spinner shows the map's values. The keys are recovered later by walking the same
            // map to the selected position.
            List<String> listCountries = new ArrayList<>();

            for (Map.Entry<String, String> entry : registrationConfigurationHeader.getData().getCountries().entrySet()) {
                listCountries.add(entry.getValue());
            }

            // The loop keeps the key of the last entry it visits. With a one-entry home map,
            // homeTypeId is that entry's key.
            Iterator iterator = registrationConfigurationHeader.getData().getHome_identity_document_type().entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry) iterator.next();
                homeTypeId = pair.getKey();
            }

            // Same last-key rule for the home country map.
            iterator = registrationConfigurationHeader.getData().getHome_country().entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry) iterator.next();
                homeCountryId = pair.getKey();
            }

            final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listCountries);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            countrySpinner.setAdapter(dataAdapter);

            // Maps the chosen position back to a key by walking the countries map in the same
            // order used to build listCountries. Position 2 yields the third entry's key. This
            // depends on both walks visiting entries in the same order.
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    int i = 0;
                    for (Map.Entry<String, String> entry : registrationConfigurationHeader.getData().getCountries().entrySet()) {
                        if (position == i) {
                            countryId = entry.getKey();
                            selectedCountryId = countryId;
                        }
                        i++;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // When nothing is selected, the spinner background is tinted with mainColor
                    // and the last country key is kept.
                    countrySpinner.getBackground().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_ATOP);
                }
            });


            // Built exactly like the country list, from the identity document types map's values.
            List<String> listTypes = new ArrayList<>();

            for (Map.Entry<String, String> entry : registrationConfigurationHeader.getData().getIdentity_document_types().entrySet()) {
                listTypes.add(entry.getValue());
            }

            final ArrayAdapter<String> dataAdapterType = new ArrayAdapter<>(ActivityVerifyRutUserActivity.this, android.R.layout.simple_spinner_item, listTypes);

            dataAdapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            typeSpinner.setAdapter(dataAdapterType);

            // Same position-to-key walk as the country spinner, this time over the identity
            // document types, storing into typeId and selectedTypeId.
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    int i = 0;
                    for (Map.Entry<String, String> entry : registrationConfigurationHeader.getData().getIdentity_document_types().entrySet()) {
                        if (position == i) {
                            typeId = entry.getKey();
                            selectedTypeId = typeId;
                        }
                        i++;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    typeSpinner.getBackground().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_ATOP);
                }
            });
        }
    }

    /**
     * Handles a lookup response from either server path. The string "false" in error means
     * success. In that case it stores the returned user and questions on Util, copies the document
     * and birthdate from the visible tab, and opens the create screen with typeId and countryId.
     * Any other error value shows the first server message when one exists, and otherwise nothing.
     */
    private void loadDataNoDetailParticipant(ParticipantResponseHeader participantResponseHeader) {
        if (!isFinishing()) {
            // The progress overlay is hidden in every outcome before the response is inspected.
            showProgress(false);

            if (participantResponseHeader.getError().equals("false")) {
                Util.participantCreate = participantResponseHeader.getData().getUser();
                Util.questionParticipantCreateMemories = participantResponseHeader.getData().getQuestions();

                // The tab is read from underlineForeing, which the tab buttons toggle together
                // with the input views.
                if (underlineForeing.getVisibility() != View.VISIBLE) {
                    Util.rutParticipantCreate = rutTextView.getText().toString();
                    Util.birthParticipantCreate = birthdateTextView.getText().toString();
                } else {
                    Util.rutParticipantCreate = foreingIdentityTextView.getText().toString();
                    Util.birthParticipantCreate = birthdateForeingTextView.getText().toString();
                }

                Intent intent = new Intent().setClass(ActivityVerifyRutUserActivity.this, ActivityCreateParticipantActivity.class);
                intent.putExtra("typeId", typeId);
                intent.putExtra("countryId", countryId);
                startActivity(intent);
            } else {
                // Each step guards the next: the data, the message list, a non-empty list, and a
                // non-null, non-empty first message. An error response without a usable message
                // leaves the form silently.
                if (participantResponseHeader != null && participantResponseHeader.getData() != null && participantResponseHeader.getData().getMessage() != null && participantResponseHeader.getData().getMessage().size() > 0 && participantResponseHeader.getData().getMessage().get(0) != null && !participantResponseHeader.getData().getMessage().get(0).equals("")) {
                    new AlertDialog.Builder(ActivityVerifyRutUserActivity.this)
                            .setTitle("Error")
                            .setMessage(participantResponseHeader.getData().getMessage().get(0))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        }
    }

    /**
     * Resolves the document type, country and number from the visible tab. It then checks them in
     * order: type, then country, then RUT validity. Each failed check shows its own alert. Only
     * when all pass does it start a lookup, choosing the path by the create permission.
     */
    private void createButtonPress() {
        // The RUT field is reformatted in place with Util.formatRut before any read, so both
        // validation and the request see the formatted value. This happens on the foreign tab too.
        rutTextView.setText(Util.formatRut(rutTextView.getText().toString()));

        // Starts true so the foreign tab, which never runs the offline RUT check, always passes
        // the validity step.
        boolean validRut = true;

        String rut = "";

        // The national tab always uses the home type and country from the configuration and
        // validates the RUT offline before any request.
        if (nationalView.getVisibility() == View.VISIBLE) {
            typeId = homeTypeId;
            countryId = homeCountryId;
            validRut = Util.validateRutOffline(rutTextView.getText().toString());
            rut = rutTextView.getText().toString();
        } else {
            if (nationalView.getVisibility() == View.GONE) {
                typeId = selectedTypeId;
                countryId = selectedCountryId;
                // On the foreign tab, the spinners' picks are used, and a type or country equal to
                // the home value is cleared to "".
                // This makes the checks below reject it, so foreign lookups require a non-home
                // selection.
                if (typeId.equals(homeTypeId)) {
                    typeId = "";
                }

                if (countryId.equals(homeCountryId)) {
                    countryId = "";
                }

                rut = foreingIdentityTextView.getText().toString();
            }
        }



        // With no configuration loaded, homeTypeId is "", so a national press stops here with the
        // document-type alert before any network call.
        if (typeId != null && !typeId.equals("")) {
            if (countryId != null && !countryId.equals("")) {
                if (validRut) {
                    if (!isFinishing()) {
                        // The progress overlay is shown before the path is chosen. Every branch
                        // below that does not start a request hides it again right away.
                        showProgress(true);
                    }

                    RestAdapter retrofit = new RestAdapter.Builder()
                            .setEndpoint(Constants.endpoint)
                            .setRequestInterceptor(Util.requestInterceptor)
                            .build();

                    ConnectionService connectionService = retrofit.create(ConnectionService.class);
                    // A final copy lets the callbacks compare against the number as it was at
                    // press time.
                    final String searchRut = rut;

                    // Users with create permission are looked up by document alone. This path
                    // dereferences Util.userLogin for its token and Util.activityEntry for its id.
                    if (Util.userLogin != null && Util.participantPermissions != null && Util.participantPermissions.getCreate() != null && Util.participantPermissions.getCreate().equals("true")) {
                        if (!isFinishing() && Util.isNetworkConnected(this)) {
                            // The body is built as a JsonObject, so the values are quoted and
                            // escaped by Gson rather than by string concatenation.
                            JsonObject body = new JsonObject();
                            body.addProperty("rut", searchRut);
                            body.addProperty("identity_document_type_id", typeId);
                            body.addProperty("country_id", countryId);
                            connectionService.getParticipantByRut("application/json", Util.userLogin.getApi_token(), Util.activityEntry.getId(), new TypedString(body.toString()), new Callback<ParticipantResponseHeader>() {
                                @Override
                                public void success(ParticipantResponseHeader participantResponseHeader, Response response) {
                                    SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
                                    // The cache key joins "noDetail:", the activity id and a
                                    // JSON-like string. That string is built from the national RUT
                                    // field's text, typeId and countryId.
                                    String key = "noDetail:" + Util.activityEntry.getId() + ":" + new TypedString("{" + "\"rut\": \"" + rutTextView.getText() + "\"," + "\"identity_document_type_id\":" + "\"" + typeId + "\",\"country_id\":\"" + countryId + "\"}");
                                    String object = participantResponseHeader.serialize();
                                    // The serialized response is saved under that key before being
                                    // handled like any other lookup result.
                                    preferencesEditor.putString(key, object);
                                    preferencesEditor.apply();
                                    loadDataNoDetailParticipant(participantResponseHeader);
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    // On a failed request, the user's input is checked against
                                    // participants stored on the device instead.
                                    showProgress(false);

                                    SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                    boolean found = false;

                                    // "offlineParticipants" holds a JSON list of preference keys.
                                    // Each key that still has a stored value is split on ":", and
                                    // its fourth part is compared with the searched number. For
                                    // "a:b:c:123", parts[3] is "123".
                                    String offlineParticipants = sharedPreferences.getString("offlineParticipants", null);

                                    if (offlineParticipants != null) {
                                        Gson gson = new Gson();
                                        List<String> offlineKeys = gson.fromJson(offlineParticipants, List.class);

                                        for (String offlineKey : offlineKeys) {
                                            String offlineParticipant = sharedPreferences.getString(offlineKey, null);

                                            if (offlineParticipant != null) {
                                                String[] parts = offlineKey.split(":");

                                                if (searchRut.equals(parts[3])) {
                                                    found = true;
                                                }
                                            }
                                        }
                                    }

                                    // Stored participant pages are read as
                                    // "participants:<i>:<activityId>" for i from 1 to 99, stopping
                                    // at the first missing page. Each page's users are matched on
                                    // their RUT.
                                    for (int i = 1; i < 100; i++) {
                                        String participants = sharedPreferences.getString("participants:" + i + ":" + Util.activityEntry.getId(), null);

                                        if (participants != null) {
                                            ParticipantHeader participantHeader = ParticipantHeader.create(participants);

                                            for (ParticipantMemory participantMemory : participantHeader.getData()) {
                                                if (participantMemory.getUser().getRut().equals(searchRut)) {
                                                    found = true;
                                                }
                                            }
                                        } else {
                                            break;
                                        }
                                    }

                                    // A match shows the already-registered alert. No match clears
                                    // the Util participant and questions so the create screen
                                    // starts blank, copies the number from the visible tab, and
                                    // opens it with the current typeId and countryId.
                                    if (found && !isFinishing()) {
                                        new AlertDialog.Builder(ActivityVerifyRutUserActivity.this)
                                                .setTitle("Error")
                                                .setMessage("Ya el rut esta registrado")
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .show();
                                    } else if (!found) {
                                        Util.participantCreate = null;
                                        Util.questionParticipantCreateMemories = null;

                                        if (underlineForeing.getVisibility() != View.VISIBLE) {
                                            Util.rutParticipantCreate = rutTextView.getText().toString();
                                        } else {
                                            Util.rutParticipantCreate = foreingIdentityTextView.getText().toString();
                                        }

                                        Intent intent = new Intent().setClass(ActivityVerifyRutUserActivity.this, ActivityCreateParticipantActivity.class);
                                        intent.putExtra("typeId", typeId);
                                        intent.putExtra("countryId", countryId);
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            // Offline, or while finishing, the same local duplicate search runs at
                            // once, without a request.
                            showProgress(false);

                            SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            boolean found = false;

                            String offlineParticipants = sharedPreferences.getString("offlineParticipants", null);

                            if (offlineParticipants != null) {
                                Gson gson = new Gson();
                                List<String> offlineKeys = gson.fromJson(offlineParticipants, List.class);

                                for (String offlineKey : offlineKeys) {
                                    String offlineParticipant = sharedPreferences.getString(offlineKey, null);

                                    if (offlineParticipant != null) {
                                        String[] parts = offlineKey.split(":");

                                        if (searchRut.equals(parts[3])) {
                                            found = true;
                                        }
                                    }
                                }
                            }

                            for (int i = 1; i < 100; i++) {
                                String participants = sharedPreferences.getString("participants:" + i + ":" + Util.activityEntry.getId(), null);

                                if (participants != null) {
                                    ParticipantHeader participantHeader = ParticipantHeader.create(participants);

                                    for (ParticipantMemory participantMemory : participantHeader.getData()) {
                                        if (participantMemory.getUser().getRut().equals(searchRut)) {
                                            found = true;
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }

                            // Same outcome as the failure callback: alert on a match, otherwise a
                            // blank create screen for the entered number.
                            if (found) {
                                new AlertDialog.Builder(ActivityVerifyRutUserActivity.this)
                                        .setTitle("Error")
                                        .setMessage("Ya el rut esta registrado")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } else {
                                Util.participantCreate = null;
                                Util.questionParticipantCreateMemories = null;

                                if (underlineForeing.getVisibility() != View.VISIBLE) {
                                    Util.rutParticipantCreate = rutTextView.getText().toString();
                                } else {
                                    Util.rutParticipantCreate = foreingIdentityTextView.getText().toString();
                                }

                                Intent intent = new Intent().setClass(ActivityVerifyRutUserActivity.this, ActivityCreateParticipantActivity.class);
                                intent.putExtra("typeId", typeId);
                                intent.putExtra("countryId", countryId);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Everyone else is verified by number and birthdate on a query string
                        // built by concatenation. It always reads birthdateTextView, which
                        // updateLabel keeps equal to the foreign birthdate field.
                        if (!isFinishing() && Util.isNetworkConnected(this)) {
                            connectionService.getVerifyRutUser(Util.activityEntry.getId(), "?rut=" + rut + "&birthdate=" + birthdateTextView.getText().toString() + "&identity_document_type_id=" + typeId + "&country_id=" + countryId, new Callback<ParticipantResponseHeader>() {
                                @Override
                                public void success(ParticipantResponseHeader participantResponseHeader, Response response) {
                                    // Success responses go through the same handler as the
                                    // permission path, without caching.
                                    loadDataNoDetailParticipant(participantResponseHeader);
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    // A failed verification hides the progress overlay and shows
                                    // the connection alert only while the activity is still alive.
                                    showProgress(false);
                                    if (!isFinishing())
                                        errorDataDetailParticipant();
                                }
                            });
                        } else {
                            // Without a network, the overlay shown above is hidden and the
                            // connection alert appears. No local search runs on this path.
                            showProgress(false);
                            errorDataDetailParticipant();
                        }
                    }
                } else {
                    // Reachable only from the national tab, because validRut stays true on the
                    // foreign tab.
                    new AlertDialog.Builder(ActivityVerifyRutUserActivity.this)
                            .setTitle("Error")
                            .setMessage("RUT invalido, verifique y vuelva a intentarlo.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            } else {
                // The country key is empty when no country is picked or configured, or when the
                // foreign pick equals the home country.
                new AlertDialog.Builder(ActivityVerifyRutUserActivity.this)
                        .setTitle("Error")
                        .setMessage("Seleccione un país.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        } else {
            // The type key is empty when no type is picked or configured, or when the foreign pick
            // equals the home type.
            new AlertDialog.Builder(ActivityVerifyRutUserActivity.this)
                    .setTitle("Error")
                    .setMessage("Seleccione un tipo de documento.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Swaps the form for the progress indicator, or back. The final visibility is set at once and
     * again when the alpha fade ends, so an interrupted animation still leaves the right view
     * showing. The white background is visible only while the form is.
     */
    private void showProgress(final boolean show) {
        // The fade duration comes from the platform's short animation time, so it follows system
        // settings.
        int mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginFormView.animate().setDuration(mShortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        whiteBackgroundView.setVisibility(!show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(mShortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Formats myCalendar as day/month/year with a UK locale and writes it into both birthdate
     * fields. Picking 5 March 1990 gives "05/03/1990" in each field, whichever tab is visible.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.UK);

        birthdateTextView.setText(sdf.format(myCalendar.getTime()));
        birthdateForeingTextView.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * A listener with the same behavior as the inline picker listeners: it stores the date in
     * myCalendar and refreshes both labels.
     */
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
}
