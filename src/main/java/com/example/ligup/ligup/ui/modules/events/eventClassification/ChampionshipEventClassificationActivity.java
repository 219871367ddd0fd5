/*
 * Shows the classification stages of the event held in Util.eventGroupMemory, grouped by gender,
 * and opens a stage's detail screen on tap. onCreate binds the views, sets the title and calls
 * loadData. loadData flattens the gender groups into one list in which a null marks the start of
 * each gender, then hands that list and the gender list to EventClassificationListAdapter. Tapping
 * a stage stores it in Util.groupedEventMemory for the next screen, which is the public or admin
 * variant depending on whether Util.userLogin is set.
 */
package com.example.ligup.ligup.ui.modules.events.eventClassification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.GenderStageMemory;
import com.example.ligup.ligup.models.entities.objects.GroupedEventMemory;
import com.example.ligup.ligup.ui.modules.events.admin.ChampionshipEventDetailAdminActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.ChampionshipEventDetailActivity;
import com.example.ligup.ligup.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ChampionshipEventClassificationActivity extends AppCompatActivity {
    private ListView listView;
    private ListAdapter listAdapter;
    private Button reloadButton;
    private ProgressBar progressBar;
    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.championship_event_classification);

        listView = (ListView) findViewById(R.id.listView);
        reloadButton = (Button) findViewById(R.id.reloadButton);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        noDataView = findViewById(R.id.noDataTextView);

        TextView title = (TextView) findViewById(R.id.titleTextView);
        // Util.eventGroupMemory must be set before this activity starts, because it is read here
        // and throughout loadData.
        title.setText(Util.eventGroupMemory.getName());

        this.loadData();

        Button back = (Button) findViewById(R.id.backButton);

        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void loadData() {
        // The data is already in memory, so the list is shown and the progress bar hidden at once,
        // with no loading phase.
        ChampionshipEventClassificationActivity.this.listView.setVisibility(View.VISIBLE);
        ChampionshipEventClassificationActivity.this.progressBar.setVisibility(View.GONE);

        if(Util.eventGroupMemory != null && Util.eventGroupMemory.getStages() !=null){
            // An empty stage list shows the no-data view, while the list itself stays visible with
            // no rows.
            if(Util.eventGroupMemory.getStages().size() < 1){
                ChampionshipEventClassificationActivity.this.noDataView.setVisibility(View.VISIBLE);
            }
        }

        List<GroupedEventMemory> groupedEventMemories = new ArrayList<>();

        List<GenderStageMemory> genderStageMemories = Util.eventGroupMemory.getStages();

        // For example, genders with 2 and 1 stages give [null, s1, s2, null, s3]. The null markers
        // follow the order of getStages(), so the adapter's header index matches the gender list
        // passed to it next.
        for (GenderStageMemory genderStageMemory: genderStageMemories) {
            groupedEventMemories.add(null);
            groupedEventMemories.addAll(genderStageMemory.getStages());
        }

        ChampionshipEventClassificationActivity.this.listAdapter = new EventClassificationListAdapter(ChampionshipEventClassificationActivity.this,groupedEventMemories);

        ((EventClassificationListAdapter)ChampionshipEventClassificationActivity.this.listAdapter).setGenderStageMemoryLis(Util.eventGroupMemory.getStages());

        ChampionshipEventClassificationActivity.this.listView.setAdapter(ChampionshipEventClassificationActivity.this.listAdapter);

        ChampionshipEventClassificationActivity.this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows hold null, so taps on them are ignored by the check below.
                GroupedEventMemory groupedEventMemory = (GroupedEventMemory) parent.getItemAtPosition(position);

                if(groupedEventMemory != null) {

                    Util.groupedEventMemory = groupedEventMemory;

                    // Without a logged-in user, the public detail opens only if the module status
                    // check for "championships.events.view" passes; logged-in users go straight to
                    // the admin detail.
                    if(Util.userLogin == null) {

                        if(Util.getModuleStatus("championships.events.view",ChampionshipEventClassificationActivity.this,"Vista de deportes",null)){

                            Intent setIntent = new Intent().setClass(ChampionshipEventClassificationActivity.this, ChampionshipEventDetailActivity.class);
                            ChampionshipEventClassificationActivity.this.startActivity(setIntent);

                        }

                    }else{

                        Intent setIntent = new Intent().setClass(ChampionshipEventClassificationActivity.this, ChampionshipEventDetailAdminActivity.class);
                        ChampionshipEventClassificationActivity.this.startActivity(setIntent);

                    }

                }
            }
        });

    }
}
