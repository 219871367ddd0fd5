/*
 * Hosts a two-page swipeable intro and, when the user ends it, opens the next screen chosen by the
 * "parent" extra. onCreate reads that extra, builds the page list, hands the value to the second
 * page and binds the list to the pager through TabsPagerAdapter. The pages then call back into
 * nextPage to advance and into finish to leave. Any parent other than "multiLogin", including the
 * "home" default used when no extra is sent, leads to GeneralHomeActivity.
 */
package com.example.ligup.ligup.ui.components.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.login.multiClients.GeneralMulticlientLoginUsernameActivity;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GeneralIntroActivity extends AppCompatActivity implements FragmentGeneralIntro1.OnFragmentInteractionListener, FragmentGeneralIntro2.OnFragmentInteractionListener {

    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    /**
     * Routing key read by finish; it stays "home" unless the launching intent carries a "parent"
     * extra.
     */
    private String parent = "home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_intro);
        viewPager = (ViewPager) findViewById(R.id.pager);

        if (getIntent().hasExtra("parent")){
            parent = getIntent().getStringExtra("parent");
        }

        // Instanciate list of Fragments
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new FragmentGeneralIntro1());
        FragmentGeneralIntro2 fragmentGeneralIntro2 = new FragmentGeneralIntro2();
        // The second page receives the routing value through its field directly, before the
        // adapter is created and before that page is shown.
        fragmentGeneralIntro2.parent = parent;
        fragmentList.add(fragmentGeneralIntro2);

        // With only two pages, a limit of 4 keeps both page fragments alive rather than destroying
        // the one that is off screen.
        viewPager.setOffscreenPageLimit(4);

        // set adapter for the ViewPager
        TabsPagerAdapter fragPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(fragPagerAdapter);

    }

    /*
     * Next Page
     */
    @Override
    public void nextPage() {
        // ViewPager clamps the index to the last page, so calling this on page 1 of 2 asks for
        // page 2 and stays on page 1.
        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);

    }

    /*
     * End intro activity start new one
     */
    @Override
    public void finish() {
        // This overrides Activity.finish(): it starts the next screen, then closes this activity.
        if (parent.equals("multiLogin")){
            Intent goToGeneralMultiLogin = new Intent();
            // Reached only when parent is exactly "multiLogin", because equals is case-sensitive.
            goToGeneralMultiLogin.setClass(GeneralIntroActivity.this, GeneralMulticlientLoginUsernameActivity.class);
            GeneralIntroActivity.this.startActivity(goToGeneralMultiLogin);
        } else {
            Intent goToGeneralMain = new Intent();
            // Every other value, including the "home" default, ends at the home screen.
            goToGeneralMain.setClass(GeneralIntroActivity.this, GeneralHomeActivity.class);
            GeneralIntroActivity.this.startActivity(goToGeneralMain);
        }
        super.finish();
    }

}
