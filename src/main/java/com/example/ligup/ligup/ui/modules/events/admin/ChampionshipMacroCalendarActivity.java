/*
 * Shows an admin calendar for the current championship: it loads the championship's event groups
 * into a spinner, marks the days of the selected group that have games on a month calendar, and
 * lists the games of one day below it. Control runs onCreate, loadDataStages,
 * loadData(EventsGroupHeader), spinner selection, requestCalendarDates, loadDataCalendarDates,
 * requestMatches and loadData(SqueduleHeader), while a tapped calendar day calls requestMatches
 * directly. Each successful response is serialized into shared preferences under a key built from
 * user id, championship id and request parameters, and each failed request reads that cached copy
 * before showing a retry control. The selected group lives in groupedEventMemory, which loadData
 * sets and requestMatches reads, so match requests depend on the group list having been loaded
 * first. The static Util.userLogin and Util.championship must be set before this screen starts.
 */
package com.example.ligup.ligup.ui.modules.events.admin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.EventsGroupHeader;
import com.example.ligup.ligup.models.entities.headers.MacroCalendarHeader;
import com.example.ligup.ligup.models.entities.headers.SqueduleHeader;
import com.example.ligup.ligup.models.entities.objects.GroupedEventMemory;
import com.example.ligup.ligup.models.entities.objects.SqueduleGroupMemory;
import com.example.ligup.ligup.models.entities.objects.SqueduleMemory;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Screen with a navigation drawer whose item clicks arrive in onNavigationItemSelected; all
 * network calls build their own RestAdapter per request.
 */
public class ChampionshipMacroCalendarActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Shown when the selected day returns no games; requestMatches hides it again before each
	 * load.
	 */
	private View noDataView;
	/**
	 * Shown when the group list or calendar dates fail and no cached copy exists; its button
	 * restarts the whole chain.
	 */
	private View reloadView;
	/**
	 * Covers group and calendar-date loading; visible from onCreate until loadDataCalendarDates
	 * runs.
	 */
	private View progressBarView;
	/**
	 * Covers only the match list loading started by requestMatches.
	 */
	private View progressBarView2;
	/**
	 * Retry control for the match list; errorData rebinds its listener to the dates of the request
	 * that failed.
	 */
	private Button reloadMatchesButton;
	private ListView listView;
	private EventsGroupHeader eventsGroupHeader;
	private Spinner spinner;
	/**
	 * Group currently selected: the first loaded item by default, then whatever the spinner picks.
	 */
	private GroupedEventMemory groupedEventMemory;
	/**
	 * Spinner labels, kept in the same order as eventsGroupHeader.getData() so a spinner position
	 * indexes that list directly.
	 */
	private final List<String> stagesList = new ArrayList<>();
	public ListAdapter listAdapter;
	private CompactCalendarView compactCalendarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.championship_macro_calendar);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		listView = (ListView) findViewById(R.id.listView);
		reloadView = findViewById(R.id.reloadView);
		progressBarView = findViewById(R.id.progressBarView);
		// Loading indicator is visible before the first request, since loadDataStages is started
		// at the end of onCreate.
		progressBarView.setVisibility(View.VISIBLE);
		Button reloadAllButton = (Button) findViewById(R.id.reloadAllButton);
		spinner = (Spinner) findViewById(R.id.spinner);
		noDataView = findViewById(R.id.noDataTextView);

		reloadMatchesButton = (Button) findViewById(R.id.reloadMatchesButton);
		progressBarView2 = findViewById(R.id.progressBarView2);

		// on reload button click
		reloadAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hides the reload view and restarts from the group list, which in turn
				// reloads calendar dates and matches.
				reloadView.setVisibility(View.GONE);
				loadDataStages();
			}
		});

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		final ImageView photo = (ImageView) findViewById(R.id.photoImageView);
		TextView name = (TextView) findViewById(R.id.nameTextView);

		// Joins first name and last name with a space, using whichever is present; a null name
		// with last name "Soto" gives "Soto", both present give "Ana Soto".
		String displayName = "";
		if(Util.userLogin != null) {
			if(Util.userLogin.getName() != null)
				displayName = Util.userLogin.getName();
			if(Util.userLogin.getF_lastname() != null && !Util.userLogin.getF_lastname().equals("")) {
				if(displayName.equals(""))
					displayName = Util.userLogin.getF_lastname();
				else
					displayName = displayName + " " + Util.userLogin.getF_lastname();
			}
		}
		name.setText(displayName);
		// The photo URL is the endpoint plus the profile image path plus the stored file name, and
		// is loaded only when that name is non-empty.
		if(Util.userLogin.getPhoto() != null && !Util.userLogin.getPhoto().isEmpty()) {
			Picasso.with(this)
					.load(Constants.endpoint + "/imagecache/profile/" + Util.userLogin.getPhoto())
					.centerCrop().fit().into(photo);
		}

		Button back = (Button) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button opens the drawer rather than navigating back; the system back key is
				// disabled further down.
				drawer.openDrawer(navigationView);
			}
		});

		compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
		// Weeks start on Monday and day and month names use Spanish with the continental Chile
		// time zone.
		compactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
		compactCalendarView.setLocale(TimeZone.getTimeZone("Chile/Continental"), new Locale("es", "ES"));
		compactCalendarView.setUseThreeLetterAbbreviation(true);

		final TextView monthTextView = (TextView) findViewById(R.id.monthTextView);

		// listener
		compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
			@Override
			public void onDayClick(Date dateClicked) {
				// Requests a one-day window: games with date at or after the clicked day and
				// before the next day. Calendar.add rolls the last day of a month over to the
				// first day of the next.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateClicked);
				cal.add(Calendar.DATE, 1);
				requestMatches(dateFormat.format(dateClicked), dateFormat.format(cal.getTime()));
			}

			@Override
			public void onMonthScroll(Date firstDayOfNewMonth) {
				SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy", new Locale("es", "ES"));

				Calendar cal = Calendar.getInstance();
				cal.setTime(firstDayOfNewMonth);
				// The title is formatted from a date two days past the given first day, which
				// still lies in the same new month.
				cal.add(Calendar.DATE, 2);

				String monthString = df.format(cal.getTime());
				// Spanish month names are formatted in lowercase, so only the first character is
				// upper-cased, giving a title such as "Marzo" followed by the year.
				monthString = monthString.substring(0, 1).toUpperCase() + monthString.substring(1);
				monthTextView.setText(monthString);
			}
		});

		// Sets the title for the current month before any scroll has happened, using the same
		// format and capitalization as onMonthScroll.
		SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy", new Locale("es", "ES"));
		String monthString = df.format(new Date());
		monthString = monthString.substring(0, 1).toUpperCase() + monthString.substring(1);
		monthTextView.setText(monthString);

		// Starts the load chain that ends with today's matches in the list.
		loadDataStages();
	}

	/**
	 * Fetches the championship's events grouped by sport_id; success caches and shows them,
	 * failure falls back to the cache or shows reloadView.
	 */
	private void loadDataStages() {

		// create connection
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(Constants.endpoint)
				.setRequestInterceptor(Util.requestInterceptor)
				.build();
		ConnectionService cs = restAdapter.create(ConnectionService.class);

		// http call
		cs.getChampionshipEventsAdmin(Util.userLogin.getApi_token(),
				Util.championship.getId(),
				Util.championship.getRoot_type(),
				"grouped_by=sport_id",
				new Callback<EventsGroupHeader>() {
					@Override
					public void success(EventsGroupHeader eventsGroupHeader, Response response) {
						SharedPreferences sp = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						String data = eventsGroupHeader.serialize();
						String userId = Util.userLogin != null && !Util.userLogin.getId().equals("") ? Util.userLogin.getId() : "";
						// The key is "eventChampionship:", the user id (empty when there is no
						// id), ":1:", the championship id and a trailing colon; the failure path
						// must build the same key to find this copy.
						String keyName = "eventChampionship:" + userId + ":1:" + Util.championship.getId() + ":";
						editor.putString(keyName, data);
						editor.apply();

						// show data
						loadData(eventsGroupHeader);

					}

					@Override
					public void failure(RetrofitError error) {
						// read SharedPreferences
						SharedPreferences sp = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
						String userId = Util.userLogin != null && !Util.userLogin.getId().equals("") ? Util.userLogin.getId() : "";
						String keyName = "eventChampionship:" + userId + ":1:" + Util.championship.getId() + ":";
						String data = sp.getString(keyName, null);

						// With no cached copy the reload view appears, and the spinner and
						// calendar keep their previous state.
						if (data != null) {
							// parse json
							EventsGroupHeader eventsGroupHeader = EventsGroupHeader.create(data);
							loadData(eventsGroupHeader);
						} else {
							reloadView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * Turns a failed or impossible match request into UI: an expired session logs the user out,
	 * and any other case, including a null error from the offline path, shows a retry button bound
	 * to the same date window.
	 */
	private void errorData(final RetrofitError error, final String todaydayRest, final String tomorrowRest) {
		// Skipped while the activity is finishing, since building a dialog or touching views then
		// serves no purpose.
		if (!isFinishing()) {
			// show error message
			if(error != null) {
				if(error.getMessage() != null) {
					// Only an exact "401 Unauthorized" message counts as an expired session; any
					// other message goes to the retry branch.
					if(error.getMessage().equals("401 Unauthorized")) {
						new AlertDialog.Builder(this)
								.setTitle("Error")
								.setMessage("Sesión expirada")
								.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										SharedPreferences sp = getSharedPreferences("ligup.preferences", MODE_PRIVATE);
										if (sp.getString("user", null) != null) {
											// Clears every stored preference, cached responses
											// included, but only when a "user" entry exists;
											// commit writes synchronously, so the cleared state is
											// saved before the next screen starts.
											sp.edit().clear().commit();
										}

										Util.userLogin = null;
										Intent i = new Intent().setClass(ChampionshipMacroCalendarActivity.this, GeneralHomeActivity.class);
										// menuType 2 is passed to the home screen; the drawer's
										// admin item starts the same screen without this extra.
										i.putExtra("menuType", 2);
										startActivity(i);
									}
								})
								.setIcon(android.R.drawable.ic_dialog_alert)
								.show();
					}
					else {
						// Hides the list and spinner and offers a retry that repeats
						// requestMatches with the same two dates.
						listView.setVisibility(View.GONE);
						progressBarView2.setVisibility(View.GONE);
						reloadMatchesButton.setVisibility(View.VISIBLE);

						reloadMatchesButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								requestMatches(todaydayRest, tomorrowRest);
							}
						});
					}
				}
				else {
					listView.setVisibility(View.GONE);
					progressBarView2.setVisibility(View.GONE);
					reloadMatchesButton.setVisibility(View.VISIBLE);

					reloadMatchesButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestMatches(todaydayRest, tomorrowRest);
						}
					});
				}
			}
			else {
				listView.setVisibility(View.GONE);
				progressBarView2.setVisibility(View.GONE);
				reloadMatchesButton.setVisibility(View.VISIBLE);

				reloadMatchesButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestMatches(todaydayRest, tomorrowRest);
					}
				});
			}
		}
	}

	/**
	 * Rebuilds the spinner from the loaded groups. Setting the adapter makes the spinner report
	 * position 0 as selected, which starts the calendar request for the first group. With an empty
	 * list nothing is selected and groupedEventMemory keeps its previous value.
	 */
	private void loadData(EventsGroupHeader eventsGroupHeader) {

		this.eventsGroupHeader = eventsGroupHeader;

		// Cleared first so a reload does not append duplicate names to the spinner.
		stagesList.clear();
		for (int i = 0; i< eventsGroupHeader.getData().size(); i++) {
			GroupedEventMemory item = eventsGroupHeader.getData().get(i);
			if (i == 0)
				groupedEventMemory = item;
			stagesList.add(item.getName());
		}

		ArrayAdapter<String> categoriesAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, stagesList);
		categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(categoriesAdapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes the group list directly because stagesList was filled in the
				// same order.
				groupedEventMemory = eventsGroupHeader.getData().get(position);
				progressBarView.setVisibility(View.VISIBLE);
				// Markers from the previously selected group are removed before the new group's
				// dates are added.
				compactCalendarView.removeAllEvents();

				// load calendar dates
				requestCalendarDates(groupedEventMemory.getId(), groupedEventMemory.getStart(), groupedEventMemory.getEnd());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

	}


	/**
	 * Asks for the days of one group that have games, between start and end. Both arrive as
	 * "yyyy-MM-dd HH:mm:ss" and are cut to their date part for the filters.
	 */
	private void requestCalendarDates(String stageId, String start, String end) {
		// create connection
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(Constants.endpoint)
				.setRequestInterceptor(Util.requestInterceptor)
				.build();
		ConnectionService cs = restAdapter.create(ConnectionService.class);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		try {
			Calendar cal = Calendar.getInstance();
			// end is moved to the next day so the exclusive "lt" filter still includes the group's
			// last day: an end of day D at 18:00:00 becomes D+1. If parsing fails, end is left as
			// received.
			Date date = formatter.parse(end);
			cal.setTime(date);
			cal.add(Calendar.DATE, 1);

			SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			end = formatter2.format(cal.getTime());
		}
		catch (Exception ignored) { }

		// Keeps only the text before the first space, so a value without a time part passes
		// through unchanged.
		String dia = start.split(" ")[0];
		String dia2 = end.split(" ")[0];

		// http call
		cs.getChampionshipCalendarDates(Util.userLogin.getApi_token(),
				Util.championship.getId(),
				stageId,
				"?filters[]=date,gte," + dia + "&filters[]=date,lt," + dia2,
				new Callback<MacroCalendarHeader>() {
					@Override
					public void success(MacroCalendarHeader macroCalendarHeader, Response response) {

						SharedPreferences sp = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						String data = macroCalendarHeader.serialize();
						String userId = Util.userLogin != null && !Util.userLogin.getId().equals("") ? Util.userLogin.getId() : "";
						// Cached per group, since the stage id is the last part of the key.
						String keyName = "championships.stages.games.calendar:" + userId + ":1:" + Util.championship.getId() + ":" + stageId;
						editor.putString(keyName, data);
						editor.apply();

						// load data
						loadDataCalendarDates(macroCalendarHeader);
					}

					@Override
					public void failure(RetrofitError error) {
						// read SharedPreferences
						SharedPreferences sp = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
						String userId = Util.userLogin != null && !Util.userLogin.getId().equals("") ? Util.userLogin.getId() : "";
						String keyName = "championships.stages.games.calendar:" + userId + ":1:" + Util.championship.getId() + ":" + stageId;
						String data = sp.getString(keyName, null);

						if (data != null) {
							// parse json
							MacroCalendarHeader macroCalendarHeader = MacroCalendarHeader.create(data);
							loadDataCalendarDates(macroCalendarHeader);
						} else {
							// Without a cache the reload view appears, and progressBarView is not
							// hidden on this path.
							reloadView.setVisibility(View.VISIBLE);
						}

					}
				});
	}

	/**
	 * Marks each returned day on the calendar in the main color; entries that do not parse as
	 * yyyy-MM-dd are skipped. It then loads today's matches, so each group selection resets the
	 * list to today whatever month is on screen.
	 */
	private void loadDataCalendarDates(MacroCalendarHeader macroCalendarHeader) {
		progressBarView.setVisibility(View.GONE);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		for (String item : macroCalendarHeader.getData()) {
			try {
				Date date = dateFormat.parse(item);
				Event ev = new Event(getResources().getColor(R.color.mainColor), date.getTime());
				compactCalendarView.addEvent(ev);
			}
			catch (Exception ignored) { }
		}

		// load calendar matches
		Date today = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		cal.add(Calendar.DATE, 1);

		requestMatches(dateFormat.format(today), dateFormat.format(cal.getTime()));
	}

	/**
	 * Loads the games of the selected group for the window from todaydayRest (inclusive) to
	 * tomorrowRest (exclusive). It tries the network when online and falls back to the cached copy
	 * for exactly that window, then to errorData.
	 */
	private void requestMatches(final String todaydayRest, final String tomorrowRest) {
		// Resets the lower area to its loading state, hiding the list, the retry button and the
		// no-data text from any earlier request.
		listView.setVisibility(View.GONE);
		progressBarView2.setVisibility(View.VISIBLE);
		reloadMatchesButton.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);

		// create connection
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(Constants.endpoint)
				.setRequestInterceptor(Util.requestInterceptor)
				.build();
		ConnectionService cs = restAdapter.create(ConnectionService.class);

		// verify is not finishing and internet connection
		if (!isFinishing() && Util.isNetworkConnected(this)) {

			// Games are asked for grouped by day, stage and sport name, within the same gte/lt
			// window used by the calendar filters.
			final String param = "?filters[]=date,gte," + todaydayRest + "&filters[]=date,lt," + tomorrowRest + "&grouped_by=day.stage.sport.name";

			// http call
			cs.getAllSportsSqueduleAdmin(Util.userLogin.getApi_token(),
					Util.championship.getId(),
					groupedEventMemory.getId(),
					param,
					new Callback<SqueduleHeader>() {
						@Override
						public void success(SqueduleHeader squedules, Response response) {
							if (ChampionshipMacroCalendarActivity.this != null && !isFinishing()) {

								// save memory
								SharedPreferences sp = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								String data = squedules.serialize();
								String userId = Util.userLogin != null && !Util.userLogin.getId().equals("") ? Util.userLogin.getId() : "";
								// The key includes the group id and both dates, so each day of
								// each group is cached separately; a different day never reuses
								// another day's games.
								String keyName = "championships.stages.games.admin:" + userId + ":" + Util.championship.getId() + ":" + groupedEventMemory.getId() + ":" + todaydayRest + ":" + tomorrowRest;
								editor.putString(keyName, data);
								editor.apply();

								loadData(squedules);
							}
						}

						@Override
						public void failure(RetrofitError error) {
							if (ChampionshipMacroCalendarActivity.this != null && !isFinishing()) {

								SharedPreferences sp = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
								String userId = Util.userLogin != null && !Util.userLogin.getId().equals("") ? Util.userLogin.getId() : "";
								String keyName = "championships.stages.games.admin:" + userId + ":" + Util.championship.getId() + ":" + groupedEventMemory.getId() + ":" + todaydayRest + ":" + tomorrowRest;
								String data = sp.getString(keyName, null);

								if (data != null) {
									SqueduleHeader squedules = SqueduleHeader.create(data);
									loadData(squedules);
								} else {
									// With neither a network answer nor a cache, the error itself
									// decides between the logout dialog and the retry button.
									errorData(error, todaydayRest, tomorrowRest);
								}
							}
						}
					});

		} else {

			SharedPreferences sp = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
			String userId = Util.userLogin != null && !Util.userLogin.getId().equals("") ? Util.userLogin.getId() : "";
			String keyName = "championships.stages.games.admin:" + userId + ":" + Util.championship.getId() + ":" + groupedEventMemory.getId() + ":" + todaydayRest + ":" + tomorrowRest;
			String data = sp.getString(keyName, null);

			if (data != null) {
				SqueduleHeader squedules = SqueduleHeader.create(data);
				loadData(squedules);
			} else {
				// A null error always takes the retry-button branch of errorData.
				errorData(null, todaydayRest, tomorrowRest);
			}
		}
	}

	/**
	 * The matches all belong to the selected stage, so they are shown as one group headed by it.
	 */
	private void loadData(SqueduleHeader squeduleHeader) {
		// The list is shown even when empty, and the no-data text appears alongside it, so the
		// group header row still displays.
		listView.setVisibility(View.VISIBLE);
		progressBarView2.setVisibility(View.GONE);
		if (squeduleHeader.getData().size() < 1)
			noDataView.setVisibility(View.VISIBLE);

		SqueduleGroupMemory group = new SqueduleGroupMemory();
		group.setName(groupedEventMemory.getName());
		group.setSport(groupedEventMemory.getSport());
		group.setGames(squeduleHeader.getData());
		List<SqueduleGroupMemory> groups = new ArrayList<>();
		groups.add(group);
		// The adapter receives both the flattened row list from setSqueduleMemories and the groups
		// themselves.
		listAdapter = new ChampionshipMacroCalendarSqueduleListAdapter(this, setSqueduleMemories(groups), groups);
		listView.setAdapter(listAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.macro_calendar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// The admin item clears the static login before opening the home screen.
		if (id == R.id.nav_admin) {
			Util.userLogin = null;
			Intent i = new Intent().setClass(this, GeneralHomeActivity.class);
			startActivity(i);
		}
		else if (id == R.id.nav_sport) {
			Intent i = new Intent().setClass(this, ChampionshipEventListAdminActivity.class);
			startActivity(i);
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer closes after any item, including ones not handled above, and true marks the
		// item as selected.
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Flattens groups into one list, putting a null before each group's games: one group with
	 * three games gives [null, g1, g2, g3], and an empty input gives an empty list.
	 */
	public List<SqueduleMemory> setSqueduleMemories(List<SqueduleGroupMemory> items) {

		List<SqueduleMemory> list = new ArrayList<>();

		for (int i=0; i<items.size(); i++) {
			// null entry marks the start of a group
			SqueduleMemory sm = null;
			list.add(sm);

			list.addAll(items.get(i).getGames());
		}

		return list;
	}

	// back navigation is disabled on this screen
	@Override
	public void onBackPressed() { }
}
