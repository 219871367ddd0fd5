/*
 * Shows the detail of a championship stage as a row of tabs kept in step with a swipeable
 * ViewPager, with one fragment per tab. Its data comes from static state in Util: sportMemory,
 * championship and stageMemory are read, and stagePhaseMemory is written for the fragments to
 * read. When the stage has child stages, a spinner picks one of them and reloads the calendar and
 * position fragments for it. A list of extra sections is fetched from the server and appended as
 * further tabs. The championship's sport templates are stored in shared preferences as JSON. A 401
 * response ends the session and returns to the home screen.
 */
package com.example.ligup.ligup.ui.modules.events.eventDetail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.SectionHeader;
import com.example.ligup.ligup.models.entities.headers.TemplateSportHeader;
import com.example.ligup.ligup.models.entities.objects.SectionEntry;
import com.example.ligup.ligup.models.entities.objects.StageMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.albums.FragmentGeneralAlbums;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.athletes.FragmentAthletesList;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.teams.classification.FragmentDelegationTeams;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.FragmentChampionshipCalendar;
import com.example.ligup.ligup.ui.modules.events.eventDetail.extraSections.FragmentChampionshipExtraSection;
import com.example.ligup.ligup.ui.modules.events.eventDetail.position.FragmentChampionshipPosition;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Vista de detalle de evento
 */

