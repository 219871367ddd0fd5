/*
 * Shows the participant held in the shared Util.activityAttendanceEntry for confirmation and, on
 * accept, records their attendance on the server. onCreate reads that entry to fill the name, rut
 * and photo, then wires four buttons. Back and cancel simply finish. Accept hides the content
 * behind a progress view and sends a Retrofit request addressed by Util.userLogin,
 * Util.activityEntry and Util.activitySessionEntry. On success it raises Util.qrFlag, marks the
 * matching rows of Util.assistanceMemories as attended and finishes; on failure it shows an error
 * dialog and stays open. The shared Util fields must be set before this screen starts.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.session.detail.attendances;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.SimpleResponseHeader;
import com.example.ligup.ligup.models.entities.objects.ActivityAttendanceEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class ActivityAttendaceConfirmationActivity extends AppCompatActivity {

    /**
     * Shown again by every outcome of the accept button; hidden only while a request is pending.
     */
    private View mainView;
    /**
     * Visible only while a request is pending. This and mainView are fields so the Retrofit
     * callbacks can reach them after onCreate returns.
     */
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendace_confirmation);
        final Button backButton= (Button)findViewById(R.id.backButton);
        final Button acceptButton=(Button)findViewById(R.id.acceptButton);
        final Button cancelButton=(Button)findViewById(R.id.cancelButton);
        final ImageView photoImageView=(ImageView)findViewById(R.id.photoImageView);
        final TextView nameTextView=(TextView)findViewById(R.id.nameTextView);
        final TextView rutTextView=(TextView)findViewById(R.id.rutTextView);

        progressBar=findViewById(R.id.progress);

        mainView=findViewById(R.id.mainView);

        // getName, getF_lastname and getM_lastname are appended in that order, separated by a
        // single space. Each is added only when it is non-null and non-empty, so a missing entry
        // leaves the text empty.
        String names="";
        if(Util.activityAttendanceEntry!=null && Util.activityAttendanceEntry.getRegistration()!=null
                && Util.activityAttendanceEntry.getRegistration().getUser()!=null
                && Util.activityAttendanceEntry.getRegistration().getUser().getName()!=null
                && !Util.activityAttendanceEntry.getRegistration().getUser().getName().equals("")){
            names+=Util.activityAttendanceEntry.getRegistration().getUser().getName();
        }

        if(Util.activityAttendanceEntry!=null && Util.activityAttendanceEntry.getRegistration()!=null
                && Util.activityAttendanceEntry.getRegistration().getUser()!=null
                && Util.activityAttendanceEntry.getRegistration().getUser().getF_lastname()!=null
                && !Util.activityAttendanceEntry.getRegistration().getUser().getF_lastname().equals("")){
            names+=(names.isEmpty()?"":" ")+Util.activityAttendanceEntry.getRegistration().getUser().getF_lastname();
        }

        if(Util.activityAttendanceEntry!=null && Util.activityAttendanceEntry.getRegistration()!=null
                && Util.activityAttendanceEntry.getRegistration().getUser()!=null
                && Util.activityAttendanceEntry.getRegistration().getUser().getM_lastname()!=null
                && !Util.activityAttendanceEntry.getRegistration().getUser().getM_lastname().equals("")){
            names+=(names.isEmpty()?"":" ")+Util.activityAttendanceEntry.getRegistration().getUser().getM_lastname();
        }

        // Set even when empty, so the layout's placeholder text is replaced by nothing.
        nameTextView.setText(names);

        if(Util.activityAttendanceEntry!=null && Util.activityAttendanceEntry.getRegistration()!=null
                && Util.activityAttendanceEntry.getRegistration().getUser()!=null
                && Util.activityAttendanceEntry.getRegistration().getUser().getRut()!=null
                && !Util.activityAttendanceEntry.getRegistration().getUser().getRut().equals("")){
            // When the rut is missing this view keeps whatever text the layout gives it.
            rutTextView.setText(Util.activityAttendanceEntry.getRegistration().getUser().getRut());}

        if(Util.activityAttendanceEntry!=null && Util.activityAttendanceEntry.getRegistration()!=null
                && Util.activityAttendanceEntry.getRegistration().getUser()!=null
                && Util.activityAttendanceEntry.getRegistration().getUser().getPhoto()!=null
                && !Util.activityAttendanceEntry.getRegistration().getUser().getPhoto().isEmpty()){
            // The URL is the endpoint plus "/imagecache/profile/" plus the photo value; a photo of
            // "p.jpg" loads endpoint + "/imagecache/profile/p.jpg". Picasso fetches it
            // asynchronously. With no photo, the view keeps the layout's image.
            Picasso.with(ActivityAttendaceConfirmationActivity.this).load(Constants.endpoint+"/imagecache/profile/"+ Util.activityAttendanceEntry.getRegistration().getUser().getPhoto()).into(photoImageView);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Swapping the views first keeps the buttons out of reach while the request is in
                // flight.
                mainView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // The body is built only when Util.activityAttendanceEntry is set.
                // With id 42 the body is {"attendances": {"42":true }}.
                String json=Util.activityAttendanceEntry!=null ? "{\"attendances\": {\""+ Util.activityAttendanceEntry.getId()+"\":true }}" : null;

                // A new Retrofit service is built on every tap; Util.requestInterceptor is applied
                // to each request it sends.
                final ConnectionService connectionService= new RestAdapter.Builder()
                        .setEndpoint(Constants.endpoint)
                        .setRequestInterceptor(Util.requestInterceptor)
                        .build()
                        .create(ConnectionService.class);

                System.out.println(json);

                // Without a login, activity, session and attendance entry the request cannot be
                // addressed. The user is sent to the splash screen instead, and this screen stays on the back stack.
                if(Util.userLogin!=null && Util.activityEntry!=null && Util.activitySessionEntry!=null && Util.activityAttendanceEntry!=null) {
                    // Arguments are the content type, the user's api token, the activity id, the
                    // session id and the JSON body. The callback is asynchronous, so the views are
                    // restored inside it and not here.
                    connectionService.setAssistance("application/json", Util.userLogin.getApi_token(),Util.activityEntry.getId(),Util.activitySessionEntry.getId(), new TypedString(json), new Callback<SimpleResponseHeader>() {
                        @Override
                        public void success(SimpleResponseHeader simpleResponseHeader, Response response) {
                            // Restored before finish() so the screen is consistent if finishing is
                            // delayed.
                            mainView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            // Raised only on the success path; the failure and missing-state paths
                            // leave it unchanged.
                            Util.qrFlag=true;

                            // i mirrors the loop index. Every cached entry whose rut matches is
                            // marked "1", so duplicates are all updated. The list may end with the
                            // null placeholder of a page not loaded yet, which is passed over.
                            int i=0;
                            if(Util.assistanceMemories!=null && Util.assistanceMemories.size()>0) {
                                for (ActivityAttendanceEntry assistanceMemory : Util.assistanceMemories) {
                                    // Each non-null cached entry is dereferenced through
                                    // registration, user and rut without checks, so all of them
                                    // must be present. Matching is by rut, not by entry id.
                                    if (assistanceMemory != null && assistanceMemory.getRegistration().getUser().getRut().equals(Util.activityAttendanceEntry.getRegistration().getUser().getRut())) {
                                        // get(i) is the same element as assistanceMemory. The
                                        // adapter draws "1" as the checked icon the next time the
                                        // row is bound.
                                        Util.assistanceMemories.get(i).setAttendance("1");
                                    }
                                    i++;
                                }
                            }


                            // Runs after the cache update, so the screen returned to already holds
                            // the new attendance value.
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mainView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            // The screen stays open and the views are usable again, so the user
                            // can press accept to retry.
                            new AlertDialog.Builder(ActivityAttendaceConfirmationActivity.this)
                                    .setTitle("Error")
                                    .setMessage("No se pudo pasar asistencia, intente nuevamente más tarde!")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        // Left empty: pressing the button only closes the dialog.
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    });
                }
                else{
                    // Views are restored at once because no request was sent.
                    mainView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setClass(ActivityAttendaceConfirmationActivity.this, SplashScreenActivity.class);
                    startActivity(intent);
                }

            }
        });

        // Same effect as the back button: nothing is sent.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
