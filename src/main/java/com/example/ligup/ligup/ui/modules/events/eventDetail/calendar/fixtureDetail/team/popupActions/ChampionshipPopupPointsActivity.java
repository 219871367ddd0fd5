/*
 * Points screen for the macro action in Util.sportMacroActionMemory, which supplies the title,
 * while a spinner lists the names of its items. A circular time slider, shown as mm:ss in
 * timeTextView, is paired with a two-page ViewPager of athlete fragments for teams 0 and 1. Two
 * team buttons keep their highlight in step with the page through the click handlers and
 * onPageSelected. Each fragment is handed this activity through setChampionshipPopupPointsActivity
 * before the pager adapter is built. Team labels come from the first two collectives of
 * Util.squeduleMemoryTeams.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupActions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.SportActionMemory;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupFragments.FragmentChampionshipPopupAthletes;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import me.angrybyte.circularslider.CircularSlider;

public class ChampionshipPopupPointsActivity
        extends AppCompatActivity
        implements ViewPager.OnPageChangeListener, FragmentChampionshipPopupAthletes.OnFragmentInteractionListener  {

    /**
     * Public, unlike the other fields. A fragment's position in the list is both its page position
     * and the team index it was given.
     */
    public List<Fragment> fragmentList;
    private ViewPager viewPager;
    private TextView timeTextView;
    private Button t1Button, t2Button;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.championship_popup_points);
        Button backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        Spinner spinner = findViewById(R.id.spinner);
        CircularSlider circularSlider = findViewById(R.id.circular);
        TextView titleText = findViewById(R.id.titleTextView);
        timeTextView = findViewById(R.id.timeTextView);
        viewPager = findViewById(R.id.pager);
        fragmentList = new ArrayList<>();
        // Reads the macro action rather than Util.sportActionMemory, so only
        // sportMacroActionMemory has to be set beforehand. It is also iterated for the spinner, so
        // it must be non-null.
        titleText.setText(Util.sportMacroActionMemory.getName());
        FragmentChampionshipPopupAthletes fragment1 = new FragmentChampionshipPopupAthletes();
        fragment1.setPlayersTeam(0);
        // Both fragments get the activity reference before they are added to fragmentList and the
        // adapter, so the reference is in place before the pager creates them.
        fragment1.setChampionshipPopupPointsActivity(this);
        FragmentChampionshipPopupAthletes fragment2 = new FragmentChampionshipPopupAthletes();
        fragment2.setChampionshipPopupPointsActivity(this);
        fragment2.setPlayersTeam(1);
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);


        circularSlider.setStartAngle(0.0d);
        circularSlider.setOnSliderMovedListener(new CircularSlider.OnSliderMovedListener() {
            @Override
            public void onSliderMoved(final double progress) {
                // Uses the same folding as the number screen. A progress of 0.20 gives 20, which
                // becomes 25 - 20 = 5 (00:05). A progress of 0.30 gives 30, which becomes 75 + 20
                // = 95 (01:35). A progress of -0.30 gives -30, which becomes 30 + 25 = 55 (00:55).
                // Values outside every range are kept as they are.
                double value = progress * 100;
                if(value >= 0 && value <=25){
                    value = 25 - value;
                }else if(value > 25 && value <=50){
                    value = 75 +(50 - value);
                }else if((value >= -25 && value < 0) || (value >= -50 && value <= 25)){
                    value = (value * -1) + 25;
                }
                // The cast truncates before dividing, so 95 yields 1 minute and 35 seconds.
                int MINUTES = (int)value / 60;
                int SECONDS = (int)value % 60;
                String minutes = MINUTES < 10 ? "0" + MINUTES : String.valueOf(MINUTES);
                String seconds = SECONDS < 10 ? "0" + SECONDS : String.valueOf(SECONDS);
                timeTextView.setText(minutes + ":" + seconds);
            }
        });
