/*
 * Lists the teams of a championship stage, optionally narrowed to a delegation and a sport, or
 * lists the user's favorite teams stored on the device. After a module-status check,
 * onActivityCreated starts either request() or requestFavorites(). request() fetches one page
 * through Retrofit and caches its JSON in SharedPreferences; with no network, or when the call
 * fails, it reads that cache. loadDataEvent then builds or extends Util.teamEventMemories, ending
 * it with a null row while more pages exist; tapping that row fetches the next page. Tapping any
 * other row stores the team and delegation in static Util fields and opens
 * CollectiveAthleteslActivity. The host must implement OnFragmentInteractionListener, which
 * onAttach checks.
 */
package com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.teams.classification;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.TeamHeader;
import com.example.ligup.ligup.models.entities.objects.DelegationMemory;
import com.example.ligup.ligup.models.entities.objects.TeamEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.teams.athletes.CollectiveAthleteslActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentDelegationTeams extends Fragment {
	private OnFragmentInteractionListener listener;
	private ListAdapter listAdapter;
	private ListView listView;
	private ProgressBar progressBar;
	private Button reloadButton;
	private View noDataView;
	/**
	 * Page counter: 0 before any load. request() increments it, so the first call fetches page 1,
	 * and errorData() decrements it so a retry asks for the same page again.
	 */
	private int page = 0;
	/**
	 * Value 2 forces the stage from Util.stageMemory. Value 1 keeps Util.delegationMemory
	 * unchanged on row taps.
	 */
	public int parentType = 0;

	private int fistTimeFind = 0;
	private Button exitFindButton;
	/**
	 * True while the server reports more rows, meaning the last list entry is the null load-more
	 * row.
	 */
	private boolean loadMoreList = true;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is wrapped in a new FrameLayout, which becomes the fragment's root
		// view.
		FrameLayout view = new FrameLayout(getActivity());
		LayoutInflater aInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myFragmentView = aInflater.inflate(R.layout.fragment_delegation_teams, null);
		view.addView(myFragmentView);
		return view;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) getView().findViewById(R.id.listView);
		reloadButton = (Button) getView().findViewById(R.id.reloadButton);
		progressBar = (ProgressBar) getView().findViewById(R.id.progress);
		noDataView = getView().findViewById(R.id.noDataTextView);
		Button findButton = (Button) getView().findViewById(R.id.findButton);
		EditText editText = (EditText) getView().findViewById(R.id.findDelegationEditText);
		exitFindButton = (Button) getView().findViewById(R.id.exitEditTextButton);

		editText.setSelected(false);
		findButton.setVisibility(View.GONE);
		findButton.setVisibility(View.GONE);

		// Touching the search field shows the exit button. Returning false lets the EditText still
		// take focus and place its cursor.
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				exitFindButton.setVisibility(View.VISIBLE);

				return false;
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Callbacks fire only once the list shows at least one row. They go to the host,
				// held from onAttach until onDetach.
				if (listView != null && listView.getChildAt(0) != null) {
					if (firstVisibleItem == 0) {
						listener.scrollToTop();
					} else {
						listener.scrollToBottom();
					}
				}
			}
		});

		// Nothing loads unless the teams-list module is enabled. The search view is hidden on
		// every path that loads.
		if(Util.getModuleStatus("championships.delegation.teams.list", getContext(), "Lista de equipos", (TextView) noDataView)) {
			if (!Util.isFromFavorite) {
				if (parentType != 1) {
					request();
					getView().findViewById(R.id.searchView).setVisibility(View.GONE);
				} else {
					request();
					getView().findViewById(R.id.searchView).setVisibility(View.GONE);
				}
			} else {
				requestFavorites();
				getView().findViewById(R.id.searchView).setVisibility(View.GONE);
			}
		}
	}

	private void request() {
		// A fresh first page hides the list and shows only the progress bar. Later pages keep the
		// current list visible while loading.
		page++;
		if (page == 1) {
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			reloadButton.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
		}

		String sport = "";
		String delegationString = "";

		// With sport id 7 and delegation id 3 the request gets query
		// "?filters[]=teams.sport_id,=,7" and path suffix "/3". A missing or empty id leaves that
		// part as an empty string.
		if (Util.delegationSportSelected != null && Util.delegationSportSelected.getId() != null && !Util.delegationSportSelected.getId().equals("")) {
			sport = "?filters[]=teams.sport_id,=," + Util.delegationSportSelected.getId();
		}

		if (Util.delegationMemory != null && Util.delegationMemory.getId() != null && !Util.delegationMemory.getId().equals("")) {
			delegationString = "/" + Util.delegationMemory.getId();
		}

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(Constants.endpoint)
				.setRequestInterceptor(Util.requestInterceptor)
				.build();

		ConnectionService console = restAdapter.create(ConnectionService.class);

		String idStage = "";
		// Uses Util.stageMemory when parent type is 2 or the championship has no stages, and the
		// first stage otherwise.
		if (parentType == 2 || Util.championship.getStages().size() <= 0) {
			idStage = Util.stageMemory.getId();
		} else {
			idStage = Util.championship.getStages().get(0).getId();
		}

		// With a null or empty stage id no request is made, and the views stay as set above.
		if (idStage != null && !idStage.equals("")) {
			final String finalDelegationString = delegationString;
			final String finalSport = sport;
			// The cache key uses the first stage when stages exist, even if idStage came from
			// Util.stageMemory.
			final String cacheStage = Util.championship.getStages().size() > 0 ? Util.championship.getStages().get(0).getId() : idStage;
			// Without network the cached JSON for this exact key is used. A cache miss goes to
			// errorData(null), which on page 1 shows the reload button.
			if (getContext() == null || !Util.isNetworkConnected(getContext())) {
				// Offline: fall back to the cached response for this page
				String jsonObjectString =  getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("championships.stages.collectives:" + page + ":" + Util.championship.getId() + ":" + cacheStage + ":" + delegationString + ":" + sport, null);
				if(jsonObjectString != null) {
					TeamHeader teamHeader = TeamHeader.create(jsonObjectString);
					loadDataEvent(teamHeader);
				} else {
					errorData(null);
				}
			} else {
				// The getActivity() checks inside both callbacks drop results that arrive after
				// the fragment has left its activity.
				console.getDelegationTeams(Util.championship.getId(), idStage, delegationString, sport, new Callback<TeamHeader>() {
					@Override
					public void success(TeamHeader teamHeader, Response response) {
						if (getActivity() != null) {
							SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							String jsonSerialized = teamHeader.serialize();
							// The cache key joins page, championship id, first stage id (idStage without stages),
							// delegation path and sport query. Each page and filter combination is
							// therefore stored separately. The offline and failure reads must
							// build the identical string.
							editor.putString("championships.stages.collectives:" + page + ":" + Util.championship.getId() + ":" + cacheStage + ":" + finalDelegationString + ":" + finalSport, jsonSerialized);
							// apply() writes in the background, so the list is shown without
							// waiting for the write.
							editor.apply();
							loadDataEvent(teamHeader);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						if (getActivity() != null) {
							SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
							// A failed call reads the same key as the success path. Only a cache
							// miss reaches errorData with the real error.
							String jsonObjectString = sharedPreferences.getString("championships.stages.collectives:" + page + ":" + Util.championship.getId() + ":" + cacheStage + ":" + finalDelegationString + ":" + finalSport, null);

							if (jsonObjectString != null) {
								TeamHeader teamHeader = TeamHeader.create(jsonObjectString);
								loadDataEvent(teamHeader);
							} else {
								errorData(error);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Rebinds the current adapter to Util.teamMemories. A list must already have been loaded,
	 * since listAdapter is null before that and the cast only fits a TeamsListAdapter.
	 */
	public void reloadData() {
		((TeamsListAdapter) listAdapter).setCollectiveMemories(Util.teamMemories);
		((BaseAdapter) listAdapter).notifyDataSetChanged();
	}

	/**
	 * "teamsFavorites" holds a JSON array of keys, and each key maps to one serialized TeamEntry.
	 * Keys whose entry is missing are skipped.
	 */
	private void requestFavorites() {
		SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
		String favsString = sharedPreferences.getString("teamsFavorites", null);
		if (favsString != null) {
			Gson gson = new Gson();
			List<String> favs = gson.fromJson(favsString, List.class);
			List<TeamEntry> events = new ArrayList<>();
			for (String fav : favs) {
				String oneFav = sharedPreferences.getString(fav, null);
				if (oneFav != null) {
					events.add(TeamEntry.create(oneFav));
				}
			}

			// An empty result shows the no-data view, but the empty list is still bound so that
			// taps and reloadData work.
			if(events.size() < 1) {
				listView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}

			loadList(events);
		} else {
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing if the activity is finishing. A "401 Unauthorized" message leads to a logout
	 * dialog. Every other error on the first page shows a reload button that calls request()
	 * again; on later pages the list stays and its load-more row retries.
	 */
	private void errorData(RetrofitError error) {
		if (!getActivity().isFinishing()) {
			// This undoes request()'s increment. A failure on page 3 leaves page 2, so the list
			// stays visible; a failure on page 1 leaves 0, so the list hides and the reload button
			// shows.
			page--;
			if (error != null) {
				if (error.getMessage() != null) {
					// Only this exact message counts as an expired session; any other text takes
					// the ordinary retry path below.
					if (error.getMessage().equals("401 Unauthorized")) {
						AlertDialog alerta = new AlertDialog.Builder(getActivity())
								.setTitle("Error")
								.setMessage("Sesi\u00f3n expirada")
								.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Confirming clears every stored preference, including
										// cached pages, when a user is saved. It then drops the
										// in-memory login and opens the home activity with
										// menuType 2.
										SharedPreferences sharedPreferences = getContext().getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
										if (sharedPreferences.getString("user", null) != null) {
											SharedPreferences.Editor editor = sharedPreferences.edit();
											editor.clear().commit();
										}
										Util.userLogin = null;
										Intent i = new Intent().setClass(getActivity(), GeneralHomeActivity.class);
										i.putExtra("menuType", 2);
										startActivity(i);
									}
								})
								.setIcon(android.R.drawable.ic_dialog_alert).show();
					} else {
						// The three branches below share this handling: no error, an error without
						// a message, and an error with a message other than 401.
						listView.setVisibility(page > 0 ? View.VISIBLE : View.GONE);
						progressBar.setVisibility(View.GONE);
						reloadButton.setVisibility(page > 0 ? View.GONE : View.VISIBLE);
						reloadButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								request();
							}
						});
					}
				} else {
					listView.setVisibility(page > 0 ? View.VISIBLE : View.GONE);
					progressBar.setVisibility(View.GONE);
					reloadButton.setVisibility(page > 0 ? View.GONE : View.VISIBLE);
					reloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							request();
						}
					});
				}
			} else {
				listView.setVisibility(page > 0 ? View.VISIBLE : View.GONE);
				progressBar.setVisibility(View.GONE);
				reloadButton.setVisibility(page > 0 ? View.GONE : View.VISIBLE);
				reloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						request();
					}
				});
			}
		}
	}

	private void loadDataEvent(TeamHeader teamHeader) {
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		// Page 1 replaces the list with a new one; later pages append to it.
		if (page == 1) {
			if (teamHeader.getData().size() < 1) {
				noDataView.setVisibility(View.VISIBLE);
			}
			// The server's data is copied into a fresh ArrayList because later pages append to it
			// and add or remove the null load-more row.
			List<TeamEntry> data = new ArrayList<>();
			data.addAll(teamHeader.getData());
			Util.teamEventMemories = data;
			listAdapter = new TeamsListAdapter(getActivity(), Util.teamEventMemories);
			((TeamsListAdapter) listAdapter).setParentType(parentType);
			listView.setAdapter(listAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// When more pages exist, the last position is the null load-more row. For
					// example, with 20 teams plus the null row the size is 21, so a tap on
					// position 20 fetches the next page.
					if (loadMoreList && position == Util.teamEventMemories.size() - 1) {
						request();
					} else {
						TeamEntry teamEntry =
								(TeamEntry) a.getItemAtPosition(position);

						Util.teamEntry = teamEntry;
						// For any parent type other than 1, the tapped team's collective id, logo
						// and name become a new delegation, which the athletes screen uses for its
						// header.
						if (parentType != 1) {
							Util.delegationMemory = new DelegationMemory();
							if (teamEntry != null) {
								Util.delegationMemory.setId(teamEntry.getCollective_id());
								Util.delegationMemory.setLogo(teamEntry.getCollective_logo());
								Util.delegationMemory.setName(teamEntry.getCollective_name());
							}
						}
						Intent i = new Intent().setClass(getActivity(), CollectiveAthleteslActivity.class);
						startActivity(i);
					}
				}
			});
		} else {
			// The old trailing null row is removed before appending, so only one load-more row is
			// ever left at the end.
			if (!Util.teamEventMemories.isEmpty() && Util.teamEventMemories.get(Util.teamEventMemories.size() - 1) == null) {
				Util.teamEventMemories.remove(Util.teamEventMemories.size() - 1);
			}
			Util.teamEventMemories.addAll(teamHeader.getData());
			((TeamsListAdapter) listAdapter).setCollectiveMemories(Util.teamEventMemories);
			((BaseAdapter) listAdapter).notifyDataSetChanged();
		}

		// The page is the last when the total equals the "to" index. With total 45, a page ending
		// at 40 adds the null row; the next page ends at 45 and stops paging.
		if (teamHeader.getTotal().equals(teamHeader.getTo())) {
			loadMoreList = false;
		} else {
			Util.teamEventMemories.add(null);
			loadMoreList = true;
		}
	}

	/**
	 * Entry point for a list the caller already has: the list is shown and bound without paging or
	 * caching.
	 */
	void loadData(List<TeamEntry> teamMemories) {
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		loadList(teamMemories);
	}

	/**
	 * Uses Util.teamMemories, not the paged Util.teamEventMemories, and adds no load-more row. The
	 * adapter is built even before the list view exists.
	 */
	private void loadList(List<TeamEntry> teamMemories) {
		Util.teamMemories = teamMemories;

		listAdapter = new TeamsListAdapter(getActivity(), Util.teamMemories);
		if (listView != null) {
			listView.setAdapter(listAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// Row taps open a team only when the teams-view module is enabled.
					if(Util.getModuleStatus("championships.delegation.teams.view", getContext(), "Vista de equipos", null)) {
						TeamEntry teamEntry =
								(TeamEntry) a.getItemAtPosition(position);

						Util.teamEntry = teamEntry;
						// From favorites, the delegation is rebuilt from the team's nested
						// collective. Otherwise only the id is replaced on the existing
						// Util.delegationMemory, which must already be set.
						if (Util.isFromFavorite) {
							Util.delegationMemory = new DelegationMemory();
							Util.delegationMemory.setId(teamEntry.getCollective().getId());
							Util.delegationMemory.setLogo(teamEntry.getCollective().getLogo());
							Util.delegationMemory.setName(teamEntry.getCollective().getFullname());
							Util.isFromFavoriteAthlete = true;
						} else {
							Util.delegationMemory.setId(teamEntry.getCollective().getId());
						}
						Intent i = new Intent().setClass(getActivity(), CollectiveAthleteslActivity.class);
						startActivity(i);
					}
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Exposing a hardware keyboard shows the search exit button, just as touching the field
		// does.
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			exitFindButton.setVisibility(View.VISIBLE);
		}
	}

	public void setParentType(int parentType) {
		this.parentType = parentType;
	}

	public void setFistTimeFind(int fistTimeFind) {
		this.fistTimeFind = fistTimeFind;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/**
	 * Attaching to a host that does not implement the interface fails at once with a
	 * RuntimeException, before any scroll callback could use the listener.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			listener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnListFragmentInteractionListener");
		}
	}

	/**
	 * Called on every scroll: scrollToTop while the first visible item is position 0,
	 * scrollToBottom otherwise.
	 */
	public interface OnFragmentInteractionListener {
		void scrollToTop();

		void scrollToBottom();
	}
}
