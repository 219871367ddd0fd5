/*
 * Builds a detail screen for the activity held in the shared Util.activityEntry. It shows the
 * description, slot counts, selectable ticket cards, dates, weekly times or sessions,
 * responsibles, address and documents, plus a registration button whose label and enabled state
 * depend on the inscription mode and on limit versus registrations. A child SupportMapFragment is
 * requested in onViewCreated, and onMapReady stores the map and records in booleanMaps whether
 * stored coordinates (loadMap2) or geocoding of the built address (loadMap) fills lat and lng. The
 * two tasks check booleanMaps, so only the matching one moves the camera. Scrolling away from and
 * back to the top is reported to the host through OnFragmentInteractionListener, and the chosen
 * ticket is handed to registration through Util.activityTicketEntry.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.information;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazonaws.org.apache.http.client.HttpClient;
import com.amazonaws.org.apache.http.client.methods.HttpGet;
import com.amazonaws.org.apache.http.impl.client.DefaultHttpClient;
import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.ActivityEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityResponsiblesEntry;
import com.example.ligup.ligup.models.entities.objects.ActivitySessionEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityTicketEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityTimeEntry;
import com.example.ligup.ligup.models.entities.objects.DocumentEntry;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.actions.ActivityVerifyRutUserActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.information.detail.ActivityInformationDetailActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentActivityInformationDetail extends Fragment implements OnMapReadyCallback {

    /**
     * Read only in the "close" inscription branch of onActivityCreated, so it must be set before
     * that callback runs; with the default false, closed activities show the private, disabled
     * label.
     */
    public boolean isAdmin = false;

    /**
     * Last vertical scroll offset seen by the scroll listener; a scroll event is handled only when
     * the offset differs from this value.
     */
    private int overallYScroll = 0;
    /**
     * Coordinates used for the map marker and the route intent; these start values remain until a
     * map task overwrites them, and loadMap restores them when geocoding finds no result.
     */
    private Double lat = -33.39522;
    private Double lng = -72.423337;
    /**
     * 0 while the last report to the listener was scrollToTop (or none yet), 1 after
     * scrollToBottom; it makes each callback fire once per transition instead of on every scroll
     * step.
     */
    private int lastScrollState = 0;
    /**
     * Null until onMapReady runs; mRunnable polls this field to know when a map task may start.
     */
    private GoogleMap googleMap;
    /**
     * Child map fragment inside R.id.map, either found after re-creation or newly added in
     * onViewCreated.
     */
    private SupportMapFragment fragment;
    /**
     * Ticket currently marked on screen, defaulting to the first ticket; copied into
     * Util.activityTicketEntry when the register button is pressed, and left null when the
     * activity has no tickets.
     */
    private ActivityTicketEntry selectedActivityTicketEntry;
    /**
     * Radio image of the selected ticket card, kept so that picking another ticket can hide the
     * previous marker.
     */
    private View selectedRadioButton;

    /**
     * Host activity, set in onAttach and cleared in onDetach; the scroll listener calls it
     * directly.
     */
    private OnFragmentInteractionListener listener;

    /**
     * Callbacks the host must implement so it can react when the detail scroll leaves the top or
     * returns to it.
     */
    public interface OnFragmentInteractionListener {
        void scrollToTop();

        void scrollToBottom();
    }

    /**
     * Empty until onMapReady first runs, then "2" when the entry has coordinates or "1" when the
     * address must be geocoded; the guard in onMapReady and the checks in both tasks depend on
     * these exact strings.
     */
    private String booleanMaps = "";

    /**
     * Address text built in onActivityCreated; loadMap sends it to geocoding, so it must be filled
     * before that task runs.
     */
    private String address = "";

    /**
     * Bound to the looper of the thread that constructs the fragment; it runs mRunnable and is
     * cleared in onDestroy.
     */
    private final Handler handler = new Handler();
    private final Handler handlerPhotos = new Handler();
    /**
     * Polls every 500 ms until googleMap exists, then starts a loadMap task; because onMapReady
     * sets booleanMaps right after storing googleMap on the same thread, that task only geocodes
     * when the entry had no coordinates.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            if (googleMap != null) {
                new loadMap().execute();
                // Drops any other pending posts of this runnable so the polling stops after the
                // single task start.
                handler.removeCallbacksAndMessages(null);
            } else {
                // Map not ready yet: reschedule itself, keeping the poll going until onMapReady or
                // onDestroy.
                handler.postDelayed(mRunnable, 500);
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public FragmentActivityInformationDetail() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_detail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map lives inside this fragment's layout, so it is managed by the child fragment
        // manager rather than the activity's.
        FragmentManager fm = getChildFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        // After re-creation the child map fragment is restored by the manager; creating one only
        // when none is found avoids stacking a second map in R.id.map.
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, fragment).commit();
            fm.beginTransaction().commit();
        }
        // The result arrives later in onMapReady; nothing here depends on the map being ready.
        fragment.getMapAsync(this);
    }

    /**
     * Fills every section from Util.activityEntry, wiring click handlers and hiding sections that
     * have no data, and then sets up the map touch handling, the scroll reporting and the route
     * button whether or not an entry was present.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no entry in Util the screen cannot be filled, so the else branch at the end opens
        // GeneralHomeActivity instead.
        if (Util.activityEntry != null) {

            final ActivityEntry activityEntry = Util.activityEntry;

            LinearLayout informationCellPrimary = getView().findViewById(R.id.activity_information_information_cell);

            TextView descriptionTextView = getView().findViewById(R.id.descriptionTextView);
            if (activityEntry.getdescription() != null) {
                descriptionTextView.setText(Html.fromHtml(activityEntry.getdescription()));
                descriptionTextView.setText(Html.fromHtml(activityEntry.getdescription()));

                // HTML that renders to no visible text, such as an empty paragraph, is treated
                // like a missing description: the cell is hidden and a placeholder text is set.
                if(descriptionTextView.getText().toString().equals("")){
                    informationCellPrimary.setVisibility(View.GONE);
                    descriptionTextView.setText("Sin descripci\u00f3n");
                }
                // The "more" button is wired only when a description exists; otherwise its cell is
                // hidden anyway.
                Button moreButton = (Button) getView().findViewById(R.id.moreButton);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreButtonPress();
                    }
                });
            } else {
                informationCellPrimary.setVisibility(View.GONE);
                descriptionTextView.setText("Sin descripci\u00f3n");
            }

            TextView limitTextView = getView().findViewById(R.id.limitTextView);
            View informationCellSlot = getView().findViewById(R.id.activity_information_slots_cell);
            // Only inscription modes "open" and "close" show the slots cell; any other value, or
            // null, hides it.
            if (activityEntry.getInscription() != null) {

                if (activityEntry.getInscription() == null || activityEntry.getInscription().equals("open") || activityEntry.getInscription().equals("close")) {
                    // Both null: the cell is shown but its text is left as it is. Limit 40 with
                    // count 12 gives "Cupos disponibles: 12/40", and limit 40 with count null
                    // gives "0/40". Limit null with a count of 7 falls to the else branch and
                    // gives "Participantes inscritos: 7".
                    if (activityEntry.getLimit() != null || activityEntry.getRegistrations_count() == null) {

                        informationCellSlot.setVisibility(View.VISIBLE);
                        if (activityEntry.getRegistrations_count() == null || activityEntry.getLimit() == null) {
                            if (activityEntry.getRegistrations_count() == null && activityEntry.getLimit() != null) {
                                limitTextView.setText("Cupos disponibles: 0/" + activityEntry.getLimit());
                            }
                        } else {
                            limitTextView.setText("Cupos disponibles: " + activityEntry.getRegistrations_count() + "/" + activityEntry.getLimit());
                        }

                    } else {
                        informationCellSlot.setVisibility(View.VISIBLE);
                        limitTextView.setText("Participantes inscritos: " + activityEntry.getRegistrations_count());
                    }
                } else {
                    informationCellSlot.setVisibility(View.GONE);
                }
            } else {
                informationCellSlot.setVisibility(View.GONE);
            }

            View informationCellTickets = getView().findViewById(R.id.activity_information_ticket_cell);

            if (activityEntry.getTickets() != null && activityEntry.getTickets().size() > 0) {

                // Counts only up to 1, so just the first ticket in the list becomes the default
                // selection.
                int counter = 0;
                for (final ActivityTicketEntry activityTicketEntry : activityEntry.getTickets()) {

                    View view = getLayoutInflater().inflate(R.layout.cell_activity_information_ticket, null, false);
                    TextView nameTextView = view.findViewById(R.id.nameTextView);
                    TextView priceTextView = view.findViewById(R.id.priceTextView);
                    TextView classesTextView = view.findViewById(R.id.classesTextView);
                    TextView tag1TextView = view.findViewById(R.id.tag1TextView);
                    TextView tag2TextView = view.findViewById(R.id.tag2TextView);
                    TextView tag3TextView = view.findViewById(R.id.tag3TextView);
                    TextView feeTextView = view.findViewById(R.id.feeTextView);

                    final View tag1View = view.findViewById(R.id.tag1View);
                    final View tag2View = view.findViewById(R.id.tag2View);
                    final View tag3View = view.findViewById(R.id.tag3View);

                    final ImageView radioButtonImageView = view.findViewById(R.id.radioButtonImageView);

                    Button ticketButton = (Button) view.findViewById(R.id.ticketButton);
                    // Moves the selection marker: the previous card's radio is hidden and this
                    // card's radio shown. selectedRadioButton is already set by the first loop
                    // pass before any click can happen.
                    ticketButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedActivityTicketEntry = activityTicketEntry;

                            selectedRadioButton.setVisibility(View.GONE);

                            selectedRadioButton = radioButtonImageView;
                            radioButtonImageView.setVisibility(View.VISIBLE);
                        }
                    });

                    // All tags and the radio start hidden; the loop below and the counter check
                    // reveal only what applies to this ticket.
                    tag1View.setVisibility(View.GONE);
                    tag2View.setVisibility(View.GONE);
                    tag3View.setVisibility(View.GONE);
                    radioButtonImageView.setVisibility(View.GONE);
                    if (counter == 0) {
                        selectedActivityTicketEntry = activityTicketEntry;
                        selectedRadioButton = radioButtonImageView;
                        radioButtonImageView.setVisibility(View.VISIBLE);
                        counter++;
                    }

                    nameTextView.setText(activityTicketEntry.getName());

                    // Chilean Spanish locale with the "CLP" variant, so amounts are formatted as
                    // Chilean currency; one formatter is reused for price and annual fee.
                    NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("es", "CL", "CLP"));
                    // Price is text: "0" or "" shows "Gratis", null shows nothing, and any other
                    // value must be numeric for Float.parseFloat, e.g. "15000" is formatted as a
                    // currency amount.
                    if (activityTicketEntry.getPrice() != null) {
                        if (activityTicketEntry.getPrice().equals("0") || activityTicketEntry.getPrice().equals("")) {
                            priceTextView.setText("Gratis");
                        } else {
                            priceTextView.setText(currencyFormatter.format(Float.parseFloat(activityTicketEntry.getPrice())));
                        }
                    } else {
                        priceTextView.setText("");
                    }
                    // Unlike the price, a fee of "0" is still formatted as a currency amount
                    // rather than shown as free.
                    if (activityTicketEntry.getAnnual_fee() != null) {
                        feeTextView.setText(currencyFormatter.format(Float.parseFloat(activityTicketEntry.getAnnual_fee())));
                    } else {
                        feeTextView.setText("");
                    }

                    nameTextView.setText(activityTicketEntry.getName());

                    // Tags come from the optional limitation: a non-empty start age adds "Mayores
                    // de …" and a non-empty end age adds "Menores de …". A start value of exactly
                    // "M" or "F" also adds "Hombres" or "Mujeres".
                    List<String> tags = new ArrayList<>();
                    if (activityTicketEntry.getLimitation() != null && activityTicketEntry.getLimitation().getAge_start() != null && !activityTicketEntry.getLimitation().getAge_start().equals("")) {
                        tags.add("Mayores de " + activityTicketEntry.getLimitation().getAge_start());
                    }
                    if (activityTicketEntry.getLimitation() != null && activityTicketEntry.getLimitation().getAge_end() != null && !activityTicketEntry.getLimitation().getAge_end().equals("")) {
                        tags.add("Menores de " + activityTicketEntry.getLimitation().getAge_end());
                    }
                    if (activityTicketEntry.getLimitation() != null && activityTicketEntry.getLimitation().getAge_start() != null && activityTicketEntry.getLimitation().getAge_start().equals("M")) {
                        tags.add("Hombres");
                    } else if (activityTicketEntry.getLimitation() != null && activityTicketEntry.getLimitation().getAge_start() != null && activityTicketEntry.getLimitation().getAge_start().equals("F")) {
                        tags.add("Mujeres");
                    }

                    // getType() must be non-null here. "unique" shows "Unico"; "time" quantities
                    // are months and "session" quantities are sessions, singular for "1" (e.g. "1
                    // mes"), plural otherwise (e.g. "3 meses"), blank for "0"; unknown keys show
                    // nothing.
                    if (activityTicketEntry.getType().getKey().equals("unique")) {
                        classesTextView.setText("Unico");
                    } else if (activityTicketEntry.getType().getKey().equals("time")) {
                        if (!"0".equals(activityTicketEntry.getQuantity())) {
                            if ("1".equals(activityTicketEntry.getQuantity())) {
                                classesTextView.setText(activityTicketEntry.getQuantity() + " mes");
                            } else {
                                classesTextView.setText(activityTicketEntry.getQuantity() + " meses");
                            }
                        } else {
                            classesTextView.setText("");
                        }
                    } else if (activityTicketEntry.getType().getKey().equals("session")) {
                        if (!"0".equals(activityTicketEntry.getQuantity())) {
                            if ("1".equals(activityTicketEntry.getQuantity())) {
                                classesTextView.setText(activityTicketEntry.getQuantity() + " Sesi\u00f3n");
                            } else {
                                classesTextView.setText(activityTicketEntry.getQuantity() + " Sesiones");
                            }
                        } else {
                            classesTextView.setText("");
                        }
                    } else {
                        classesTextView.setText("");
                    }

                    // Guarantees at least one tag, so the first tag slot always shows something.
                    if (tags.size() == 0) {
                        tags.add("Sin restricci\u00f3n");
                    }

                    // Only three tag views exist; the first three tags fill them in order and any
                    // further tags are dropped.
                    int tagNumberCounter = 0;
                    for (String tag : tags) {
                        if (tagNumberCounter == 0) {
                            tag1TextView.setText(tag);
                            tag1View.setVisibility(View.VISIBLE);
                        } else if (tagNumberCounter == 1) {
                            tag2TextView.setText(tag);
                            tag2View.setVisibility(View.VISIBLE);
                        } else if (tagNumberCounter == 2) {
                            tag3TextView.setText(tag);
                            tag3View.setVisibility(View.VISIBLE);
                        }
                        tagNumberCounter++;
                    }

                    // The card is added before its layout params are read, because a view inflated
                    // with a null root has no params until a parent assigns them.
                    LinearLayout containerTicket = (LinearLayout) getView().findViewById(R.id.activity_information_ticket_container);
                    containerTicket.addView(view);

                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    Display metrics = getActivity().getWindowManager().getDefaultDisplay();
                    Point point = new Point();
                    metrics.getSize(point);
                    // Every ticket card is forced to a fixed height of 200 pixels.
                    layoutParams.height = 200;

                    view.setLayoutParams(layoutParams);
                }

                informationCellTickets.setVisibility(View.VISIBLE);
            } else {
                informationCellTickets.setVisibility(View.GONE);
            }



            View informationCell = getView().findViewById(R.id.activity_information_date_cell);

            // One "Fecha de inicio" row when the end is missing, empty or equal to the start;
            // otherwise both a start and an "Fecha de fin" row. A missing or empty start hides the
            // whole date cell.
            if (activityEntry.getStart() != null && !activityEntry.getStart().equals("")) {
                if (activityEntry.getStart().equals(activityEntry.getEnd()) || activityEntry.getEnd() == null || activityEntry.getEnd().equals("")) {
                    LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.activity_information_dates_container);

                    View viewStartDate = getLayoutInflater().inflate(R.layout.cell_activity_information_date, null, false);
                    TextView keyStartTextView = (TextView) viewStartDate.findViewById(R.id.keyTextView);
                    TextView valueStartTextView = (TextView) viewStartDate.findViewById(R.id.valueTextView);
                    keyStartTextView.setText("Fecha de inicio");
                    valueStartTextView.setText(Util.convertDateFormater(activityEntry.getStart(), 1));
                    linearLayout.addView(viewStartDate);
                } else {
                    LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.activity_information_dates_container);

                    View viewStartDate = getLayoutInflater().inflate(R.layout.cell_activity_information_date, null, false);
                    TextView keyStartTextView = (TextView) viewStartDate.findViewById(R.id.keyTextView);
                    TextView valueStartTextView = (TextView) viewStartDate.findViewById(R.id.valueTextView);
                    keyStartTextView.setText("Fecha de inicio");
                    valueStartTextView.setText(Util.convertDateFormater(activityEntry.getStart(), 1));
                    linearLayout.addView(viewStartDate);

                    View viewFinalDate = getLayoutInflater().inflate(R.layout.cell_activity_information_date, null, false);
                    TextView keyFinalTextView = (TextView) viewFinalDate.findViewById(R.id.keyTextView);
                    TextView valueFinalTextView = (TextView) viewFinalDate.findViewById(R.id.valueTextView);
                    keyFinalTextView.setText("Fecha de fin");
                    valueFinalTextView.setText(Util.convertDateFormater(activityEntry.getEnd(), 1));
                    linearLayout.addView(viewFinalDate);
                }
                informationCell.setVisibility(View.VISIBLE);
            } else {
                informationCell.setVisibility(View.GONE);
            }



            View activityTimeCell = getView().findViewById(R.id.activity_information_activity_times_cell);
            TextView activityTimeLabelTextView = getView().findViewById(R.id.activity_information_list_activity_time_label);

            // Weekly times take priority: sessions are listed only when there are no activity
            // times, and the section label switches between "Horarios" and "Sesiones" to match.
            if (activityEntry.getActivity_times() != null && activityEntry.getActivity_times().size() > 0) {

                for (ActivityTimeEntry activityTimeEntry : activityEntry.getActivity_times()) {
                    View view = getLayoutInflater().inflate(R.layout.cell_activity_information_activity_time, null, false);

                    TextView keyTextView = view.findViewById(R.id.keyTextView);
                    TextView valueTextView = view.findViewById(R.id.valueTextView);

                    keyTextView.setText(Util.convertDateFormater(activityTimeEntry.getDay(), 2));
                    // The value is a "start a end" range built from the two times, each formatted
                    // with mode 4, and the joined string is formatted again with mode 2.
                    valueTextView.setText(Util.convertDateFormater(Util.convertDateFormater(activityTimeEntry.getStart_time(), 4) + " a " + Util.convertDateFormater(activityTimeEntry.getEnd_time(), 4), 2));

                    LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.activity_information_activity_times_container);
                    linearLayout.addView(view);
                    activityTimeCell.setVisibility(View.VISIBLE);
                }

                activityTimeCell.setVisibility(View.VISIBLE);
                activityTimeLabelTextView.setText("Horarios");
            } else if (activityEntry.getSessions() != null && activityEntry.getSessions().size() > 0) {
                // Session dates are parsed as "yyyy-MM-dd HH:mm:ss"; a value that fails to parse
                // is displayed as the current time, since date keeps its new Date() value.
                SimpleDateFormat formatSession = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("es", "ES"));
                for (ActivitySessionEntry activitySessionEntry : activityEntry.getSessions()) {
                    Date date = new Date();
                    try {
                        date = formatSession.parse(activitySessionEntry.getDate());
                    } catch (Exception e) {

                    }

                    // Output pattern shows the day, the full Spanish month name, the year and the
                    // hour and minute.
                    SimpleDateFormat format1 = new SimpleDateFormat("dd MMMM yyyy HH:mm", new Locale("es", "ES"));

                    View view = getLayoutInflater().inflate(R.layout.cell_activity_information_session, null, false);
                    TextView keyTextView = view.findViewById(R.id.keyTextView);
                    keyTextView.setText(format1.format(date));

                    LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.activity_information_activity_times_container);
                    linearLayout.addView(view);
                    activityTimeCell.setVisibility(View.VISIBLE);
                }
                activityTimeCell.setVisibility(View.VISIBLE);
                activityTimeLabelTextView.setText("Sesiones");
            } else {
                activityTimeCell.setVisibility(View.GONE);
            }



            View teacherCell = getView().findViewById(R.id.activity_information_teacher_cell);

            if (activityEntry.getResponsibles() != null && activityEntry.getResponsibles().size() > 0) {

                LinearLayout teacherCellList = (LinearLayout) getView().findViewById(R.id.activity_information_teacher_container);

                for (ActivityResponsiblesEntry user : activityEntry.getResponsibles()) {
                    View view = getLayoutInflater().inflate(R.layout.cell_activity_information_teacher, null, false);

                    ImageView imageView = (ImageView) view.findViewById(R.id.teacherPhotoImageView);
                    TextView textView = (TextView) view.findViewById(R.id.teacherTextView);

                    // The photo is loaded only when a file name exists, from the server's profile
                    // image cache path; otherwise the layout's default image stays.
                    if (user.getUser().getPhoto() != null && !user.getUser().getPhoto().equals("")) {
                        Picasso.with(getContext()).load(Constants.endpoint + "/imagecache/profile/" + user.getUser().getPhoto()).into(imageView);
                    }

                    // Null name parts are replaced by empty strings on the shared entry itself, so
                    // the joined text never contains "null" and later readers of the entry see ""
                    // too.
                    if (user.getUser().getName() == null) {
                        user.getUser().setName("");
                    }
                    if (user.getUser().getF_lastname() == null) {
                        user.getUser().setF_lastname("");
                    }
                    if (user.getUser().getM_lastname() == null) {
                        user.getUser().setM_lastname("");
                    }
                    textView.setText(user.getUser().getName() + " " + user.getUser().getF_lastname() + " " + user.getUser().getM_lastname());

                    teacherCellList.addView(view);

                    // With a single responsible, the cell and its name text are stretched to the
                    // full screen width taken from the default display.
                    if (activityEntry.getResponsibles().size() == 1) {
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        ViewGroup.LayoutParams params2 = textView.getLayoutParams();
                        Display metrics = getActivity().getWindowManager().getDefaultDisplay();
                        Point point = new Point();
                        metrics.getSize(point);
                        params.width = point.x;
                        params2.width = point.x;

                        view.setLayoutParams(params);
                        textView.setLayoutParams(params2);
                    }

                    teacherCell.setVisibility(View.VISIBLE);
                }
            } else {
                teacherCell.setVisibility(View.GONE);
            }



            // Joins facility name, complex name, then the complex address or, failing that, the
            // entry's own address, and finally the commune. Each part is prefixed with a space and
            // joined with ", ", so facility "Gimnasio" plus complex "Centro" gives " Gimnasio,
            // Centro".
            TextView addressTextView = getView().findViewById(R.id.addressTextView);
            String addressString = "";

            if (Util.activityEntry.getFacility() != null && Util.activityEntry.getFacility().getName() != null && !Util.activityEntry.getFacility().getName().equals("")) {
                addressString += " " + Util.activityEntry.getFacility().getName();
            }

            if (Util.activityEntry.getComplex() != null && Util.activityEntry.getComplex().getName() != null && !Util.activityEntry.getComplex().getName().equals("")) {
                if (!addressString.equals("")) {
                    addressString += ", ";
                }

                addressString += " " + Util.activityEntry.getComplex().getName();
            }

            if (Util.activityEntry.getComplex() != null && Util.activityEntry.getComplex().getAddress() != null && !Util.activityEntry.getComplex().getAddress().equals("")) {
                if (!addressString.equals("")) {
                    addressString += ", ";
                }

                addressString += " " + Util.activityEntry.getComplex().getAddress();
            } else if (Util.activityEntry.getAddress() != null && !Util.activityEntry.getAddress().equals("")) {
                if (!addressString.equals("")) {
                    addressString += ", ";
                }

                addressString += " " + Util.activityEntry.getAddress();
            }

            if (!addressString.equals("")) {
                addressTextView.setText(addressString);
            } else {
                addressTextView.setText("Sin especificar");
            }

            if (activityEntry.getCommune() != null && activityEntry.getCommune().getName() != null && !activityEntry.getCommune().getName().equals("")) {
                if (!addressString.equals("")) {
                    addressString += ", ";
                }

                addressString += " " + activityEntry.getCommune().getName();
            }

            // The final text includes the commune; the same string is kept in address as the
            // geocoding input.
            addressTextView.setText(addressString);
            address = addressString;

            // Polling starts only once address is filled, so any geocoding task it launches sees
            // the complete address.
            handler.postDelayed(mRunnable, 500);







            View informationCellDocuments = getView().findViewById(R.id.activity_information_documents_cell);
            if (activityEntry.getDocuments() != null && activityEntry.getDocuments().size() > 0) {

                for (final DocumentEntry documentEntry : activityEntry.getDocuments()) {
                    View view = getLayoutInflater().inflate(R.layout.cell_activity_information_documents, null, false);
                    TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);


                    ImageView imageView = (ImageView) view.findViewById(R.id.iconImageView);
                    Button button = (Button) view.findViewById(R.id.documentButton);

                    // The icon comes from the text after the last dot, matched case-sensitively;
                    // for example "docs/plan.xlsx" gives the xls icon, and unknown or upper-case
                    // extensions keep the pdf icon set as the default.
                    String split[] = documentEntry.getUrl().split("\\.");

                    if (split.length > 0) {
                        String urlImage = Constants.endpoint + "/img/pdf.png";

                        if (split[split.length - 1].equals("pdf")) {
                            urlImage = Constants.endpoint + "/img/pdf.png";
                        } else if (split[split.length - 1].equals("doc") || split[split.length - 1].equals("docx")) {
                            urlImage = Constants.endpoint + "/img/doc.png";
                        } else if (split[split.length - 1].equals("xls") || split[split.length - 1].equals("xlsx")) {
                            urlImage = Constants.endpoint + "/img/xls.png";
                        } else if (split[split.length - 1].equals("ppt") || split[split.length - 1].equals("pptx")) {
                            urlImage = Constants.endpoint + "/img/ppt.png";
                        } else if (split[split.length - 1].equals("jpg") || split[split.length - 1].equals("jpeg")) {
                            urlImage = Constants.endpoint + "/img/jpg.png";
                        } else if (split[split.length - 1].equals("png")) {
                            urlImage = Constants.endpoint + "/img/png.png";
                        }

                        Picasso.with(getContext()).load(urlImage).into(imageView);
                    }

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Opens the file from the S3 bucket named in Constants, using the
                            // stored path as the object key, and starts the intent only when some
                            // installed app can handle it, so a missing viewer does nothing
                            // instead of throwing.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://" + Constants.awss3BucketName + ".s3.amazonaws.com/" + documentEntry.getUrl()));

                            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    });

                    // The document name is passed through the same mode 2 conversion used for
                    // times before it is shown.
                    nameTextView.setText(Util.convertDateFormater(documentEntry.getName(), 2));

                    LinearLayout linearLayoutDocuments = (LinearLayout) getView().findViewById(R.id.activity_information_documents_container);
                    linearLayoutDocuments.addView(view);
                    informationCellDocuments.setVisibility(View.VISIBLE);
                }

                informationCellDocuments.setVisibility(View.VISIBLE);
            } else {
                informationCellDocuments.setVisibility(View.GONE);
            }



            Button registerButton = getView().findViewById(R.id.registerButton);
            // Passes the chosen ticket and the "frontend" parent marker through static Util
            // fields, since the intent itself carries no extras.
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.parentEditProfile = "frontend";
                    Util.activityTicketEntry = selectedActivityTicketEntry;

                    Intent intent = new Intent()
                            .setClass(getActivity(), ActivityVerifyRutUserActivity.class);
                    startActivity(intent);
                }
            });

            // Both limit and count must be integer text for Integer.parseInt. Limit 40 with count
            // 36: 36.0 <= 36 and 40 > 36, so "Ultimos cupos". Count 20 shows "disponibles", count
            // 40 shows "agotadas", a null limit shows "disponibles", and a set limit with a null
            // count falls through to "agotadas".
            if (Util.activityEntry != null && Util.activityEntry.getInscription() != null && Util.activityEntry.getInscription().equals("open")) {

                if ((Util.activityEntry.getLimit() != null && Util.activityEntry.getRegistrations_count() != null && Util.activityEntry.getLimit() != null && (((double) Integer.parseInt(Util.activityEntry.getLimit())) * 0.90) <= Integer.parseInt(Util.activityEntry.getRegistrations_count()) && Integer.parseInt(Util.activityEntry.getLimit()) > Integer.parseInt(Util.activityEntry.getRegistrations_count()))) {
                    registerButton.setText("Inscripciones abiertas, Ultimos cupos!");
                    registerButton.setBackgroundColor(getContext().getResources().getColor(R.color.mainColor));
                    registerButton.setEnabled(true);
                } else if (Util.activityEntry.getLimit() == null || (Util.activityEntry.getLimit() != null && Util.activityEntry.getRegistrations_count() != null && Integer.parseInt(Util.activityEntry.getLimit()) > Integer.parseInt(Util.activityEntry.getRegistrations_count()))) {
                    registerButton.setText("Inscripciones disponibles!");
                    registerButton.setBackgroundColor(getContext().getResources().getColor(R.color.mainColor));
                    registerButton.setEnabled(true);
                } else {
                    registerButton.setText("Inscripciones agotadas!");
                    registerButton.setBackgroundColor(getContext().getResources().getColor(R.color.darker_gray));
                    registerButton.setEnabled(false);
                }

                // Without tickets there is nothing to register for, so the button is hidden
                // whatever label it got.
                if (Util.activityEntry.getTickets() == null || Util.activityEntry.getTickets().size() == 0) {
                    registerButton.setVisibility(View.GONE);
                }
            } else if (Util.activityEntry != null && Util.activityEntry.getInscription() != null && Util.activityEntry.getInscription().equals("close")) {

                // Closed inscriptions are open only to admins, who get the same limit and count
                // rules as an open activity; everyone else sees a disabled "Inscripciones
                // Privadas!" button.
                if (!isAdmin) {
                    registerButton.setText("Inscripciones Privadas!");
                    registerButton.setBackgroundColor(getContext().getResources().getColor(R.color.darker_gray));
                    registerButton.setEnabled(false);
                } else {
                    if ((Util.activityEntry.getLimit() != null && Util.activityEntry.getRegistrations_count() != null && Util.activityEntry.getLimit() != null && (((double) Integer.parseInt(Util.activityEntry.getLimit())) * 0.90) <= Integer.parseInt(Util.activityEntry.getRegistrations_count()) && Integer.parseInt(Util.activityEntry.getLimit()) > Integer.parseInt(Util.activityEntry.getRegistrations_count()))) {
                        registerButton.setText("Inscripciones abiertas, Ultimos cupos!");
                        registerButton.setBackgroundColor(getContext().getResources().getColor(R.color.mainColor));
                        registerButton.setEnabled(true);
                    } else if (Util.activityEntry.getLimit() == null || (Util.activityEntry.getLimit() != null && Util.activityEntry.getRegistrations_count() != null && Integer.parseInt(Util.activityEntry.getLimit()) > Integer.parseInt(Util.activityEntry.getRegistrations_count()))) {
                        registerButton.setText("Inscripciones disponibles!");
                        registerButton.setBackgroundColor(getContext().getResources().getColor(R.color.mainColor));
                        registerButton.setEnabled(true);
                    } else {
                        registerButton.setText("Inscripciones agotadas!");
                        registerButton.setBackgroundColor(getContext().getResources().getColor(R.color.darker_gray));
                        registerButton.setEnabled(false);
                    }
                }

                if (Util.activityEntry.getTickets() == null || Util.activityEntry.getTickets().size() == 0) {
                    registerButton.setVisibility(View.GONE);
                }

            } else {
                // Any other inscription value, including null, means free entry: the button stays
                // visible but disabled.
                registerButton.setText("Entrada liberada!");
                registerButton.setBackgroundColor(getContext().getResources().getColor(R.color.darker_gray));
                registerButton.setEnabled(false);
            }
        } else {
            Intent intent = new Intent()
                    .setClass(getActivity(), GeneralHomeActivity.class);
            startActivity(intent);
        }

        // The transparent image covers the map inside the scroll view. On down and move it asks
        // the scroll view not to intercept, so drags that start on the map pan the map instead of
        // scrolling the page, and on up it gives scrolling back.
        ImageView transparentImageView = (ImageView) getView().findViewById(R.id.transparent_image);
        ScrollView mainScrollView = (ScrollView) getView().findViewById(R.id.detailScrollView);
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    case MotionEvent.ACTION_UP:
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    default:
                        return true;
                }
            }
        });

        // notify the listener when scrolling away from or back to the top
        mainScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // Horizontal offset is read but not used; only vertical changes matter. For
                // example, scrolling from 0 to 50 to 120 calls scrollToBottom once at 50, and
                // returning to 0 calls scrollToTop once.
                if (mainScrollView != null && mainScrollView.getChildAt(0) != null) {
                    int topDetector = mainScrollView.getScrollX();

                    if (overallYScroll != mainScrollView.getScrollY()) {
                        overallYScroll = mainScrollView.getScrollY();
                        if (overallYScroll == 0 && lastScrollState == 1) {
                            listener.scrollToTop();
                            lastScrollState = 0;
                        } else if (overallYScroll > 0 && lastScrollState == 0) {
                            listener.scrollToBottom();
                            lastScrollState = 1;
                        }
                    }
                }
            }
        });

        Button viewDirectionsButton = (Button) getView().findViewById(R.id.routeButton);
        viewDirectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whatever lat and lng hold at click time, so before a map task finishes the
                // starting values are sent.
                System.out.println("google.navigation:q=" + String.valueOf(lat) + "," + String.valueOf(lng));

                // The "mode=w" parameter asks for walking directions. The first attempt is limited
                // to the Google Maps package, then any app that accepts the URI is tried, and only
                // when both fail is an alert shown.
                Uri navigation = Uri.parse("google.navigation:q=" + String.valueOf(lat) + "," + String.valueOf(lng) + "&mode=w");
                Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigation);
                navigationIntent.setPackage("com.google.android.apps.maps");
                try {
                    startActivity(navigationIntent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, navigation);
                        startActivity(unrestrictedIntent);
                    } catch (ActivityNotFoundException innerEx) {
                        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(FragmentActivityInformationDetail.this.getActivity());
                        alertDialogBuilderUserInput.setTitle("Alerta")
                                .setMessage("Para usar esta funci\u00f3n es necesario que tengas instalado Google Maps en tu dispositivo")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                }
            }
        });
    }

    /**
     * Opens the full description screen; no extras are attached to the intent.
     */
    private void moreButtonPress() {
        Intent intent = new Intent()
                .setClass(getActivity(), ActivityInformationDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Keeps the map toolbar but hides zoom controls and the compass. Because booleanMaps is set on
     * the first call, any later call only refreshes googleMap and the UI settings without starting
     * another task.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        map.getUiSettings().setMapToolbarEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(false);

        googleMap = map;
        if (booleanMaps.equals("")) {

            // Both coordinates must be non-null and non-empty to skip geocoding; a missing or
            // empty one sends the screen down the address path.
            if (Util.activityEntry != null && Util.activityEntry.getLatitude() != null && Util.activityEntry.getLongitude() != null && !Util.activityEntry.getLatitude().equals("") && !Util.activityEntry.getLongitude().equals("")) {
                booleanMaps = "2";

                loadMap2 loadmap = new loadMap2();
                loadmap.execute();
            } else {
                booleanMaps = "1";

                loadMap loadmap = new loadMap();
                loadmap.execute();
            }
        }
    }

    /**
     * Coordinate path: parses the entry's stored latitude and longitude off the main thread, then
     * centres the map on them.
     */
    private class loadMap2 extends AsyncTask<Void, Integer, Integer> {


        protected Integer doInBackground(Void... arg0) {


            if (booleanMaps.equals("2")) {
                // Both values must parse as doubles; they overwrite the starting coordinates used
                // by the map and the route button.
                lat = Double.parseDouble(Util.activityEntry.getLatitude());
                lng = Double.parseDouble(Util.activityEntry.getLongitude());
            }

            return 1;
        }

        protected void onPostExecute(Integer Result) {

            // A null activity means the fragment is detached, so the map update is skipped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (booleanMaps.equals("2")) {
                                // Jumps to zoom 15 on the point, then animates out to zoom 14 over
                                // 2000 ms and drops a marker there; any exception from the map
                                // calls is swallowed, so the map simply stays where it was.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);
                                googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))).showInfoWindow();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        /**
         * Prepares the address for a URL query by turning spaces, dots and commas into "+" and
         * replacing Spanish accented letters with plain ones, then adds "+cl" before calling the
         * Google geocoding JSON endpoint. "Cancha Ñ, Sector B." becomes "Cancha+N++Sector+B+"
         * before the suffix. A failed read leaves the text incomplete, and unparsable text yields
         * an empty JSONObject.
         */
        public final JSONObject getLocationInfo(String address) {

            address = address.replace(" ", "+");
            address = address.replace(".", "+");
            address = address.replace(",", "+");
            address = address.replace("\u00D1", "N");
            address = address.replace("\u00F1", "n");
            address = address.replace("\u00C1", "A");
            address = address.replace("\u00E1", "a");
            address = address.replace("\u00C9", "E");
            address = address.replace("\u00E9", "e");
            address = address.replace("\u00CD", "I");
            address = address.replace("\u00ED", "i");
            address = address.replace("\u00D3", "O");
            address = address.replace("\u00F3", "o");
            address = address.replace("\u00DA", "U");
            address = address.replace("\u00FA", "u");


            HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" + address + "+cl");
            System.out.println("http://maps.google.com/maps/api/geocode/json?address=" + address + "+cl");
            HttpClient client = new DefaultHttpClient();
            StringBuilder stringBuilder = new StringBuilder();

            try {
                InputStream stream = client.execute(httpGet).getEntity().getContent();

                int b;
                // Reads the reply one byte at a time and appends each byte as a single char.
                while ((b = stream.read()) != -1) {
                    stringBuilder.append((char) b);
                }
            } catch (IOException e) {

            }


            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(stringBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

    }

    /**
     * Geocoding path: resolves the built address to coordinates on a background thread, then
     * centres the map and adds a marker exactly as loadMap2 does.
     */
    private class loadMap extends AsyncTask<Void, Integer, Integer> {


        protected Integer doInBackground(Void... arg0) {


            // Does nothing unless onMapReady chose the address path, so when mRunnable starts this
            // task for an entry that has coordinates, it leaves lat, lng and the map untouched.
            if (booleanMaps.equals("1")) {
                JSONObject info = getLocationInfo(address);

                try {
                    System.out.println(info.getJSONArray("results").getClass());
                    // Takes geometry.location of the first result. Zero results restore the
                    // starting coordinates, while an empty or malformed reply throws JSONException
                    // at getJSONArray, which is caught and leaves lat and lng as they were.
                    if (info.getJSONArray("results").length() > 0) {
                        lat = info.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                        lng = info.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                    } else {
                        lat = -33.39522;
                        lng = -72.423337;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            return 1;
        }

        protected void onPostExecute(Integer Result) {

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Same camera and marker sequence as in loadMap2, applied only on the
                            // geocoding path, with any map exception swallowed.
                            if (booleanMaps.equals("1")) {
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);
                                googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))).showInfoWindow();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }

        /**
         * Same query building as loadMap2's copy, but it also strips the degree sign. In the
         * finally block it closes the response stream and shuts down the client's connection
         * manager whether or not the read succeeded.
         */
        final JSONObject getLocationInfo(String address) {

            address = address.replace(" ", "+");
            address = address.replace(".", "+");
            address = address.replace(",", "+");
            address = address.replace("\u00D1", "N");
            address = address.replace("\u00F1", "n");
            address = address.replace("\u00C1", "A");
            address = address.replace("\u00E1", "a");
            address = address.replace("\u00C9", "E");
            address = address.replace("\u00E9", "e");
            address = address.replace("\u00CD", "I");
            address = address.replace("\u00ED", "i");
            address = address.replace("\u00D3", "O");
            address = address.replace("\u00F3", "o");
            address = address.replace("\u00DA", "U");
            address = address.replace("\u00FA", "u");
            address = address.replace("\u00B0", "");


            HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" + address + "+cl");
            System.out.println("http://maps.google.com/maps/api/geocode/json?address=" + address + "+cl");
            HttpClient client = new DefaultHttpClient();
            StringBuilder stringBuilder = new StringBuilder();

            InputStream stream = null;
            try {
                stream = client.execute(httpGet).getEntity().getContent();

                int b;
                while ((b = stream.read()) != -1) {
                    stringBuilder.append((char) b);
                }
            } catch (IOException e) {

            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
                // Shutting the manager down releases the client's connections, since a new client
                // is created for every lookup.
                client.getConnectionManager().shutdown();
            }


            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(stringBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

    }

    /**
     * Fails fast when the host activity does not implement the scroll callbacks, because the
     * scroll listener calls listener without checking it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a pending mRunnable so the 500 ms poll does not keep rescheduling itself, or
        // start a task, after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host activity so the detached fragment does not keep it.
        listener = null;
    }
}
