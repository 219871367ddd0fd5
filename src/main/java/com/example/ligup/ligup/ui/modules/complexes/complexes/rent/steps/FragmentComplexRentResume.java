/*
 * Shows the final summary of a facility rental (date, time, price, facility and complex) and lets
 * the user pick one payment method before submitting the booking to the server. The caller fills
 * the public fields and then calls initView, which writes the summary and builds one selectable
 * row per payment method of complexFacilityEntry. Tapping a row records its key in
 * paymentMethodSelected, and the continue button passes that key to request, which posts a
 * hand-built JSON body through Retrofit. loadData then reads the response and either opens the
 * payment screen, confirms the booking and returns home, or shows an error. Facility, complex and
 * time-slot details come from static state on Util, not only from this fragment's fields.
 */
package com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.TimeAssignationHeader;
import com.example.ligup.ligup.models.entities.objects.ComplexFacilityEntry;
import com.example.ligup.ligup.models.entities.objects.ComplexTimeSlotPaymentTypeMethodEntry;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.payment.GeneralPaymentActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * The summary screen and its payment picker share one fragment. The host activity must implement
 * OnFragmentInteractionListener, or attaching throws.
 */
public class FragmentComplexRentResume extends Fragment {

    private ProgressBar progress;
    private TextView dateTextView;
    private TextView timeTextView;
    private TextView priceTextView;

    private TextView date2TextView;
    private TextView time2TextView;
    private TextView price2TextView;
    private TextView facility2TextView;

    private View mainView;

    /**
     * time, price and dateString are already-formatted strings shown as they are; price is also
     * sent unchanged in the request body.
     */
    public String time = "";
    public String tagId = "";
    public String price = "";
    private String typeId = "";
    public String dateString = "";
    /**
     * Supplies the payment methods listed by initView; the facility name shown comes from
     * Util.complexFacilityEntry instead.
     */
    public ComplexFacilityEntry complexFacilityEntry;

    /**
     * Must be assigned before initView or request runs, since both read its id without a null
     * check.
     */
    public UserEntry userEntry;

    private TextView complexTextView;

    private TextView facilityTextView;
    private View paymentMethodView;
    private Button continueButton;


    /**
     * Holds the radio indicator of every payment row, so one tap can hide all of them and then
     * show only the tapped one.
     */
    public List<ImageView> radioButtonImageViews = new ArrayList<>();

    /**
     * Holds the key of the tapped payment method. It stays at its initial empty value until a row
     * is tapped, and the continue button checks it before sending anything.
     */
    public String paymentMethodSelected = "";

