/*
 * Runs the four-page teacher intro and routes the user onward when it ends. onCreate takes the
 * optional "parent" extra and binds four pages to the pager through TabsPagerAdapter. The pages
 * call nextPage to advance, finish to leave and moreTeacherInformation to open the partaker intro.
 * The parent value travels with that switch, so the partaker intro's finish chooses the same
 * destination this one would: the multi-client login for "multiLogin", and the home screen
 * otherwise.
 */
package com.example.ligup.ligup.ui.components.intro.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.intro.partaker.GeneralIntroPartakerActivity;
import com.example.ligup.ligup.ui.components.login.multiClients.GeneralMulticlientLoginUsernameActivity;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GeneralIntroTeacherActivity extends AppCompatActivity implements FragmentGeneralIntroTeacher1.OnFragmentInteractionListener, FragmentGeneralIntroTeacher2.OnFragmentInteractionListener, FragmentGeneralIntroTeacher3.OnFragmentInteractionListener, FragmentGeneralIntroTeacher4.OnFragmentInteractionListener {

    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    /**
     * Routing key that finish reads; it defaults to "home" when no "parent" extra arrives, and
     * moreTeacherInformation passes it on.
     */
    private String parent = "home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_intro_teacher);
        viewPager = (ViewPager) findViewById(R.id.pager);

        if (getIntent().hasExtra("parent")){
            parent = getIntent().getStringExtra("parent");
        }

        // Instanciate list of Fragments
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new FragmentGeneralIntroTeacher1());
        fragmentList.add(new FragmentGeneralIntroTeacher2());
        fragmentList.add(new FragmentGeneralIntroTeacher3());
        fragmentList.add(new FragmentGeneralIntroTeacher4());
        // Four pages with a limit of 4 keep every page fragment alive, so none is rebuilt while
        // swiping.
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
        // The pager clamps the target to the last page, so calling this on page 4 of 4 stays on
        // page 4.
        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);

    }

    /*
     * End intro activity start new one
     */
    @Override
    public void finish() {
        // This overrides Activity.finish() and calls super, so this activity leaves the
        // back stack once the new one starts.
        if (parent.equals("multiLogin")){
            // Taken only for the exact, case-sensitive value "multiLogin".
            Intent goToGeneralMultiLogin = new Intent();
            goToGeneralMultiLogin.setClass(GeneralIntroTeacherActivity.this, GeneralMulticlientLoginUsernameActivity.class);
            GeneralIntroTeacherActivity.this.startActivity(goToGeneralMultiLogin);
        } else {
            // The default "home" and any other value lead to the home screen.
            Intent goToGeneralMain = new Intent();
            goToGeneralMain.setClass(GeneralIntroTeacherActivity.this, GeneralHomeActivity.class);
            GeneralIntroTeacherActivity.this.startActivity(goToGeneralMain);
        }
        super.finish();
    }

    @Override
    public void moreTeacherInformation() {
        // This activity stays open behind the partaker intro because finish is not called here.
        Intent moreTeacherInformation = new Intent();
        moreTeacherInformation.setClass(GeneralIntroTeacherActivity.this, GeneralIntroPartakerActivity.class);
        // Passing parent on keeps the final destination the same whichever intro the user ends
        // from.
        moreTeacherInformation.putExtra("parent",parent);
        GeneralIntroTeacherActivity.this.startActivity(moreTeacherInformation);
    }


}
