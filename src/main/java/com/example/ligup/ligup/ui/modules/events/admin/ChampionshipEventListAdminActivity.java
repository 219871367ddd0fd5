/*
 * Builds the admin home list screen: a toolbar with a navigation drawer, a header with the user's
 * name and photo taken from Util.userLogin, and a ViewPager with a single
 * FragmentChampionshipEvents page. The drawer drives navigation. Its admin item logs out by
 * clearing stored preferences and the static user, then opens GeneralHomeActivity. The calendar
 * item opens ChampionshipMacroCalendarActivity only if Util.getModuleStatus allows it. Both the
 * header's back button and the system back key are redirected, so the drawer is the way off this
 * screen.
 */
package com.example.ligup.ligup.ui.modules.events.admin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.events.FragmentChampionshipEvents;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChampionshipEventListAdminActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, NavigationView.OnNavigationItemSelectedListener, FragmentChampionshipEvents.OnFragmentInteractionListener {
    private List<Fragment> fragmentList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.championship_event_list_admin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The drawer is final so the back button's listener can open it. The toggle links the
        // toolbar icon to the drawer, and syncState matches the icon to the drawer's current open
        // or closed state.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ImageView photoImageView =  (ImageView) findViewById(R.id.photoImageView);
        TextView nameTextView = (TextView) findViewById(R.id.nameTextView);
        // The name is assembled as first name, last name, or both separated by a space. For
        // example, a null first name with "Ruiz" yields "Ruiz". With no logged-in user it stays
        // empty.
        String name = "";
        if (Util.userLogin != null) {
            if (Util.userLogin.getName() != null){
                name = Util.userLogin.getName();
            }
            if (Util.userLogin.getF_lastname() != null && !Util.userLogin.getF_lastname().equals("")) {
                if (name.equals(""))
                    name = Util.userLogin.getF_lastname();
                else
                    name += " " + Util.userLogin.getF_lastname();
            }
        }
        // The profile image loads only for a user with a non-empty photo. Its URL is the endpoint
        // plus "/imagecache/profile/" plus that value.
        if (Util.userLogin != null && Util.userLogin.getPhoto() != null && !Util.userLogin.getPhoto().isEmpty()) {
            Picasso.with(this)
                    .load(Constants.endpoint + "/imagecache/profile/" + Util.userLogin.getPhoto())
                    .centerCrop().fit().into(photoImageView);
        }

        // The back button opens the navigation drawer on this screen
        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawer.openDrawer(navigationView);
            }
        });

        nameTextView.setText(name);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        fragmentList = new ArrayList<Fragment>();
        FragmentChampionshipEvents fragment1 = new FragmentChampionshipEvents();
        fragmentList.add(fragment1);
        pager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), fragmentList));
        pager.setOnPageChangeListener(this);
    }

    /**
     * Returning true makes the inflated menu visible in the action bar.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.championship_event_list_admin, menu);
        return true;
    }

    /**
     * The action_settings item is consumed with no action. Other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The preferences are cleared only when a "user" entry exists, but Util.userLogin is
        // nulled in every case. That way the other screens reading it see no logged-in user before
        // the home screen starts. This activity is not finished here.
        if (id == R.id.nav_admin) {
            SharedPreferences preferences = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
            if (preferences.getString("user", null) != null){
                preferences.edit().clear().commit();
            }
            Util.userLogin = null;
            Intent intent = new Intent().setClass(this, GeneralHomeActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_calendar) {
            String params = "Login de usuario";
            // The macro calendar opens only when getModuleStatus returns true for the key
            // "championship.admin.popup.view", given this activity and the params text.
            if (Util.getModuleStatus("championship.admin.popup.view",this,params,null)) {
                Intent intent = new Intent().setClass(this, ChampionshipMacroCalendarActivity.class);
                startActivity(intent);
            }
        }
        // The drawer closes after every selection, including ids matched by neither branch.
        // Returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    /**
     * The page-change callbacks are empty; the single-page pager needs no reaction.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * scrollToBottom and scrollToTop satisfy
     * FragmentChampionshipEvents.OnFragmentInteractionListener and do nothing on this screen.
     */
    @Override
    public void scrollToBottom() {

    }

    @Override
    public void scrollToTop() {

    }
}
