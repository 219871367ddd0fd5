/*
 * Shows the detail screen for the activity held in Util.activityEntry: a banner with photo, title
 * and ID above a ViewPager whose pages mirror the tabs of a TabHost. onCreate reads the activity's
 * permission entries into the shared Util permission fields and uses them to choose the pages.
 * fragmentList is built in a fixed order: permission-gated pages first, then an optional Info
 * page, then messages, albums and videos. The fragment listener methods open an album-creation
 * popup that posts to the server through Retrofit, and expand or collapse the banner. onRestart
 * reloads the page kinds chosen by the shared Util.refreshData code and then resets that code to
 * 0.
 */
package com.example.ligup.ligup.ui.modules.activities.detail;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.SimpleResponseHeader;
import com.example.ligup.ligup.models.entities.objects.PermissionEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.syncError.GeneralErrorsFromSyncActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.evaluation.FragmentActivityEvaluations;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.information.FragmentActivityInformationDetail;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.message.FragmentActivityMessageDetail;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.FragmentActivityParticipants;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.session.FragmentActivitySession;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.supervision.FragmentActivitySupervisions;
import com.example.ligup.ligup.ui.modules.albums.FragmentGeneralAlbums;
import com.example.ligup.ligup.ui.modules.videos.FragmentGeneralVideos;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * Serves as the ViewPager's page-change listener, the TabHost's tab-change listener and the
 * interaction listener for each hosted fragment type. The fragment callbacks implemented here are
 * addNewAlbum, scrollToTop and scrollToBottom. Tab i and page i always stand for the same
 * fragment, because titles and fragmentList are filled in step.
 */
