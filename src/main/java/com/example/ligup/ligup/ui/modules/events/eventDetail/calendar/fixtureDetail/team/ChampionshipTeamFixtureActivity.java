/*
 * Shows the detail screen of one team fixture: a header with date, time, status, team names,
 * scores and logos; a set of three or four swipeable fragment pages kept in step with a row of
 * tabs; and a popup grid of stat actions that opens follow-up screens. All input comes from static
 * fields on Util, which onCreate reads directly, so squeduleMemory, championship, sportMemory and
 * templateSportMemory must be set before the activity starts. A grid click writes the chosen stat
 * into Util.sportMacroActionMemory for the screen it opens. The pager and tab host drive each
 * other, so the title list and fragment list must keep the same length and order.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.TemplateSportHeader;
import com.example.ligup.ligup.models.entities.objects.GroupedCollectiveMemory;
import com.example.ligup.ligup.models.entities.objects.TemplateSportMemory;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupActions.ChampionshipPopupActionListActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupActions.ChampionshipPopupPointsActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.statistics.FragmentChampionshipTeamFixtureStatiatic;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.subSets.FragmentChampionshipSubSets;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.teams.FragmentChampionshipTeamsFixture;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.timeline.FragmentChampionshipTimeline;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own page listener and tab listener so that the pager and the tab host can each move
 * the other, and serves as the interaction listener that the page fragments expect from their
 * host.
 */
public class ChampionshipTeamFixtureActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener, FragmentChampionshipTimeline.OnFragmentInteractionListener, FragmentChampionshipTeamFixtureStatiatic.OnFragmentInteractionListener, FragmentChampionshipTeamsFixture.OnFragmentInteractionListener, FragmentChampionshipSubSets.OnFragmentInteractionListener{

    /**
     * Kept as fields because onPageSelected and onTabChanged need them after onCreate returns.
     */
    private ViewPager viewPager;
    private TabHost tabHost;

    /**
     * Built in parallel with titles: fragment i is shown under tab i, so an entry added to one
     * list needs a matching entry at the same index in the other.
     */
    private List<Fragment> fragmentList;
    private ArrayList<String> titles;

    private GridView gridView;
    private ListAdapter listAdapter;

    /**
     * Container of the popup grid; it is made visible before the open animations start and is
     * hidden again only when the grid's close animation ends.
     */
    private View popUpView;

    private Button closePopUp;
    private View popUpBackgroundView;

    /**
     * TabHost needs content for every tab, but the real pages live in the ViewPager, so each tab
     * gets an empty view with no minimum size.
     */
    class FakeContent implements TabHost.TabContentFactory
    {
        final Context mContext;

        FakeContent( Context context )
        {
            mContext = context;
        }

