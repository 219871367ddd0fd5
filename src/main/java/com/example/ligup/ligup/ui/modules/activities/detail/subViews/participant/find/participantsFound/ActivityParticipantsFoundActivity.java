/*
 * Shows the participants held in the shared static Util.foundParticipantsMemories in a list. If
 * that list is null, it opens the splash screen instead. Tapping a row wraps the UserEntry in a
 * ParticipantMemory and rebuilds its additional data with readable profile fields first. It stores
 * the result in Util.participantMemory and then starts the user detail screen.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.find.participantsFound;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.ParticipantMemory;
import com.example.ligup.ligup.models.entities.objects.UserAdditionalDataEntry;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.detail.ActivityUserDetailActivity;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ActivityParticipantsFoundActivity extends AppCompatActivity {

    private ListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.found_participants_list);
        Button backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView participantsListView = findViewById(R.id.participantsListView);

        // The shared list is the only data source here. Nothing is loaded when it is absent.
        if (Util.foundParticipantsMemories != null) {
            listAdapter = new ActivityFoundParticipantsAdapter(this, Util.foundParticipantsMemories);
            participantsListView.setAdapter(listAdapter);
            participantsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Items come from the adapter's list, so the cast matches the UserEntry rows
                    // the adapter serves.
                    UserEntry participantMemory = (UserEntry) parent.getItemAtPosition(position);
                    ParticipantMemory participantMemoryObject = new ParticipantMemory(participantMemory);
                    if (participantMemoryObject.getUser() != null) {
                        // Holds the labelled profile fields in display order: RUT, birth date,
                        // phone, gender. Each is added only when non-null and non-empty.
                        List<UserAdditionalDataEntry> user = new ArrayList<>();
                        if (participantMemoryObject.getUser().getRut() != null && !participantMemoryObject.getUser().getRut().equals(""))
                            user.add(new UserAdditionalDataEntry("RUT", participantMemoryObject.getUser().getRut()));
                        if (participantMemoryObject.getUser().getBirthdate() != null && !participantMemoryObject.getUser().getBirthdate().equals(""))
                            user.add(new UserAdditionalDataEntry("Fecha de nacimiento", Util.convertDateFormater(participantMemoryObject.getUser().getBirthdate(), 7)));
                        if (participantMemoryObject.getUser().getPhone() != null && !participantMemoryObject.getUser().getPhone().equals(""))
                            user.add(new UserAdditionalDataEntry("Teléfono", participantMemoryObject.getUser().getPhone()));
                        if (participantMemoryObject.getUser().getGender() != null && !participantMemoryObject.getUser().getGender().equals("")) {
                            // Maps "M" to "Masculino" and "F" to "Femenino". Any other non-empty
                            // value becomes "No especificado".
                            String gender = participantMemoryObject.getUser().getGender().equals("M") ? "Masculino" : participantMemoryObject.getUser().getGender().equals("F") ? "Femenino" : "No especificado";
                            user.add(new UserAdditionalDataEntry("Género", gender));
                        }
                        // Additional data already on the object is appended after the profile
                        // fields. The combined list then replaces it, so the profile fields come
                        // first.
                        if (participantMemoryObject.getAdditionaldata() != null)
                            user.addAll(participantMemoryObject.getAdditionaldata());
                        participantMemoryObject.setAdditionaldata(user);
                    }
                    // Assigned before the detail activity is started.
                    Util.participantMemory = participantMemoryObject;
                    Intent myIntent = new Intent().setClass(ActivityParticipantsFoundActivity.this, ActivityUserDetailActivity.class);
                    startActivity(myIntent);
                }
            });
        } else {
            // This screen is not finished, so it stays on the back stack under the splash screen.
            Intent myIntent = new Intent().setClass(this, SplashScreenActivity.class);
            startActivity(myIntent);
        }
    }
}
