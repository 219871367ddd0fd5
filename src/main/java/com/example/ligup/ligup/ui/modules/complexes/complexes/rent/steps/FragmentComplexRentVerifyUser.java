/*
 * Asks a person to identify themselves during a sports-complex rental, then either passes the
 * matching user on or sends them to create a participant. A registration configuration is read
 * from shared preferences, or fetched and cached when none is stored. It supplies the countries,
 * document types and home document type and country that fill the two spinners. The user works in
 * one of two panels: national (RUT plus birthdate, using the home type and country) or foreign
 * (document number plus the type and country chosen in the spinners). On continue, the input is
 * checked locally and then sent to a user-check service. A valid user goes to the host through
 * OnFragmentInteractionListener; any other non-error reply opens the participant-creation screen.
 */
package com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.GeneralUserCheckHeader;
import com.example.ligup.ligup.models.entities.headers.RegistrationConfigurationHeader;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.verifyUser.FragmentGeneralComponentVerifyUser;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.create.ActivityCreateParticipantActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shared state lives in fields because the click, picker, spinner and network callbacks all read
 * it. openView decides which panel's input is sent.
 */
public class FragmentComplexRentVerifyUser extends Fragment{
    private TextView dateTextView;
    private TextView timeTextView;
    private TextView priceTextView;
    private TextView facilityTextView;
    private Spinner typeSpinner;
    private Button continueButton;
    private View nationalButtonView;
    private View foreignButtonView;
    private View foreingView;
    private View nationalView;
    /**
     * Holds "national" or "foreign". The two toggle buttons set it. The submit code and the
     * layout-restore code after a request compare against these exact strings.
     */
    private String openView = "national";
    private EditText rutTextView;
    private EditText birthdateTextView;
    private EditText birthdateForeingTextView;
    private Spinner countrySpinner;
    private EditText foreingIdentityTextView;
    private Button foreingButton;
    private Button nationalButton;
    private ProgressBar progressBar;
    /**
     * The public fields start empty, so initView shows blank text for any value the host has not
     * set before calling it.
     */
    public String time = "";
    public String tagId = "";
    public String price = "";
    /**
     * typeId and countryId are the values actually sent. Each press overwrites them, from the home
     * ids in national mode or the spinner ids in foreign mode.
     */
    private String typeId = "";
    private String countryId = "";
    public String dateString = "";
    /**
     * Set from the configuration's home maps. Each loop in loadData overwrites the value, so the
     * last key iterated is the one kept.
     */
    private String homeTypeId = "";
    private String homeCountryId = "";
    /**
     * The spinner choices are kept apart from typeId and countryId. A national press overwrites
     * those two with the home ids, and keeping the choices separate stops that from losing what
     * was picked in foreign mode.
     */
    private String selectedTypeId = "";
    private String selectedCountryId = "";

    public OnFragmentInteractionListener listener;

    /**
     * One calendar serves both birthdate pickers. A date picked in either panel becomes the start
     * date of the next picker, and updateLabel writes it to both fields.
     */
    private final Calendar myCalendar = Calendar.getInstance();

