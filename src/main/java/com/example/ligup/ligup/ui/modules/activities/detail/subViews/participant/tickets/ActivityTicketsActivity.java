/*
 * Lists the tickets of the activity held in the shared static Util.activityEntry, with a
 * placeholder view when it has none. Picking a ticket sets Util.parentEditProfile to "frontend"
 * and Util.activityTicketEntry to the chosen ticket, then opens RUT verification. After the list
 * is built, onCreate may skip the choice and open verification at once.
 */
package com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.tickets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.ActivityTicketEntry;
import com.example.ligup.ligup.ui.modules.activities.actions.ActivityVerifyRutUserActivity;
import com.example.ligup.ligup.util.Util;

public class ActivityTicketsActivity extends AppCompatActivity {
    public String entityId = "", entityType = "";
    public boolean isLoadingData = false;
    public GeneralActivityTicketAdapter listAdapter;
    private RecyclerView listView;
    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tickets_activity);
        Button backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.listView);
        // Shown by loadData in place of the list content when there are no tickets.
        noDataView = findViewById(R.id.noDataTextView);
        listView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        listView.setLayoutManager(llm);
        // Runs before the single-ticket check, so the list is already in place under the
        // verification screen.
        loadData();
        // A single free ticket skips the list and goes straight to verification
        if (Util.activityEntry != null && Util.activityEntry.getTickets() != null && Util.activityEntry.getTickets().size() == 1 && (Util.activityEntry.getTickets().get(0).getPrice() == null || Util.activityEntry.getTickets().get(0).getPrice().equals("") || Util.activityEntry.getTickets().get(0).getPrice().equals("0"))) {
            Util.parentEditProfile = "frontend";
            Util.activityTicketEntry = Util.activityEntry.getTickets().get(0);
            Intent myIntent = new Intent().setClass(this, ActivityVerifyRutUserActivity.class);
            startActivity(myIntent);
        }
    }

    /**
     * The list stays visible in both branches. Only the placeholder's visibility changes.
     */
    private void loadData() {
        listView.setVisibility(View.VISIBLE);

        if ((Util.activityEntry != null && Util.activityEntry.getTickets() != null) && Util.activityEntry.getTickets().size() >= 1) {
            noDataView.setVisibility(View.GONE);
            this.listAdapter = new GeneralActivityTicketAdapter(Util.activityEntry.getTickets());
            // Must be called before rows bind. The adapter uses this context for display metrics
            // and for the gray background of paid tickets.
            this.listAdapter.setContext(this);
            listView.setAdapter(this.listAdapter);
            this.listAdapter.setOnClickItemListener(new GeneralActivityTicketAdapter.OnClickItemListener() {
                @Override
                public void click(int position) {
                    Util.parentEditProfile = "frontend";
                    Util.activityTicketEntry = Util.activityEntry.getTickets().get(position);
                    Intent myIntent = new Intent().setClass(ActivityTicketsActivity.this, ActivityVerifyRutUserActivity.class);
                    startActivity(myIntent);
                }
            });
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }
}
