/*
 * Builds the app's home screen, which hosts a swipeable pager of feature pages. On the initial
 * home, page flags come from Constants; otherwise they come from the intent that started the
 * screen. Each enabled feature appends a fragment to fragmentList, a title to titles and a
 * MenuBottomMemory to menuBottomMemories, always in that order, so one index names the same page
 * in all three lists. The pages are handed to a ViewPager and driven by either a TabHost strip
 * (menuType 1) or an expandable icon grid (menuType 2); onPageSelected, onTabChanged and
 * selectionGridItem keep pager and menu in step. A lateral menu, profile and login/logout buttons
 * are wired up, and on the initial home a pending push-notification target is fetched and opened.
 */
package com.example.ligup.ligup.ui;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.ActivityHeader;
import com.example.ligup.ligup.models.entities.headers.NewsHeader;
import com.example.ligup.ligup.models.entities.headers.SectionHeader;
import com.example.ligup.ligup.models.entities.objects.ActivityEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityModuleEntry;
import com.example.ligup.ligup.models.entities.objects.NewsEntry;
import com.example.ligup.ligup.models.entities.objects.ParticipantMemory;
import com.example.ligup.ligup.models.entities.objects.SectionEntry;
import com.example.ligup.ligup.models.entities.objects.StageMemory;
import com.example.ligup.ligup.models.entities.objects.UserAdditionalDataEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.components.login.GeneralLoginActivity;
import com.example.ligup.ligup.ui.components.login.multiClients.GeneralMulticlientLoginUsernameActivity;
import com.example.ligup.ligup.ui.components.syncError.GeneralErrorsFromSyncActivity;
import com.example.ligup.ligup.ui.modules.activities.FragmentActivityActivities;
import com.example.ligup.ligup.ui.modules.activities.detail.ActivityDetailActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.detail.ActivityUserDetailActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.find.ActivityFindParticipantActivity;
import com.example.ligup.ligup.ui.modules.activities.subFilter.FragmentActivitySubFilter;
import com.example.ligup.ligup.ui.modules.activityModules.FragmentActivityModules;
import com.example.ligup.ligup.ui.modules.albums.FragmentGeneralAlbums;
import com.example.ligup.ligup.ui.modules.championships.FragmentChampionshipChampionships;
import com.example.ligup.ligup.ui.modules.complexes.FragmentComplexFindComplexes;
import com.example.ligup.ligup.ui.modules.customers.FragmentGeneralCustomers;
import com.example.ligup.ligup.ui.modules.delegations.FragmentChampionshipDelegations;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.athletes.FragmentAthletesList;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.teams.classification.FragmentDelegationTeams;
import com.example.ligup.ligup.ui.modules.events.FragmentChampionshipEvents;
import com.example.ligup.ligup.ui.modules.maps.FragmentGeneralMaps;
import com.example.ligup.ligup.ui.modules.news.FragmentGeneralNews;
import com.example.ligup.ligup.ui.modules.news.detail.GeneralNewsDetailActivity;
import com.example.ligup.ligup.ui.modules.sections.FragmentGeneralSections;
import com.example.ligup.ligup.ui.modules.sports.FragmentChampionshipSport;
import com.example.ligup.ligup.ui.modules.userHome.FragmentGeneralUserHome;
import com.example.ligup.ligup.ui.modules.videos.FragmentGeneralVideos;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.ResizeAnimation;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;
import com.example.ligup.ligup.viewModels.entities.LateralMenuItemMemory;
import com.example.ligup.ligup.viewModels.entities.MenuBottomMemory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the interaction listener for every hosted fragment type; the shown callbacks are
 * addNewAlbum, scrollToTop and scrollToBottom. Page and tab selection arrive through the ViewPager
 * and TabHost listener methods below, which all read and update prevFragment, currentMenuItem and
 * the pager's current item.
 */
public class GeneralHomeActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener, FragmentChampionshipChampionships.OnFragmentInteractionListener, FragmentActivityActivities.OnFragmentInteractionListener, FragmentGeneralAlbums.OnFragmentInteractionListener, FragmentGeneralNews.OnFragmentInteractionListener, FragmentChampionshipDelegations.OnFragmentInteractionListener, FragmentChampionshipEvents.OnFragmentInteractionListener, FragmentChampionshipSport.OnFragmentInteractionListener, FragmentDelegationTeams.OnFragmentInteractionListener, FragmentAthletesList.OnFragmentInteractionListener, FragmentActivityModules.OnFragmentInteractionListener, FragmentGeneralCustomers.OnFragmentInteractionListener, FragmentGeneralMaps.OnFragmentInteractionListener, FragmentGeneralUserHome.OnFragmentInteractionListener, FragmentGeneralVideos.OnFragmentInteractionListener, FragmentGeneralSections.OnFragmentInteractionListener, FragmentComplexFindComplexes.OnFragmentInteractionListener, FragmentActivitySubFilter.OnFragmentInteractionListener {
    private View hideKeyboardView;
    private Button hideKeyboardButton;
    private ViewPager viewPager;
    private ArrayList<String> titles;
    private HorizontalScrollView horizontalScrollView;
    private TabHost tabHost;
    private ListAdapter listAdapter;
    private LinearLayout menuBottomView;
    /**
     * Replaced by the "menuType" intent extra when present; onCreate builds the tab strip for 1
     * and the grid for 2, and sets up neither for any other value, leaving tabHost or gridView
     * null.
     */
    private int menuType = 1; //1 : Top, 2: Bottom
    private GridView gridView;
    /**
     * Index in fragmentList of the maps page, or -1 when no maps page was added; the permission
     * callback and every tab or grid selection use it to reach the map fragment.
     */
    private int mapsPage = -1;
    private LinearLayout lateralMenuView;
    private String title = "";
    private String banner = "";
    private ImageView bannerImageView, logoBannerImageView;
    private LinearLayout parentView;
    private RelativeLayout bannerView;
    private LinearLayout pagerParentView;
    private RelativeLayout progressBar;
    private LinearLayout containerVersion;

    /**
     * Parallel to titles and menuBottomMemories: entry i here is the page shown for tab i, grid
     * item i and pager position i.
     */
    private List<Fragment> fragmentList;
    private FragmentActivityActivities fragmentActivityActivities, fragmentMyActivityActivities;
    private FragmentGeneralAlbums fragmentChampionshipAlbumList;
    private FragmentGeneralNews fragmentChampionshipNews;
    private FragmentChampionshipSport fragmentChampionshipSport;
    private FragmentChampionshipDelegations fragmentChampionshipDelegations;
    private FragmentChampionshipEvents fragmentChampionshipEvents;
    private FragmentDelegationTeams fragmentDelegationTeams;
    private FragmentAthletesList fragmentAthletesList;
    private FragmentActivityModules fragmentActivityModules;
    private FragmentGeneralMaps fragmentGeneralMaps;
    private FragmentGeneralUserHome fragmentGeneralUserHome;
    private FragmentGeneralVideos fragmentGeneralVideos;
    private FragmentGeneralSections fragmentGeneralSections;
    private FragmentComplexFindComplexes fragmentComplexFindComplexes;
    private FragmentActivitySubFilter fragmentActivitySubFilter;