public class ActivityDetailActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener, FragmentActivitySession.OnFragmentInteractionListener, FragmentActivitySupervisions.OnFragmentInteractionListener, FragmentActivityParticipants.OnFragmentInteractionListener,
        FragmentActivityInformationDetail.OnFragmentInteractionListener, FragmentActivityMessageDetail.OnFragmentInteractionListener, FragmentActivityEvaluations.OnFragmentInteractionListener, FragmentGeneralAlbums.OnFragmentInteractionListener,
        FragmentGeneralVideos.OnFragmentInteractionListener{

    /**
     * Page i is fragmentList.get(i). onTabChanged moves it to follow the tab strip, and
     * onPageSelected moves the tab strip back to follow it.
     */
    private ViewPager viewPager;
    /**
     * Its tabs carry only FakeContent placeholders. The visible content comes from viewPager, and
     * the tab index is used directly as the page index.
     */
    private TabHost tabHost;
    /**
     * Overlay for the album-creation popup. addNewAlbum fades it in; it is hidden after a cancel
     * fade-out or when requestCreateAlbum's result is handled.
     */
    private RelativeLayout popUpView;
    /**
     * Pages in display order. It stays null when onCreate finds no Util.activityEntry, and
     * onRestart checks for that. goToPhotosTab and the nextActivityViewName jump find the albums
     * page and the messages page by counting back from the end of this list.
     */
    public List<Fragment> fragmentList;
    private TextView titleTextView;
    private TextView idTextView;
    private View pagerParentView, bannerView;
    private LinearLayout parentView;
    private RelativeLayout photoRelativeLayout;
    /**
     * One label per page, added in the same order as fragmentList, so index i of each list
     * describes the same tab.
     */
    private ArrayList<String> titles;
    /**
     * Layout params of bannerView and pagerParentView, captured once in onCreate. scrollToTop and
     * scrollToBottom change their weights in place and then reassign them.
     */
    private LinearLayout.LayoutParams params, params2;
    private Button cancelButton, closeButton, acceptButton;
    private EditText popupEditText;
    private TextView descriptionTextView;
    /**
     * Coordinates the photo fade between scrollToTop and scrollToBottom; the states are described
     * in scrollToTop.
     */
    private int isAnimationOn = 0;
    /**
     * Set when the activity's permissions contain an entry for the activities.registrations
     * controller, whatever that entry's show value is. It is then handed to the Info fragment.
     */
    private boolean isAdmin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The shared permission fields are reset and filled before the tab
        // conditions read them, the tab listener is attached only after all tabs exist, and the
        // optional jump to a named tab runs last, once both the pager and the tabs are ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Closes this screen without passing any result back.
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityDetailActivity.this.finish();
            }
        });

        // Crash reporting is initialised only when the Constants flag is on.
        if(Constants.bugTrackerOn){
            Bugsnag.init(this);
        }

        // Every shared permission holder gets a fresh entry, so nothing from an earlier activity
        // is carried over. Any controller that is missing from this activity's list keeps that
        // empty entry.
        Util.participantPermissions = new PermissionEntry();
        Util.sesionPermissions = new PermissionEntry();
        Util.supervisionPermissions = new PermissionEntry();
        Util.photosPermissions = new PermissionEntry();
        Util.messagesPermissions = new PermissionEntry();
        Util.evaluationsPermissions = new PermissionEntry();


        // All of the setup below depends on Util.activityEntry. Without it, only the back button
        // and Bugsnag are set up, and SplashScreenActivity is started instead.
        if(Util.activityEntry != null) {

            // Permissions are read only for a logged-in user. Otherwise all six holders stay
            // empty, and only the Info tab (if its module is on) plus the three fixed tabs can
            // appear.
            if(Util.userLogin != null) {
                if (Util.activityEntry.getPermissions() != null) {
                    // Controllers are matched by exact string, so
                    // "activities.registrations.evaluations" does not match the registrations
                    // check. If two entries share a controller, the later one replaces the earlier
                    // one.
                    for (PermissionEntry permissionEntry : Util.activityEntry.getPermissions()) {
                        System.out.println(permissionEntry.getEdit());
                        if (permissionEntry.getController().equals("activities.sessions")) {
                            Util.sesionPermissions = permissionEntry;
                        }
                        if (permissionEntry.getController().equals("activities.registrations")) {
                            Util.participantPermissions = permissionEntry;
                            isAdmin = true;
                        }
                        if (permissionEntry.getController().equals("activities.supervisions")) {
                            Util.supervisionPermissions = permissionEntry;
                        }
                        if (permissionEntry.getController().equals("activities.photos")) {
                            Util.photosPermissions = permissionEntry;
                        }
                        if (permissionEntry.getController().equals("activities.posts")) {
                            Util.messagesPermissions = permissionEntry;
                        }
                        if (permissionEntry.getController().equals("activities.registrations.evaluations")) {
                            Util.evaluationsPermissions = permissionEntry;
                        }
                    }
                }
            }

            parentView = (LinearLayout) findViewById(R.id.parentView);
            ImageView photoImageView = (ImageView) findViewById(R.id.photoImageView);
            idTextView = (TextView) findViewById(R.id.idTextView);
            titleTextView = (TextView) findViewById(R.id.titleTextView);
            TextView title2TextView = (TextView) findViewById(R.id.title2TextView);
            bannerView = findViewById(R.id.bannerView);
            pagerParentView = findViewById(R.id.pagerParentView);
            viewPager = (ViewPager) this.findViewById(R.id.pager);
            popUpView = (RelativeLayout) findViewById(R.id.popupView);
            photoRelativeLayout = (RelativeLayout) findViewById(R.id.photoRelativeLayout);
            // These casts assume both views sit directly inside a LinearLayout, because their
            // weights are changed later.
            params = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
            params2 = (LinearLayout.LayoutParams) pagerParentView.getLayoutParams();
            cancelButton = (Button) findViewById(R.id.cancelButton);
            closeButton = (Button) findViewById(R.id.backgroundButton);
            acceptButton = (Button) findViewById(R.id.acceptButton);
            popupEditText = (EditText) findViewById(R.id.popupEditText);
            descriptionTextView = (TextView) findViewById(R.id.popupDescriptionTextView);

            titleTextView.setText(Util.activityEntry.getName());
            title2TextView.setText(Util.activityEntry.getName());

            // Counts the pages that are added below, except Info. setOffscreenPageLimit uses this
            // count.
            int numberOfTabs = 0;

            fragmentList = new ArrayList<>();
            titles = new ArrayList<>();

            // Each gated tab needs Util.myActivities and a show value equal to the string "true".
            // Evaluations and Participants also need an inscription that is neither null nor
            // "none". For example, when myActivities is false the pages are at most Info, Avisos,
            // Fotos and Videos.
            if(Util.sesionPermissions != null && Util.myActivities && Util.sesionPermissions.getShow() != null && Util.sesionPermissions.getShow().equals("true")) {
                titles.add("Asistencia");
                fragmentList.add(new FragmentActivitySession());
                numberOfTabs++;
            }

            if(Util.supervisionPermissions != null && Util.myActivities && Util.supervisionPermissions.getShow() != null && Util.supervisionPermissions.getShow().equals("true")) {
                titles.add("Supervisión");
                fragmentList.add(new FragmentActivitySupervisions());
                numberOfTabs++;
            }

            if(Util.evaluationsPermissions != null && Util.myActivities && Util.activityEntry.getInscription() != null && !Util.activityEntry.getInscription().equals("none") && (Util.evaluationsPermissions.getShow() != null && Util.evaluationsPermissions.getShow().equals("true"))) {
                titles.add("Evaluación");
                fragmentList.add(new FragmentActivityEvaluations());
                numberOfTabs++;
            }

            if(Util.participantPermissions != null && Util.myActivities && Util.activityEntry.getInscription() != null && !Util.activityEntry.getInscription().equals("none") && Util.participantPermissions.getShow() != null && Util.participantPermissions.getShow().equals("true")) {
                titles.add("Participantes");
                fragmentList.add(new FragmentActivityParticipants());
                numberOfTabs++;
            }

            // The Info tab depends only on the module status check, not on the permission entries.
            // It is added to fragmentList but left out of numberOfTabs.
            if(Util.getModuleStatus("activities.detail.view",this,"Vista de detalle de actividad", null)){
                titles.add("Info");
                FragmentActivityInformationDetail fragmentActivityInformationDetail = new FragmentActivityInformationDetail();
                fragmentActivityInformationDetail.isAdmin = isAdmin;
                fragmentList.add(fragmentActivityInformationDetail);
            }

            // These three titles are always added. They line up with the message, albums and
            // videos fragments added next, in that order.
            titles.add("Avisos");
            titles.add("Fotos");
            titles.add("Videos");

            fragmentList.add(new FragmentActivityMessageDetail());

            // The albums fragment is set up through its public fields before it is paged in.
            // entityId is set only when the activity has an ID. The world, worldId and entityType
            // values match the path values that requestCreateAlbum sends.
            FragmentGeneralAlbums fragmentGeneralAlbums = new FragmentGeneralAlbums();
            fragmentGeneralAlbums.world = "activities";
            fragmentGeneralAlbums.worldId = "1";
            if(Util.activityEntry.getId() != null) {
                fragmentGeneralAlbums.entityId = Util.activityEntry.getId();
            }
            fragmentGeneralAlbums.entityType = "Activity";
            fragmentGeneralAlbums.cellType = "2";

            fragmentList.add(fragmentGeneralAlbums);

            FragmentGeneralVideos fragmentGeneralVideos = new FragmentGeneralVideos();
            // Unlike the albums fragment, the videos fragment gets the ID without a null check.
            fragmentGeneralVideos.entityId = Util.activityEntry.getId();
            fragmentGeneralVideos.entityType = "Activity";

            fragmentList.add(fragmentGeneralVideos);

            // numberOfTabs counts the permission-gated tabs plus the three fixed ones, but never
            // the Info tab. When Info is shown, fragmentList.size() is numberOfTabs + 1.
            numberOfTabs += 3;

            // The list holds at most numberOfTabs + 1 pages, so the farthest page from any
            // position is at most numberOfTabs away. This limit therefore keeps every page alive.
            // onRestart and requestCreateAlbum call into these fragments directly.
            this.viewPager.setOffscreenPageLimit(numberOfTabs);
            TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), fragmentList);
            this.viewPager.setAdapter(tabsPagerAdapter);

            viewPager.setOnPageChangeListener(this);

            tabHost = (TabHost) findViewById(R.id.tabHost);
            // Once the TabHost is attached, it is removed as a touch-mode listener of its view
            // tree, so touch-mode changes no longer reach it.
            tabHost.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public void onViewDetachedFromWindow(View v) {

                }

                public void onViewAttachedToWindow(View v) {
                    tabHost.getViewTreeObserver().removeOnTouchModeChangeListener(tabHost);
                }
            });

            // setup() must run before tabs are added to a TabHost that was found with
            // findViewById.
            tabHost.setup();
            TabHost.TabSpec tabSpec;

            int index = 0;

            // Each title is both the tag and the label of its tab. After each tab is added it is
            // selected, so that getCurrentTab points at the new tab when its background is tinted.
            // These selections happen before the change listener is attached, so they do not move
            // the pager.
            for(String title : titles){
                tabSpec = tabHost.newTabSpec(title);
                tabSpec.setIndicator(title);
                tabSpec.setContent(new FakeContent(getApplicationContext()));
                tabHost.addTab(tabSpec);

                tabHost.setCurrentTab(index);
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).getBackground().setColorFilter(ContextCompat.getColor(this, R.color.mainColor), PorterDuff.Mode.SRC_OVER);
                index++;
            }
            // Selects the first tab, matching the pager's starting page, before the change
            // listener is attached at the next step.
            tabHost.setCurrentTab(0);
            tabHost.setOnTabChangedListener(this);

            index = 0;
            // Paints every tab white with gray text. The current tab's label is then coloured
            // mainColor, the same scheme onTabChanged applies on every change.
            while (index < tabHost.getTabWidget().getChildCount()) {
                tabHost.getTabWidget().getChildAt(index).setBackgroundColor(Color.parseColor("#FFFFFF"));
                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(index).findViewById(android.R.id.title);
                tv.setTextColor(this.getResources().getColor(android.R.color.darker_gray));
                index++;
            }

            idTextView.setText("ID: " + Util.activityEntry.getId());

            if(tabHost.getCurrentTabView() != null) {
                TextView labelViewSelected = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
                if (labelViewSelected != null) {
                    labelViewSelected.setTextColor(this.getResources().getColor(R.color.mainColor));
                }
            }

            // The activity's own banner comes first; the category photo is the fallback. Either
            // way the placeholder icon is hidden. When neither image exists, the icon stays and no
            // image is loaded.
            if (Util.activityEntry.getBanner() != null && !Util.activityEntry.getBanner().isEmpty()) {
                Picasso.with(this)
                        .load(Constants.endpoint + "/imagecache/activity_preview/" + Util.activityEntry.getBanner())
                        .centerCrop().fit()
                        .into(photoImageView);

                ImageView iconImageView = (ImageView) findViewById(R.id.iconImageView);
                iconImageView.setVisibility(View.GONE);

            } else if (Util.activityEntry.getCategory() != null && Util.activityEntry.getCategory().getPhoto() != null && !Util.activityEntry.getCategory().getPhoto().isEmpty()) {

                Picasso.with(this)
                        .load(Constants.endpoint + "/imagecache/activity_preview/activity_preview/" + Util.activityEntry.getCategory().getPhoto())
                        .centerCrop().fit()
                        .into(photoImageView);

                ImageView iconImageView = (ImageView) findViewById(R.id.iconImageView);
                iconImageView.setVisibility(View.GONE);
            }

            // nextActivityViewName must not be null here. It is split on literal dots, and its
            // third segment picks a page. For example, "x.y.albums" with two gated tabs plus Info
            // gives a size of 6, so page 4 is selected; "x.y.posts" would select page 3.
            if(!Util.nextActivityViewName.equals("")){
                System.out.println(Util.nextActivityViewName);
                String[] string = Util.nextActivityViewName.split("\\.");

                if(string.length > 2 && string[2].equals("posts")) {
                    // The target index is counted back from the end of fragmentList, where the
                    // message, albums and videos pages are the last three.
                    viewPager.setCurrentItem(fragmentList.size() - 3);
                    // The tab change listener is already attached, so this also runs onTabChanged.
                    // That sets the pager to the same page and recolours the tabs.
                    tabHost.setCurrentTab(fragmentList.size() - 3);

                }else if(string.length > 2 && string[2].equals("albums")){
                    viewPager.setCurrentItem(fragmentList.size() - 2);
                    tabHost.setCurrentTab(fragmentList.size() - 2);
                }

            }
        }else{
            // No activity is loaded, so the splash screen is opened. Every view field and
            // fragmentList stay null.
            Intent intent = new Intent().setClass(ActivityDetailActivity.this, SplashScreenActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRestart()
    {
        // Util.refreshData picks which pages to reload: 1 participants and evaluations, 2
        // messages, 3 albums, 4 sessions, 5 supervisions, 6 evaluations. Any other value reloads
        // nothing. A page that permissions left out is not in fragmentList, so its loop finds no
        // match.
        super.onRestart();

        if(fragmentList == null){
            // Nothing was built in onCreate, so there is nothing to reload.
        }else if(Util.refreshData == 1){
            for(Fragment fragment : fragmentList){
                if(fragment instanceof FragmentActivityParticipants) {
                    FragmentActivityParticipants fragmentActivityParticipants = (FragmentActivityParticipants) fragment;
                    fragmentActivityParticipants.reloadData();
                }else if(fragment instanceof FragmentActivityEvaluations) {
                    FragmentActivityEvaluations fragmentActivityEvaluations = (FragmentActivityEvaluations) fragment;
                    fragmentActivityEvaluations.reloadData();
                }
            }
        }else if(Util.refreshData == 2){
            for(Fragment fragment : fragmentList){
                if(fragment instanceof FragmentActivityMessageDetail) {
                    FragmentActivityMessageDetail fragmentActivityMessageDetail = (FragmentActivityMessageDetail) fragment;
                    fragmentActivityMessageDetail.reloadData();
                }
            }
        }else if(Util.refreshData == 3){
            for(Fragment fragment : fragmentList){
                if(fragment instanceof FragmentGeneralAlbums) {
                    FragmentGeneralAlbums fragmentGeneralAlbums = (FragmentGeneralAlbums) fragment;
                    fragmentGeneralAlbums.reloadData();
                }
            }
        }else if(Util.refreshData == 4){
            for(Fragment fragment : fragmentList){
                if(fragment instanceof FragmentActivitySession) {
                    FragmentActivitySession fragmentActivitySession = (FragmentActivitySession) fragment;
                    fragmentActivitySession.reloadData();
                }
            }
        }else if(Util.refreshData == 5){
            for(Fragment fragment : fragmentList){
                if(fragment instanceof FragmentActivitySupervisions) {
                    FragmentActivitySupervisions fragmentActivitySupervisions = (FragmentActivitySupervisions) fragment;
                    fragmentActivitySupervisions.reloadData();
                }
            }
        }else if(Util.refreshData == 6){
            for(Fragment fragment : fragmentList){
                if(fragment instanceof FragmentActivityEvaluations) {
                    FragmentActivityEvaluations fragmentActivityEvaluations = (FragmentActivityEvaluations) fragment;
                    fragmentActivityEvaluations.reloadData();
                }
            }
        }
        // The code is cleared on every restart, even when nothing was built, so a request is
        // handled at most once.
        Util.refreshData = 0;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Swiping the pager selects the matching tab. This runs onTabChanged, which sets the pager
        // to the page it is already on and recolours the tabs.
        tabHost.setCurrentTab(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Selects the FragmentGeneralAlbums page, which is the one before the FragmentGeneralVideos
     * added last in onCreate.
     */
    public void goToPhotosTab(){
        if(Util.userLogin != null) {
            // Both branches pick the albums page. For example, with five pages this is index 3,
            // just before the videos page at index 4.
            viewPager.setCurrentItem(fragmentList.size() - 2);
        }else{
            viewPager.setCurrentItem(fragmentList.size() - 2);
        }
    }

    /**
     * Shows a sync-error dialog. "Ver más" opens GeneralErrorsFromSyncActivity, and "Cerrar" only
     * closes the dialog.
     */
    public void showErrorFromSync(){

        new AlertDialog.Builder(this)
                .setTitle("Error al sincronizar")
                .setMessage("Existe problemas con la ultima sincronización, para ver más detalles presione \"Ver más\"")
                .setPositiveButton("Ver más", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        Intent intent = new Intent().setClass(ActivityDetailActivity.this, GeneralErrorsFromSyncActivity.class);
                        startActivity(intent);

                    }})
                .setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onTabChanged(String s) {
        TextView titleView;
        // The selected tab's index is also the page index, since tabs and pages were created in
        // the same order.
        int l = tabHost.getCurrentTab();
        viewPager.setCurrentItem(l);
        HorizontalScrollView hScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        View tabView = tabHost.getCurrentTabView();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // If the display cannot be read, widthPixels stays 0, and the scroll target becomes the
        // plain tab offset.
        if(getWindowManager() != null && getWindowManager().getDefaultDisplay() != null){
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        }
        // Places the selected tab about a third of the screen from the left edge. It uses the
        // current tab's width for every tab, so the position is exact only when all tabs are
        // equally wide. For example, tabs 200 px wide, index 3 and a 1080 px screen give 600 - 360
        // = 240.
        int scrollPos = tabView.getWidth()*l - (displaymetrics.widthPixels)/3;
        hScrollView.smoothScrollTo(scrollPos, 0);

        // Every tab is reset to white and gray before the newly selected label is coloured, so the
        // previously selected tab loses its highlight.
        int index = 0;
        while (index < tabHost.getTabWidget().getChildCount()) {
            tabHost.getTabWidget().getChildAt(index).setBackgroundColor(Color.parseColor("#FFFFFF"));
            titleView = (TextView) tabHost.getTabWidget().getChildAt(index).findViewById(android.R.id.title);
            titleView.setTextColor(this.getResources().getColor(android.R.color.darker_gray));
            index++;
        }

        titleView = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
        titleView.setTextColor(this.getResources().getColor(R.color.mainColor));
    }

    // Tabs only drive the ViewPager, so each tab gets an empty placeholder view.
    class FakeContent implements TabHost.TabContentFactory {
        final Context context;

        FakeContent(Context context) {
            this.context = context;
        }

        /**
         * TabHost calls this once for each tab that uses it. It returns a blank View with zero
         * minimum size, because the pager supplies the real content.
         */
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumHeight(0);
            v.setMinimumWidth(0);
            return v;
        }
    }

    @Override
    public void addNewAlbum() {
        descriptionTextView.setText("Ingrese nombre de la galería a crear");
        popupEditText.setHint("Nombre");
        popupEditText.setText("");

        cancelButton.setEnabled(true);
        closeButton.setEnabled(true);
        acceptButton.setEnabled(true);

        closeButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        acceptButton.setVisibility(View.VISIBLE);

        descriptionTextView.setVisibility(View.VISIBLE);
        popupEditText.setVisibility(View.VISIBLE);

        // closeButton and cancelButton dismiss the popup in the same way. Buttons are disabled
        // when the fade starts so that further taps do nothing while it runs. All popup views are
        // hidden and the keyboard is closed when the fade ends.
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Animation fadeout = AnimationUtils.loadAnimation(ActivityDetailActivity.this, R.anim.fadeout_popup_championship);
                fadeout.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        cancelButton.setEnabled(false);
                        closeButton.setEnabled(false);
                        acceptButton.setEnabled(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        popUpView.setVisibility(View.GONE);
                        closeButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        acceptButton.setVisibility(View.GONE);
                        descriptionTextView.setVisibility(View.GONE);
                        popupEditText.setVisibility(View.GONE);
                        Util.hideKeyboard(ActivityDetailActivity.this);
                    }
                });
                popUpView.startAnimation(fadeout);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Animation fadeout = AnimationUtils.loadAnimation(ActivityDetailActivity.this, R.anim.fadeout_popup_championship);
                fadeout.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        cancelButton.setEnabled(false);
                        closeButton.setEnabled(false);
                        acceptButton.setEnabled(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        popUpView.setVisibility(View.GONE);
                        closeButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        acceptButton.setVisibility(View.GONE);
                        descriptionTextView.setVisibility(View.GONE);
                        popupEditText.setVisibility(View.GONE);
                        Util.hideKeyboard(ActivityDetailActivity.this);
                    }
                });
                popUpView.startAnimation(fadeout);
            }
        });

        // The form is shown and the progress bar hidden each time the popup opens. This undoes the
        // state left by an earlier accept, which swaps the form for the progress bar.
        final ProgressBar login_progress = (ProgressBar)this.findViewById(R.id.login_progress);
        login_progress.setVisibility(View.GONE);
        final LinearLayout popupViewLinearLayout = (LinearLayout)this.findViewById(R.id.popupViewLinearLayout);
        popupViewLinearLayout.setVisibility(View.VISIBLE);

        acceptButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                EditText editText = (EditText) findViewById(R.id.popupEditText);
                // Only empty text and text of exactly one space are rejected; those taps leave the
                // popup open and do nothing. Any other text, for example two spaces, is sent.
                if(!editText.getText().toString().equals("") && !editText.getText().toString().equals(" ")){
                    Animation fadeout = AnimationUtils.loadAnimation(ActivityDetailActivity.this, R.anim.fadeout_popup_championship);
                    fadeout.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            cancelButton.setEnabled(false);
                            closeButton.setEnabled(false);
                            acceptButton.setEnabled(false);

                            // The request starts when the fade-out starts, in the same callback
                            // that disables the three buttons.
                            requestCreateAlbum();
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Only the form is swapped for the progress bar here. popUpView itself
                            // stays visible until requestCreateAlbum's result handler hides it.
                            popupViewLinearLayout.setVisibility(View.GONE);
                            login_progress.setVisibility(View.VISIBLE);
                        }
                    });
                    popUpView.startAnimation(fadeout);
                }
            }
        });

        // The popup must be visible before its fade-in starts, or the animation would run on a
        // hidden view.
        popUpView.setVisibility(View.VISIBLE);
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein_popup_championship);
        popUpView.startAnimation(fadeIn);
    }

    /**
     * Posts a new album named after popupEditText to the activity's album endpoint and reports the
     * result. A new RestAdapter is built on every call, using the shared request interceptor. On
     * Android, Retrofit delivers these callbacks on the main thread, which the view changes inside
     * them depend on.
     */
    private void requestCreateAlbum(){
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor).build();

        ConnectionService connectionService = restAdapter.create(ConnectionService.class);

        // A screen that is closing gets no request and no dialog.
        if(this.isFinishing()){
            return;
        }

        // When offline, no request is sent and only the connection-error dialog is shown.
        if(Util.isNetworkConnected(this)){
            // JSONObject.quote escapes the name and wraps it in quotes. For example, Fotos "2"
            // becomes {"name":"Fotos \"2\""}. The path values match those given to the albums
            // fragment in onCreate.
            connectionService.setAlbums("application/json", "activities", "1", "Activity", Util.activityEntry.getId(), new TypedString("{\"name\":" + JSONObject.quote(popupEditText.getText().toString()) + "}"), new Callback<SimpleResponseHeader>() {
                @Override
                public void success(SimpleResponseHeader responseHeader, Response response) {

                    // The response can arrive after the user has left, so views and dialogs are
                    // touched only while the screen is not finishing.
                    if(ActivityDetailActivity.this.isFinishing()){
                        return;
                    }

                    // Success means the body's data code is the string "200". A missing body,
                    // missing data or any other code goes to the error dialog.
                    if (responseHeader != null && responseHeader.getData() != null && responseHeader.getData().getCode() != null && !responseHeader.getData().getCode().equals("") && responseHeader.getData().getCode().equals("200")) {

                        popUpView.setVisibility(View.GONE);
                        closeButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        acceptButton.setVisibility(View.GONE);
                        descriptionTextView.setVisibility(View.GONE);
                        popupEditText.setVisibility(View.GONE);
                        Util.hideKeyboard(ActivityDetailActivity.this);

                        // After a successful create, every albums page in fragmentList has its
                        // page field set to 0 and request() called again.
                        for(Fragment fragment : fragmentList){
                            if(fragment instanceof FragmentGeneralAlbums) {
                                FragmentGeneralAlbums fragmentGeneralAlbums = (FragmentGeneralAlbums) fragment;
                                fragmentGeneralAlbums.page = 0;
                                fragmentGeneralAlbums.request();
                            }
                        }

                    }else{
                        // The generic error dialog hides the whole popup when Ok is pressed. That
                        // also hides the progress bar left inside it.
                        new AlertDialog.Builder(ActivityDetailActivity.this)
                                .setTitle("Error")
                                .setMessage("Ocurrio un error, verifique los datos y vuelva a intentarlo más tarde")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        popUpView.setVisibility(View.GONE);
                                        closeButton.setVisibility(View.GONE);
                                        cancelButton.setVisibility(View.GONE);
                                        acceptButton.setVisibility(View.GONE);
                                        descriptionTextView.setVisibility(View.GONE);
                                        popupEditText.setVisibility(View.GONE);
                                        Util.hideKeyboard(ActivityDetailActivity.this);
                                    }}).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    if(ActivityDetailActivity.this.isFinishing()){
                        return;
                    }

                    if (error != null) {
                        if (error.getMessage() != null) {
                            // Matches Retrofit's error message for an HTTP 401. On Ok, the stored
                            // preferences are cleared when a "user" value exists, the shared login
                            // is dropped, and GeneralHomeActivity is opened with menuType 2. The
                            // popup is not hidden in this branch.
                            if (error.getMessage().equals("401 Unauthorized")) {
                                new AlertDialog.Builder(ActivityDetailActivity.this)
                                        .setTitle("Error")
                                        .setMessage("Sesión expirada")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int arg1) {
                                                SharedPreferences sharedPreferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                                                if (sharedPreferences.getString("user", null) != null) {
                                                    sharedPreferences.edit().clear().commit();
                                                }
                                                Util.userLogin = null;
                                                Intent intent = new Intent().setClass(ActivityDetailActivity.this, GeneralHomeActivity.class);
                                                intent.putExtra("menuType", 2);
                                                startActivity(intent);
                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                            } else {
                                // Any other error message gets the connection-error dialog, which
                                // hides the popup on Ok.
                                new AlertDialog.Builder(ActivityDetailActivity.this)
                                        .setTitle("Error")
                                        .setMessage("Ocurrio un error, verifique su conexión a internet y vuelva a intentarlo más tarde")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int arg1) {
                                                popUpView.setVisibility(View.GONE);
                                                closeButton.setVisibility(View.GONE);
                                                cancelButton.setVisibility(View.GONE);
                                                acceptButton.setVisibility(View.GONE);
                                                descriptionTextView.setVisibility(View.GONE);
                                                popupEditText.setVisibility(View.GONE);
                                                Util.hideKeyboard(ActivityDetailActivity.this);
                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                            }
                        } else {
                            // An error without a message is handled like a connection error.
                            new AlertDialog.Builder(ActivityDetailActivity.this)
                                    .setTitle("Error")
                                    .setMessage("Ocurrio un error, verifique su conexión a internet y vuelva a intentarlo más tarde")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            popUpView.setVisibility(View.GONE);
                                            closeButton.setVisibility(View.GONE);
                                            cancelButton.setVisibility(View.GONE);
                                            acceptButton.setVisibility(View.GONE);
                                            descriptionTextView.setVisibility(View.GONE);
                                            popupEditText.setVisibility(View.GONE);
                                            Util.hideKeyboard(ActivityDetailActivity.this);
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                    } else {
                        // A null error is handled like a connection error.
                        new AlertDialog.Builder(ActivityDetailActivity.this)
                                .setTitle("Error")
                                .setMessage("Ocurrio un error, verifique su conexión a internet y vuelva a intentarlo más tarde")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        popUpView.setVisibility(View.GONE);
                                        closeButton.setVisibility(View.GONE);
                                        cancelButton.setVisibility(View.GONE);
                                        acceptButton.setVisibility(View.GONE);
                                        descriptionTextView.setVisibility(View.GONE);
                                        popupEditText.setVisibility(View.GONE);
                                        Util.hideKeyboard(ActivityDetailActivity.this);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                }
            });
        }else{
            // The same connection-error dialog as the other failures, shown only while the screen
            // is not closing.
            if(!this.isFinishing()) {
                new AlertDialog.Builder(ActivityDetailActivity.this)
                        .setTitle("Error")
                        .setMessage("Ocurrio un error, verifique su conexión a internet y vuelva a intentarlo más tarde")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                popUpView.setVisibility(View.GONE);
                                closeButton.setVisibility(View.GONE);
                                cancelButton.setVisibility(View.GONE);
                                acceptButton.setVisibility(View.GONE);
                                descriptionTextView.setVisibility(View.GONE);
                                popupEditText.setVisibility(View.GONE);
                                Util.hideKeyboard(ActivityDetailActivity.this);
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }

    @Override
    public void scrollToTop(){
        if (Build.VERSION.SDK_INT >= 16) {
            parentView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }
        parentView.getLayoutTransition().setDuration(500);
        // The banner and the pager share their space 20:80 here, against 9:91 in scrollToBottom.
        // Title and ID reappear at once, while the photo fades in.
        params.weight = 20;
        bannerView.setLayoutParams(params);
        params2.weight = 80;
        pagerParentView.setLayoutParams(params2);
        photoRelativeLayout.setVisibility(View.VISIBLE);
        idTextView.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.VISIBLE);

        // isAnimationOn is 1 while the fade-in runs and 2 while the fade-out runs. A second fade-in
        // does not start while one is running, but it replaces a running fade-out. It is cleared
        // in onAnimationEnd.
        if(isAnimationOn != 1) {
            isAnimationOn = 1;
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein_popup_championship);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reaching the end of the fade-in clears the flag, so a later scrollToBottom
                    // can start its fade-out.
                    isAnimationOn = 0;
                }
            });
            photoRelativeLayout.startAnimation(fadeIn);
        }
    }

    @Override
    public void scrollToBottom(){
        if (Build.VERSION.SDK_INT >= 16) {
            parentView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }
        parentView.getLayoutTransition().setDuration(500);
        params.weight = 9;
        bannerView.setLayoutParams(params);
        params2.weight = 91;
        pagerParentView.setLayoutParams(params2);
        titleTextView.setVisibility(View.GONE);
        idTextView.setVisibility(View.GONE);

        // The fade is skipped when the photo is already hidden. The photo becomes GONE only once
        // the fade ends, unless scrollToTop has replaced the fade in the meantime.
        if(isAnimationOn == 0 && photoRelativeLayout.getVisibility() != View.GONE) {
            isAnimationOn = 2;
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadeout_popup_championship);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // If scrollToTop has set the flag to 1 in the meantime, the photo is left
                    // visible. The flag is then left for the fade-in's listener to clear.
                    if(isAnimationOn == 2) {
                        isAnimationOn = 0;
                        photoRelativeLayout.setVisibility(View.GONE);
                    }
                }
            });
            photoRelativeLayout.startAnimation(fadeIn);
        }
    }
}
