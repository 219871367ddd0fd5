/*
 * Lets the user pick a time on a circular slider and a team through two tabs, for the action
 * stored in Util.sportActionMemory. One athlete-number fragment per team (indexes 0 and 1) sits in
 * a ViewPager. The two team buttons and page swipes both end in setCurrentItem. onPageSelected and
 * the button handlers apply the same highlight, so either path leaves the chosen team's button
 * white and the other gray. Team names come from the first two collectives of
 * Util.squeduleMemoryTeams. Slider moves become an mm:ss label in timeTextView.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupActions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupFragments.FragmentChampionshipPopupAthletesNumber;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import me.angrybyte.circularslider.CircularSlider;

public class ChampionshipPopupNumberActionActivity
        extends AppCompatActivity
        implements ViewPager.OnPageChangeListener, FragmentChampionshipPopupAthletesNumber.OnFragmentInteractionListener {


    /**
     * A fragment's index in this list is its page position and also the team index it was given,
     * so position 0 is team 0.
     */
    private List<Fragment> fragmentList;
    private ViewPager viewPager;
    private TextView timeTextView;
    private Button t1Button, t2Button;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.championship_popup_number_action);
        Button backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        viewPager = findViewById(R.id.pager);
        CircularSlider circularSlider = findViewById(R.id.circular);
        TextView titleText = findViewById(R.id.titleTextView);
        timeTextView = findViewById(R.id.timeTextView);
        fragmentList = new ArrayList<>();
        // Reads the shared field that ChampionshipPopupActionListActivity sets just before
        // starting this screen; it must not be null here.
        titleText.setText(Util.sportActionMemory.getName());
        FragmentChampionshipPopupAthletesNumber fragment1 = new FragmentChampionshipPopupAthletesNumber();
        // The argument is the team index, and it matches this fragment's page position and the t1
        // button; fragment2 below gets 1 for the t2 button.
        fragment1.setPlayersTeam(0);
        FragmentChampionshipPopupAthletesNumber fragment2 = new FragmentChampionshipPopupAthletesNumber();
        fragment2.setPlayersTeam(1);
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);

        circularSlider.setStartAngle(0.0d);
        circularSlider.setOnSliderMovedListener(new CircularSlider.OnSliderMovedListener() {
            @Override
            public void onSliderMoved(final double progress) {
                // Scales slider progress by 100 and folds it into seconds. For example, 0.10 gives
                // 10, which takes the first branch (25 - 10 = 15) and shows 00:15. A progress of
                // 0.40 gives 40, which takes the second branch (75 + 10 = 85) and shows 01:25.
                // Values in none of the ranges pass through unchanged.
                double value = progress * 100;
                if(value >= 0 && value <=25){
                    value = 25 - value;
                }else if(value > 25 && value <=50){
                    value = 75 +(50 - value);
                }else if((value > -25 && value < 0) || (value >= -50 && value < 25)){
                    value = (value * -1) + 25;
                }
                // The cast applies before the division and the remainder, so 85.7 truncates to 85,
                // giving 1 minute and 25 seconds.
                int MINUTES = (int)value / 60;
                int SECONDS = (int)value % 60;
                // Pads single-digit parts with a leading zero, so 1 minute and 5 seconds shows as
                // 01:05.
                String minutes = MINUTES < 10 ? "0" + MINUTES : String.valueOf(MINUTES);
                String seconds = SECONDS < 10 ? "0" + SECONDS : String.valueOf(SECONDS);
                timeTextView.setText(minutes + ":" + seconds);
            }
        });

        // Set the pager with an adapter
        viewPager.setOffscreenPageLimit(2);
        // Pages follow fragmentList order, so page 0 is team 0 and page 1 is team 1. The offscreen
        // limit of 2 keeps both pages retained while switching.
        TabsPagerAdapter adapter=new TabsPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // This activity receives page events, so a swipe restyles the team buttons just as a tap
        // does.
        viewPager.setOnPageChangeListener(this);
        t1Button = findViewById(R.id.t1Button);
        t2Button = findViewById(R.id.t2Button);
        // Each button keeps its layout text unless the collectives list reaches that index and
        // both the entry and its full name are non-null. The tests short-circuit in order, so each
        // get runs only after the earlier checks pass.
        if(Util.squeduleMemoryTeams !=null &&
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
                        ChampionshipPopupNumberActionActivity.this, R.color.mainColor));
                t2Button.setTextColor(ContextCompat.getColor(
                        ChampionshipPopupNumberActionActivity.this,R.color.darker_gray));
                // When this changes the page, the pager also calls onPageSelected, which reapplies
                // the same styling.
                viewPager.setCurrentItem(0);
            }
        });
        t2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                t2Button.setBackgroundResource(R.color.white);
                t1Button.setBackgroundResource(R.color.light_gray);
                t2Button.setTextColor(ContextCompat.getColor(
                        ChampionshipPopupNumberActionActivity.this, R.color.mainColor));
                t1Button.setTextColor(ContextCompat.getColor(
                        ChampionshipPopupNumberActionActivity.this, R.color.darker_gray));
                viewPager.setCurrentItem(1);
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
        // Only two pages exist, and any other position leaves the buttons as they are.
        if(position == 0){
            t1Button.setBackgroundResource(R.color.white);
            t2Button.setBackgroundResource(R.color.light_gray);
            t1Button.setTextColor(ContextCompat.getColor(
                    ChampionshipPopupNumberActionActivity.this, R.color.mainColor));
            t2Button.setTextColor(ContextCompat.getColor(
                    ChampionshipPopupNumberActionActivity.this, R.color.darker_gray));
            viewPager.setCurrentItem(0);
        }else if(position == 1){
            t2Button.setBackgroundResource(R.color.white);
            t1Button.setBackgroundResource(R.color.light_gray);
            t2Button.setTextColor(ContextCompat.getColor(
                    ChampionshipPopupNumberActionActivity.this, R.color.mainColor));
            t1Button.setTextColor(ContextCompat.getColor(
                    ChampionshipPopupNumberActionActivity.this, R.color.darker_gray));
            viewPager.setCurrentItem(1);
        }



    }


}
