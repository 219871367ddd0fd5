/*
 * Runs the three-page partaker intro and sends the user onward when it ends. onCreate reads the
 * optional "parent" extra and then binds three pages to the pager through TabsPagerAdapter. The
 * pages call nextPage to advance, finish to leave and moreTeacherInformation to open the teacher
 * intro. The parent value is forwarded to the teacher intro, whose own moreTeacherInformation
 * opens this activity with the same value. Both intros therefore end at the same destination
 * however often the user switches between them.
 */
package com.example.ligup.ligup.ui.components.intro.partaker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.intro.teacher.GeneralIntroTeacherActivity;
import com.example.ligup.ligup.ui.components.login.multiClients.GeneralMulticlientLoginUsernameActivity;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GeneralIntroPartakerActivity extends AppCompatActivity implements FragmentGeneralIntroPartaker1.OnFragmentInteractionListener, FragmentGeneralIntroPartaker2.OnFragmentInteractionListener, FragmentGeneralIntroPartaker3.OnFragmentInteractionListener {

    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    /**
     * Routing key that finish reads; it defaults to "home" and is also passed on by
     * moreTeacherInformation.
     */
    private String parent = "home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_intro_partaker);
        viewPager = (ViewPager) findViewById(R.id.pager);

        if (getIntent().hasExtra("parent")){
            parent = getIntent().getStringExtra("parent");
        }

        // Instanciate list of Fragments
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new FragmentGeneralIntroPartaker1());
        fragmentList.add(new FragmentGeneralIntroPartaker2());
        fragmentList.add(new FragmentGeneralIntroPartaker3());

        // Three pages with a limit of 3 keep every page fragment alive while the user swipes.
        viewPager.setOffscreenPageLimit(3);

        // set adapter for the ViewPager
        TabsPagerAdapter fragPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(fragPagerAdapter);

    }

    /*
     * Next Page
     */
    @Override
    public void nextPage() {
        // The index is clamped to the last page, so calling this on page 3 of 3 leaves the pager
        // on page 3.
        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);

    }

    /*
     * End intro activity start new one
     */
    @Override
    public void finish() {
        // This overrides Activity.finish(), starts the next screen and then closes this activity.
        if (parent.equals("multiLogin")){
            // Taken only when parent equals "multiLogin" exactly.
            Intent goToGeneralMultiLogin = new Intent();
            goToGeneralMultiLogin.setClass(GeneralIntroPartakerActivity.this, GeneralMulticlientLoginUsernameActivity.class);
            GeneralIntroPartakerActivity.this.startActivity(goToGeneralMultiLogin);
        } else {
            // Any other value, including the "home" default, leads to the home screen.
            Intent goToGeneralMain = new Intent();
            goToGeneralMain.setClass(GeneralIntroPartakerActivity.this, GeneralHomeActivity.class);
            GeneralIntroPartakerActivity.this.startActivity(goToGeneralMain);
        }
        super.finish();
    }

    @Override
    public void moreTeacherInformation() {
        // This activity is not finished here, so it stays on the back stack beneath the teacher
        // intro and Back returns to it.
        Intent moreTeacherInformation = new Intent();
        moreTeacherInformation.setClass(GeneralIntroPartakerActivity.this, GeneralIntroTeacherActivity.class);
        // Forwarding parent lets the teacher intro's finish reach the same destination this one
        // would.
        moreTeacherInformation.putExtra("parent", parent);
        GeneralIntroPartakerActivity.this.startActivity(moreTeacherInformation);
    }
}
