/*
 * Shows the items of the macro action held in Util.sportMacroActionMemory as a list under that
 * action's name, or a no-data view when there are no items. Tapping an item stores it in
 * Util.sportActionMemory and then opens ChampionshipPopupNumberActionActivity. That activity reads
 * the field for its title, so the store has to happen before startActivity.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupActions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.SportActionMemory;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupActions.adapters.ChampionshipPopupActionListAdapter;
import com.example.ligup.ligup.util.Util;

public class ChampionshipPopupActionListActivity extends AppCompatActivity {

    /**
     * Built only when the item list is non-empty; it stays null otherwise.
     */
    private ListAdapter listAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.championship_popup_action_list);
        ListView listView = findViewById(R.id.listView);
        View noDataTextView = findViewById(R.id.noDataTextView);
        TextView titleText = findViewById(R.id.titleTextView);
        // Util.sportMacroActionMemory must already be set when this activity starts, because it is
        // read here and again for the item list.
        titleText.setText(Util.sportMacroActionMemory.getName());
        Button backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // With zero items the list gets no adapter and no click listener, so nothing can be tapped
        // and only the no-data text appears.
        if(Util.sportMacroActionMemory.getItems().size()<1){

            noDataTextView.setVisibility(View.VISIBLE);
        }else {
            listAdapter = new ChampionshipPopupActionListAdapter(this,
                    Util.sportMacroActionMemory.getItems());

            listView.setAdapter(listAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // A null entry is skipped, which leaves Util.sportActionMemory unchanged and
                    // opens nothing.
                    if(parent.getItemAtPosition(position)!=null){
                        Util.sportActionMemory =
                                (SportActionMemory) parent.getItemAtPosition(position);
                        Intent intent = new Intent().setClass(ChampionshipPopupActionListActivity.this
                                , ChampionshipPopupNumberActionActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

    }
}
