/*
 * Shows one participant's details, or the user's own profile, all read from the shared static
 * Util.participantMemory; it reads no intent extras. onCreate wires up the back and edit buttons
 * and then calls loadView. loadView fills in the name, email, status, photos and the
 * additional-data list, or opens the splash screen when no participant user is held. onRestart
 * calls loadView again. Util.parentEditProfile picks which permission key guards editing and also
 * decides whether the edit menu is offered, and Util.findParticipantNextView decides whether the
 * status row is hidden.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.example.ligup.ligup.R;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.create.ActivityCreateParticipantActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;
import com.squareup.picasso.Picasso;

public class ActivityUserDetailActivity extends AppCompatActivity {
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail);
        // Crash reporting starts only when the Constants flag is on.
        if(Constants.bugTrackerOn){
            Bugsnag.init(this);
        }
        listView = this.findViewById(R.id.listView);
        Button backButton = this.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button editButton = this.findViewById(R.id.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches start the same edit screen; only the permission key and label
                // differ. If parentEditProfile is neither "participant" nor "profile", the tap
                // does nothing.
                if(Util.parentEditProfile.equals("participant")) {
                    // A failed date check only shows an alert. Its Ok button has an empty handler,
                    // so tapping it just closes the dialog and no edit screen opens.
                    if(!Util.checkDate(ActivityUserDetailActivity.this)){
                        new AlertDialog.Builder(ActivityUserDetailActivity.this)
                                .setTitle("Error")
                                .setMessage("Hay una inconsistencia con la data del celular, has cambiado la fecha de tu dispositivo?")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }else{
                        // The edit screen opens only when Util.getModuleStatus allows the
                        // "activities.registrations.update" key.
                        if (Util.getModuleStatus("activities.registrations.update", ActivityUserDetailActivity.this, "Edición de participante", null)) {
                        Intent intent = new Intent().setClass(ActivityUserDetailActivity.this, ActivityCreateParticipantActivity.class);
                            // The document type and country extras are added only when the
                            // participant, its user and both ids are all non-null. Otherwise the
                            // edit screen starts without them.
                            if(Util.participantMemory != null && Util.participantMemory.getUser() != null && Util.participantMemory.getUser().getIdentity_document_type_id() != null && Util.participantMemory.getUser().getCountry_id() != null) {
                            intent.putExtra("typeId", Util.participantMemory.getUser().getIdentity_document_type_id());
                            intent.putExtra("countryId", Util.participantMemory.getUser().getCountry_id());
                            }
                        startActivity(intent);
                    }
                }
                }else if(Util.parentEditProfile.equals("profile")){
                    if(!Util.checkDate(ActivityUserDetailActivity.this)){
                        new AlertDialog.Builder(ActivityUserDetailActivity.this)
                                .setTitle("Error")
                                .setMessage("Hay una inconsistencia con la data del celular, has cambiado la fecha de tu dispositivo?")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }else{
                        // Same flow as the participant branch, but guarded by the "profile.update"
                        // key.
                        if (Util.getModuleStatus("profile.update", ActivityUserDetailActivity.this, "Edición de perfil", null)) {
                        Intent intent = new Intent().setClass(ActivityUserDetailActivity.this, ActivityCreateParticipantActivity.class);
                        if(Util.participantMemory != null && Util.participantMemory.getUser() != null && Util.participantMemory.getUser().getIdentity_document_type_id() != null && Util.participantMemory.getUser().getCountry_id() != null) {
                            intent.putExtra("typeId", Util.participantMemory.getUser().getIdentity_document_type_id());
                            intent.putExtra("countryId", Util.participantMemory.getUser().getCountry_id());
                        }
                        startActivity(intent);
                    }

                }
                }
            }
        });
        loadView();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Because && binds tighter than ||, the menu appears either when the participant
        // permissions say edit is "true" or whenever parentEditProfile is "profile".
        if (Util.participantPermissions != null && Util.participantPermissions.getEdit() != null && Util.participantPermissions.getEdit().equals("true") || Util.parentEditProfile.equals("profile")) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_edit_participant, menu);
            return true;
        } else {
            // Returning false keeps the options menu from being shown.
            return false;
        }
    }
    /**
     * Reads everything from Util.participantMemory on every call, so calling it again picks up
     * changes made to that shared object.
     */
    private void loadView() {
        TextView nameTextView = this.findViewById(R.id.nameTextView);
        TextView emailTextView = this.findViewById(R.id.emailTitleTextView);
        TextView statusTextView = this.findViewById(R.id.statusTextView);
        ImageView statusWhiteImageView = findViewById(R.id.statusWhiteImageView);
        ImageView statusImageView = findViewById(R.id.statusImageView);
        ImageView photoImageView = findViewById(R.id.photoImageView);
        ImageView blurImageView = findViewById(R.id.blurImageView);
        // A participant without a user sends the app to the splash screen. This activity is not
        // finished first.
        if (Util.participantMemory != null && Util.participantMemory.getUser() != null) {
            if (Util.participantMemory != null && Util.participantMemory.getAdditionaldata() != null) {
                // The list of extra name/value fields is filled only when the participant has
                // additional data.
                ActivityUserDetailAdapter userDetailAdapter = new ActivityUserDetailAdapter(this, Util.participantMemory.getAdditionaldata());
                listView.setAdapter(userDetailAdapter);
            }
            String name = "";
            // Name parts are joined with single spaces, and null parts are skipped. A null first
            // name with last names "Perez" and "Gomez" gives " Perez Gomez".
            if (Util.participantMemory != null && Util.participantMemory.getUser() != null && Util.participantMemory.getUser().getName() != null) {
                name = Util.participantMemory.getUser().getName();
            }
            if (Util.participantMemory != null && Util.participantMemory.getUser() != null && Util.participantMemory.getUser().getF_lastname() != null) {
                name = name + " " + Util.participantMemory.getUser().getF_lastname();
            }
            if (Util.participantMemory != null && Util.participantMemory.getUser() != null && Util.participantMemory.getUser().getM_lastname() != null) {
                name = name + " " + Util.participantMemory.getUser().getM_lastname();
            }
            nameTextView.setText(name);
            // With a null email the view keeps whatever text it already had.
            if (Util.participantMemory != null && Util.participantMemory.getUser() != null && Util.participantMemory.getUser().getEmail() != null) {
                emailTextView.setText(Util.participantMemory.getUser().getEmail());
            }
            // When reached through the "detailParticipant" flow, the status dot, label and white
            // backing image are all hidden.
            if (Util.findParticipantNextView.equals("detailParticipant")){
                statusImageView.setVisibility(View.GONE);
                statusTextView.setVisibility(View.GONE);
                statusWhiteImageView.setVisibility(View.GONE);
            }else if (Util.participantMemory != null && Util.participantMemory.getStatus() != null) {
                switch (Util.participantMemory.getStatus()) {
                    case "active":
                        statusImageView.setImageResource(R.drawable.green);
                        statusTextView.setText("Activo");
                        break;
                    case "waiting":
                        statusImageView.setImageResource(R.drawable.yellow);
                        statusTextView.setText("Esperando");
                        break;
                    case "disabled":
                        statusImageView.setImageResource(R.drawable.red);
                        statusTextView.setText("Desactivado");
                        break;
                    // Unknown status strings show the white dot and "Sin estatus", the same as a
                    // null status.
                    default:
                        statusImageView.setImageResource(R.drawable.white);
                        statusTextView.setText("Sin estatus");
                        break;
                }
            } else {
                statusImageView.setImageResource(R.drawable.white);
                statusTextView.setText("Sin estatus");
            }
            // The same photo URL is loaded into both the photo and the blur background. With no
            // photo, neither view is changed, so a reload keeps any earlier image.
            if(Util.participantMemory.getUser().getPhoto() != null && !Util.participantMemory.getUser().getPhoto().isEmpty()){
                Picasso.with(ActivityUserDetailActivity.this).load(Constants.endpoint+"/imagecache/profile/"+Util.participantMemory.getUser().getPhoto()).into(photoImageView);
                Picasso.with(ActivityUserDetailActivity.this).load(Constants.endpoint+"/imagecache/profile/"+Util.participantMemory.getUser().getPhoto()).into(blurImageView);
            }
        } else {
            Intent intent = new Intent().setClass(ActivityUserDetailActivity.this, SplashScreenActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        loadView();
    }

}