    /**
     * Index of the page shown before the latest selection; a selection reloads that page first
     * when it is the videos page, and then records the new index here.
     */
    private int prevFragment = 0;
    /**
     * Banner state for scrollToTop/scrollToBottom: 0 while the banner is at full size, 1 while it
     * is minimized, so each banner animation runs only on a real change of state.
     */
    private int isAnimationOn = 0;
    /**
     * True unless the launching intent passes "isInitial" as false. It decides whether page flags
     * come from Constants (initial home) or from the per-screen fields below, and whether the menu
     * button opens the lateral menu or goes back.
     */
    private boolean isInitial = true;
    /**
     * Horizontal swipe in pixels on the lateral menu list needed to close it; a touch down at
     * x=300 and up at x=100 moves 200 pixels, which is over 150, so the menu closes.
     */
    private static final int MIN_DISTANCE = 150;
    private float x1;
    private float x2;
    /**
     * Set to 1 while the grid resize animation runs and back to 0 when it ends; presses during
     * that time are ignored.
     */
    private int isMenuAnimationOn = 0;
    /**
     * Collapsed grid height in pixels, captured the first time the show/hide control is used and
     * then kept as the reference for whether the grid is expanded.
     */
    private int menuBottomBeginHeight = 0;

    /**
     * Defaults for a non-initial screen. onCreate replaces each one only when the intent carries
     * the matching extra, so the defaults here stand for any extra that is missing; the two final
     * flags cannot be changed by the intent.
     */
    private Boolean newsPermisions = true;
    private Boolean eventPermisions = true;
    private Boolean mapsPermisions = false;
    private Boolean sportPermisions = false;
    private Boolean complexPermisions = true;
    private Boolean galleryPermisions = true;
    private Boolean userHomePermisions = true;
    private Boolean activityPermisions = true;
    private Boolean customerPermisions = true;
    private Boolean delegationPermisions = false;
    private Boolean championshipPermisions = true;
    private final Boolean videosPermisions = false;
    private Boolean activityModulePermisions = true;
    private Boolean activitySubFilterPermisions = true;
    private final Boolean findParticipantPermisions = true;