// Set the pager with an adapter
        viewPager.setOffscreenPageLimit(2);
        // Pages follow fragmentList order, and the offscreen limit of 2 keeps both team pages
        // retained.
        TabsPagerAdapter adapter=new TabsPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // Swipes reach onPageSelected here, so the button highlight follows the page.
        viewPager.setOnPageChangeListener(this);
        t1Button = findViewById(R.id.t1Button);
        t2Button = findViewById(R.id.t2Button);
        // A button's text is replaced only when the collectives list reaches that index with a
        // non-null entry and full name, so a list with one collective relabels only t1.
        if(Util.squeduleMemoryTeams!=null &&
                Util.squeduleMemoryTeams.getCollectives() !=null &&
                Util.squeduleMemoryTeams.getCollectives().size() >= 1 &&
                Util.squeduleMemoryTeams.getCollectives().get(0)!=null &&
                Util.squeduleMemoryTeams.getCollectives().get(0).getFullname()!=null){
            t1Button.setText(Util.squeduleMemoryTeams.getCollectives().get(0).getFullname());
        }
        if(Util.squeduleMemoryTeams !=null &&
                Util.squeduleMemoryTeams.getCollectives() !=null &&
                Util.squeduleMemoryTeams.getCollectives().size() >= 2 &&
                Util.squeduleMemoryTeams.getCollectives().get(1)!=null &&
                Util.squeduleMemoryTeams.getCollectives().get(1).getFullname()!=null){
            t2Button.setText(Util.squeduleMemoryTeams.getCollectives().get(1).getFullname());
        }
        t1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                t1Button.setBackgroundResource(R.color.white);
                t2Button.setBackgroundResource(R.color.light_gray);
                t1Button.setTextColor(ContextCompat.getColor(
                        ChampionshipPopupPointsActivity.this, R.color.mainColor));
                t2Button.setTextColor(ContextCompat.getColor(
                        ChampionshipPopupPointsActivity.this,R.color.darker_gray));
                // Changing the page this way also fires onPageSelected, which repeats this
                // styling.
                viewPager.setCurrentItem(0);
            }
        });
        t2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                t2Button.setBackgroundResource(R.color.white);
                t1Button.setBackgroundResource(R.color.light_gray);
                t2Button.setTextColor(ContextCompat.getColor(
                        ChampionshipPopupPointsActivity.this, R.color.mainColor));
                t1Button.setTextColor(ContextCompat.getColor(
                        ChampionshipPopupPointsActivity.this, R.color.darker_gray));
                viewPager.setCurrentItem(1);
            }
        });

        // Spinner entries are item names in getItems() order, so a spinner position is also an
        // index into that list. An empty item list gives an empty spinner.
        List<String> itemList =  new ArrayList<>();
        for (SportActionMemory itemMemory:Util.sportMacroActionMemory.getItems()) {
            itemList.add(itemMemory.getName());
        }

        // The closed spinner uses the app's spinner_item layout, while the open list uses the
        // platform's simple dropdown layout.
        ArrayAdapter<String> spAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, itemList);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
            }
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        Button acceptButton = findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(int position) {
        // Only positions 0 and 1 exist, and any other value leaves the buttons unchanged.
        if(position == 0){
            t1Button.setBackgroundResource(R.color.white);
            t2Button.setBackgroundResource(R.color.light_gray);
            t1Button.setTextColor(ContextCompat.getColor(
                    ChampionshipPopupPointsActivity.this, R.color.mainColor));
            t2Button.setTextColor(ContextCompat.getColor(
                    ChampionshipPopupPointsActivity.this, R.color.darker_gray));
            viewPager.setCurrentItem(0);
        }else if(position == 1){
            t2Button.setBackgroundResource(R.color.white);
            t1Button.setBackgroundResource(R.color.light_gray);
            t2Button.setTextColor(ContextCompat.getColor(
                    ChampionshipPopupPointsActivity.this, R.color.mainColor));
            t1Button.setTextColor(ContextCompat.getColor(
                    ChampionshipPopupPointsActivity.this, R.color.darker_gray));
            viewPager.setCurrentItem(1);
        }
    }

}
