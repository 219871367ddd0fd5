/*
 * Builds an admin screen for a championship event's detail. The header shows the logged-in user's
 * name and profile photo, both read from the shared static Util.userLogin, and the back button
 * finishes the activity. A ViewPager shows one FragmentChampionshipCalendar page through
 * TabsPagerAdapter. The activity registers itself as the pager's page-change listener, but its
 * callbacks are empty.
 */
package com.example.ligup.ligup.ui.modules.events.admin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.FragmentChampionshipCalendar;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChampionshipEventDetailAdminActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, FragmentChampionshipCalendar.OnFragmentInteractionListener {
    private List<Fragment> fragmentList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.championship_event_detail_admin);
        ImageView photoImageView =  (ImageView) findViewById(R.id.photoImageView);
        TextView nameTextView = (TextView) findViewById(R.id.nameTextView);
        // The display name starts empty and takes the first name, the last name, or both joined by
        // a space. For example, "Ana" and "Ruiz" give "Ana Ruiz", and a null name with "Ruiz"
        // gives "Ruiz". A null Util.userLogin leaves it empty.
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
        // The photo URL is Constants.endpoint + "/imagecache/profile/" + the photo value. Picasso
        // crops it to fill the view's size. With no user or an empty photo, the ImageView keeps
        // whatever the layout gives it.
        if (Util.userLogin != null && Util.userLogin.getPhoto() != null && !Util.userLogin.getPhoto().isEmpty()) {
            Picasso.with(this)
                    .load(Constants.endpoint + "/imagecache/profile/" + Util.userLogin.getPhoto())
                    .centerCrop().fit().into(photoImageView);
        }

        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        nameTextView.setText(name);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The list order is the page order handed to TabsPagerAdapter; here it holds a single
        // calendar page.
        fragmentList = new ArrayList<Fragment>();
        FragmentChampionshipCalendar fragment1 = new FragmentChampionshipCalendar();
        fragmentList.add(fragment1);
        pager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), fragmentList));
        pager.setOnPageChangeListener(this);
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
}
