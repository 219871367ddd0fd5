/*
 * Shows a booking summary for the ticket in Util.activityTicketEntry of the activity in
 * Util.activityEntry, then submits a registration when Continue is pressed. onCreate fills in the
 * price, the optional annual fee, the validity dates, the address and a one-row payment method
 * list, all from that shared static state. request sends the intent's bodyToSend through
 * setParticipantFrontend. loadData reads the reply; on code "200" it registers the user as a
 * follower, saves the follow id, and passes to nextView. nextView opens GeneralPaymentActivity
 * when the reply carries a payment order code, and otherwise confirms the reservation.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.information.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.FollowHeader;
import com.example.ligup.ligup.models.entities.headers.TimeAssignationHeader;
import com.example.ligup.ligup.models.entities.objects.ComplexTimeSlotPaymentTypeMethodEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.payment.GeneralPaymentActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class ActivityPaymentResumeMainActivity extends AppCompatActivity {

    private TextView dateTextView;
    private TextView ticketTextView;
    private TextView activityTextView;
    private TextView addressTextView;
    private TextView priceTextView;
    private TextView feeTextView;
    private TextView finalPriceTextView;
    private View feeLinearLayout;
    private Button continueButton;
    private View paymentMethodView;
    private View mainView;
    private ProgressBar progress;
    /**
     * Sent unchanged as the registration request body; stays empty when the intent has no
     * "bodyToSend" extra.
     */
    public String bodyToSend = "";
    /**
     * Compared as text: only the exact value "false" adds the annual fee. A missing extra leaves
     * "", which hides the fee row.
     */
    public String isAnnualFeePaid = "";
    private TextView validateTitleTextView;
    /**
     * Key of the chosen payment method. The first row sets it during onCreate, and each row's tap
     * handler sets it afterwards.
     */
    public String paymentMethodSelected = "";
    /**
     * One radio mark per inflated method row, so a tap can hide every mark before showing its own.
     */
    public List<ImageView> radioButtonImageViews = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_resume_activity);
        progress = (ProgressBar)findViewById(R.id.progress);
        mainView = findViewById(R.id.mainView);
        dateTextView = (TextView)findViewById(R.id.dateTextView);
        ticketTextView = (TextView)findViewById(R.id.ticketTextView);
        activityTextView = (TextView)findViewById(R.id.activityTextView);
        addressTextView = (TextView)findViewById(R.id.addressTextView);
        paymentMethodView = findViewById(R.id.paymentMethodView);
        priceTextView = (TextView)findViewById(R.id.priceTextView);
        continueButton = (Button)findViewById(R.id.continueButton);
        feeLinearLayout = findViewById(R.id.feeLinearLayout);
        feeTextView = (TextView)findViewById(R.id.feeTextView);
        finalPriceTextView = (TextView)findViewById(R.id.finalPriceTextView);
        validateTitleTextView = (TextView)findViewById(R.id.validateTitleTextView);
        if(Constants.bugTrackerOn) {
            Bugsnag.init(this);
        }
        if(getIntent().hasExtra("bodyToSend")) {
            bodyToSend = getIntent().getStringExtra("bodyToSend");
        }
        if(getIntent().hasExtra("isAnnualFeePaid")) {
            isAnnualFeePaid = getIntent().getStringExtra("isAnnualFeePaid");
        }

        // Util.activityEntry and Util.activityTicketEntry are read without null checks, so both
        // must be set before this screen starts.
        activityTextView.setText(Util.activityEntry.getName());
        ticketTextView.setText(Util.activityTicketEntry.getName());
        // Currency formatter for the Spanish/Chile locale, used for the price, the fee and the
        // total.
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("es", "CL", "CLP"));
        // Amounts arrive as strings and are parsed as floats; a non-numeric value throws
        // NumberFormatException here.
        if(Util.activityTicketEntry.getPrice() != null) {
            priceTextView.setText(format.format(Float.parseFloat(Util.activityTicketEntry.getPrice())));
        } else {
            priceTextView.setText("");
        }
        // Fee row case: with price "5000" and fee "2000", the total line shows 7000 formatted as
        // currency. With no price, the total is the fee alone.
        if(Util.activityTicketEntry.getAnnual_fee() != null && isAnnualFeePaid.equals("false")) {
            feeLinearLayout.setVisibility(View.VISIBLE);
            feeTextView.setText(format.format(Float.parseFloat(Util.activityTicketEntry.getAnnual_fee())));
            if(Util.activityTicketEntry.getPrice() != null) {
                finalPriceTextView.setText(format.format(Float.parseFloat(Util.activityTicketEntry.getAnnual_fee()) + Float.parseFloat(Util.activityTicketEntry.getPrice())));
            } else {
                finalPriceTextView.setText(format.format(Float.parseFloat(Util.activityTicketEntry.getAnnual_fee())));
            }
        } else {
            // Without a fee, the total repeats the price, or stays blank when the price is null.
            feeLinearLayout.setVisibility(View.GONE);
            if(Util.activityTicketEntry.getPrice() != null) {
                finalPriceTextView.setText(format.format(Float.parseFloat(Util.activityTicketEntry.getPrice())));
            } else {
                finalPriceTextView.setText("");
            }
        }
        // Four validity cases. A missing start date shows "Sin límite". A missing expiration, or
        // an expiration equal to the start, shows the start date. Otherwise it shows "start al
        // end". Dates are formatted by Util.convertDateFormater with format code 11.
        if(Util.activityTicketEntry.getRegistrationStartTime() == null || Util.activityTicketEntry.getRegistrationStartTime().getDate() == null || Util.activityTicketEntry.getRegistrationStartTime().getDate().equals("")) {
            validateTitleTextView.setText("Válido hasta:");
            dateTextView.setText("Sin límite");
        } else if(Util.activityTicketEntry.getRegistrationExpirationTime() == null || Util.activityTicketEntry.getRegistrationExpirationTime().getDate() == null || Util.activityTicketEntry.getRegistrationExpirationTime().getDate().equals("")) {
            validateTitleTextView.setText("Válido desde:");
            dateTextView.setText(Util.convertDateFormater(Util.activityTicketEntry.getRegistrationStartTime().getDate(), 11));
        } else if (Util.activityTicketEntry.getRegistrationExpirationTime().getDate().equals(Util.activityTicketEntry.getRegistrationStartTime().getDate())) {
            validateTitleTextView.setText("Válido desde:");
            dateTextView.setText(Util.convertDateFormater(Util.activityTicketEntry.getRegistrationStartTime().getDate(), 11));
        } else {
            validateTitleTextView.setText("Válido durante:");
            dateTextView.setText(Util.convertDateFormater(Util.activityTicketEntry.getRegistrationStartTime().getDate(), 11) + " al " + Util.convertDateFormater(Util.activityTicketEntry.getRegistrationExpirationTime().getDate(), 11));
        }

        // The list holds a single fixed "reservation" entry; its title and content fill the row's
        // text views.
        List<ComplexTimeSlotPaymentTypeMethodEntry> entries = new ArrayList<>();
        entries.add(new ComplexTimeSlotPaymentTypeMethodEntry("", "", "reservation", "Reserva gratuita", "Confirma tu reserva", "", ""));
        for (final ComplexTimeSlotPaymentTypeMethodEntry entry : entries) {
            LayoutInflater vi = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutView = vi.inflate(R.layout.cell_complex_resume_payment_method, null);
            final TextView descriptionTextView = (TextView)layoutView.findViewById(R.id.descriptionTextView);
            final TextView titleTextView = (TextView)layoutView.findViewById(R.id.titleTextView);
            Button paymentMethodButton = (Button)layoutView.findViewById(R.id.paymentMethodButton);
            ImageView paymentMethodImageView = (ImageView)layoutView.findViewById(R.id.paymentMethodImageView);
            // The "reservation" key gets the on-site icon; any other key gets the webpay icon.
            if(entry.getKey().equals("reservation")) {
                paymentMethodImageView.setImageResource(R.drawable.payment_method_onsite);
            } else {
                paymentMethodImageView.setImageResource(R.drawable.payment_method_webpay);
            }
            final ImageView radioButtonImageView = (ImageView)layoutView.findViewById(R.id.radioButtonImageView);
            radioButtonImageViews.add(radioButtonImageView);
            // Single-choice behaviour: every mark is hidden first, then only the tapped row's mark
            // is shown and its key recorded.
            paymentMethodButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    for (ImageView imageView: radioButtonImageViews) {
                        imageView.setVisibility(View.GONE);
                    }
                    radioButtonImageView.setVisibility(View.VISIBLE);
                    paymentMethodSelected = entry.getKey();
                }
            });
            // The first entry is preselected by identity, so paymentMethodSelected already holds
            // "reservation" before any tap.
            if(entries.get(0) == entry) {
                radioButtonImageView.setVisibility(View.VISIBLE);
                paymentMethodSelected = entry.getKey();
            }
            descriptionTextView.setText(entry.getContent());
            titleTextView.setText(entry.getTitle());
            ((LinearLayout)paymentMethodView).addView(layoutView);
            // Adds a divider after each row: a 1-pixel-high, full-width light grey LinearLayout.
            LinearLayout lineLinearLayout = new LinearLayout(this);
            lineLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            lineLinearLayout.setOrientation(LinearLayout.VERTICAL);
            lineLinearLayout.setBackgroundColor(Color.parseColor("#DDDDDD"));
            ((LinearLayout)paymentMethodView).addView(lineLinearLayout);
        }

        // Each part is prefixed with a space and joined with ", ". A facility "A" and complex "B"
        // give " A,  B", with a leading space and a double space after the comma.
        String address = "";
        if(Util.activityEntry.getFacility() != null && Util.activityEntry.getFacility().getName() != null && !Util.activityEntry.getFacility().getName().equals("")) {
            address += " " + Util.activityEntry.getFacility().getName();
        }
        if(Util.activityEntry.getComplex() != null && Util.activityEntry.getComplex().getName() != null && !Util.activityEntry.getComplex().getName().equals("")) {
            if(!address.equals("")) {
                address += ", ";
            }
            address += " " + Util.activityEntry.getComplex().getName();
        }
        // The complex's address takes priority; the activity's own address is used only when the
        // complex address is null or empty.
        if(Util.activityEntry.getComplex() != null && Util.activityEntry.getComplex().getAddress() != null && !Util.activityEntry.getComplex().getAddress().equals("")) {
            if(!address.equals("")) {
                address += ", ";
            }
            address += " " + Util.activityEntry.getComplex().getAddress();
        } else if(Util.activityEntry.getAddress() != null && !Util.activityEntry.getAddress().equals("")) {
            if(!address.equals("")) {
                address += ", ";
            }
            address += " " + Util.activityEntry.getAddress();
        }
        // The text is set here before the commune is appended, so the placeholder is shown only
        // when facility, complex and address are all empty.
        if(!address.equals("")) {
            addressTextView.setText(address);
        } else {
            addressTextView.setText("Sin especificar");
        }
        // The commune is appended after the first setText; the setText below then replaces the
        // text with the longer string.
        if(Util.activityEntry.getCommune() != null && Util.activityEntry.getCommune().getName() != null && !Util.activityEntry.getCommune().getName().equals("")) {
            if(!address.equals("")) {
                address += ", ";
            }
            address += " " + Util.activityEntry.getCommune().getName();
        }
        // keep the "Sin especificar" placeholder when no location data is available
        if(!address.equals("")) {
            addressTextView.setText(address);
        }
        Button backButton = (Button)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // An empty selection shows an alert instead of sending the request.
                if(paymentMethodSelected != "") {
                    request(paymentMethodSelected);
                } else {
                    new AlertDialog.Builder(ActivityPaymentResumeMainActivity.this).setTitle("Error").setMessage("Debe seleccionar un tipo de pago antes de continuar").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //donothing
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            }
        });
    }

    /**
     * Hides the summary and shows the spinner while the request runs. Every path out of this
     * method, or out of its callbacks, restores both views unless the activity is finishing.
     */
    private void request(String param) {
        mainView.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // A new RestAdapter is built per call, using the shared endpoint and
        // Util.requestInterceptor.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
        ConnectionService service = restAdapter.create(ConnectionService.class);
        if(Util.isNetworkConnected(this)) {
            // Sends the activity id, the ticket id and bodyToSend; the param argument is not part
            // of the call.
            service.setParticipantFrontend("application/json", Util.activityEntry.getId(), Util.activityTicketEntry.getId(), new TypedString(bodyToSend), new Callback<TimeAssignationHeader>() {
                @Override public void success(TimeAssignationHeader timeAssignationHeader, Response response) {
                    // The reply may arrive after the user has left; the isFinishing check skips
                    // view updates and dialogs on a closing activity.
                    if(!isFinishing()) {
                        mainView.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        loadData(timeAssignationHeader);
                    }
                }

                @Override public void failure(RetrofitError error) {
                    if(!isFinishing()) {
                        mainView.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        new AlertDialog.Builder(ActivityPaymentResumeMainActivity.this).setTitle("Error").setMessage("Error al intentar contactar con el servidor, verifique su conexión a internet").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //donothing
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                }
            });
        } else {
            // With no network, no request is made; the same connection error as a failed call is
            // shown immediately.
            if(!isFinishing()) {
                mainView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                new AlertDialog.Builder(ActivityPaymentResumeMainActivity.this).setTitle("Error").setMessage("Error al intentar contactar con el servidor, verifique su conexión a internet").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //donothing
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }

    /**
     * Three outcomes. An error flag of "true" shows a generic message. Data code "200" registers a
     * follow, then calls nextView. Any other code shows the server's error text, or the generic
     * message when there is none.
     */
    private void loadData(final TimeAssignationHeader timeAssignationHeader) {
        String errorMsg = "Error con los datos suministrados, verifique y vuelva a intentar más tarde.";
        if(timeAssignationHeader.getError().equals("true")) {
            new AlertDialog.Builder(ActivityPaymentResumeMainActivity.this).setTitle("Error").setMessage(errorMsg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //donothing
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } else if(timeAssignationHeader.getData().getCode().equals("200")) {
            // The JSON body for following this activity is built by string concatenation from the
            // activity id, Constants.customer_id and Util.deviceToken.
            String body = "{\"entity_type\": \"Activity\",\"entity_id\":\"" + Util.activityEntry.getId() + "\",\"customer_id\":\"" + Constants.customer_id + "\",\"device_id\":\"" + Util.deviceToken + "\"}";
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
            ConnectionService service = restAdapter.create(ConnectionService.class);
            if(Util.isNetworkConnected(this)) {
                // The follow call does not block the booking: both its success and its failure
                // proceed to nextView.
                service.setFollower("application/json", new TypedString(body), new Callback<FollowHeader>() {
                    @Override public void success(FollowHeader entityFollowedHeader, Response response) {
                        // On a reply with an entity id, the follow id is stored under
                        // "favorite:<entity_id>" in the "ligup.preferences" preferences.
                        if(ActivityPaymentResumeMainActivity.this != null && entityFollowedHeader != null && entityFollowedHeader.getData() != null && entityFollowedHeader.getData().getEntity_id() != null) {
                            SharedPreferences.Editor editor = getSharedPreferences("ligup.preferences", MODE_PRIVATE).edit();
                            editor.putString("favorite:" + entityFollowedHeader.getData().getEntity_id(), entityFollowedHeader.getData().getId());
                            editor.apply();
                        }
                        if(!isFinishing()) {
                            nextView(timeAssignationHeader);
                        }
                    }

                    @Override public void failure(RetrofitError error) {
                        if(!isFinishing()) {
                            nextView(timeAssignationHeader);
                        }
                    }
                });
            } else {
                // Offline, the follow step is skipped and the flow goes straight to nextView.
                nextView(timeAssignationHeader);
            }
        } else {
            // Each error value replaces errorMsg, so only the last one in the map's iteration
            // order is shown. Brackets are stripped, so a list value printing as "[x]" becomes
            // "x".
            if(timeAssignationHeader.getData().getError() != null && timeAssignationHeader.getData().getError().size() > 0) {
                for (Object value : timeAssignationHeader.getData().getError().values()) {
                    errorMsg = value.toString().replace("[", "").replace("]", "");
                }
            }
            new AlertDialog.Builder(ActivityPaymentResumeMainActivity.this).setTitle("Error").setMessage(errorMsg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //donothing
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * A payment order code that is null, empty or the text "null" counts as absent. A present code
     * is passed to GeneralPaymentActivity as the "url" extra; an absent one means a free
     * reservation.
     */
    public void nextView(final TimeAssignationHeader timeAssignationHeader) {
        if(timeAssignationHeader.getData().getPaymentOrderCode() != null && !timeAssignationHeader.getData().getPaymentOrderCode().equals("") && !timeAssignationHeader.getData().getPaymentOrderCode().equals("null")) {
            Intent i = new Intent().setClass(ActivityPaymentResumeMainActivity.this, GeneralPaymentActivity.class);
            i.putExtra("url", timeAssignationHeader.getData().getPaymentOrderCode());
            startActivity(i);
        } else {
            new AlertDialog.Builder(ActivityPaymentResumeMainActivity.this).setTitle("Éxito!").setMessage("Se ha creado tu reserva con éxito.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // A logged-in user gets Util.refreshData set to 1 and this screen finished.
                    // Otherwise GeneralHomeActivity is started with menuType 2, and this activity
                    // is left open beneath it.
                    if (Util.userLogin != null) {
                        Util.refreshData = 1;
                        finish();
                    } else {
                        Intent n = new Intent().setClass(ActivityPaymentResumeMainActivity.this, GeneralHomeActivity.class);
                        n.putExtra("menuType", 2);
                        startActivity(n);
                    }
                }
            }).setIcon(android.R.drawable.ic_dialog_info).show();
        }
    }
}
