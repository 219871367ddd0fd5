/*
 * Runs a four-step rental flow as pages of a CustomViewPager: time choice, facility choice, user
 * check and summary. Date, time and tagId come from the launching Intent and are copied into each
 * step fragment before the pages are built. Each step reports through a next callback. The
 * callback advances the pager one page and then writes the values gathered so far, kept in this
 * activity's fields, into the fragment now shown before calling its initView. Shared static state
 * in Util supplies the complex name and lets a user created in another screen resume the flow in
 * onRestart.
 */
package com.example.ligup.ligup.ui.modules.complexes.complexes.rent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.objects.ComplexFacilityEntry;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps.FragmentComplexRentComplexFacilitiesSelection;
import com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps.FragmentComplexRentResume;
import com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps.FragmentComplexRentTimeSelection;
import com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps.FragmentComplexRentVerifyUser;
import com.example.ligup.ligup.util.CustomViewPager;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ComplexRentActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, FragmentComplexRentTimeSelection.OnFragmentInteractionListener,
        FragmentComplexRentComplexFacilitiesSelection.OnFragmentInteractionListener
    ,    FragmentComplexRentResume.OnFragmentInteractionListener, FragmentComplexRentVerifyUser.OnFragmentInteractionListener {

    private CustomViewPager viewPager;
 private FragmentComplexRentTimeSelection fragmentComplexRentTimeSelection;
    private FragmentComplexRentComplexFacilitiesSelection fragmentComplexRentComplexFacilitiesSelection;
    private FragmentComplexRentVerifyUser fragmentComplexRentVerifyUser;
    private FragmentComplexRentResume fragmentComplexRentResume;

    /**
     * These stay as empty strings when the Intent lacks the matching extra.
     */
    private String date = "";
    private String time = "";
    private String tagId = "";
    private String price = "";
    private String complexId = "";
    private ComplexFacilityEntry complexFacilityEntry;
    private UserEntry userEntry;
    /**
     * The list order is the page order, and the next callbacks rely on it when they look up
     * fragments by page index.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private TextView complexNameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complex_rent);
         complexNameTextView = (TextView) findViewById(R.id.complexNameTextView);


        viewPager = (CustomViewPager) findViewById(R.id.pager);
        viewPager.setEnabled(false);

        //carga la información traida desde el activity anterior.
        if (getIntent().hasExtra("date"))
            date = getIntent().getStringExtra("date");
        if (getIntent().hasExtra("time"))
            time = getIntent().getStringExtra("time");
        if (getIntent().hasExtra("tagId"))
            tagId = getIntent().getStringExtra("tagId");


        // Util.complexEntry must be set before this activity starts, since its name is read
        // unconditionally.
        complexNameTextView.setText(Util.complexEntry.getName());
        // Every step gets date and tagId up front; time only reaches the later steps once the
        // first step reports it.
        fragmentComplexRentTimeSelection = new FragmentComplexRentTimeSelection();
        //pasa la información necesaria al Fragment
        fragmentComplexRentTimeSelection.date = date;
        fragmentComplexRentTimeSelection.time = time;
        fragmentComplexRentTimeSelection.tagId = tagId;
        fragmentList.add(fragmentComplexRentTimeSelection);
        fragmentComplexRentComplexFacilitiesSelection = new FragmentComplexRentComplexFacilitiesSelection();
        fragmentComplexRentComplexFacilitiesSelection.date = date;
        fragmentComplexRentComplexFacilitiesSelection.tagId = tagId;
        fragmentList.add(fragmentComplexRentComplexFacilitiesSelection);
        fragmentComplexRentVerifyUser = new FragmentComplexRentVerifyUser();
        fragmentComplexRentVerifyUser.dateString = date;
        fragmentComplexRentVerifyUser.tagId = tagId;
        fragmentList.add(fragmentComplexRentVerifyUser);
        fragmentComplexRentResume = new FragmentComplexRentResume();
        fragmentComplexRentResume.dateString = date;
        fragmentComplexRentResume.tagId = tagId;
        fragmentList.add(fragmentComplexRentResume);



        // With four pages, a limit of 4 keeps every step fragment alive, so the index lookups in
        // the callbacks find the fragment for the page just selected.
        viewPager.setOffscreenPageLimit(4);
        // Creating adapter for pager
        TabsPagerAdapter mAdapter = new TabsPagerAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(this);
        Button backButton = (Button) findViewById(R.id.backButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page, e.g. from the summary at index 3 to index 2, and closes the
                // activity only from the first page.
                if(viewPager.getCurrentItem() > 0){
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }else{
                    finish();
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A flag value of 1 means another screen created a participant; it is handed to the
        // user-check step's listener as if that step had finished. The participant and flag are
        // cleared afterwards so the hand-off happens once.
        if(Util.refreshData == 1){
            System.out.println(Util.participantCreate.getId());
            System.out.println(Util.participantCreate.getRut());
            ((FragmentComplexRentVerifyUser)getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem())).listener.nextPageFragmentComplexRentVerifyUserSelection(Util.participantCreate);
            Util.participantCreate = null;
            Util.refreshData = 0;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {


    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //Garantiza la navegación entre los fragmentos
    @Override
    public void nextPageFragmentComplexRentTimeSelection(String time) {
        // The pager moves first so getCurrentItem already points at the facility step when its
        // time field is set and initView runs.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        this.time = time;
        ((FragmentComplexRentComplexFacilitiesSelection) getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem())).time = time;
        ((FragmentComplexRentComplexFacilitiesSelection) getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem())).initView();
    }

    @Override
    public void nextPageFragmentComplexRentComplexFacilitiesSelection(String price, ComplexFacilityEntry complexFacilityEntry) {
        // Moving to the user-check step, it receives the time saved by the first step and the
        // chosen price before initView.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        ((FragmentComplexRentVerifyUser)getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem())).time = time;
        this.price = price;
        this.complexFacilityEntry = complexFacilityEntry;
        ((FragmentComplexRentVerifyUser)getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem())).price = price;
        ((FragmentComplexRentVerifyUser)getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem())).initView();

    }

    @Override
    public void nextPageFragmentComplexRentVerifyUserSelection(UserEntry userEntry) {
        // The summary step is filled with everything collected so far: time, facility, price and
        // user. initView is called last so it sees all four values.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        this.userEntry = userEntry;
        ((FragmentComplexRentResume)getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem())).time = time;
        ((FragmentComplexRentResume)getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem())).complexFacilityEntry = complexFacilityEntry;
        ((FragmentComplexRentResume)getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem())).price = price;
        ((FragmentComplexRentResume)getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem())).userEntry = userEntry;
        ((FragmentComplexRentResume)getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem())).initView();




    }
}