    public FragmentComplexRentResume() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_complex_rent_resume, container, false);
    }

    /**
     * Views are looked up here because getView() returns the layout from onCreateView by now.
     * initView relies on these fields, so it must not be called before this method has run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progress = (ProgressBar) getView().findViewById(R.id.progress);
        mainView = getView().findViewById(R.id.mainView);
        dateTextView = (TextView) getView().findViewById(R.id.dateTextView);
        timeTextView = (TextView) getView().findViewById(R.id.timeTextView);
        priceTextView = (TextView) getView().findViewById(R.id.priceTextView);

        date2TextView = (TextView) getView().findViewById(R.id.date2TextView);
        time2TextView = (TextView) getView().findViewById(R.id.time2TextView);
        price2TextView = (TextView) getView().findViewById(R.id.price2TextView);

        continueButton = (Button) getView().findViewById(R.id.continueButton);

        complexTextView = (TextView) getView().findViewById(R.id.complexTextView);

        facilityTextView = (TextView) getView().findViewById(R.id.facilityTextView);
        facility2TextView = (TextView) getView().findViewById(R.id.facility2TextView);
        paymentMethodView = (View) getView().findViewById(R.id.paymentMethodView);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no payment row has been tapped, the field still holds its initial value, so
                // the user sees the dialog below and no request is made.
                if(paymentMethodSelected != "") {
                    request(paymentMethodSelected);
                }else{
                    new android.app.AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage("Debe seleccionar un tipo de pago antes de continuar")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
    }

    /**
     * Fills both copies of the summary and rebuilds the payment list from scratch, so calling it
     * again shows no duplicate rows.
     */
    public void initView(){
        timeTextView.setText(time);
        dateTextView.setText(dateString);
        priceTextView.setText(price);

        facilityTextView.setText(Util.complexFacilityEntry.getName());

        time2TextView.setText(time);
        date2TextView.setText(dateString);
        // Only the second price label gets a dollar sign; for price "15.000" the labels read
        // "15.000" and "$15.000".
        price2TextView.setText("$"+price);

        facility2TextView.setText(Util.complexFacilityEntry.getName());

        System.out.println(userEntry.getId());
        complexTextView.setText(Util.complexEntry.getName());

        // A new list is made because the rows from an earlier call are removed just below, and
        // their indicators must not be toggled any more.
        radioButtonImageViews = new ArrayList<>();

        if(((LinearLayout) paymentMethodView).getChildCount() > 0) {
            ((LinearLayout) paymentMethodView).removeAllViews();
        }

        // If the facility, its payment type or its method list is null or empty, no rows are
        // added. The user can then never select a method, and continue always shows the error
        // dialog.
        if(complexFacilityEntry != null && complexFacilityEntry.getPayment_type() !=null && complexFacilityEntry.getPayment_type().getMethods() != null && complexFacilityEntry.getPayment_type().getMethods().size() > 0){
            for(final ComplexTimeSlotPaymentTypeMethodEntry complexTimeSlotPaymentTypeMethodEntry:complexFacilityEntry.getPayment_type().getMethods()){
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.cell_complex_resume_payment_method, null);

                TextView descriptionTextView = (TextView) popupView.findViewById(R.id.descriptionTextView);
                TextView titleTextView = (TextView) popupView.findViewById(R.id.titleTextView);
                Button paymentMethodButton = (Button) popupView.findViewById(R.id.paymentMethodButton);
                ImageView paymentMethodImageView = (ImageView) popupView.findViewById(R.id.paymentMethodImageView);

                // Only the key "reservation" gets the on-site icon; every other key gets the web
                // payment icon.
                if(complexTimeSlotPaymentTypeMethodEntry.getKey().equals("reservation")){
                    paymentMethodImageView.setImageResource(R.drawable.payment_method_onsite);
                }else{
                    paymentMethodImageView.setImageResource(R.drawable.payment_method_webpay);
                }

                // Final so the click listener below can capture the indicator of this row.
                final ImageView radioButtonImageView = (ImageView) popupView.findViewById(R.id.radioButtonImageView);

                radioButtonImageViews.add(radioButtonImageView);

                paymentMethodButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides every row's indicator first, so exactly one stays visible, and the
                        // stored key always matches the visible indicator.
                        for(ImageView imageView:radioButtonImageViews){
                            imageView.setVisibility(View.GONE);
                        }
                        radioButtonImageView.setVisibility(View.VISIBLE);
                        paymentMethodSelected = complexTimeSlotPaymentTypeMethodEntry.getKey();
                    }
                });


                descriptionTextView.setText(complexTimeSlotPaymentTypeMethodEntry.getContent());
                titleTextView.setText(complexTimeSlotPaymentTypeMethodEntry.getTitle());

                ((LinearLayout) paymentMethodView).addView(popupView);

                // Adds a full-width divider one pixel high after each row, the last row included.
                LinearLayout view = new LinearLayout(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
                view.setLayoutParams(params);
                view.setOrientation(LinearLayout.VERTICAL);
                view.setBackgroundColor(Color.parseColor("#DDDDDD"));
                ((LinearLayout) paymentMethodView).addView(view);
            }
        }
    }

    /**
     * The request.
     */
    private void request(final String paymentMethod){
        // Shows the progress bar in place of the content while the request runs; every branch
        // below restores the content.
        mainView.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);


        // Builds a new Retrofit adapter on each call, using the shared endpoint and the request
        // interceptor kept on Util.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor);
        RestAdapter adapter = builder.build();

        final ConnectionService service = adapter.create(ConnectionService.class);

        // Without a context or a network connection, nothing is sent and the offline branch shows
        // a connection error.
        if(getContext() != null && Util.isNetworkConnected(getContext())) {
            // This console copy removes dots from price (15.000 becomes 15000), while the body
            // actually sent below uses price as stored.
            System.out.println("{\"complex_time_assignation_type_id\":1,\"lease_entity_id\": \"" + Util.complexFacilityEntry.getId() + "\",\"lease_entity_type\": \"ComplexFacility\",\"range\": \"" + Util.selectedComplexRentTimeTagMemory.getRange() + "\",\"renter_entity_type\": \"User\",\"renter_entity_id\": \"" + userEntry.getId() + "\",\"price\": \"" + price.replace(".","") + "\",\"date\": \"" + Util.selectedComplexRentTimeTagMemory.getDate() + "\",\"start_time\": \"" + Util.selectedComplexRentTimeTagMemory.getStart_time() + "\",\"end_time\": \"" + Util.selectedComplexRentTimeTagMemory.getEnd_time() + "\",\"payment_method\":\"" + paymentMethod + "\"}");
            // The body is built by string concatenation. complex_time_assignation_type_id is fixed
            // at 1 and the entity types are fixed at ComplexFacility and User. The facility id,
            // date, time and range come from Util's static selection, the renter id comes from
            // userEntry, and payment_method comes from the tapped row.
            service.setTimeAssignations("application/json", new TypedString("{\"complex_time_assignation_type_id\":1,\"lease_entity_id\": \"" + Util.complexFacilityEntry.getId() + "\",\"lease_entity_type\": \"ComplexFacility\",\"range\": \"" + Util.selectedComplexRentTimeTagMemory.getRange() + "\",\"renter_entity_type\": \"User\",\"renter_entity_id\": \"" + userEntry.getId() + "\",\"price\": \"" + price + "\",\"date\": \"" + Util.selectedComplexRentTimeTagMemory.getDate() + "\",\"start_time\": \"" + Util.selectedComplexRentTimeTagMemory.getStart_time() + "\",\"end_time\": \"" + Util.selectedComplexRentTimeTagMemory.getEnd_time() + "\",\"payment_method\":\"" + paymentMethod + "\"}"), new Callback<TimeAssignationHeader>() {

                @Override
                public void success(TimeAssignationHeader userHeader, Response arg1) {
                    // Callbacks can arrive after the fragment is detached. Checking getContext
                    // skips all view work and dialogs in that case.
                    if (getContext() != null) {
                        mainView.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        loadData(userHeader);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Any Retrofit failure, network or HTTP, gives the same connection error text,
                    // and the content is shown again so the user can retry.
                    if (getContext() != null) {
                        mainView.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        new android.app.AlertDialog.Builder(getContext())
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
            });
        }else{
            // Offline case: the content is shown again with the same connection error used for
            // failed requests.
            if(getContext()!=null){
                if (getContext() != null) {
                    mainView.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    new android.app.AlertDialog.Builder(getContext())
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
        }
    }

    /**
     * Load data.
     */
    private void loadData(TimeAssignationHeader timeAssignationHeader) {
        // The error flag is compared as the string "true"; any other value goes on to check the
        // data code.
        if(timeAssignationHeader.getError().equals("true")) {
            new android.app.AlertDialog.Builder(getContext())
                    .setTitle("Error")
                    .setMessage("Error con los datos suministrados, verifique y vuelva a intentar más tarde.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            // Only data code "200" counts as success; any other code shows an error built from the
            // server's error map.
            if(timeAssignationHeader.getData().getCode().equals("200")) {
                // A payment order code that is null, empty or the literal text "null" means
                // nothing is left to pay online. In that case the booking is simply confirmed.
                if(timeAssignationHeader.getData().getPaymentOrderCode() != null && !timeAssignationHeader.getData().getPaymentOrderCode().equals("") && !timeAssignationHeader.getData().getPaymentOrderCode().equals("null")) {
                    Intent intent = new Intent().setClass(getActivity(), GeneralPaymentActivity.class);
                    // The payment order code is passed to the payment activity under the "url"
                    // extra.
                    intent.putExtra("url", timeAssignationHeader.getData().getPaymentOrderCode());
                    startActivity(intent);
                }else{
                    new android.app.AlertDialog.Builder(getContext())
                            .setTitle("Éxito!")
                            .setMessage("Se ha creado tu reserva con éxito.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // After a confirmed booking, Ok opens the home activity with
                                    // menuType 2.
                                    Intent intent = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
                                    intent.putExtra("menuType",2);
                                    startActivity(intent);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                }
            }else{
                // Default text, used when the server sends no error map or an empty one.
                String errorMessage = "Error con los datos suministrados, verifique y vuelva a intentar más tarde.";
                if(timeAssignationHeader.getData().getError()!=null && timeAssignationHeader.getData().getError().size()>0) {
                    // Each value overwrites the message, so only the last value in the map's
                    // iteration order is shown. Square brackets are stripped, so a value printing
                    // as [Slot taken] becomes Slot taken.
                    for (Object complexError : timeAssignationHeader.getData().getError().values()) {
                        errorMessage = complexError.toString().replace("[","").replace("]","");
                    }
                }
                new android.app.AlertDialog.Builder(getContext())
                        .setTitle("Error")
                        .setMessage(errorMessage)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting the context enforces the host contract early: a host without the interface fails
        // at attach time, not later.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference so the fragment does not keep its detached host activity.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * Set in onAttach and cleared in onDetach; the interface declares no methods.
     */
    private OnFragmentInteractionListener listener;
}