    private FragmentGeneralComponentVerifyUser fragmentGeneralComponentVerifyUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the layout. Views are looked up in onActivityCreated, so every field stays
     * null until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_complex_rent_verify_user, container, false);
    }

    /**
     * Views are bound first because every listener below, and loadData, use the fields. Only then
     * is the configuration loaded, from the cache or the network.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar = getView().findViewById(R.id.progress);
        dateTextView = getView().findViewById(R.id.dateTextView);
        timeTextView = getView().findViewById(R.id.timeTextView);
        priceTextView = getView().findViewById(R.id.priceTextView);
        facilityTextView = getView().findViewById(R.id.facilityTextView);

        typeSpinner = getView().findViewById(R.id.typeSpinner);

        continueButton = getView().findViewById(R.id.continueButton);

        nationalButtonView = getView().findViewById(R.id.nationalButtonView);
        foreignButtonView = getView().findViewById(R.id.foreignButtonView);
        foreingView = getView().findViewById(R.id.foreingView);
        nationalView = getView().findViewById(R.id.nationalView);
        rutTextView = getView().findViewById(R.id.rutTextView);
        countrySpinner = getView().findViewById(R.id.countrySpinner);
        foreingIdentityTextView = getView().findViewById(R.id.foreingIdentityTextView);
        birthdateTextView = getView().findViewById(R.id.birthdateTextView);
        birthdateForeingTextView = getView().findViewById(R.id.birthdateForeingTextView);
        foreingButton = getView().findViewById(R.id.foreingButton);
        nationalButton = getView().findViewById(R.id.nationalButton);

        /** Eventos input  Chilean vs Foreingners **/
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createButtonPress();
            }
        });

        // Swaps the highlight and the visible panel. Text already typed in either panel is kept,
        // so switching back shows it again.
        foreingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nationalButtonView.setBackgroundResource(R.drawable.border);
                foreignButtonView.setBackgroundResource(R.color.white);
                foreingButton.setTextColor(getResources().getColor(R.color.black_gray));
                nationalButton.setTextColor(getResources().getColor(R.color.darker_gray));
                nationalView.setVisibility(View.GONE);
                foreingView.setVisibility(View.VISIBLE);
                openView = "foreign";
            }
        });

        // Mirror of the foreign toggle: highlights the national button, shows the national panel
        // and restores "national" mode.
        nationalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nationalButtonView.setBackgroundResource(R.color.white);
                foreignButtonView.setBackgroundResource(R.drawable.border);
                foreingButton.setTextColor(getResources().getColor(R.color.darker_gray));
                nationalButton.setTextColor(getResources().getColor(R.color.black_gray));
                nationalView.setVisibility(View.VISIBLE);
                foreingView.setVisibility(View.GONE);
                openView = "national";
            }
        });

        /** Calendario **/
        birthdateTextView.setFocusable(false);
        birthdateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the date currently held in myCalendar, which is today until
                // a date has been picked.
                DatePickerDialog dp = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateLabel();
                    }
                },myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                // Clicks the first touchable child of the picker before it is shown. Which control
                // that is depends on the platform's picker layout.
                dp.getDatePicker().getTouchables().get(0).performClick();
                dp.show();
            }
        });

        // Same picker as the national field, sharing myCalendar, so both birthdate fields always
        // show the same date.
        birthdateForeingTextView.setFocusable(false);
        birthdateForeingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dp = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateLabel();
                    }
                },myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dp.getDatePicker().getTouchables().get(0).performClick();
                dp.show();
            }
        });

        /** Cerrar teclado **/
        rutTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    Util.hideKeyboard(getActivity());
                }
                return false;
            }
        });

        // Removes every newline from the RUT field. The scan runs from the end, so removing one
        // character does not shift the positions still to be checked. Example: "12\n3" checks '3',
        // then finds '\n' at position 2 and leaves "123". setText fires this watcher again, but
        // that pass finds no newline.
        rutTextView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                for (int count = rutTextView.getText().length(); count > 0; count--) {
                    if (rutTextView.getText().subSequence(count - 1, count).toString().equals("\n")) {
                        rutTextView.setText(rutTextView.getText().replace(count - 1, count, ""));
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Same keyboard handling as the RUT field, for the foreign document number.
        foreingIdentityTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    Util.hideKeyboard(getActivity());
                }
                return false;
            }
        });

        // Same newline stripping as the RUT field, applied to the foreign document number.
        foreingIdentityTextView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                for (int count = foreingIdentityTextView.getText().length(); count > 0; count--) {
                    if (foreingIdentityTextView.getText().subSequence(count - 1, count).toString().equals("\n")) {
                        foreingIdentityTextView.setText(foreingIdentityTextView.getText().replace(count - 1, count, ""));
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        /** Config Init **/
        SharedPreferences prefs = getActivity().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("registrationConfiguration", null);
        if (restoredText != null) {
            RegistrationConfigurationHeader registrationConfigurationHeader = RegistrationConfigurationHeader.create(restoredText);
            loadData(registrationConfigurationHeader);
        } else {
            /** Fetch Config data **/
            getRegistrationConfiguration();
        }
    }

    /** Set Content **/
    public void initView() {
        timeTextView.setText(time);
        dateTextView.setText(dateString);
        priceTextView.setText(price);
        facilityTextView.setText(Util.complexFacilityEntry.getName());
    }

    /**
     * Fetches the configuration only when the activity is alive and the network is connected. Both
     * a failed request and the offline case show the same alert, whose Ok opens
     * GeneralHomeActivity.
     */
    private void getRegistrationConfiguration() {
        if (getActivity() != null && !getActivity().isFinishing() && Util.isNetworkConnected(getActivity())) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(Constants.endpoint)
                    .setRequestInterceptor(Util.requestInterceptor)
                    .build();
            ConnectionService api = restAdapter.create(ConnectionService.class);

            api.getRegistrationConfiguration(new Callback<RegistrationConfigurationHeader>() {
                @Override
                public void success(RegistrationConfigurationHeader registrationConfigurationHeader, Response response) {
                    // The reply can arrive after the fragment is detached. Without this return,
                    // getActivity() would be null in the preference calls below.
                    if (getActivity() == null) {
                        return;
                    }
                    SharedPreferences sharedPref = getActivity().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The serialized form is what onActivityCreated later parses with
                    // RegistrationConfigurationHeader.create. apply() writes it in the background,
                    // while loadData runs at once.
                    editor.putString("registrationConfiguration", registrationConfigurationHeader.serialize());
                    editor.apply();
                    loadData(registrationConfigurationHeader);
                }

                @Override
                public void failure(RetrofitError error) {
                    if(getActivity() != null && getActivity().isFinishing() == false) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Error")
                                .setMessage("No hay configuraciones para inscribir participantes")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                        startActivity(i);
                                    }})
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
            });
        } else {
            // Offline path: shows the same configuration alert as a failed request, unless the
            // activity is finishing.
            if(getActivity().isFinishing() == false) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Error")
                        .setMessage("No hay configuraciones para inscribir participantes")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                startActivity(i);
                            }})
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }

    /**
     * Does nothing unless the header, its data and a non-empty country map are present. In that
     * case the spinners stay empty and the selected ids stay "", so a foreign submit stops at the
     * document type alert.
     */
    private void loadData(final RegistrationConfigurationHeader registrationConfigurationHeader) {
        if (registrationConfigurationHeader != null && registrationConfigurationHeader.getData() != null && registrationConfigurationHeader.getData().getCountries().size() > 0) {

            List<String> list = new ArrayList<String>();
            // The spinner shows the map's values in iteration order. The selection listener finds
            // the key again by walking the same map, which relies on the map iterating in the same
            // order each time.
            for (Map.Entry<String, String> entry : registrationConfigurationHeader.getData().getCountries().entrySet()) {
                list.add(entry.getValue());
            }
            // The home type becomes the last key iterated; with a one-entry map, that is its only
            // key.
            for (Map.Entry<String, String> entry : registrationConfigurationHeader.getData().getHome_identity_document_type().entrySet()) {
                homeTypeId = entry.getKey();
            }
            for (Map.Entry<String, String> entry : registrationConfigurationHeader.getData().getHome_country().entrySet()) {
                homeCountryId = entry.getKey();
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countrySpinner.setAdapter(dataAdapter);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View v, int i, long k) {
                    // Turns the spinner position into a map key by counting entries. Example: with
                    // entries {"1":"Chile","2":"Perú"} in that order, position 1 sets countryId
                    // and selectedCountryId to "2".
                    int id = 0;
                    for (Map.Entry<String, String> entry : registrationConfigurationHeader.getData().getCountries().entrySet()) {
                        if (i == id) {
                            countryId = entry.getKey();
                            selectedCountryId = countryId;
                        }
                        id++;
                    }
                }
                // When nothing is selected, the spinner background is tinted with mainColor.
                public void onNothingSelected(AdapterView<?> parent)
                {
                    countrySpinner.getBackground().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_ATOP);
                }
            });


            // Document types follow the same pattern as countries: the values are shown, and the
            // keys are found again by position.
            List<String> typeslist = new ArrayList<String>();
            for (Map.Entry<String, String> entry : registrationConfigurationHeader.getData().getIdentity_document_types().entrySet()) {
                typeslist.add(entry.getValue());
            }

            ArrayAdapter<String> typedataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, typeslist);
            typedataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(typedataAdapter);

            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Same position-to-key walk as the country spinner, over the identity document
                // type map.
                public void onItemSelected(AdapterView<?> parent, View v, int i, long k) {
                    int id = 0;
                    for (Map.Entry<String, String> entry : registrationConfigurationHeader.getData().getIdentity_document_types().entrySet()) {
                        if (i == id) {
                            typeId = entry.getKey();
                            selectedTypeId = typeId;
                        }
                        id++;
                    }
                }

                public void onNothingSelected(AdapterView<?> parent)
                {
                    typeSpinner.getBackground().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_ATOP);
                }
            });
        }
    }

    /**
     * Formats the RUT, chooses the ids and number for the open panel, then checks in order: type,
     * country, RUT. Only the first failing check shows an alert. When all pass, it hides the form
     * and sends the user check.
     */
    private void createButtonPress() {
        Util.hideKeyboard(getActivity());
        String identityDocumentNumber = "";
        boolean hasRut = true;
        // The RUT field is reformatted on every press, even in foreign mode, where its text is not
        // sent.
        rutTextView.setText(Util.formatRut(rutTextView.getText().toString()));

        // National mode always uses the home ids, whatever the spinners show, and is the only mode
        // that runs the offline RUT check.
        if (openView.equals("national")) {
            typeId = homeTypeId;
            countryId = homeCountryId;
            hasRut = Util.validateRutOffline(rutTextView.getText().toString());
            identityDocumentNumber = rutTextView.getText().toString();

        } else if (openView.equals("foreign")) {
            typeId = selectedTypeId;
            countryId = selectedCountryId;
            // In foreign mode, the type and country picked from the spinners are used, and a home
            // document type or home country is cleared. The checks below then reject it, so a
            // foreign submission always needs a non-home type and country.
            if(typeId.equals(homeTypeId)) {
                typeId = "";
            }

            if(countryId.equals(homeCountryId)) {
                countryId = "";
            }
            identityDocumentNumber = foreingIdentityTextView.getText().toString();
        }

        // The nested checks stop at the first problem, so a missing type hides a missing country,
        // and both hide an invalid RUT.
        if (typeId == null || typeId.equals("")) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Error")
                    .setMessage("Seleccione un tipo de documento.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            if (countryId == null || countryId.equals("")) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Error")
                        .setMessage("Seleccione un país.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                // While the request runs, the progress bar replaces both toggles and both panels.
                // Each outcome path below restores them through openView.
                if (hasRut) {
                    if(getActivity().isFinishing() == false) {
                        progressBar.setVisibility(View.VISIBLE);
                        foreignButtonView.setVisibility(View.GONE);
                        nationalButtonView.setVisibility(View.GONE);
                        foreingView.setVisibility(View.GONE);
                        nationalView.setVisibility(View.GONE);
                    }

                    RestAdapter restAdapter = new RestAdapter.Builder()
                            .setEndpoint(Constants.endpoint)
                            .setRequestInterceptor(Util.requestInterceptor)
                            .build();
                    ConnectionService api = restAdapter.create(ConnectionService.class);
                    // This connectivity check runs after the form is hidden, so the offline branch
                    // calls errorDataDetailParticipant, which shows the form again.
                    if (getActivity() != null && !getActivity().isFinishing() && Util.isNetworkConnected(getActivity())) {
                        System.out.println("?rut=" + identityDocumentNumber + "&birthdate=" + birthdateTextView.getText().toString() + "&identity_document_type_id=" + typeId + "&country_id=" + countryId);
                        // A final copy is made so the callback can pass the document number on to
                        // the participant-creation screen.
                        final String fIdentityDocumentNumber = identityDocumentNumber;
                        // The number is always sent as the rut parameter, in both modes. The
                        // birthdate is read from the national field, which holds the same text as
                        // the foreign one because updateLabel writes both.
                        api.getGeneralUserCheck("?rut=" + identityDocumentNumber + "&birthdate=" + birthdateTextView.getText().toString() + "&identity_document_type_id=" + typeId + "&country_id=" + countryId, new Callback<GeneralUserCheckHeader>() {
                            @Override
                            public void success(GeneralUserCheckHeader generalUserCheckHeader, Response response) {
                                // Returns when the fragment is detached, since the alerts and the
                                // listener call need a live activity and host.
                                if (getActivity() == null || listener == null) {
                                    return;
                                }
                                // Restores the toggles and the panel for the current mode. The
                                // other panel stays hidden.
                                if(getActivity().isFinishing() == false) {
                                    progressBar.setVisibility(View.GONE);
                                    if (openView.equals("foreign")) {
                                        nationalButtonView.setVisibility(View.VISIBLE);
                                        foreignButtonView.setVisibility(View.VISIBLE);
                                        foreingView.setVisibility(View.VISIBLE);
                                    }

                                    if (openView.equals("national")) {
                                        nationalButtonView.setVisibility(View.VISIBLE);
                                        foreignButtonView.setVisibility(View.VISIBLE);
                                        nationalView.setVisibility(View.VISIBLE);
                                    }
                                }

                                // Error and valid are compared as the string "true". A non-"true"
                                // error plus valid "true" hands the user to the host. An error of
                                // "true" shows a data alert. Anything else, including a null
                                // header or valid not "true", opens participant creation.
                                if (generalUserCheckHeader != null && generalUserCheckHeader.getData() != null && generalUserCheckHeader.getError() != null && !generalUserCheckHeader.getError().equals("true")&& generalUserCheckHeader.getData().getValid() != null && generalUserCheckHeader.getData().getValid().equals("true")) {
                                    listener.nextPageFragmentComplexRentVerifyUserSelection(generalUserCheckHeader.getData().getUser());

                                }else if(generalUserCheckHeader != null && generalUserCheckHeader.getError() != null && generalUserCheckHeader.getError().equals("true")){
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("Error")
                                            .setMessage("Datos suministrados errados, verifique y vuelva a intentarlo.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                }  else {
                                    // Type and country travel as intent extras. The number and
                                    // birthdate go through static Util fields, along with
                                    // "complex" in parentEditProfile.
                                    // questionParticipantCreateMemories is set to null before the
                                    // screen starts.
                                    Intent i = new Intent().setClass(getContext(), ActivityCreateParticipantActivity.class);
                                    i.putExtra("typeId", typeId);
                                    i.putExtra("countryId", countryId);
                                    Util.parentEditProfile = "complex";
                                    Util.rutParticipantCreate = fIdentityDocumentNumber;
                                    Util.birthParticipantCreate = birthdateTextView.getText().toString();
                                    Util.questionParticipantCreateMemories = null;
                                    startActivity(i);
                                }
                            }
                            // A failed request shows the form again with a connection alert,
                            // unless the fragment has already been detached.
                            @Override
                            public void failure(RetrofitError error) {
                                if (getActivity() == null) {
                                    return;
                                }
                                errorDataDetailParticipant();
                            }
                        });
                    } else {
                        errorDataDetailParticipant();
                    }
                } else {
                    // Only national mode can reach this alert, because hasRut is only computed
                    // there.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("RUT invalido, verifique y vuelva a intentarlo.")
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
     * The host activity must implement OnFragmentInteractionListener; otherwise attaching throws a
     * RuntimeException at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clearing the listener makes a user check that finishes after detach return early, through
     * the null check in its success callback.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the host activity, which receives the verified UserEntry and moves the rental
     * flow to its next step.
     */
    public interface OnFragmentInteractionListener {
        void nextPageFragmentComplexRentVerifyUserSelection(UserEntry user);
    }

    /**
     * Formats as dd/MM/yyyy with Locale.UK and writes to both birthdate fields, so either panel
     * can be submitted. Example: year 1990, monthOfYear 2 (zero-based, so March) and day 5 give
     * "05/03/1990".
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.UK);
        birthdateTextView.setText(sdf.format(myCalendar.getTime()));
        birthdateForeingTextView.setText(sdf.format(myCalendar.getTime()));
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    /**
     * Shared by the request failure and the offline case. It brings back the toggles and the open
     * panel, then shows the connection error alert.
     */
    private void errorDataDetailParticipant() {
        if(getActivity().isFinishing() == false) {
            progressBar.setVisibility(View.GONE);

            if (openView.equals("foreign")) {
                nationalButtonView.setVisibility(View.VISIBLE);
                foreignButtonView.setVisibility(View.VISIBLE);
                foreingView.setVisibility(View.VISIBLE);
            }

            if (openView.equals("national")) {
                nationalButtonView.setVisibility(View.VISIBLE);
                foreignButtonView.setVisibility(View.VISIBLE);
                nationalView.setVisibility(View.VISIBLE);
            }
        }

        new AlertDialog.Builder(getActivity())
                .setTitle("Error")
                .setMessage("Error al intentar contactar con el servidor, verifique su conexión a internet")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