        @Override
        public View createTabContent( String tag )
        {
            View fakeView = new View(mContext);
            fakeView.setMinimumHeight(0);
            fakeView.setMinimumWidth(0);
            return(fakeView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.championship_team_fixture);

        gridView = (GridView) findViewById(R.id.grid);
        popUpView = findViewById(R.id.popUpView);
        final ImageView backgroundImageView = (ImageView) findViewById(R.id.backgroundImageView);

        popUpBackgroundView = findViewById(R.id.popUpBackgroundView);

        ImageView popUpButton = (ImageView) findViewById(R.id.popUpButton);
        closePopUp = (Button) findViewById(R.id.closePopUpButton);

        final TextView statusTextView = (TextView) findViewById(R.id.statusTextView);

        // The popup is made visible first so that its children can draw their entry animations.
        popUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUpView.setVisibility(View.VISIBLE);

                Animation loadGridViewAnim = AnimationUtils.loadAnimation(ChampionshipTeamFixtureActivity.this, R.anim.mostrar_popup_championship);
                Animation loadCloseButtonAnim = AnimationUtils.loadAnimation(ChampionshipTeamFixtureActivity.this, R.anim.fadein_popup_championship);

                closePopUp.startAnimation(loadCloseButtonAnim);
                // The close button and the dim background share one fade-in Animation instance, so
                // they run on the same timing.
                popUpBackgroundView.startAnimation(loadCloseButtonAnim);
                gridView.startAnimation(loadGridViewAnim);
            }
        });

        closePopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePopup();
            }
        });

        // With no logged-in user, or with a null or empty user id, the popup button stays hidden;
        // otherwise the permission check below decides.
        if (Util.userLogin == null || Util.userLogin.getId() == null || Util.userLogin.getId().equals("")) {
            popUpButton.setVisibility(View.GONE);
        } else {
            // Si tiene permisos de ver el popup, se muestra el botón
            if (Util.getModuleStatus("championship.admin.popup.view", this, "Login de usuario", new TextView(this))) {
                popUpButton.setVisibility(View.VISIBLE);
            } else {
                popUpButton.setVisibility(View.GONE);
            }
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        fragmentList = new ArrayList<>();

        titles = new ArrayList<>();

        // Se verifica si tiene subparciales
        if( Util.squeduleMemory != null && Util.squeduleMemory.getResults_subsets() != null && Util.squeduleMemory.getResults_subsets().equals("true") ){
            // The "Detalle" title and the sub-set fragment are both added only when
            // results_subsets is the exact string "true", and both go first. With sub-sets:
            // Detalle, Estadísticas, Equipos, Minuto a minuto over SubSets, Statistic, Teams,
            // Timeline; without them, three of each.
            titles.add("Detalle");
        }

        titles.add("Estadísticas");
        titles.add("Equipos");
        titles.add("Minuto a minuto");

        // Se verifica si tiene subparciales
        if( Util.squeduleMemory != null && Util.squeduleMemory.getResults_subsets() != null && Util.squeduleMemory.getResults_subsets().equals("true") ){
            fragmentList.add(new FragmentChampionshipSubSets());
        }

        fragmentList.add(new FragmentChampionshipTeamFixtureStatiatic());
        fragmentList.add(new FragmentChampionshipTeamsFixture());
        fragmentList.add(new FragmentChampionshipTimeline());

        // There are at most four pages, so a limit of 3 keeps every fragment alive while swiping.
        viewPager.setOffscreenPageLimit(3);

        // The adapter pages through fragmentList in list order, which is why the fragments are
        // added in the same order as the titles.
        TabsPagerAdapter flightAdapter = new TabsPagerAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(flightAdapter);

        // Swipes reach onPageSelected, which moves the tab strip to match.
        viewPager.setOnPageChangeListener(this);

        tabHost = (TabHost) findViewById(R.id.tabHost);

        // setup() must run before addTab when the TabHost is looked up by id rather than hosted by
        // a TabActivity.
        tabHost.setup();

        // Each title is used as both the tab tag and its visible label, so titles must stay
        // distinct.
        for (String title : titles) {
            TabHost.TabSpec spec = tabHost.newTabSpec(title);
            spec.setIndicator(title);
            spec.setContent(new FakeContent( getApplicationContext() ));
            tabHost.addTab(spec);
        }

        // Every tab starts with a white background and gray text; the current tab, index 0 right
        // after setup, then gets the main color on its title below.
        for ( int i = 0 ; i < tabHost.getTabWidget().getChildCount() ; i++ )
        {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF")); // unselected

            ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(getResources().getColor(android.R.color.darker_gray));

        }

        // Registered only after the tabs exist, so the automatic selection of the first tab during
        // addTab does not trigger onTabChanged.
        tabHost.setOnTabChangedListener(this);
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#FFFFFF")); // selected

        ((TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title)).setTextColor(ContextCompat.getColor(this,R.color.mainColor));

        String sportKey;
        // The stored sport template is keyed per championship id. If no key is stored, or no entry
        // matches the sport's name, Util.templateSportMemory keeps whatever it held before.
        // When several entries match, the last one wins.
        sportKey = getSharedPreferences("ligup.preferences", MODE_PRIVATE).getString("championships.sports:" + Util.championship.getId(), null);

        // The stored string is turned into a header whose data list is scanned for a template
        // whose name equals the current sport's name.
        if (sportKey != null) {
            TemplateSportHeader templateSportHeader = TemplateSportHeader.create(sportKey);
            for (TemplateSportMemory tsm : templateSportHeader.getData()) {
                if (tsm.getName().equals(Util.sportMemory.getName())) {
                    Util.templateSportMemory = tsm;
                }
            }
        }

        /// to gridview
        listAdapter = new PopUpGridAdapter( this, Util.templateSportMemory.getStats() );
        // Grid cells are built from the same stats list that the click handler indexes by
        // position, so cell i always maps to getStats().get(i).
        gridView.setAdapter(listAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The popup starts closing before any follow-up screen is opened.
                closePopup();
                // The chosen stat is passed through the static Util field rather than through the
                // Intent, so the opened screen reads it from there.
                Util.sportMacroActionMemory = Util.templateSportMemory.getStats().get(i);

                // "points" and "fouls" both open the points screen behind the number.view
                // permission. "others" opens the action list behind the points.view permission.
                // "changes" runs only its permission check. Any other type, such as "time" or
                // "substitutions", does nothing here.
                switch (Util.sportMacroActionMemory.getType()) {
                    case "points":
                        if(Util.getModuleStatus("championship.admin.popup.number.view",  ChampionshipTeamFixtureActivity.this, "Vista de estadísticas extra", null)) {
                            Intent intent = new Intent().setClass(ChampionshipTeamFixtureActivity.this,ChampionshipPopupPointsActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case "fouls":
                        if(Util.getModuleStatus("championship.admin.popup.number.view",  ChampionshipTeamFixtureActivity.this, "Vista de estadísticas extra", null)) {
                            Intent intent = new Intent().setClass(ChampionshipTeamFixtureActivity.this,ChampionshipPopupPointsActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case "others":
                        if(Util.getModuleStatus("championship.admin.popup.points.view",  ChampionshipTeamFixtureActivity.this, "Vista de puntos", null)) {
                            Intent intent = new Intent().setClass(ChampionshipTeamFixtureActivity.this,ChampionshipPopupActionListActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case "changes":
                        Util.getModuleStatus("championship.admin.popup.changes.view",  ChampionshipTeamFixtureActivity.this, "Vista de cambios", null);
                        break;
                }
            }
        });

        TextView timeTextView  = (TextView) findViewById(R.id.timeTextView);
        TextView dateTextView  = (TextView) findViewById(R.id.dateTextView);

        ImageView photoTeam1ImageView  = (ImageView) findViewById(R.id.photoTeam1ImageView);
        TextView   nameTeam1TextView   = (TextView)  findViewById(R.id.nameTeam1TextView);
        TextView   scoreTeam1TextView  = (TextView)  findViewById(R.id.scoreTeam1TextView);

        ImageView photoTeam2ImageView  = (ImageView) findViewById(R.id.photoTeam2ImageView);
        TextView   nameTeam2TextView   = (TextView)  findViewById(R.id.nameTeam2TextView);
        TextView   scoreTeam2TextView  = (TextView)  findViewById(R.id.scoreTeam2TextView);

        // Time and date both come from the same fixture date string and differ only in the format
        // code passed to Util.convertDateFormater.
        timeTextView.setText(   Util.convertDateFormater(Util.squeduleMemory.getDate(),  19));
        dateTextView.setText(   Util.convertDateFormater(Util.squeduleMemory.getDate(),  14));

        // A status of "disabled" shows the "Suspendido" label and the black-and-white field. A
        // null or any other status hides the label and uses the color field.
        if (Util.squeduleMemory.getStatus() != null && Util.squeduleMemory.getStatus().equals("disabled") ) {
            statusTextView.setVisibility(View.VISIBLE);
            statusTextView.setText("Suspendido");
            backgroundImageView.setImageResource(R.drawable.bg_cancha_bw);

        } else {
            statusTextView.setVisibility(View.GONE);
            backgroundImageView.setImageResource(R.drawable.bg_cancha);
        }

        // Each of the first two collectives goes to the left slot (team 1, score_home) when
        // is_home is "1", and otherwise to the right slot (team 2, score_foreign). For example, [A
        // "0", B "1"] puts A on the right and B on the left. If both are "1", B overwrites A on
        // the left and the right stays empty. Entries beyond index 1 are ignored.
        if ( Util.squeduleMemory.getCollectives().size() > 0 ){
            GroupedCollectiveMemory groupedCollectiveMemory1 = Util.squeduleMemory.getCollectives().get(0);

            // Si juega en se lado assignamos esos valores
            if( groupedCollectiveMemory1.getIs_home().equals("1") ){
                nameTeam1TextView.setText(  groupedCollectiveMemory1.getEntity().getFullname()              );
                scoreTeam1TextView.setText(    Util.squeduleMemory.getScore_home()                      );

                // The logo URL is the endpoint plus "/imagecache/profile/" plus the logo name.
                // With a null or empty logo nothing is loaded, and the image view keeps whatever
                // its layout gives it.
                if (groupedCollectiveMemory1.getEntity().getLogo() != null && !groupedCollectiveMemory1.getEntity().getLogo().isEmpty() ) {
                    Picasso.with(this)
                            .load(Constants.endpoint + "/imagecache/profile/" + groupedCollectiveMemory1.getEntity().getLogo())
                            .into(photoTeam1ImageView);
                }

                // Si juega en el lado contrario
            } else {

                nameTeam2TextView.setText(  groupedCollectiveMemory1.getEntity().getFullname()               );
                scoreTeam2TextView.setText(    Util.squeduleMemory.getScore_foreign()                    );

                if (groupedCollectiveMemory1.getEntity().getLogo() != null && !groupedCollectiveMemory1.getEntity().getLogo().isEmpty() ) {
                    Picasso.with(this)
                            .load(Constants.endpoint + "/imagecache/profile/" + groupedCollectiveMemory1.getEntity().getLogo())
                            .into(photoTeam2ImageView);
                }

            }
        }


        // Same placement rules as the first collective; because it runs second, it wins whenever
        // both collectives claim the same side.
        if ( Util.squeduleMemory.getCollectives().size() > 1 ){
            GroupedCollectiveMemory groupedCollectiveMemory2 = Util.squeduleMemory.getCollectives().get(1);

            // Si juega en se lado assignamos esos valores
            if( groupedCollectiveMemory2.getIs_home().equals("1") ){
                nameTeam1TextView.setText(  groupedCollectiveMemory2.getEntity().getFullname()               );
                scoreTeam1TextView.setText(    Util.squeduleMemory.getScore_home()                      );

                if (groupedCollectiveMemory2.getEntity().getLogo() != null && !groupedCollectiveMemory2.getEntity().getLogo().isEmpty() ) {
                    Picasso.with(this)
                            .load(Constants.endpoint + "/imagecache/profile/" + groupedCollectiveMemory2.getEntity().getLogo())
                            .into(photoTeam1ImageView);
                }
                // Si juega en el lado contrario
            } else {
                nameTeam2TextView.setText(  groupedCollectiveMemory2.getEntity().getFullname()               );
                scoreTeam2TextView.setText(    Util.squeduleMemory.getScore_foreign()                    );

                if (groupedCollectiveMemory2.getEntity().getLogo() != null && !groupedCollectiveMemory2.getEntity().getLogo().isEmpty() ) {
                    Picasso.with(this)
                            .load(Constants.endpoint + "/imagecache/profile/" + groupedCollectiveMemory2.getEntity().getLogo())
                            .into(photoTeam2ImageView);
                }
            }
        }

        Button backButton = (Button) findViewById(R.id.backButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the activity returns to the previous screen; no result is set.
                finish();
            }
        });

        // When the event's sport has a non-empty key, its banner is loaded into the same
        // background view, center-cropped to fit. Once the load completes it replaces the field
        // image set above, including the black-and-white one used for suspended fixtures.
        if (Util.groupedEventMemory != null && Util.groupedEventMemory.getSport() != null &&
                Util.groupedEventMemory.getSport().getKey() != null && !Util.groupedEventMemory.getSport().getKey().isEmpty() ) {
            Picasso.with(this)
                    .load(Constants.endpoint + "/imagecache/activity_preview/general/sport_banner/" + Util.groupedEventMemory.getSport().getKey() + ".jpg")
                    .centerCrop()
                    .fit()
                    .into(backgroundImageView);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // This sets the tab, which calls onTabChanged, which sets the pager item to the same
        // position. The round trip stops because neither view reacts to a request for the position
        // it already shows.
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabChanged(String tabId) {
        // The tab index equals the fragment index because both lists were built in the same order.
        int position = tabHost.getCurrentTab(); // the current tab position

        viewPager.setCurrentItem(position);

        HorizontalScrollView tabsScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        // The scroll target centers the current tab in the strip: tab left 300, strip width 400
        // and tab width 100 give 300 - (400 - 100) / 2 = 150. Tabs near the start give negative
        // values, which the scroll view clamps at its edge.
        View tabView = tabHost.getCurrentTabView();
        //move the scroll view
        int scrollPos = tabView.getLeft()
                - (tabsScrollView.getWidth() - tabView.getWidth()) / 2;
        tabsScrollView.smoothScrollTo(scrollPos, 0);

        // All tabs are reset to a white background and gray text first, then only the current
        // tab's title is recolored, so exactly one title shows the main color.
        for ( int i = 0 ; i < tabHost.getTabWidget().getChildCount() ; i++ )
        {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF")); // unselected

            ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(getResources().getColor(android.R.color.darker_gray)); // unselected
        }

        ((TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title)).setTextColor(getResources().getColor(R.color.mainColor)); // selected
    }

    /**
     * Runs the exit animations and leaves popUpView visible until the grid's animation ends; only
     * then is the container set to GONE. Both the close button and the grid click call this
     * method.
     */
    private void closePopup(){
        Animation loadGridViewAnim = AnimationUtils.loadAnimation(ChampionshipTeamFixtureActivity.this, R.anim.ocultar_popup_championship);
        Animation loadCloseButtonAnim = AnimationUtils.loadAnimation(ChampionshipTeamFixtureActivity.this, R.anim.fadeout_popup_championship);

        closePopUp.startAnimation(loadCloseButtonAnim);
        // As on open, one fade-out instance is shared by the close button and the background.
        popUpBackgroundView.startAnimation(loadCloseButtonAnim);
        gridView.startAnimation(loadGridViewAnim);

        loadGridViewAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // This end callback is the only place the popup container is hidden, so a close
            // animation that never ends would leave it on screen.
            @Override
            public void onAnimationEnd(Animation animation) {
                // retirar view
                popUpView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
