/*
 * Lets the user pick an activity tag, a date and a start time, then opens the complex results
 * screen with those three values as intent extras. onActivityCreated binds the views and wires the
 * date and time pickers, which both write into the shared myCalendar and their text fields, and it
 * starts request() only when the module status check passes. request() fetches the tag map, stores
 * its serialized form in shared preferences, and falls back to that stored copy when the call
 * fails or the device is offline. loadData() fills the spinner and maps the selected position back
 * to a tag key in tagId, which the find button requires before it searches. errorData() shows a
 * reload button that repeats request().
 */
package com.example.ligup.ligup.ui.modules.complexes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.ComplexTagsHeader;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.modules.complexes.complexes.ComplexComplexesActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentComplexFindComplexes extends Fragment {
    private ProgressBar progressBar;
    private Button reloadButton;
    private View noDataView;
    private Button findButton;
    private Spinner tagsSpinner;
    /**
     * Key of the tag chosen in the spinner. It stays empty until loadData installs the selection
     * listener and an item is selected, and the find button shows an alert instead of searching
     * while it is empty.
     */
    private String tagId = "";

    /**
     * Set in onAttach from the host context and cleared in onDetach.
     */
    private OnFragmentInteractionListener listener;

    /**
     * Set to true at the start of request() and back to false when a callback or the offline path
     * finishes.
     */
    public boolean isLoadingData = false;

    private EditText dateTextView;
    private EditText timeTextView;

    /**
     * Holds the chosen date between picker openings, so the picker reopens on the last pick, and
     * the chosen time, which the search sends.
     */
    private final Calendar myCalendar = Calendar.getInstance();

    /**
     * The first time label uses this pattern with the locale's AM/PM marker, while picks write "a.
     * m."/"p. m.". The search formats the chosen time with this pattern for convertDateFormater.
     */
    private SimpleDateFormat shf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    /**
     * Used for the initial date label and for every picked date, so the date text sent by the
     * search is in the dd/MM/yyyy pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);
            updateLabelDate();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_complex_find_complexes, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedState){
        super.onActivityCreated(savedState);
        // getView() is only non-null once onCreateView has inflated the layout, which is why the
        // views are looked up here and not in onCreate.
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        findButton = (Button) getView().findViewById(R.id.findButton);
        dateTextView = (EditText) getView().findViewById(R.id.dateTextView);
        timeTextView = (EditText) getView().findViewById(R.id.timeTextView);
        reloadButton = (Button) getView().findViewById(R.id.reloadButton);
        noDataView =  getView().findViewById(R.id.noDataTextView);
        tagsSpinner = (Spinner) getView().findViewById(R.id.typeSpinner);

        // The field is not focusable, so a tap reaches the click listener and opens the picker
        // instead of the keyboard; it starts out showing today's date.
        dateTextView.setFocusable(false);
        dateTextView.setText(sdf.format(new Date()));
        dateTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerDialog dp = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, month);
                        myCalendar.set(Calendar.DAY_OF_MONTH, day);
                        updateLabelDate();
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // The minimum date is one second before now, so today stays selectable while
                // earlier days are blocked.
                dp.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dp.show();
            }
        });

        timeTextView.setFocusable(false);
        // myCalendar was created when the fragment was built, so the first label shows roughly the
        // current time in the shf pattern.
        timeTextView.setText(shf.format(myCalendar.getTime()));
        timeTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The time picker always opens on the current clock time, not on the last choice.
                final Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);

                TimePickerDialog tp = new TimePickerDialog(getContext(),
                TimePickerDialog.THEME_HOLO_LIGHT,new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        String time = "";
                        // Builds a 12-hour label without zero-padding the minute: hourOfDay 15
                        // with minute 5 gives "3:5 p. m.", 12 gives "12:… p. m." and 0 gives "12:…
                        // a. m.". Only the label uses this text.
                        if(hourOfDay > 12){
                            time = (hourOfDay - 12) + ":" + minuteOfHour + " p. m.";
                        }else if(hourOfDay == 12){
                            time = "12:" + minuteOfHour + " p. m.";
                        }else if(hourOfDay == 0){
                            time = "12:" + minuteOfHour + " a. m.";
                        }else{
                            time = hourOfDay + ":" + minuteOfHour + " a. m.";
                        }
                        timeTextView.setText(time);
                        // myCalendar keeps the 24-hour hour and the minute, and the search reads
                        // the time from myCalendar rather than from the label.
                        myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        myCalendar.set(Calendar.MINUTE, minuteOfHour);
                    }
                }, hour, minutes, false);
                tp.show();
            }
        });

        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in a fixed order: tag, then date, then time. The first one that
                // fails shows its own alert, and no activity starts.
                if(!tagId.equals("")){
                    if(!dateTextView.getText().equals("")){
                        if(!timeTextView.getText().equals("")){

                            Intent intent = new Intent().setClass(getContext(),ComplexComplexesActivity.class);
                            // The chosen time goes through Util.convertDateFormater; the date is
                            // sent as shown, in the dd/MM/yyyy pattern.
                            intent.putExtra("time", Util.convertDateFormater(shf.format(myCalendar.getTime()), 27) );
                            intent.putExtra("date",dateTextView.getText().toString());
                            intent.putExtra("tagId",tagId);
                            startActivity(intent);
                        }else{
                            new AlertDialog.Builder(getContext())
                                    .setTitle("Error")
                                    .setMessage("No hay una hora de partida seleccionada")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    }else{
                        new AlertDialog.Builder(getContext())
                                .setTitle("Error")
                                .setMessage("No hay fecha seleccionada")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }else{
                    new AlertDialog.Builder(getContext())
                            .setTitle("Error")
                            .setMessage("No hay tipo de actividad seleccionado")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });

        // Tags are requested only when Util.getModuleStatus returns true for "complexTags". The
        // no-data view is passed in as the TextView that the check receives.
        if(Util.getModuleStatus("complexTags" , getContext(), "Lista de actividades de complejos", (TextView) noDataView )){
            request();
        }
    }

    public void request(){

        // The progress bar is shown and the reload and no-data views are hidden before either the
        // network path or the cache path runs.
        isLoadingData = true;
        progressBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        // A new RestAdapter is built on every call, using the shared endpoint and request
        // interceptor from Constants and Util.
        RestAdapter restAdapter = new RestAdapter
                .Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();
        final ConnectionService service = restAdapter.create(ConnectionService.class);

        // The network is tried only while the fragment is attached and connected. Otherwise the
        // stored copy is read directly.
        if(getContext() != null && Util.isNetworkConnected(getContext())) {
            service.getComplexTags(new Callback<ComplexTagsHeader>() {
                @Override
                public void success(ComplexTagsHeader complexTagsHeader, Response response) {
                    // If the fragment was detached while the call was in flight, the result is
                    // dropped and isLoadingData stays true.
                    if (getContext() != null) {
                        isLoadingData = false;
                        // Each successful response is saved as JSON under "complexTags", so the
                        // failure and offline paths can show the last list received.
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                        String jsonData = complexTagsHeader.serialize();
                        editor.putString("complexTags", jsonData);
                        editor.apply();
                        loadData(complexTagsHeader);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getContext() != null) {
                        isLoadingData = false;
                        // On failure, a stored list is shown as if it had just arrived. The reload
                        // button appears only when nothing is stored.
                        String jsonData = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("complexTags", null);
                        if (jsonData != null) {
                            ComplexTagsHeader tempcomplexTagHeader = ComplexTagsHeader.create(jsonData);
                            loadData(tempcomplexTagHeader);
                        } else {
                            errorData(error);
                        }
                    }
                }
            });
        }else{
            if(getContext() != null) {
                isLoadingData = false;
                String jsonData = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("complexTags", null);
                if (jsonData != null) {
                    ComplexTagsHeader tempcomplexTagHeader = ComplexTagsHeader.create(jsonData);
                    loadData(tempcomplexTagHeader);
                } else {
                    // The offline path has no RetrofitError to pass, so it passes null.
                    errorData(null);
                }
            }
        }
    }

    private void loadData(final ComplexTagsHeader complexTagsHeader){
        // Spinner names are added in the map's entry iteration order. The selection listener walks
        // getData() again in the same way, so position n resolves to the nth key, provided both
        // walks see the same order.
        progressBar.setVisibility(View.GONE);
        List<String> tempTagsNames = new ArrayList<>();
        for (Map.Entry<String, String> entry : complexTagsHeader.getData().entrySet()) {
            tempTagsNames.add(entry.getValue());
        }

        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, tempTagsNames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tagsSpinner.setAdapter(spinnerArrayAdapter);
        tagsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Counts entries up to the selected position. For example, position 2 assigns the
                // key of the third entry. The loop visits every entry, but only the matching index
                // writes tagId.
                int count = 0;
                for (Map.Entry<String, String> entry : complexTagsHeader.getData().entrySet()) {
                    if(position == count){
                        tagId = entry.getKey();
                    }
                    count ++;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Tints the spinner background with mainColor when the selection is cleared.
                tagsSpinner.getBackground().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_ATOP);
            }
        });

    }

    private void errorData(RetrofitError error){
        // The views change only while the host activity is not finishing. The error argument is
        // not read.
        if(!getActivity().isFinishing()) {
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);

            // The reload button reruns request(), which hides the button again before loading.
            reloadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    request();
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Scroll callbacks that the host activity supplies through onAttach.
     */
    public interface OnFragmentInteractionListener {
        public void scrollToBottom();
        public void scrollToTop();
    }

    /**
     * Writes myCalendar's date in the sdf pattern to the date field; the date picker calls it
     * after every pick.
     */
    private void updateLabelDate() {
        dateTextView.setText(sdf.format(myCalendar.getTime()));
    }
}
