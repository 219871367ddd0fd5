/*
 * Builds the delegation detail screen: a tab strip kept in step with a ViewPager of fragments,
 * under a header that shows either the delegation held in Util.delegationMemory or a favourites
 * banner. onCreate reads three optional boolean intent extras, then fills titles and fragmentList
 * in the same order, so each tab index matches its page index. The tabs hold empty placeholder
 * views and the pager shows the real content. Swiping a page selects the matching tab, and picking
 * a tab moves the pager, centres and recolours the tab, and calls setFistTimeFind(0) on the
 * fragment left behind, tracked through prevFragment.
 */
package com.example.ligup.ligup.ui.modules.delegations.delegationDetail;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.athletes.FragmentAthletesList;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.teams.FragmentChampionshipDelegationSportTeam;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.teams.classification.FragmentDelegationTeams;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChampionshipDelegationDetailActivity extends AppCompatActivity implements
        ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener, FragmentDelegationTeams.OnFragmentInteractionListener,
        FragmentChampionshipDelegationSportTeam.OnFragmentInteractionListener, FragmentAthletesList.OnFragmentInteractionListener{
    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    private TabHost tabHost;
    /**
     * Index of the tab shown before the current one; onTabChanged reads it to pick which fragment
     * to reset and then overwrites it.
     */
    private int prevFragment=0;
    private ArrayList<String> titles;
    /**
     * Defaults used when the intent carries no matching extra; each flag adds one tab, so with no
     * extras the screen has a teams tab and an athletes tab.
     */
    private Boolean teamsPermisions=true;
    private Boolean categoryPermisions=false;
    private Boolean individualPermisions=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.championship_delegation_detail);
        // The hasExtra check keeps the field default when the extra is absent, so the false passed
        // to getBooleanExtra only applies if the key is present.
        if(getIntent().hasExtra("teamsPermisions")){
            teamsPermisions = getIntent().getBooleanExtra("teamsPermisions", false);
        }
        if(getIntent().hasExtra("categoryPermisions")){
            categoryPermisions = getIntent().getBooleanExtra("categoryPermisions", false);
        }
        if(getIntent().hasExtra("individualPermisions")){
            individualPermisions = getIntent().getBooleanExtra("individualPermisions", false);
        }
        viewPager = (ViewPager) findViewById(R.id.pager);

        fragmentList = new ArrayList<Fragment>();
        titles = new ArrayList<String>();
        // Counts the pages added below so the pager keeps every page alive offscreen; for example
        // teams and individual enabled gives 2 pages and a limit of 2.
        int pagerLimit=0;
        // The order of these three blocks fixes the tab order; title and fragment are always added
        // together so both lists stay the same length.
        if(categoryPermisions){
            titles.add("Equipos");
            FragmentDelegationTeams fragmentDelegationTeams=new FragmentDelegationTeams();
            fragmentDelegationTeams.parentType = 1;
            fragmentList.add(fragmentDelegationTeams);
            pagerLimit++;
        }
        if(teamsPermisions){
            titles.add("Equipos");
            // In favourites mode the teams tab reuses FragmentDelegationTeams instead of the
            // per-sport team fragment.
            if(Util.isFromFavorite){
                fragmentList.add(new FragmentDelegationTeams());
            }
            else{
                fragmentList.add(new FragmentChampionshipDelegationSportTeam());
            }

            pagerLimit++;
        }
        if(individualPermisions){
            titles.add("Deportistas");
            fragmentList.add(new FragmentAthletesList());
            pagerLimit++;
        }

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        TextView title2TextView = (TextView) findViewById(R.id.title2TextView);
        ImageView backgroundImageView = (ImageView) findViewById(R.id.backgroundImageView);
        ImageView backgroundRoundImageView = (ImageView) findViewById(R.id.backgroundRoundImageView);
        ImageView photoImageView = (ImageView) findViewById(R.id.photoImageView);
        // Images are requested only when the logo or region id is non-null and non-empty; the
        // banner URL is built from the region id plus ".jpg".
        if (!Util.isFromFavorite) {
            titleTextView.setText(Util.delegationMemory.getName());
            title2TextView.setText(Util.delegationMemory.getName());
            if(Util.delegationMemory.getLogo()!=null && !Util.delegationMemory.getLogo().isEmpty()){
                Picasso.with(this).load(Constants.endpoint + "/imagecache/profile/" + Util.delegationMemory.getLogo()).into(photoImageView);
            }
            if(Util.delegationMemory.getRegion_id()!=null && !Util.delegationMemory.getRegion_id().isEmpty()){
                Picasso.with(this).load(Constants.endpoint + "/imagecache/activity_preview/jdnp/photos/member_banners/" + Util.delegationMemory.getRegion_id() + ".jpg").into(backgroundImageView);
            }

        } else {
            titleTextView.setText("Favoritos");
            backgroundRoundImageView.setVisibility(View.GONE);
            photoImageView.setVisibility(View.GONE);
            title2TextView.setVisibility(View.GONE);
            backgroundImageView.setImageResource(R.drawable.fondo_favs);
        }




        viewPager.setOffscreenPageLimit(pagerLimit);
        TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        tabHost = (TabHost) findViewById(R.id.tabHost);
        // setup() must run before addTab when the TabHost is found by id instead of being hosted
        // by a TabActivity.
        tabHost.setup();

        for (String tabName : titles) {
            TabHost.TabSpec tabSpec;
            tabSpec = tabHost.newTabSpec(tabName);
            tabSpec.setIndicator(tabName);
            // Each tab gets a zero-sized empty view, since the pager, not the TabHost, displays
            // the content.
            tabSpec.setContent(new FakeContent(getApplicationContext()));
            tabHost.addTab(tabSpec);
        }

        // Paints every tab white with grey text first; the lines after then highlight only the
        // current tab, which is tab 0 right after the tabs are added.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF")); // unselected
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
            tv.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }

        tabHost.setOnTabChangedListener(this);
        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title); //for Selected Tab
        tv.setTextColor(ContextCompat.getColor(this, R.color.mainColor));

        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    @Override
    public void onPageSelected(int position) {
        // TabHost ignores a request for the tab already current, which keeps this callback and
        // onTabChanged from calling each other endlessly.
        tabHost.setCurrentTab(position);
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void onTabChanged(String tabId) {
        // Tab index equals page index because titles and fragmentList were filled in step.
        int position = tabHost.getCurrentTab();
        viewPager.setCurrentItem(position);

        HorizontalScrollView hScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        View tabView = tabHost.getCurrentTabView();
        // Scroll position that centres the selected tab. For example, a tab at
        // left 600 and 200 wide in a 1000 wide view gives 600 - (1000 - 200) / 2 = 200.
        int scrollPos = tabView.getLeft() - (hScrollView.getWidth() - tabView.getWidth()) / 2;
        hScrollView.smoothScrollTo(scrollPos, 0);

        // Clears the old highlight from all tabs before colouring the newly selected one.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF")); // unselected
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
            tv.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
        TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title); //for Selected Tab
        tv.setTextColor(getResources().getColor(R.color.mainColor));

        // Resets the fragment that was on screen before the switch; the cast at index 0 follows
        // the same choice of fragment class made in onCreate.
        if(prevFragment==0){
            if(!Util.isFromFavorite) {
                if (categoryPermisions)
                    ((FragmentDelegationTeams) fragmentList.get(0)).setFistTimeFind(0);
                if (teamsPermisions)
                    ((FragmentChampionshipDelegationSportTeam) fragmentList.get(0)).setFistTimeFind(0);
            }
            else{
                ((FragmentDelegationTeams) fragmentList.get(0)).setFistTimeFind(0);
            }
        }
        else if(prevFragment==1){
            ((FragmentAthletesList) fragmentList.get(1)).setFistTimeFind(0);
        }
        // Recorded after the reset so the next tab change knows which page it is leaving.
        prevFragment=tabHost.getCurrentTab();
    }

    /**
     * Supplies the empty placeholder view TabHost needs for each tab's content.
     */
    class FakeContent implements TabHost.TabContentFactory {
        final Context context;
        FakeContent(Context context) {
            this.context = context;
        }
        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumHeight(0);
            v.setMinimumWidth(0);
            return v;
        }
    }

    /**
     * Required by the fragment listener interfaces; this activity takes no action on these scroll
     * requests.
     */
    @Override
    public void scrollToTop() {

    }

    @Override
    public void scrollToBottom() {

    }
}
