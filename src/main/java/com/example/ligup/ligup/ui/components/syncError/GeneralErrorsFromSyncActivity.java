/*
 * Shows the errors from the last sync as a list built from the shared Util.syncHeader, and lets
 * the user open entries that can be corrected. syncMessages merges the editable entries and the
 * plain non-editable strings into one list, which both the adapter and the item-click handler use.
 * Tapping a row with a non-empty rut stores that entry in Util.editableMessagesSyncMemory and
 * starts ActivityCreateParticipantActivity. On return, onRestart rebuilds the list and checks
 * again whether the empty-state view should show.
 */
package com.example.ligup.ligup.ui.components.syncError;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.EditableMessagesSyncMemory;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.create.ActivityCreateParticipantActivity;
import com.example.ligup.ligup.util.Util;

import java.util.ArrayList;
import java.util.List;

public class GeneralErrorsFromSyncActivity extends AppCompatActivity{
    /**
     * Kept as a field so onRestart can cast it back and refill the rows.
     */
    private ListAdapter listAdapter;
    private ProgressBar progressBar;
    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.errors_from_sync);

        final ListView listView = findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        noDataView = findViewById(R.id.noDataTextView);

        Button backButton = findViewById(R.id.backButton);

        backButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The click handler indexes this same list, and the adapter refills it in place on
        // restart, so positions keep matching the rows shown.
        final List<EditableMessagesSyncMemory> editableMessagesSyncMemories = syncMessages();

        listAdapter = new GeneralErrorFromSyncAdapter(this, editableMessagesSyncMemories);


        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id){
                // Rows without a rut, such as the wrapped non-editable messages, ignore taps.
                if(!editableMessagesSyncMemories.get(position).getRut().equals("")){
                    // Set before startActivity so the chosen entry is already in place when the
                    // next screen starts; the Intent itself carries no extras.
                    Util.editableMessagesSyncMemory = editableMessagesSyncMemories.get(position);

                    Intent intent = new Intent().setClass(GeneralErrorsFromSyncActivity.this, ActivityCreateParticipantActivity.class);
                    startActivity(intent);
                }
            }

        });

        // The empty state depends on both lists in Util.syncHeader, not on the adapter's rows;
        // Util.syncHeader and its messages must be non-null here.
        if(Util.syncHeader.getMessages().getEditable().size() == 0 && Util.syncHeader.getMessages().getNoEditable().size() == 0){
            noDataView.setVisibility(View.VISIBLE);
        }else{
            noDataView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();



        // Rebuilt from Util.syncHeader when coming back from another screen.
        ((GeneralErrorFromSyncAdapter)listAdapter).setEditableMessagesSyncMemories(syncMessages());
        ((GeneralErrorFromSyncAdapter)listAdapter).notifyDataSetChanged();

        if(Util.syncHeader.getMessages().getEditable().size() == 0 && Util.syncHeader.getMessages().getNoEditable().size() == 0){
            noDataView.setVisibility(View.VISIBLE);
        }else{
            noDataView.setVisibility(View.GONE);
        }
        Util.refreshData=1;

    }

    /**
     * Editable entries come first, followed by one entry per non-editable string. With 2 editable
     * entries and 1 non-editable string, the result has 3 rows, and the last has no arrow and
     * cannot be opened.
     */
    private List<EditableMessagesSyncMemory> syncMessages() {
        final List<EditableMessagesSyncMemory> editableMessagesSyncMemories = new ArrayList<>();
        editableMessagesSyncMemories.addAll(Util.syncHeader.getMessages().getEditable());

        // Non-editable messages are wrapped as entries without a rut
        for (String messageNoEditable: Util.syncHeader.getMessages().getNoEditable()){
            EditableMessagesSyncMemory editableMessagesSyncMemory = new EditableMessagesSyncMemory();

            // The empty rut hides the arrow and blocks the tap; the single "Error" key holds the
            // one message, so the adapter's join shows it unchanged.
            editableMessagesSyncMemory.setRut("");
            List<String> messages = new ArrayList<>();
            messages.add(messageNoEditable);
            ArrayMap<String, List<String>> message = new ArrayMap<>();
            message.put("Error", messages);
            editableMessagesSyncMemory.setMessage(message);

            editableMessagesSyncMemories.add(editableMessagesSyncMemory);
        }
        return editableMessagesSyncMemories;
    }
}
