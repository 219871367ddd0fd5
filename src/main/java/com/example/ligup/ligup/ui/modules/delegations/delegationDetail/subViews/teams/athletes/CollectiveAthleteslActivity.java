/*
 * Shows one team's athletes on a single-page pager that holds a FragmentAthletesList in team mode,
 * and fills the header from static state that the previous screen left in Util. The title starts
 * as Util.teamEntry's full name, so Util.teamEntry must be set before this activity starts. Title,
 * subtitle and logo then prefer Util.delegationMemory and fall back to the team's collective
 * fields. The background image depends on Util.isFromFavorite and then on sport, delegation region
 * or team region. The page-change and scroll callbacks do nothing, and the back button finishes
 * the activity.
 */
package com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.teams.athletes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.athletes.FragmentAthletesList;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CollectiveAthleteslActivity extends AppCompatActivity implements
		ViewPager.OnPageChangeListener,
		FragmentAthletesList.OnFragmentInteractionListener {

	private List<Fragment> fragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collective_athletesl);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);

		fragmentList = new ArrayList<>();
		final TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(Util.teamEntry.getFullname());

		FragmentAthletesList athletesList = new FragmentAthletesList();
		// The team flag is set before the fragment goes to the adapter, so it is in place before
		// the fragment attaches and builds its views.
		athletesList.setTeam(true);
		fragmentList.add(athletesList);

		// The pager holds exactly one page, so the offscreen limit has no neighbours to keep.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(new TabsPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		pager.setOnPageChangeListener(this);

		Button closeButton = (Button) findViewById(R.id.backButton);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView subtitleTextView = (TextView) findViewById(R.id.title2TextView);
		ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImageView);
		ImageView photoImage = (ImageView) findViewById(R.id.photoImageView);

		// The delegation name wins. Otherwise the team's collective name is used. If neither
		// exists, the title keeps the full name set above and the subtitle keeps its layout text.
		if(Util.delegationMemory == null || Util.delegationMemory.getName() == null) {
			if (Util.teamEntry != null && Util.teamEntry.getCollective_name() != null) {
				titleTextView.setText(Util.teamEntry.getCollective_name());
				subtitleTextView.setText(Util.teamEntry.getCollective_name());
			}
		} else {
			titleTextView.setText(Util.delegationMemory.getName());
			subtitleTextView.setText(Util.delegationMemory.getName());
		}

		// Logo order is the delegation logo first, then the team's collective logo, and an empty
		// string counts as absent. Both load from the profile image cache under
		// Constants.endpoint.
		if(Util.delegationMemory == null || Util.delegationMemory.getLogo() == null || Util.delegationMemory.getLogo().isEmpty()) {
			if (Util.teamEntry != null && Util.teamEntry.getCollective_logo() != null && !Util.teamEntry.getCollective_logo().isEmpty()) {
				Picasso
						.with(this)
						.load(Constants.endpoint + "/imagecache/profile/"
								+ Util.teamEntry.getCollective_logo())
						.into(photoImage);
			}
		} else {
			Picasso
					.with(this)
					.load(Constants.endpoint + "/imagecache/profile/"
							+ Util.delegationMemory.getLogo())
					.into(photoImage);
		}

		// The favorites path always uses the bundled drawable. Otherwise the first usable key
		// wins: sport key, then delegation region id, then team region id. For example, an empty
		// sport key with delegation region id 5 loads member_banners/5.jpg. With no usable key the
		// background is left as the layout has it.
		if (!Util.isFromFavorite) {
			if (Util.delegationSportSelected != null && Util.delegationSportSelected.getKey() != null && !Util.delegationSportSelected.getKey().equals("")) {
				Picasso.with(this)
						.load("https://s3-sa-east-1.amazonaws.com/sample-bucket/general/sport_banner/" + Util.delegationSportSelected.getKey() + ".jpg")
						.into(backgroundImage);
			} else if (Util.delegationMemory != null && Util.delegationMemory.getRegion_id() != null && !Util.delegationMemory.getRegion_id().isEmpty()) {
				Picasso.with(this)
						.load(Constants.endpoint + "/imagecache/activity_preview/jdnp/photos/member_banners/" + Util.delegationMemory.getRegion_id() + ".jpg")
						.into(backgroundImage);
			} else if (Util.teamEntry != null && Util.teamEntry.getCollective_region_id() != null && !Util.teamEntry.getCollective_region_id().isEmpty()) {
				Picasso.with(this)
						.load(Constants.endpoint + "/imagecache/activity_preview/jdnp/photos/member_banners/" + Util.teamEntry.getCollective_region_id() + ".jpg")
						.into(backgroundImage);
			}
		} else {
			backgroundImage.setImageResource(R.drawable.fondo_favs);
		}
	}

	/**
	 * The pager and list scroll callbacks below are required by the interfaces but deliberately
	 * empty.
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

	@Override
	public void scrollToTop() {

	}

	@Override
	public void scrollToBottom() {

	}
}