    /**
     * One item per page, created with its page index, so an item's getIndex() equals its position
     * in fragmentList and in the grid.
     */
    private final List<MenuBottomMemory> menuBottomMemories = new ArrayList<>();
    /**
     * Grid item currently drawn as selected; onCreate sets it to the first item, and
     * selectionGridItem swaps it on every selection.
     */
    private MenuBottomMemory currentMenuItem;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (mapsPage >= 0 && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((FragmentGeneralMaps)fragmentList.get(mapsPage)).firstTime = 0;
                    ((FragmentGeneralMaps)fragmentList.get(mapsPage)).getLocation();
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.general_home);
        // Each extra overrides its field only when present; the default argument passed to
        // getBooleanExtra is not used in that case.
        if (getIntent().hasExtra("isInitial")) {
            isInitial = getIntent().getBooleanExtra("isInitial", false);
        }
        if (getIntent().hasExtra("menuType")) {
            menuType = getIntent().getIntExtra("menuType",1);
        }
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent().hasExtra("banner")) {
            banner = getIntent().getStringExtra("banner");
        }
        if (getIntent().hasExtra("mapsPermisions")) {
            mapsPermisions = getIntent().getBooleanExtra("mapsPermisions", false);
        }
        if (getIntent().hasExtra("newsPermisions")) {
            newsPermisions = getIntent().getBooleanExtra("newsPermisions", false);
        }
        if (getIntent().hasExtra("eventPermisions")) {
            eventPermisions = getIntent().getBooleanExtra("eventPermisions", false);
            System.out.println("martin: " + eventPermisions);
        }
        if (getIntent().hasExtra("sportPermisions")) {
            sportPermisions = getIntent().getBooleanExtra("sportPermisions", false);
        }
        if (getIntent().hasExtra("galleryPermisions")) {
            galleryPermisions = getIntent().getBooleanExtra("galleryPermisions", false);
        }
        if (getIntent().hasExtra("activityPermisions")) {
            activityPermisions = getIntent().getBooleanExtra("activityPermisions", false);
        }
        if (getIntent().hasExtra("customerPermisions")) {
            customerPermisions = getIntent().getBooleanExtra("customerPermisions", false);
        }
        if (getIntent().hasExtra("userHomePermisions")) {
            userHomePermisions = getIntent().getBooleanExtra("userHomePermisions", false);
        }
        if (getIntent().hasExtra("delegationPermisions")) {
            delegationPermisions = getIntent().getBooleanExtra("delegationPermisions", false);
        }
        if (getIntent().hasExtra("championshipPermisions")) {
            championshipPermisions = getIntent().getBooleanExtra("championshipPermisions", false);
        }
        if (getIntent().hasExtra("activityModulePermisions")) {
            activityModulePermisions = getIntent().getBooleanExtra("activityModulePermisions", false);
        }
        if (getIntent().hasExtra("activitySubFilterPermisions")) {
            activitySubFilterPermisions = getIntent().getBooleanExtra("activitySubFilterPermisions", false);
        }
        if (getIntent().hasExtra("complexPermisions")) {
            complexPermisions = getIntent().getBooleanExtra("complexPermisions", false);
        }
        // A background sync tagged "home" starts only when a user is logged in.
        if (Util.userLogin != null) {
            Util.sync(true, this, "home");
        }

        parentView = findViewById(R.id.parentView);
        horizontalScrollView = findViewById(R.id.horizontalScrollView);
        bannerImageView = findViewById(R.id.bannerImageView);
        hideKeyboardView = findViewById(R.id.hideKeyboardView);
        hideKeyboardButton = findViewById(R.id.hideKeyboardButton);
        viewPager = findViewById(R.id.pager);
        ListView listView = findViewById(R.id.listView);
        fragmentList = new ArrayList<>();

        Button menuButton = findViewById(R.id.menuButton);
        lateralMenuView = findViewById(R.id.lateralMenuView);
        containerVersion = findViewById(R.id.versionView);
        TextView versionTextTexView = findViewById(R.id.versionTextTexView);
        Button closeLateralMenuButton = findViewById(R.id.closeLateralMenuButton);
        final ImageView userImageView = findViewById(R.id.userImageView);
        final TextView nameTextView = findViewById(R.id.nameTextView);
        final View userLoginView = findViewById(R.id.userLoginView);
        final Button loginButton = findViewById(R.id.loginButton);
        final TextView loginTextView = findViewById(R.id.loginTextView);
        final Button userButton = findViewById(R.id.userButton);
        bannerView = findViewById(R.id.bannerView);
        pagerParentView = findViewById(R.id.pagerParentView);
        progressBar = findViewById(R.id.progressBar);

        ImageView menuImageView = findViewById(R.id.menuImageView);
        logoBannerImageView = findViewById(R.id.logoBannerImageView);
        final Button showHideMenuButton = findViewById(R.id.showHideMenuButton);

        // On the initial home the menu button toggles the lateral menu; on any other home screen
        // it shows a back arrow and closes this screen instead, and the lateral menu has no
        // opener.
        if (isInitial) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        openLateralMenu();
                }
            });
            closeLateralMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeLateralMenu();
                }
            });
        }
        else {
            menuImageView.setImageResource(R.drawable.back_main_arrow);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        versionTextTexView.setText("Version : " + Util.getVersion());
        // On the initial home, a base championship with a non-null id becomes the current
        // championship before the page conditions below read Util.championship.
        if (isInitial && Constants.championshipBase != null && Constants.championshipBase.getId() != null) {
            Util.championship = Constants.championshipBase;
        }

        hideKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundButtonPress();
            }
        });

        // Records the touch-down and touch-up x positions to detect a horizontal swipe; returning
        // false lets the list still handle taps and scrolling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        if (Math.abs(x2 - x1) > MIN_DISTANCE) {
                            closeLateralMenu();
                        }
                        break;
                }
                return false;
            }
        });
        titles = new ArrayList<>();
        // menuBottomPosition is the index handed to each new menu item and also the next free
        // position in fragmentList.
        int menuBottomPosition = 0;
        // Adds the sports page when a non-initial screen has sportPermisions, or the initial home
        // has Constants.sportPermisions; the third clause also needs Constants.sportPermisions, so
        // it adds no further case.
        if ((!isInitial && sportPermisions) || (isInitial && Constants.sportPermisions) || (isInitial && Constants.sportPermisions && Util.championship!=null && Util.championship.getId() != null && !Util.championship.getId().equals(""))) {
            titles.add("Deportes");

            menuBottomMemories.add(new MenuBottomMemory("Deportes", "menu_bottom_sport", "", "menu_bottom_sport_selected", "", false, menuBottomPosition));

            fragmentChampionshipSport = new FragmentChampionshipSport();
            fragmentList.add(fragmentChampionshipSport);
            menuBottomPosition++;
        }
        // "My activities" needs a logged-in user. A non-initial screen also needs
        // activityPermisions and Constants.activitySubFilterPermisions to be off; the initial home
        // needs either the activities or the sub-filter constant.
        if ((!isInitial && activityPermisions && Util.userLogin != null && !Constants.activitySubFilterPermisions) || (isInitial && (Constants.activityPermisions || Constants.activitySubFilterPermisions) && Util.userLogin != null)) {
            titles.add("Mis Actividades");

            menuBottomMemories.add(new MenuBottomMemory("Mis Act", "menu_bottom_my_activity", "", "menu_bottom_my_activity_selected", "", false, menuBottomPosition));

            fragmentMyActivityActivities = new FragmentActivityActivities();
            // The same fragment class serves both activity pages; myActivities true selects the
            // user's own activities.
            fragmentMyActivityActivities.myActivities = true;
            fragmentList.add(fragmentMyActivityActivities);
            menuBottomPosition++;
        }
        if ((!isInitial && userHomePermisions) || (isInitial && Constants.userHomePermisions)) {
            titles.add("Home");

            menuBottomMemories.add(new MenuBottomMemory("Home", "menu_bottom_home", "", "menu_bottom_home_selected", "", false, menuBottomPosition));

            fragmentGeneralUserHome = new FragmentGeneralUserHome();
            fragmentList.add(fragmentGeneralUserHome);
            menuBottomPosition++;
        }

        if ((!isInitial && eventPermisions) || (isInitial && Constants.eventPermisions)) {
            titles.add("Eventos");

            menuBottomMemories.add(new MenuBottomMemory("Eventos", "menu_bottom_event", "", "menu_bottom_event_selected", "", false, menuBottomPosition));

            fragmentChampionshipEvents = new FragmentChampionshipEvents();
            fragmentList.add(fragmentChampionshipEvents);
            menuBottomPosition++;
        }
        // On the initial home the news page is also forced on whenever a championship with a
        // non-empty id is selected, even if the news constant is off.
        if ((!isInitial && newsPermisions) || (isInitial && Constants.newsPermisions) || (isInitial && Util.championship!=null && Util.championship.getId() != null && !Util.championship.getId().equals(""))) {
            titles.add("Noticias");
            menuBottomMemories.add(new MenuBottomMemory("Noticias", "menu_bottom_news", "", "menu_bottom_news_selected", "", false, menuBottomPosition));

            fragmentChampionshipNews = new FragmentGeneralNews();
            fragmentList.add(fragmentChampionshipNews);
            menuBottomPosition++;
        }
        if ((!isInitial && activityPermisions) || (isInitial && Constants.activityPermisions)) {
            titles.add("Actividades");

            menuBottomMemories.add(new MenuBottomMemory("Actividades", "menu_bottom_activity", "", "menu_bottom_activity_selected", "", false, menuBottomPosition));

            fragmentActivityActivities = new FragmentActivityActivities();
            // This activities page starts from the filter held in Util.selectedFilter.
            fragmentActivityActivities.selectedFilter = Util.selectedFilter;
            fragmentList.add(fragmentActivityActivities);
            fragmentActivityActivities.myActivities = false;
            menuBottomPosition++;
        }
        // The sub-filter page uses the same "Actividades" title and icons as the plain activities
        // page, so both can appear with the same label.
        if ((!isInitial && activitySubFilterPermisions) || (isInitial && Constants.activitySubFilterPermisions)) {
            titles.add("Actividades");

            menuBottomMemories.add(new MenuBottomMemory("Actividades", "menu_bottom_activity", "", "menu_bottom_activity_selected", "", false, menuBottomPosition));

            fragmentActivitySubFilter = new FragmentActivitySubFilter();
            fragmentList.add(fragmentActivitySubFilter);
            menuBottomPosition++;
        }
        if ((!isInitial && mapsPermisions) || (isInitial && Constants.mapsPermisions)) {
            titles.add("Mapa");
            menuBottomMemories.add(new MenuBottomMemory("Mapa", "menu_bottom_map", "", "menu_bottom_map_selected", "", false, menuBottomPosition));

            fragmentGeneralMaps = new FragmentGeneralMaps();
            fragmentList.add(fragmentGeneralMaps);
            // Recorded before the increment so it equals the map fragment's index; with sports and
            // home already added, for example, the map is page 2 and mapsPage is 2.
            mapsPage = menuBottomPosition;
            menuBottomPosition++;
        }

        // A championship with a non-empty root_type gets its stages replaced by a single
        // StageMemory built from that root type, before the gallery setup below reads the first
        // stage.
        if (Util.championship != null && Util.championship.getRoot_type() != null && !Util.championship.getRoot_type().equals("")) {
            List<StageMemory> stageMemories = new ArrayList<>();
            stageMemories.add(new StageMemory(Util.championship.getRoot_type()));
            Util.championship.setStages(stageMemories);
        }

        // Group pages depend on the championship's modality: "delegation" and "club" each add one
        // delegations page under different titles, "single" adds both a teams page and a
        // participants page, and any other or empty modality adds none.
        if ((!isInitial && delegationPermisions) || (isInitial && Constants.delegationPermisions) || (isInitial && Util.championship!=null && Util.championship.getId() != null && !Util.championship.getId().equals(""))) {
            if (Util.championship != null && Util.championship.getModality() != null && !Util.championship.getModality().equals("")) {
                switch (Util.championship.getModality()) {
                    case "delegation":
                        titles.add("Delegaciones");

                        menuBottomMemories.add(new MenuBottomMemory("Delegaciones", "menu_bottom_club", "", "menu_bottom_club_selected", "", false, menuBottomPosition));

                        fragmentChampionshipDelegations = new FragmentChampionshipDelegations();
                        fragmentList.add(fragmentChampionshipDelegations);
                        menuBottomPosition++;
                        break;
                    case "club":
                        titles.add("Clubes");

                        menuBottomMemories.add(new MenuBottomMemory("Clubes", "menu_bottom_club", "", "menu_bottom_club_selected", "", false, menuBottomPosition));

                        fragmentChampionshipDelegations = new FragmentChampionshipDelegations();
                        fragmentList.add(fragmentChampionshipDelegations);
                        menuBottomPosition++;
                        break;


                    case "single":

                        titles.add("Equipos");

                        menuBottomMemories.add(new MenuBottomMemory("Equipos", "menu_bottom_team", "", "menu_bottom_team_selected", "", false, menuBottomPosition));

                        fragmentDelegationTeams = new FragmentDelegationTeams();
                        // Parent type 0 is passed to the teams page when it is hosted on the home
                        // screen.
                        fragmentDelegationTeams.setParentType(0);
                        fragmentList.add(fragmentDelegationTeams);
                        menuBottomPosition++;

                        titles.add("Participantes");

                        menuBottomMemories.add(new MenuBottomMemory("Participantes", "menu_bottom_participant", "", "menu_bottom_participant_selected", "", false, menuBottomPosition));

                        fragmentAthletesList = new FragmentAthletesList();
                        fragmentList.add(fragmentAthletesList);
                        menuBottomPosition++;
                        break;
                }
            }
        }

        if ((!isInitial && activityModulePermisions) || (isInitial && Constants.activityModulePermisions)) {
            titles.add("Actividades");

            menuBottomMemories.add(new MenuBottomMemory("Actividades", "menu_bottom_activity", "", "menu_bottom_activity_selected", "", false, menuBottomPosition));

            fragmentActivityModules = new FragmentActivityModules();
            fragmentList.add(fragmentActivityModules);
            menuBottomPosition++;
        }

        // On the initial home the championships list appears only when no championship is
        // selected, that is, when it is null, has a null id or has an empty id.
        if ((!isInitial && championshipPermisions) || (isInitial && Constants.championshipPermisions && (Util.championship==null || (Util.championship!=null && Util.championship.getId() == null) || (Util.championship!=null && Util.championship.getId() != null && Util.championship.getId().equals("")) ))) {
            titles.add("Campeonatos");
            menuBottomMemories.add(new MenuBottomMemory("Campeonatos", "menu_bottom_championship", "", "menu_bottom_championship_selected", "", false, menuBottomPosition));

            FragmentChampionshipChampionships FragmentChampionshipChampionships = new FragmentChampionshipChampionships();
            fragmentList.add(FragmentChampionshipChampionships);
            menuBottomPosition++;
        }

        if ((!isInitial && complexPermisions) || (isInitial && Constants.complexPermisions)) {
            titles.add("Recintos");

            menuBottomMemories.add(new MenuBottomMemory("Recintos", "menu_bottom_complex", "", "menu_bottom_complex_selected", "", false, menuBottomPosition));

            fragmentComplexFindComplexes = new FragmentComplexFindComplexes();
            fragmentList.add(fragmentComplexFindComplexes);
            menuBottomPosition++;
        }

        if ((!isInitial && customerPermisions) || (isInitial && Constants.customerPermisions)) {
            titles.add("Clientes");

            menuBottomMemories.add(new MenuBottomMemory("Clientes", "menu_bottom_client", "", "menu_bottom_client_selected", "", false, menuBottomPosition));

            FragmentGeneralCustomers FragmentGeneralCustomers = new FragmentGeneralCustomers();
            fragmentList.add(FragmentGeneralCustomers);
            menuBottomPosition++;
        }

        // Like news, the gallery is forced on for the initial home whenever a championship with a
        // non-empty id is selected.
        if ((!isInitial && galleryPermisions) || (isInitial && Constants.galleryPermisions) || (isInitial && Util.championship!=null && Util.championship.getId() != null && !Util.championship.getId().equals(""))) {
            titles.add("Galería");

            menuBottomMemories.add(new MenuBottomMemory("Galería", "menu_bottom_gallery", "", "menu_bottom_gallery_selected", "", false, menuBottomPosition));


            fragmentChampionshipAlbumList = new FragmentGeneralAlbums();
            // With a selected championship the albums are those of its first stage (entityType
            // "ChampionshipStage"); entityId is set only when a first stage with an id exists.
            if (Util.championship != null && Util.championship.getId() != null && !Util.championship.getId().equals("")) {
                fragmentChampionshipAlbumList.world = "championships";
                fragmentChampionshipAlbumList.worldId = "2";
                fragmentChampionshipAlbumList.cellType = "1";
                if (Util.championship.getStages() != null && Util.championship.getStages().size()>0 && Util.championship.getStages().get(0).getId() != null) {
                    fragmentChampionshipAlbumList.entityId = Util.championship.getStages().get(0).getId();
                }
                fragmentChampionshipAlbumList.entityType = "ChampionshipStage";
            }
            else {

                // Without a championship the album world comes from Constants.albumHome; when it
                // matches none of the three names, the fragment keeps its own default world and
                // worldId.
                if (Constants.albumHome.equals("home")) {
                    fragmentChampionshipAlbumList.world = "home";
                    fragmentChampionshipAlbumList.worldId = "3";
                }
                else if (Constants.albumHome.equals("championships")) {
                    fragmentChampionshipAlbumList.world = "championships";
                    fragmentChampionshipAlbumList.worldId = "2";
                } else if (Constants.albumHome.equals("activities")) {
                    fragmentChampionshipAlbumList.world = "activities";
                    fragmentChampionshipAlbumList.worldId = "1";
                }
                fragmentChampionshipAlbumList.cellType = "1";
                fragmentChampionshipAlbumList.entityType = "ActivityModule";
            }
            fragmentList.add(fragmentChampionshipAlbumList);
            menuBottomPosition++;
        }

        // videosPermisions is final and false, so on a non-initial screen the first clause never
        // holds and the videos page can only appear on the initial home.
        if ((!isInitial && videosPermisions) || (isInitial && Constants.videosPermisions) || (isInitial && Util.championship!=null && Util.championship.getId() != null && !Util.championship.getId().equals(""))) {
            titles.add("Videos");

            menuBottomMemories.add(new MenuBottomMemory("Videos", "menu_bottom_video", "", "menu_bottom_video_selected", "", false, menuBottomPosition));


            fragmentGeneralVideos = new FragmentGeneralVideos();
            fragmentGeneralVideos.entityType = "";
            fragmentGeneralVideos.entityId = "";
            fragmentList.add(fragmentGeneralVideos);
            menuBottomPosition++;
        }

        // Sections saved under "sections" in the app preferences become extra pages after all
        // fixed ones; their menu items carry remote icon names, not drawable names, which
        // selectionGridItem loads from the server.
        SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
        String sectionsContent = sharedPreferences.getString("sections",null);
        if (sectionsContent != null) {
            SectionHeader header = SectionHeader.create(sectionsContent);
            for (SectionEntry sectionEntry : header.getData()) {
                titles.add(sectionEntry.getTitle());
                menuBottomMemories.add(new MenuBottomMemory(sectionEntry.getTitle(), "", sectionEntry.getIcon(), "", sectionEntry.getIcon_selected(), false, menuBottomPosition));

                fragmentGeneralSections = new FragmentGeneralSections();
                fragmentGeneralSections.sectionEntry = sectionEntry;
                fragmentList.add(fragmentGeneralSections);
                menuBottomPosition++;

            }
        }

        // menuBottomPosition now equals the page count; the tab strip is hidden when there are
        // fewer than two pages.
        if (menuBottomPosition<2) {
            horizontalScrollView.setVisibility(View.GONE);
        }
        else {
            horizontalScrollView.setVisibility(View.VISIBLE);
        }

        // Keeping as many offscreen pages as there are pages keeps every fragment alive, so the
        // casts and direct calls on fragmentList entries elsewhere act on live fragments.
        viewPager.setOffscreenPageLimit(menuBottomPosition);

        // TabsPagerAdapter receives fragmentList, so the pager's order is exactly the order the
        // pages were appended above.
        TabsPagerAdapter mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(this);

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

        menuBottomView = (LinearLayout) findViewById(R.id.menuBottomView);

        // Tab mode: the grid is hidden and each title becomes a tab whose content is an empty
        // view, because the pager, not the TabHost, shows the page.
        if (menuType == 1) {
            tabHost = (TabHost) findViewById(R.id.tabHost);
            menuBottomView.setVisibility(View.GONE);

            tabHost.setup();
            for(String title : titles) {
                TabHost.TabSpec tabSpec = tabHost.newTabSpec(title);
                tabSpec.setIndicator(title);
                tabSpec.setContent(new FakeContent(getApplicationContext()));
                tabHost.addTab(tabSpec);
            }

            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF")); // unselected

                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                tv.setTextColor(getResources().getColor(android.R.color.darker_gray));
            }

            // Tab 0 is selected before the change listener is attached, so building the strip does
            // not run onTabChanged.
            tabHost.setCurrentTab(0);

            tabHost.setOnTabChangedListener(this);

            // The selected tab keeps the white background and only its text switches to the main
            // colour.
            tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#FFFFFF")); // selected

            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title);
            tv.setTextColor(ContextCompat.getColor(this, R.color.mainColor));

            if (menuBottomPosition < 2) {
                horizontalScrollView.setVisibility(View.GONE);
            }
        }

        else if (menuType == 2) {
            gridView = (GridView) findViewById(R.id.grid);
            horizontalScrollView.setVisibility(View.GONE);
            if (menuBottomPosition < 2) {
                menuBottomView.setVisibility(View.GONE);
            }
            else {
                menuBottomView.setVisibility(View.VISIBLE);
            }

            final DisplayMetrics dm = getResources().getDisplayMetrics();

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
            // Leaves 83 dp under the pager for the collapsed grid; 83 dp is also the row height
            // used when the grid expands.
            params.bottomMargin = (int) (83 * dm.density);
            viewPager.setLayoutParams(params);

            showHideMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0 means toggle: showHideMenuButtonPress works out whether to expand or
                    // collapse.
                    showHideMenuButtonPress(0);
                }
            });

            listAdapter = new GeneralHomeMenuBottomAdapter(this,menuBottomMemories);
            gridView.setAdapter(listAdapter);
            // Move events are consumed so the grid itself never scrolls; extra rows become visible
            // only by resizing menuBottomView.
            gridView.setOnTouchListener(new View.OnTouchListener(){
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_MOVE)
                    {
                        return true;
                    }
                    return false;
                }
            });
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setHorizontalScrollBarEnabled(false);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // After a tap the grid is sent to 123 dp, the same height the toggle collapses
                    // it to.
                    selectionGridItem(position);
                    showHideMenuButtonPress(123);
                }
            });
        }

        View showHideMenuBottomView = findViewById(R.id.showHideMenuButtomView);
        View showHideMenuShadowImageView = findViewById(R.id.showHideMenuShadowImageView);
        // The expand control appears only with five or more items, that is, when the items do not
        // fit in one row of four.
        if (menuBottomMemories.size() < 5) {
            showHideMenuShadowImageView.setVisibility(View.GONE);
            showHideMenuBottomView.setVisibility(View.GONE);
        }
        else {
            showHideMenuBottomView.setVisibility(View.VISIBLE);
            showHideMenuShadowImageView.setVisibility(View.VISIBLE);
        }

        // Needs at least one page: with no pages enabled, get(0) throws. Item 0 starts selected to
        // match the pager's first page.
        currentMenuItem = menuBottomMemories.get(0);
        viewPager.setCurrentItem(0, false);
        menuBottomMemories.get(0).setSelected(true);
        viewPager.setOnPageChangeListener(this);

        final List<LateralMenuItemMemory> lateralMenuItemMemories = new ArrayList<>();
        // The lateral menu's only possible entry, participant search, needs both flags and a
        // logged-in user; otherwise the list is empty.
        if(Constants.findParticipantPermisions && findParticipantPermisions && Util.userLogin != null) {
            lateralMenuItemMemories.add(new LateralMenuItemMemory(R.drawable.people, "Buscar participante"));
        }

        listAdapter = new GeneralLateralMenuAdapter(this,lateralMenuItemMemories);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("Presiono");
                // Entries are matched by their title text, and the module status check decides
                // whether the search screen may open.
                if(lateralMenuItemMemories.get(position).getTitle().equals("Buscar participante") && Util.getModuleStatus("participant.list",GeneralHomeActivity.this,"Busqueda de usuario",null)) {
                    Util.findParticipantNextView = "detailParticipant";
                    System.out.println("entro");
                    Intent intent = new Intent().setClass(GeneralHomeActivity.this, ActivityFindParticipantActivity.class);
                    startActivity(intent);
                }
            }
        });

        if (Util.userLogin == null) {
            userButton.setVisibility(View.GONE);
        }
        else {
            userButton.setVisibility(View.VISIBLE);
        }
        userButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the logged-in user's own profile. Additional data is built only when the
                // participant has none: RUT and birth date when present, and gender mapped "M" to
                // Masculino, "F" to Femenino and anything else to "No especificado".
                if (Util.getModuleStatus("profile.view",GeneralHomeActivity.this,"Vista de usuario",null)) {
                    Util.findParticipantNextView = "detailParticipant";

                    Util.participantMemory = new ParticipantMemory(Util.userLogin);
                    if (Util.participantMemory.getAdditionaldata() == null) {
                        Util.participantMemory.setAdditionaldata(new ArrayList<UserAdditionalDataEntry>());
                        if (Util.participantMemory.getUser() != null && Util.participantMemory.getUser() != null && Util.participantMemory.getUser().getRut() != null) {
                            Util.participantMemory.getAdditionaldata().add(new UserAdditionalDataEntry("RUT", Util.participantMemory.getUser().getRut()));
                        }
                        if (Util.participantMemory.getUser() != null && Util.participantMemory.getUser() != null && Util.participantMemory.getUser().getBirthdate() != null) {
                            Util.participantMemory.getAdditionaldata().add(new UserAdditionalDataEntry("Fecha de nacimiento", Util.convertDateFormater(Util.participantMemory.getUser().getBirthdate(), 7)));
                        }
                        if (Util.participantMemory.getUser() != null && Util.participantMemory.getUser() != null && Util.participantMemory.getUser().getGender() != null) {
                            String gender = "No especificado";
                            if (Util.participantMemory.getUser().getGender().equals("M")) {
                                gender = "Masculino";
                            }
                            else if (Util.participantMemory.getUser().getGender().equals("F")) {
                                gender = "Femenino";
                            }
                            Util.participantMemory.getAdditionaldata().add(new UserAdditionalDataEntry("Género", gender));
                        }
                    }

                    // Marks the detail screen as opened from the profile button.
                    Util.parentEditProfile = "profile";
                    Intent intent = new Intent().setClass(GeneralHomeActivity.this, ActivityUserDetailActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The photo is loaded from the server's profile image path only when the user has a
        // non-empty photo name.
        if (Util.userLogin != null) {
            if (Util.userLogin.getPhoto() != null && !Util.userLogin.getPhoto().isEmpty()) {
                Picasso.with(this).load(Constants.endpoint + "/imagecache/profile/" + Util.userLogin.getPhoto()).into(userImageView);
            }
            // Only non-empty name parts are joined with spaces: name "Ana" and first surname
            // "Diaz" with an empty second surname give "Ana Diaz"; an empty first name with
            // surname "Diaz" gives " Diaz".
            String name = "";
            if  (Util.userLogin.getName() != null && !Util.userLogin.getName().equals("")) {
                name = Util.userLogin.getName();
            }
            if (Util.userLogin.getF_lastname() != null && !Util.userLogin.getF_lastname().equals("")) {
                name = name + " " + Util.userLogin.getF_lastname();
            }
            if (Util.userLogin.getM_lastname() != null && !Util.userLogin.getM_lastname().equals("")) {
                name = name + " " + Util.userLogin.getM_lastname();
            }
            nameTextView.setText(name);
            userLoginView.setVisibility(View.VISIBLE);
            loginTextView.setText("Cerrar sesión");
        }
        else {
            userLoginView.setVisibility(View.GONE);
            loginTextView.setText("Iniciar sesión");
        }

        // The same button logs in or out depending on whether a user is loaded. Logging out clears
        // every stored preference when a user is stored, drops the user and opens a fresh home in
        // grid mode; that intent has no "isInitial" extra, so the new screen counts as the initial
        // home.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.userLogin != null) {
                    SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                    if (sharedPreferences.getString("user", null) != null) {
                        sharedPreferences.edit().clear().commit();
                    }

                    Util.userLogin = null;
                    Class launchActivity = GeneralHomeActivity.class;

                    Intent intent = new Intent().setClass(GeneralHomeActivity.this, launchActivity);
                    intent.putExtra("menuType", 2);
                    startActivity(intent);
                }
                else {
                    if (Util.getModuleStatus("profile.login",GeneralHomeActivity.this,"Login de usuario",null)) {
                        // The client named "ligupworld" uses the multi-client login flow; every
                        // other client uses the standard login screen.
                        if (Constants.client.equals("ligupworld")) {
                            Intent intent = new Intent().setClass(GeneralHomeActivity.this, GeneralMulticlientLoginUsernameActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent().setClass(GeneralHomeActivity.this, GeneralLoginActivity.class);
                            startActivity(intent);
                        }
                    }

                }
            }
        });

        // Runs last so its progress overlay covers a home screen that is already fully built.
        checkPushNotification();
    }

    @Override
    public void onBackPressed() {
        if (!isInitial) {
            finish();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof FragmentGeneralVideos) {
                FragmentGeneralVideos fragmentVideo = (FragmentGeneralVideos)  fragment;
                if (fragmentVideo != null && fragmentVideo.listAdapter != null) {
                    fragmentVideo.listAdapter.setVideosMemories(new ArrayList<>());
                    fragmentVideo.listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInitial) {
            Util.championship = Constants.championshipBase;
            if (Constants.activityModulePermisions && !Constants.activityPermisions) {
                Util.activityModuleEntry = new ActivityModuleEntry();
            }
            Util.activityEntry = new ActivityEntry();
        }

        for (Fragment fragment : fragmentList) {
            if (fragment instanceof FragmentGeneralVideos) {
                FragmentGeneralVideos fragmentVideo = (FragmentGeneralVideos)  fragment;
                fragmentVideo.reloadData();
            }
        }
    }

    /**
     * The menu is made visible before its slide-in animation starts, so the animation has
     * something to draw.
     */
    private void openLateralMenu() {
        lateralMenuView.setVisibility(View.VISIBLE);
        Animation pushLeftIn = AnimationUtils.loadAnimation(GeneralHomeActivity.this, R.anim.mostrar_lateral_menu);
        lateralMenuView.startAnimation(pushLeftIn);
    }

    /**
     * The menu is hidden only when the slide-out animation ends; the listener can be set after
     * startAnimation because the animation begins on a later frame.
     */
    private void closeLateralMenu() {
        Animation pushLeftOut = AnimationUtils.loadAnimation(GeneralHomeActivity.this, R.anim.ocultar_lateral_menu);
        lateralMenuView.startAnimation(pushLeftOut);
        pushLeftOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lateralMenuView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Marks only item i as selected and then redraws the grid through selectionGridItem, which
     * also moves the pager.
     */
    private void setSelected(int i) {
        for (int n = 0;n<menuBottomMemories.size();n++) {
            if (n != i) {
                menuBottomMemories.get(n).setSelected(false);
            }
            else {
                menuBottomMemories.get(n).setSelected(true);
            }
        }
        selectionGridItem(i);

    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (menuBottomView.getVisibility() == View.GONE) {
            tabHost.setCurrentTab(position);
        }
        else if (menuBottomView.getVisibility() == View.VISIBLE) {
            selectionGridItem(position);
            setSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabChanged(String tabId) {
        int i = tabHost.getCurrentTab();

        if (fragmentList.get(viewPager.getCurrentItem()) instanceof FragmentGeneralMaps) {
            FragmentGeneralMaps fragmentMap = (FragmentGeneralMaps)  fragmentList.get(viewPager.getCurrentItem());
            fragmentMap.hideDataView();
        }

        if (fragmentList.get(prevFragment) instanceof FragmentGeneralVideos) {
            FragmentGeneralVideos fragmentVideo = (FragmentGeneralVideos)  fragmentList.get(prevFragment);
            fragmentVideo.reloadData();
        }

        viewPager.setCurrentItem(i);
        View tabView = tabHost.getCurrentTabView();
        // If the window manager or display is missing, the metrics stay zero and the scroll uses
        // the full tab offset.
        DisplayMetrics display = new DisplayMetrics();
        if(getWindowManager() != null && getWindowManager().getDefaultDisplay() != null) {
            getWindowManager().getDefaultDisplay().getMetrics(display);
        }
        // Scrolls the strip so the chosen tab sits about a third of the way across the screen: tab
        // width 200 px, tab 3 and a 1080 px screen give 600 - 360 = 240 px.
        int scrollPos = tabView.getWidth() * i - display.widthPixels / 3;
        horizontalScrollView.smoothScrollTo(scrollPos, 0);

        for (int n = 0; n < tabHost.getTabWidget().getChildCount(); n++) {
            tabHost.getTabWidget().getChildAt(n).setBackgroundColor(Color.parseColor("#FFFFFF")); // unselected

            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(n).findViewById(android.R.id.title);
            tv.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }

        TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(getResources().getColor(R.color.mainColor));

        // Recorded after the switch so the next selection knows which page it leaves.
        prevFragment = tabHost.getCurrentTab();

        // Every tab change restarts the map when a maps page exists, whichever page was chosen.
        if (mapsPage >= 0) {
            ((FragmentGeneralMaps) fragmentList.get(mapsPage)).startMap();
        }
    }

    /**
     * Supplies TabHost with an empty zero-size view per tab; the tabs act only as labels over the
     * pager.
     */
    class FakeContent implements TabHost.TabContentFactory{
        final Context context;
        FakeContent(Context mcontext){
            context = mcontext;
        }
        @Override
        public View createTabContent(String tag) {
            View fakeView = new View(context);
            fakeView.setMinimumHeight(0);
            fakeView.setMinimumWidth(0);
            return fakeView;
        }
    }

    @Override
    public void addNewAlbum() {

    }

    /**
     * Moves the pager to page i, then redraws the grid: the old current item gets its normal icon
     * and the new one its selected icon. Each redraw sits in a try block, so when the grid, a grid
     * child or an icon view is missing, that redraw is skipped and the rest still runs.
     */
    private void selectionGridItem(int i) {
        if (fragmentList.get(viewPager.getCurrentItem()) instanceof FragmentGeneralMaps) {
            FragmentGeneralMaps fragmentMap = (FragmentGeneralMaps)  fragmentList.get(viewPager.getCurrentItem());
            fragmentMap.hideDataView();
        }
        if (fragmentList.get(prevFragment) instanceof FragmentGeneralVideos) {
            FragmentGeneralVideos fragmentVideo = (FragmentGeneralVideos)  fragmentList.get(prevFragment);
            fragmentVideo.reloadData();
        }
        viewPager.setCurrentItem(i);
        try {
            // Grid children are looked up by the item's index, which matches its position in the
            // grid as long as every item has a child view.
            ImageView iconImageView = (ImageView) gridView.getChildAt(currentMenuItem.getIndex()).findViewById(R.id.photoImageView);
            TextView nameTextView = (TextView) gridView.getChildAt(currentMenuItem.getIndex()).findViewById(R.id.nameTextView);

            // Taken from the item being left, so prevFragment names the previous page even when
            // the pager has already moved.
            prevFragment = currentMenuItem.getIndex();
            // Icon priority: a remote icon name loads from the server image cache, then a drawable
            // name, then the default news drawable. The grey text colour is applied only in the
            // drawable branch.
            if (currentMenuItem.getIcon_url() != null && !currentMenuItem.getIcon_url().equals("")) {
                Picasso.with(this).load(Constants.endpoint + "/imagecache/original/" + currentMenuItem.getIcon_url()).into(iconImageView);
            }
            else if (currentMenuItem.getIcon() != null && !currentMenuItem.getIcon().equals("")) {
                iconImageView.setImageResource(getResources().getIdentifier(currentMenuItem.getIcon(), "drawable", getPackageName()));
                nameTextView.setTextColor(Color.rgb(170,170,170));
            }
            else {
                iconImageView.setImageResource(getResources().getIdentifier("menu_bottom_news", "drawable", getPackageName()));
            }
            currentMenuItem.setSelected(false);
        }
        catch (Exception e) {

        }
        try {
            // The new item becomes current before its views are fetched, so it stays current even
            // if the redraw below fails.
            currentMenuItem = menuBottomMemories.get(i);
            ImageView iconImageView = (ImageView) gridView.getChildAt(currentMenuItem.getIndex()).findViewById(R.id.photoImageView);
            TextView nameTextView = (TextView) gridView.getChildAt(currentMenuItem.getIndex()).findViewById(R.id.nameTextView);

            if (currentMenuItem.getIcon_selected_url() != null && !currentMenuItem.getIcon_selected_url().equals("")) {
                Picasso.with(this).load(Constants.endpoint + "/imagecache/original/" + currentMenuItem.getIcon_selected_url()).into(iconImageView);
            }
            else if (currentMenuItem.getIcon_selected() != null && !currentMenuItem.getIcon_selected().equals("")) {
                iconImageView.setImageResource(getResources().getIdentifier(currentMenuItem.getIcon_selected(), "drawable", getPackageName()));
                nameTextView.setTextColor(Color.rgb(35,150,193));
            }
            else {
                iconImageView.setImageResource(getResources().getIdentifier("menu_bottom_news_selected", "drawable", getPackageName()));
            }
            currentMenuItem.setSelected(true);
        }
        catch (Exception e) {

        }

        // A selection always leaves the grid collapsed, so the expand control shows the "more"
        // arrow again.
        ImageView showHideImageView = findViewById(R.id.showHideImageView);

        showHideImageView.setImageResource(R.drawable.menu_bottom_more);

        // The map is restarted after every selection when a maps page exists.
        if (mapsPage >= 0) {
            ((FragmentGeneralMaps) fragmentList.get(mapsPage)).startMap();
        }
    }

    /**
     * Fades the overlay out and hides it only when the fade ends, so it stays visible for the
     * whole animation.
     */
    private void backgroundButtonPress() {
        final Animation hideAnimation = AnimationUtils.loadAnimation(GeneralHomeActivity.this, R.anim.fadeout_popup_championship);
        hideKeyboardView.startAnimation(hideAnimation);

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                hideKeyboardView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * n = 0 toggles the grid between collapsed and expanded; any other value is a target height in
     * dp. The icon and the start of the resize are skipped while a resize is running.
     */
    private void showHideMenuButtonPress(int n) {
        ImageView showHideImageView = findViewById(R.id.showHideImageView);

        // The first call captures the collapsed height, so it must happen while the grid is still
        // collapsed.
        if (menuBottomBeginHeight == 0) {
            menuBottomBeginHeight = menuBottomView.getHeight();
        }
        if (n == 0) {
            // A height at most 10 px above the starting height counts as collapsed, so the grid
            // expands; anything taller collapses to 123 dp.
            if (menuBottomView.getHeight()-10 <= menuBottomBeginHeight) {
                int height = 0;
                // Counts rows of four items, at least one and at most 99: with 9 items, i=1 leaves
                // 5 and i=2 leaves 1, and i=3 reaches -3 and stops, giving 3 rows, so the target
                // is 3 × 83 + 40 = 289 dp.
                for (int i = 1;i<100;i++) {
                    height++;
                    if (menuBottomMemories.size()-(i*4) <= 0) {
                        break;
                    }
                }
                height = (height*83)+40;
                n = height;

                if (isMenuAnimationOn == 0) {
                    showHideImageView.setImageResource(R.drawable.menu_bottom_down_arrow);
                }
            }
            else {
                n = 123;
                if (isMenuAnimationOn == 0) {
                    showHideImageView.setImageResource(R.drawable.menu_bottom_more);
                }
            }
        }
        if (isMenuAnimationOn == 0) {
            isMenuAnimationOn = 1;
            DisplayMetrics dm = getResources().getDisplayMetrics();

            // Starts from the current height in pixels and ends at n dp converted to pixels with
            // the screen density, over 500 ms; the flag is cleared only when the animation ends.
            ResizeAnimation a = new ResizeAnimation(menuBottomView, menuBottomView.getHeight(), n * dm.density);
            a.setDuration(500);
            menuBottomView.startAnimation(a);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isMenuAnimationOn = 0;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void scrollToTop() {
        LinearLayout parentView = findViewById(R.id.parentView);
        // Changes in a child's size are animated only once CHANGING transitions are enabled, which
        // this API level check allows only on SDK 16 and up.
        if (Build.VERSION.SDK_INT >= 16) {
            parentView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }
        parentView.getLayoutTransition().setDuration(250);

        LinearLayout.LayoutParams paramsBanner = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        paramsBanner.weight = 20;
        bannerView.setLayoutParams(paramsBanner);

        LinearLayout.LayoutParams paramsPager = (LinearLayout.LayoutParams) pagerParentView.getLayoutParams();
        paramsPager.weight = 80;
        pagerParentView.setLayoutParams(paramsPager);

        if (isAnimationOn == 1) {
            isAnimationOn = 0;

            Animation hideAnimationBanner = AnimationUtils.loadAnimation(this, R.anim.maximize_scroll_banner);
            hideAnimationBanner.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            logoBannerImageView.startAnimation(hideAnimationBanner);

            Animation hideAnimationBannerImage = AnimationUtils.loadAnimation(this, R.anim.maximize_banner);
            hideAnimationBannerImage.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            bannerImageView.startAnimation(hideAnimationBannerImage);
        }
    }

    @Override
    public void scrollToBottom() {
        if (Build.VERSION.SDK_INT >= 16) {
            parentView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }
        parentView.getLayoutTransition().setDuration(250);

        LinearLayout.LayoutParams paramsBanner = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        paramsBanner.weight = 9;
        bannerView.setLayoutParams(paramsBanner);

        LinearLayout.LayoutParams paramsPager = (LinearLayout.LayoutParams) pagerParentView.getLayoutParams();
        paramsPager.weight = 91;

        pagerParentView.setLayoutParams(paramsPager);

        if (isAnimationOn == 0) {
            isAnimationOn = 1;

            Animation hideAnimationBanner = AnimationUtils.loadAnimation(this, R.anim.minimize_scroll_banner);
            hideAnimationBanner.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            logoBannerImageView.startAnimation(hideAnimationBanner);

            Animation hideAnimationBannerImage = AnimationUtils.loadAnimation(this, R.anim.minimize_banner);
            hideAnimationBannerImage.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            bannerImageView.startAnimation(hideAnimationBannerImage);
        }
    }

    /**
     * Public so other code can report a failed sync on this screen: "Ver más" opens the sync error
     * list and "Cerrar" just dismisses the dialog.
     */
    public void showErrorFromSync() {
        new AlertDialog.Builder(this)
                .setTitle("Error al sincronizar")
                .setMessage("Existe problemas con la ultima sincronización, para ver más detalles presione \"Ver más\"")
                .setPositiveButton("Ver más", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent().setClass(GeneralHomeActivity.this, GeneralErrorsFromSyncActivity.class);
                        startActivity(intent);

                    }})
                .setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Runs only on the initial home with a pending target in Util.nextActivityViewName. The name
     * is split on dots: a first part of "activities" opens an activity, a second part of "news"
     * opens a news item, and anything else just restores the pager.
     */
    private void checkPushNotification() {
        if (!isInitial || (Util.nextActivityViewName.equals(""))) {
            return;
        }
        // The pager stays hidden behind the progress bar until a callback or the offline path restores it.
        progressBar.setVisibility(View.VISIBLE);
        pagerParentView.setVisibility(View.GONE);
        // The REST client uses the configured endpoint and the shared request interceptor.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
        ConnectionService connectionService = restAdapter.create(ConnectionService.class);

        // For "activities.detail" the first part is "activities"; for "championships.news" the
        // second part is "news". Because the activity check comes first, an activities target is
        // never treated as news.
        String[] nextActivityArray = Util.nextActivityViewName.split("\\.");
        if (nextActivityArray.length > 0 && nextActivityArray[0].equals("activities")) {
            // With no network, or when the screen is closing, the activity is opened from the copy
            // cached under "activity:" instead.
            if (!isFinishing() && Util.isNetworkConnected(GeneralHomeActivity.this)) {
                connectionService.getActivity(Util.idPushNotification, new retrofit.Callback<ActivityHeader>() {
                    @Override
                    public void success(ActivityHeader header, Response response) {
                        // Results arriving after the screen started closing are dropped, and the
                        // overlay is not cleared in that case.
                        if (GeneralHomeActivity.this != null && !GeneralHomeActivity.this.isFinishing()) {
                            progressBar.setVisibility(View.GONE);
                            pagerParentView.setVisibility(View.VISIBLE);
                            SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            // The latest activity is cached so later offline or failed requests
                            // can still open its detail.
                            editor.putString("activity:", header.serialize());
                            editor.apply();

                            Util.activityEntry = header.getData();
                            Intent intent = new Intent().setClass(GeneralHomeActivity.this, ActivityDetailActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        boolean isCorrect = true;
                        // A session is treated as expired only when the error message is exactly
                        // "401 Unauthorized". Its dialog clears all stored preferences, drops the
                        // user and restarts at the splash screen, and isCorrect false keeps the
                        // overlay in place.
                        if (error != null && error.getMessage() != null && error.getMessage().equals("401 Unauthorized")) {
                            new android.support.v7.app.AlertDialog.Builder(GeneralHomeActivity.this)
                                    .setTitle("Error")
                                    .setMessage("Sesión expirada")
                                    .setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                    SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);

                                                    if (sharedPreferences.getString("user", null) != null) {
                                                        sharedPreferences.edit().clear().commit();
                                                    }

                                                    Util.userLogin = null;
                                                    Class launchActivity = SplashScreenActivity.class;
                                                    Intent intent = new Intent().setClass(GeneralHomeActivity.this, launchActivity);
                                                    intent.putExtra("menuType", 2);
                                                    startActivity(intent);
                                                }
                                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                            isCorrect = false;
                        }

                        // Any other failure falls back to the cached activity, and when there is
                        // none it shows a connection error dialog.
                        if (isCorrect) {
                            progressBar.setVisibility(View.GONE);
                            pagerParentView.setVisibility(View.VISIBLE);
                            SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            String activityStorageEntity = sharedPreferences.getString("activity:", null);
                            if (activityStorageEntity != null) {
                                Util.activityEntry = ActivityHeader.create(activityStorageEntity).getData();

                                Intent intent = new Intent().setClass(GeneralHomeActivity.this, ActivityDetailActivity.class);
                                startActivity(intent);
                            }
                            else {
                                if (GeneralHomeActivity.this != null && !GeneralHomeActivity.this.isFinishing()) {
                                    new android.support.v7.app.AlertDialog.Builder(GeneralHomeActivity.this)
                                            .setTitle("Error")
                                            .setMessage("Error al intentar contactar con el servidor, verifique su conexión a internet")
                                            .setPositiveButton("Ok",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                        }
                                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                }
                            }
                        }
                    }
                });
            }
            else {
                // Offline path: same cache fallback as a failed request, with the error dialog
                // shown only while the screen is not closing.
                progressBar.setVisibility(View.GONE);
                pagerParentView.setVisibility(View.VISIBLE);
                SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                String activityStorageEntity = sharedPreferences.getString("activity:", null);
                if (activityStorageEntity != null) {
                    Util.activityEntry = ActivityHeader.create(activityStorageEntity).getData();

                    Intent intent = new Intent().setClass(GeneralHomeActivity.this, ActivityDetailActivity.class);
                    startActivity(intent);
                }
                else if (!GeneralHomeActivity.this.isFinishing()){
                    new android.support.v7.app.AlertDialog.Builder(GeneralHomeActivity.this)
                            .setTitle("Error")
                            .setMessage("Error al intentar contactar con el servidor, verifique su conexión a internet")
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            }
        }
        else if (nextActivityArray.length > 1 && nextActivityArray[1].equals("news")) {
            if (!isFinishing() && Util.isNetworkConnected(GeneralHomeActivity.this)) {
                // The news item is selected through a filter query with the id appended; an id of
                // 42 gives "?filters[]=news.id,=,42".
                String encoded = "?filters[]=news.id,=," + Util.idPushNotification;
                System.out.println(encoded);
                connectionService.getNewsWithFilter(encoded, new retrofit.Callback<NewsHeader>() {
                    @Override
                    public void success(NewsHeader header, Response response) {
                        progressBar.setVisibility(View.GONE);
                        pagerParentView.setVisibility(View.VISIBLE);
                        // The overlay is cleared first; news detail opens only when the module is
                        // enabled and the filter returned at least one item, and only the first
                        // item is used.
                        if (GeneralHomeActivity.this != null && Util.getModuleStatus("championships.news.view",GeneralHomeActivity.this,"Vista de noticias",null) && header.getData().size() > 0) {
                            Util.newsEntry = header.getData().get(0);
                            Intent intent = new Intent().setClass(GeneralHomeActivity.this, GeneralNewsDetailActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed news lookup only restores the pager; no dialog is shown.
                        if (GeneralHomeActivity.this != null) {
                            progressBar.setVisibility(View.GONE);
                            pagerParentView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            else {
                progressBar.setVisibility(View.GONE);
                pagerParentView.setVisibility(View.VISIBLE);
            }
        }
        else {
            progressBar.setVisibility(View.GONE);
            pagerParentView.setVisibility(View.VISIBLE);
        }
        // Cleared right after the requests start, not when they finish, so a later home screen
        // does not act on the same notification again.
        Util.nextActivityViewName = "";
    }

}