public class ChampionshipEventDetailActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener,
        FragmentChampionshipCalendar.OnFragmentInteractionListener, FragmentDelegationTeams.OnFragmentInteractionListener,
        FragmentChampionshipPosition.OnFragmentInteractionListener, FragmentAthletesList.OnFragmentInteractionListener,
        FragmentGeneralAlbums.OnFragmentInteractionListener{

    /**
     * Created once in onCreate over fragmentList; loadData notifies it when that list grows.
     */
    private TabsPagerAdapter tabsPagerAdapter;
    private ViewPager viewPager;
    private TabHost tabHost;
    private Spinner phaseSpinner;
    private FragmentChampionshipCalendar fragmentChampionshipCalendar;
    private FragmentChampionshipPosition fragmentChampionshipPosition;
    private FragmentChampionshipPosition fragmentChampionshipPositionGeneral;
    private FragmentGeneralAlbums fragmentGeneralAlbums;
    /**
     * Pages in tab order. Index i must match the tab added i-th to tabHost, because onPageSelected
     * and onTabChanged map positions one to one.
     */
    private List<Fragment> fragmentList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.championship_event_detail);


        // The phase spinner is shown only when the stage has at least one child stage; otherwise
        // the else branch hides it.
        if(Util.stageMemory != null && Util.stageMemory.getChildren() != null && Util.stageMemory.getChildren().size() >= 1){
            phaseSpinner = findViewById(R.id.phaseSpinner);

            List<String> phaseList = new ArrayList<>();
            for (StageMemory stageMemory : Util.stageMemory.getChildren()) {
                phaseList.add(stageMemory.getName());
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, phaseList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            phaseSpinner.setAdapter(dataAdapter);
            // The chosen index is also written to Util.stagePhaseMemory right away, so the
            // fragments see a phase before any spinner callback runs.
            int currentStage = selectCurrentStage();
            phaseSpinner.setSelection(currentStage);
            Util.stagePhaseMemory = Util.stageMemory.getChildren().get(currentStage);

            phaseSpinner.getBackground().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_ATOP);
            phaseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    phaseSpinner.getBackground().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_ATOP);
                    // Each selection replaces the shared phase and asks both fragments to rebuild
                    // from it. The two fields are assigned further down in onCreate.
                    Util.stagePhaseMemory = Util.stageMemory.getChildren().get(position);

                    fragmentChampionshipCalendar.loadViews();
                    fragmentChampionshipPosition.loadViews();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    phaseSpinner.getBackground().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_ATOP);
                }
            });
        }else{

            ((RelativeLayout) findViewById(R.id.spinnerLinearLayout)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.principalLinearLayout)).setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    0, 100f));
            // A null phase tells the fragments there is no child stage to filter by. Meanwhile the
            // principal layout gets a weight of 100 to take the space the spinner row held.
            Util.stagePhaseMemory = null;
        }

        viewPager = findViewById(R.id.pager);

        TextView titleView = findViewById(R.id.titleTextView);
        titleView.setText(Util.sportMemory.getName());

        fragmentList = new ArrayList<Fragment>();
        // Tab titles, appended in the same order as fragmentList so both lists stay aligned.
        List<String> tabFilter = new ArrayList<>();

        tabFilter.add("Calendario");
        fragmentChampionshipCalendar = new FragmentChampionshipCalendar();
        fragmentList.add(fragmentChampionshipCalendar);

        tabFilter.add("Equipos");
        FragmentDelegationTeams fragmentDelegationTeams = new FragmentDelegationTeams();
        fragmentDelegationTeams.setParentType(2);
        fragmentList.add(fragmentDelegationTeams);

        if(Util.championship != null && Util.championship.getModality()!= null && Util.championship.getModality().equals("single")){
            tabFilter.add("Participantes");
            FragmentAthletesList fragmentAthletesListP = new FragmentAthletesList();
            // Filter appended to the athletes query so only teams of the current sport are listed;
            // for sport id 7 it becomes "&filters[]=teams.sport_id,=,7".
            fragmentAthletesListP.teamQuery = "&filters[]=teams.sport_id,=," + Util.sportMemory.getId();
            fragmentList.add(fragmentAthletesListP);
        }

        tabFilter.add("Posiciones");
        fragmentChampionshipPosition = new FragmentChampionshipPosition();
        fragmentList.add(fragmentChampionshipPosition);

        // Stages flagged as consolidated with "1" get an extra tab. It reuses the position
        // fragment with position_type "rankingConsolidated" for the general table.
        if(Util.stageMemory != null && Util.stageMemory.getConsolidated() != null && Util.stageMemory.getConsolidated().equals("1")){
            tabFilter.add("T. General");
            fragmentChampionshipPositionGeneral = new FragmentChampionshipPosition();
            fragmentChampionshipPositionGeneral.position_type = "rankingConsolidated";
            fragmentList.add(fragmentChampionshipPositionGeneral);
        }

        tabFilter.add("Galería");
        fragmentGeneralAlbums = new FragmentGeneralAlbums();
        fragmentGeneralAlbums.world = "championships";
        fragmentGeneralAlbums.worldId = "2";
        fragmentGeneralAlbums.cellType = "1";
        fragmentGeneralAlbums.entityId = Util.stageMemory.getId();
        fragmentGeneralAlbums.entityType = "ChampionshipStage";
        fragmentList.add(fragmentGeneralAlbums);

        // The extra section tabs are requested only when this module is enabled.
        boolean displayNextTabs = Util.getModuleStatus("championships.events.extraSections.list", this, "Lista de secciones", null);
        if(displayNextTabs){
            request();
        }
        // The championship's sport templates are kept for the scoring popup of its fixtures.
        new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build()
                .create(ConnectionService.class).getChampionshipSportTemplates(Util.championship.getId(), new retrofit.Callback<TemplateSportHeader>() {
            @Override
            public void success(TemplateSportHeader header, retrofit.client.Response response) {
                // Stored under a key built from the championship id; for id 12 the key is
                // "championships.sports:12".
                getSharedPreferences("ligup.preferences", MODE_PRIVATE).edit().putString("championships.sports:" + Util.championship.getId(), new Gson().toJson(header)).apply();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        // Keeps pages within four positions of the current one alive instead of destroying them
        // when swiped away.
        viewPager.setOffscreenPageLimit(4);
        tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(tabsPagerAdapter);
        viewPager.setOnPageChangeListener(this);

        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();
        for (String tabSport : tabFilter) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabSport);
            tabSpec.setIndicator(tabSport);
            // TabHost requires content for each tab, but the visible content is the ViewPager
            // page, so each tab gets an empty placeholder view.
            tabSpec.setContent(new FakeContent(getApplicationContext()));
            tabHost.addTab(tabSpec);
        }
        // All tabs are first painted white with gray titles; then only the current tab's title is
        // recolored with the main color.
        for(int i =0;i<tabHost.getTabWidget().getChildCount();i++)
        {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
        tabHost.setCurrentTab(0);
        TextView tv = tabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(getResources().getColor(R.color.mainColor));
        tabHost.setOnTabChangedListener(this);

        ((Button)findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.title2TextView)).setText(Util.stageMemory.getFullname());
        ImageView backgroundImage = findViewById(R.id.backgroundImageView);
        ImageView profileImage = findViewById(R.id.photoImageView);


    }

    /**
     * Picks the spinner's starting child stage. It returns the first child whose start and end
     * dates parse and that is either running now or has not started yet. If none matches, it
     * returns the last child. For example, with children [ended, starts tomorrow, starts next
     * month], index 0 matches neither test, and index 1 is returned because now is before its
     * start.
     */
    private int selectCurrentStage(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        int index = 0;
        for (StageMemory stageMemory: Util.stageMemory.getChildren()) {
            Date dateStart = null;
            Date dateEnd = null;
            // Children with an empty start or end are skipped, leaving dateStart and dateEnd null.
            if(!stageMemory.getEnd().equals("") && !stageMemory.getStart().equals("")){
                try {
                    dateStart = format.parse(stageMemory.getStart());
                    dateEnd = format.parse(stageMemory.getEnd());
                }catch (Exception e){
                    // unparseable dates leave this stage unmatched
                }
            }
            if(dateStart != null && dateEnd != null){
                if(new Date().after(dateStart) && new Date().before(dateEnd)){
                    return index;
                }else{
                    if(new Date().before(dateStart)){
                        return index;
                    }
                }
            }
            index++;
        }
        // Every child is over or undated, so the last one is used. The caller guarantees at least
        // one child.
        return Util.stageMemory.getChildren().size() -1;
    }

    /**
     * Supplies the zero-size views the tabs need as content, since the real pages live in the
     * ViewPager.
     */
    class FakeContent implements TabHost.TabContentFactory {
        final Context context;

        FakeContent(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String s) {
            // Dummy view with no dimensions.
            View dummy = new View(context);
            dummy.setMinimumHeight(0);
            dummy.setMinimumWidth(0);
            return dummy;
        }

    }

    /**
     * Método para manejar la respuesta del servidor cuando ocurre un error
     * @param error existencia del error si lo hay
     */
    void errorData(RetrofitError error) {

        // No dialog is shown while the activity is finishing, since its window may already be
        // going away.
        if(isFinishing()){
            return;
        }

        // Only an error whose message is exactly "401 Unauthorized" is handled. Any other failure,
        // or a null error, is ignored here.
        if(error != null && error.getMessage() != null && error.getMessage().equals("401 Unauthorized")){

            new AlertDialog.Builder(this).setTitle("Error").setMessage("Sesión expirada")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //limpiar preferencias y volver al inicio
                            SharedPreferences preferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
                            // Preferences are cleared only when a user entry is stored. The
                            // in-memory login is reset in either case before opening the home
                            // screen with menuType 2.
                            String user = preferences.getString("user", null);
                            if(user != null){
                                preferences.edit().clear().commit();
                            }
                            Util.userLogin = null;
                            Intent intent2 = new Intent().setClass(ChampionshipEventDetailActivity.this, GeneralHomeActivity.class);
                            intent2.putExtra("menuType", 2);
                            ChampionshipEventDetailActivity.this.startActivity(intent2);
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();

        }

    }

    /**
     * Método para pedir las secciones extra, que loadData agrega como pestañas
     */
    private void request() {
        // Builds a Retrofit client on the shared endpoint with the shared request interceptor,
        // which it sends along with the request.
        ConnectionService cs = new RestAdapter.Builder().setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor).build().create(ConnectionService.class);
        cs.getSections(new retrofit.Callback<SectionHeader>() {
            @Override
            public void success(SectionHeader header, retrofit.client.Response response) {
                // The sections are not added when the activity is already finishing.
                if (!isFinishing()) loadData(header);
            }

            @Override
            public void failure(RetrofitError error) {
                errorData(error);
            }
        });
    }

    /**
     * Método para agregar las secciones extra como pestañas
     */
    void loadData(SectionHeader body) {

            // One tab and one extra section fragment are appended per entry, in the same order,
            // after the fixed tabs. The tab index then keeps matching the page index.
            for (int i = 0 ; i < body.getData().size(); i++) {
                SectionEntry temp = body.getData().get(i);

                TabHost.TabSpec tabSpec = tabHost.newTabSpec(temp.getTitle());
                tabSpec.setIndicator(temp.getTitle());
                tabSpec.setContent(new FakeContent(getApplicationContext()));
                tabHost.addTab(tabSpec);

                FragmentChampionshipExtraSection fragmentEventExtraSection = new FragmentChampionshipExtraSection();
                fragmentEventExtraSection.setBody(temp.getBody());
                fragmentList.add(fragmentEventExtraSection);
            }

        // Only the current tab is restyled here. The new tabs keep default styling until
        // onTabChanged repaints all of them.
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#FFFFFF"));
        ((TextView)tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title)).setTextColor(ContextCompat.getColor(this, R.color.mainColor));
        // Tells the pager that fragmentList grew, so the new pages become reachable by swipe and
        // by tab.
        if(tabsPagerAdapter != null) tabsPagerAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe selects the matching tab, and this in turn runs onTabChanged to center and
        // recolor it.
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabChanged(String tabId) {
        int pos = this.tabHost.getCurrentTab();
        // A tap on a tab moves the pager to the same position.
        viewPager.setCurrentItem(pos);

        // Centramos la pestaña actual en el scroll horizontal
        HorizontalScrollView hScrollView = findViewById(R.id.horizontalScrollView);
        View tabView = tabHost.getCurrentTabView();
        // Scroll offset that centers the tab in the strip. For example, a tab at left 400 and 100
        // wide in a strip 300 wide gives 400 - (300 - 100) / 2 = 300.
        int scrollPos = tabView.getLeft() - (hScrollView.getWidth() - tabView.getWidth()) / 2;
        hScrollView.smoothScrollTo(scrollPos, 0);
        for(int i =0;i<tabHost.getTabWidget().getChildCount();i++)
        {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
            tv.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
        TextView tv = tabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(getResources().getColor(R.color.mainColor));
    }

    /**
     * Callbacks required by the fragment listener interfaces; this activity does nothing on them.
     */
    @Override
    public void scrollToTop() {

    }

    @Override
    public void scrollToBottom() {

    }

    @Override
    public void addNewAlbum() {

    }

}
