/*
 * Shows the teams of the selected sport on a single-page pager holding a FragmentDelegationTeams
 * with parent type 1. The title is read from Util.delegationSportSelected without a null check, so
 * that selection must be set before launch. The back button finishes the activity, and the
 * page-change and scroll callbacks are empty.
 */
package com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.teams.classification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.tabAdapter.TabsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChampionshipDelegationTeamsActivity extends AppCompatActivity implements
		ViewPager.OnPageChangeListener,
		FragmentDelegationTeams.OnFragmentInteractionListener {

	private List<Fragment> fragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.championship_delegation_team_classification);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);

		fragmentList = new ArrayList<>();
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(Util.delegationSportSelected.getName());

		FragmentDelegationTeams FragmentDelegationTeams = new FragmentDelegationTeams();
		// Parent type 1 makes the fragment use the championship's first stage when stages exist.
		// On a row tap it also keeps the existing Util.delegationMemory instead of rebuilding it
		// from the tapped team.
		FragmentDelegationTeams.setParentType(1);
		fragmentList.add(FragmentDelegationTeams);

		pager.setOffscreenPageLimit(1);
		// Only one fragment is ever added, so the pager acts as a plain container for it.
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

		TextView title2TextView = (TextView) findViewById(R.id.title2TextView);
		ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImageView);
		ImageView photoImage = (ImageView) findViewById(R.id.photoImageView);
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

	/**
	 * The fragment reports list scrolling here, and this screen takes no action on it.
	 */
	@Override
	public void scrollToTop() {

	}

	@Override
	public void scrollToBottom() {

	}
}
