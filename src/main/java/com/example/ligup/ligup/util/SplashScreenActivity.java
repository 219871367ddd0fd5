/*
 * Runs the launch screen, which registers the device with the backend, applies remote settings to
 * static fields on Constants and Util, and picks which top-level modules to show before opening
 * the home or intro screen. Control runs onCreate → openApp → syncConfiguration → registerDevice
 * callback → loadConfiguration → optional module, championship and sport lookups → getSections →
 * getRegistrationConfiguration → redirect. Each network step saves its answer in the
 * "ligup.preferences" shared preferences. When offline or after a failed call, it reads that cache
 * instead, and in most branches it still goes on to the next step. Later screens read the
 * permission flags, the chosen championship and sport, and the cached JSON this activity leaves
 * behind.
 */
package com.example.ligup.ligup.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.bugsnag.android.Bugsnag;
import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.ActivityModulesHeader;
import com.example.ligup.ligup.models.entities.headers.ChampionshipsHeader;
import com.example.ligup.ligup.models.entities.headers.MobileConfigurationHeader;
import com.example.ligup.ligup.models.entities.headers.RegistrationConfigurationHeader;
import com.example.ligup.ligup.models.entities.headers.SectionHeader;
import com.example.ligup.ligup.models.entities.headers.SportListHeader;
import com.example.ligup.ligup.models.entities.objects.ActivityEntry;
import com.example.ligup.ligup.models.entities.objects.MobileMacroConfigurationMemory;
import com.example.ligup.ligup.models.entities.objects.MobileModuleConfigurationMemory;
import com.example.ligup.ligup.models.entities.objects.MobileModuleMemory;
import com.example.ligup.ligup.models.entities.objects.NotificationContextMemory;
import com.example.ligup.ligup.models.entities.objects.NotificationTagMemory;
import com.example.ligup.ligup.models.entities.objects.UserEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.intro.GeneralIntroActivity;
import com.example.ligup.ligup.ui.components.syncError.GeneralErrorsFromSyncActivity;
import com.example.ligup.ligup.util.extraComponents.ForceUpdateActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * The activity stays on the back stack after redirect starts the next screen, so coming back to it
 * goes through onRestart and runs the whole sync again.
 */
public class SplashScreenActivity extends AppCompatActivity{
	/**
	 * Wait in milliseconds before loadConfiguration when Firebase gives no usable token: 3000 ms
	 * is three seconds of splash before going on.
	 */
	private static final long SPLASH_SCREEN_DELAY = 3000;
	/**
	 * Lets only the first openApp call start syncConfiguration, so a second openApp from a
	 * permission result does not start a second registration chain; onRestart calls
	 * syncConfiguration directly and ignores this flag.
	 */
	private boolean firstTime = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removing the window background leaves only the splash layout to be drawn.
		getWindow().setBackgroundDrawable(null);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.splash);
		// From API 26 on, notifications only show if their channel exists; creating a channel with
		// the same id on every launch is allowed and does not duplicate it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel("LIGUP", "LIGUP", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setLightColor(Color.GREEN);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		try {
			// Util.version is filled from versionName before anything else runs; if the package
			// lookup fails, the exception is swallowed and Util.version keeps whatever value it
			// already had.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			Util.version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}

		SharedPreferences pref3 = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor3 = pref3.edit();
		// Stores the endpoint as it is at launch, before syncConfiguration can replace
		// Constants.endpoint from a "base.url" setting, so "mainURL" holds the compiled-in or
		// previously set value.
		editor3.putString("mainURL", Constants.endpoint);
		editor3.apply();

		// Deletes the cached zoom tables file only once per install
		SharedPreferences preferences = getSharedPreferences("google_bug", Context.MODE_PRIVATE);
		// The "fixed" key marks the cleanup as done. A missing file is harmless, because
		// File.delete just returns false. Both branches then go on to openApp.
		if(!preferences.contains("fixed")){
			File zoomTables = new File(getFilesDir(), "ZoomTables.data");
			zoomTables.delete();

			preferences.edit().putBoolean("fixed", true).apply();

			openApp();
		} else {
			openApp();
		}
	}

	@Override
	public void onRequestPermissionsResult(int reqCode, @NonNull String[] permissions, @NonNull int[] results){
		// Only request code 1 is handled. The app opens again only when the first result is a
		// grant. An empty result array, which can come from a cancelled request, or a denial
		// leaves the user on the splash screen.
		switch(reqCode){
			case 1:
				// Because firstTime is already false after onCreate, this second openApp rereads
				// the notification extras but does not start another sync.
				if(results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED){
					openApp();
				}
				break;
		}
	}

	/**
	 * Starts the Firebase token fetch without waiting for it, decodes any push-notification
	 * payload in the launch intent into Util fields, and on its first call starts the sync chain.
	 */
	private void openApp(){
		// The token lands in Util.deviceToken whenever Firebase answers; a failed task leaves the
		// previous token in place, and the code below never reads it.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							return;
						}
						Util.deviceToken = task.getResult().getToken();
					}
				});
		Util.checkDate(this);
		if (this.getIntent().getExtras() != null) {
			// The "tag" extra may be absent even when other extras exist; getStringExtra then
			// gives null and Gson.fromJson returns null for null input, which the check below
			// handles.
			Gson gson = new Gson();

			String tagsString = this.getIntent().getStringExtra("tag");
			NotificationTagMemory tagObject = gson.fromJson(tagsString, NotificationTagMemory.class);

			if(tagObject != null && tagObject.getAction() != null){
				if(!tagObject.getAction().equals("")){
					// split takes a regex, so the dot is escaped. For example "activities.news"
					// gives ["activities", "news"].
					String[] modules = tagObject.getAction().split("\\.");
					String module = "";
					// The second segment wins over the first. "activities.news" first sets
					// "Activity", then "News". "activities.detail" stays "Activity". A lone "news"
					// leaves module empty because only index 0 is checked against "activities".
					if (modules.length > 0) {
						if (modules[0].equals("activities")) {
							module = "Activity";
						}
					}
					if (modules.length > 1) {
						if (modules[1].equals("news")) {
							module = "News";
						}
					}
					// The whole action string is handed on for the home screen to route by, and
					// activityEntry is reset to a fresh empty entry so no earlier notification's
					// entry is reused.
					Util.nextActivityViewName = tagObject.getAction();
					Util.activityEntry = new ActivityEntry();
					if (tagObject.getContexts() != null) {
						// Takes the entity id of the context whose type matches the chosen module;
						// if several match, the last one in the list wins, and if none match,
						// idPushNotification keeps its old value.
						for (NotificationContextMemory contextMemory : tagObject.getContexts()) {
							if(module.equals(contextMemory.getEntity_type())){
								Util.idPushNotification = contextMemory.getEntity_id();
							}
						}
					}
				}
			}
		}
		if (firstTime) {
			firstTime = false;
			syncConfiguration();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Util.checkDate(this);
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							return;
						}
						Util.deviceToken = task.getResult().getToken();
					}
				});
		syncConfiguration();
	}

	/**
	 * Initializes crash reporting, restores the logged-in user and favourites, then picks one of
	 * three paths. If only activity modules are enabled, it checks how many modules exist. If only
	 * championships are enabled, it checks how many championships exist and, for a single one, its
	 * sports. Otherwise it goes straight to getSections. Single-item answers switch the static
	 * permission flags so later screens skip a one-entry list.
	 */
	private void loadConfiguration() {
		Bugsnag.init(this);
		Util.userLogin = getUserLogged();
		Util.syncFavs(this);
		// Activity-module mode applies only when activityModulePermisions is the single one of
		// these three flags that is true; any other mix falls through to the championship test
		// below.
		if (!Constants.activityPermisions && Constants.activityModulePermisions && !Constants.championshipPermisions) {
			// cant stays true unless the cache already lists two or more modules, in which case a
			// module list is needed anyway and no server check is made.
			Boolean cant = true;
			SharedPreferences preferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
			String ActivityModulesJSON = preferences.getString("ActivityModules:1", null);
			if (ActivityModulesJSON != null) {
				ActivityModulesHeader activityModulesHeader = ActivityModulesHeader.create(ActivityModulesJSON);
				if (activityModulesHeader.getData().size() >= 2) {
					cant = false;
				}
			}
			// With two or more cached modules the code jumps straight to redirect, so getSections
			// and getRegistrationConfiguration are not called on this path.
			if (cant) {
				// A finishing activity or no network skips the request and uses the cached JSON in
				// the else branch below.
				if (!this.isFinishing() && Util.isNetworkConnected(this)) {
					RestAdapter globalAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
					ConnectionService globalConnectionService = globalAdapter.create(ConnectionService.class);
					globalConnectionService.getActivityModules("", new Callback<ActivityModulesHeader>() {
						@Override
						public void success(ActivityModulesHeader activityModulesHeader, Response response) {
							SharedPreferences preferences2 = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor2 = preferences2.edit();
							if (activityModulesHeader != null) {
								editor2.putString("ActivityModules:1", activityModulesHeader.serialize());
							}
							editor2.apply();
							if (activityModulesHeader != null) {
								if (activityModulesHeader.getTotal() != null) {
									if (activityModulesHeader.getTotal().equals("0") || activityModulesHeader.getTotal().equals("1")) {
										if (activityModulesHeader.getData().size() > 0) {
											// Guarding on activityModulePermisions makes the
											// switch happen at most once per process, since the
											// flags are static and this path can run again on
											// restart.
											if (Constants.activityModulePermisions) {
												Constants.activityModulePermisions = false;
												Constants.newsPermisions = true;
												Constants.galleryPermisions = true;
												// In single-activity mode the module list and maps
												// are turned off, and news, gallery and the activity
												// screen are turned on.
												Constants.mapsPermisions = false;
												Constants.activityPermisions = true;
											}
										}
									}
								}
							}
							getSections();
						}

						@Override
						public void failure(RetrofitError e) {
							SharedPreferences preferences2 = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
							String value = preferences2.getString("ActivityModules:1", null);
							if (value != null) {
								ActivityModulesHeader activityModulesHeader = ActivityModulesHeader.create(value);
								if (activityModulesHeader != null) {
									if (activityModulesHeader.getTotal() != null) {
										if (activityModulesHeader.getTotal().equals("0") || activityModulesHeader.getTotal().equals("1")) {
											if (activityModulesHeader.getData().size() > 0) {
												if (Constants.activityModulePermisions) {
													Constants.activityModulePermisions = false;
													Constants.activityModulePermisions = false;
													Constants.newsPermisions = true;
													Constants.galleryPermisions = true;
													Constants.mapsPermisions = false;
													Constants.activityPermisions = true;
												}
											}
										}
									}
								}
							}
							getSections();
						}
					});
				} else {
					// Offline path: the cached JSON read above is decided on exactly as the
					// callbacks do, then getSections follows.
					ActivityModulesHeader activityModulesHeader = ActivityModulesHeader.create(ActivityModulesJSON);
					if (activityModulesHeader != null) {
						if (activityModulesHeader.getTotal() != null) {
							if (activityModulesHeader.getTotal().equals("0") || activityModulesHeader.getTotal().equals("1")) {
								if (activityModulesHeader.getData().size() > 0) {
									if (Constants.activityModulePermisions) {
										Constants.activityModulePermisions = false;
										Constants.activityModulePermisions = false;
										Constants.newsPermisions = true;
										Constants.galleryPermisions = true;
										Constants.mapsPermisions = false;
										Constants.activityPermisions = true;
									}
								}
							}
						}
					}
					getSections();
				}
			}else {
				redirect();
			}
		} else {
			// Championship mode applies only when championshipPermisions is the single one of the
			// three flags that is true.
			if (!Constants.activityPermisions && !Constants.activityModulePermisions && Constants.championshipPermisions) {
				Boolean cant = true;
				SharedPreferences preferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
				// The cached list is parsed here only to count its entries; two or more
				// championships skip all lookups and go to getSections at the end of this branch.
				String ChampionshipsJSON = preferences.getString("championships.list:1", null);
				if (ChampionshipsJSON != null) {
					ActivityModulesHeader championshipsHeader = ActivityModulesHeader.create(ChampionshipsJSON);
					if (championshipsHeader.getData().size() >= 2) {
						cant = false;
					}
				}
				if (cant) {
					if (!this.isFinishing() && Util.isNetworkConnected(this)) {
						RestAdapter globalAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
						ConnectionService globalConnectionService = globalAdapter.create(ConnectionService.class);
						globalConnectionService.getChampionships(new Callback<ChampionshipsHeader>() {
							@Override
							public void success(ChampionshipsHeader championshipsHeader, Response response) {
								SharedPreferences preferences2 = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor2 = preferences2.edit();
								if (championshipsHeader != null) {
									editor2.putString("championships.list:1", championshipsHeader.serialize());
								}
								editor2.apply();
								if (championshipsHeader != null) {
									if (championshipsHeader.getTotal() != null) {
										if (championshipsHeader.getTotal().equals("0") || championshipsHeader.getTotal().equals("1")) {
											if (championshipsHeader.getData().size() > 0) {
												Constants.championshipBase = championshipsHeader.getData().get(0);
												Constants.championshipPermisions = false;
												Constants.sportPermisions = true;
												Constants.newsPermisions = true;
												Constants.delegationPermisions = true;
												Constants.galleryPermisions = true;
												// Only the first stage is looked at; its sports
												// decide whether the app can go straight to a single
												// sport's events.
												if (Constants.championshipBase.getStages() != null) {
													if (Constants.championshipBase.getStages().size() > 0) {
														Boolean cant2 = true;
														SharedPreferences preferences3 = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
														// The sport cache key is built from championship and
														// first-stage ids, for example championship 7 with
														// stage 12 gives
														// "championships.stages.sports:1:7:12".
														String SportListJSON = preferences3.getString("championships.stages.sports:1:" + Constants.championshipBase.getId() + ":" + Constants.championshipBase.getStages().get(0).getId(), null);
														if (SportListJSON != null) {
															SportListHeader sportListHeader = SportListHeader.create(SportListJSON);
															// Two or more cached sports mean the sport list
															// stays and no request is needed, so sections load
															// at once.
															if (sportListHeader.getData().size() >= 2) {
																cant2 = false;
																getSections();
															}
														}
														if (cant2) {
															if (SplashScreenActivity.this != null && !SplashScreenActivity.this.isFinishing() && Util.isNetworkConnected(SplashScreenActivity.this)) {
																RestAdapter globalAdapter2 = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
																ConnectionService globalConnectionService2 = globalAdapter2.create(ConnectionService.class);
																globalConnectionService2.getChampionshipSports(Constants.championshipBase.getId(), Constants.championshipBase.getStages().get(0).getId(), new Callback<SportListHeader>() {
																	@Override
																	public void success(SportListHeader result2, Response response) {
																		// Caches the sport list, then applies the one-sport
																		// rule. Exactly one sport switches to event mode
																		// with that sport stored in Util.sportMemory and the
																		// sport list turned off. Zero sports or two and more
																		// leave sport mode as set above.
																		SharedPreferences preferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
																		SharedPreferences.Editor editor = preferences.edit();
																		String serializeResult = result2.serialize();
																		editor.putString("championships.stages.sports:1:" + Constants.championshipBase.getId() + ":" + Constants.championshipBase.getStages().get(0).getId(), serializeResult);
																		editor.apply();
																		if (result2 != null) {
																			if (result2.getData() != null) {
																				if (result2.getData().size() > 0) {
																					if (result2.getData().size() < 2) {
																						Constants.championshipPermisions = false;
																						Constants.eventPermisions = true;
																						Constants.sportPermisions = false;
																						Constants.newsPermisions = true;
																						Constants.delegationPermisions = true;
																						Constants.galleryPermisions = true;
																						Util.sportMemory = result2.getData().get(0);
																					}
																				}
																			}
																		}
																		// Goes on to the sections for any sport count, including none.
																		getSections();
																	}

																	@Override
																	public void failure(RetrofitError error) {
																		SharedPreferences preferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
																		String value = preferences.getString("championships.stages.sports:1:" + Constants.championshipBase.getId() + ":" + Constants.championshipBase.getStages().get(0).getId(), null);
																		if (value != null) {
																			SportListHeader result2 = SportListHeader.create(value);
																			if (result2 != null) {
																				if (result2.getData() != null) {
																					if (result2.getData().size() > 0) {
																						if (result2.getData().size() < 2) {
																							Constants.championshipPermisions = false;
																							Constants.eventPermisions = true;
																							Constants.sportPermisions = false;
																							Constants.newsPermisions = true;
																							Constants.delegationPermisions = true;
																							Constants.galleryPermisions = true;
																							Util.sportMemory = result2.getData().get(0);
																						}
																					}
																				}
																			}
																		}
																		getSections();
																	}
																});
															} else {
																// Offline: the cached sport list for the first stage
																// decides event mode, then sections load.
																String value = preferences3.getString("championships.stages.sports:1:" + Constants.championshipBase.getId() + ":" + Constants.championshipBase.getStages().get(0).getId(), null);
																if (value != null) {
																	SportListHeader result2 = SportListHeader.create(value);
																	if (result2 != null) {
																		if (result2.getData() != null) {
																			if (result2.getData().size() > 0) {
																				if (result2.getData().size() < 2) {
																					Constants.championshipPermisions = false;
																					Constants.eventPermisions = true;
																					Constants.sportPermisions = false;
																					Constants.newsPermisions = true;
																					Constants.delegationPermisions = true;
																					Constants.galleryPermisions = true;
																					Util.sportMemory = result2.getData().get(0);
																				}
																			}
																		}
																	}
																}
																getSections();
															}
														}
													}
												}
											}
										}
									}
								}
								// Without a first stage to check for sports this goes on to the sections;
								// otherwise the sports answer above does, so that home opens once.
								if (Constants.championshipPermisions || Constants.championshipBase.getStages() == null || Constants.championshipBase.getStages().size() == 0) {
									getSections();
								}
							}

							@Override
							public void failure(RetrofitError e) {
								SharedPreferences preferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
								String value = preferences.getString("championships.list:1", null);
								if (value != null) {
									ChampionshipsHeader championship = ChampionshipsHeader.create(value);
									if (championship != null) {
										if (championship.getTotal() != null) {
											if (championship.getTotal().equals("0") || championship.getTotal().equals("1")) {
												if (championship.getData().size() > 0) {
													Constants.championshipBase = championship.getData().get(0);
													Constants.championshipPermisions = false;
													Constants.sportPermisions = true;
													Constants.newsPermisions = true;
													Constants.delegationPermisions = true;
													Constants.galleryPermisions = true;
													if (Constants.championshipBase.getStages() != null) {
														if (Constants.championshipBase.getStages().size() > 0) {
															Boolean cant2 = true;
															SharedPreferences preferences2 = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
															String SportListJSON = preferences2.getString("championships.stages.sports:1:" + Constants.championshipBase.getId() + ":" + Constants.championshipBase.getStages().get(0).getId(), null);
															if (SportListJSON != null) {
																SportListHeader sportListHeader = SportListHeader.create(SportListJSON);
																if (sportListHeader.getData().size() >= 2) {
																	cant2 = false;
																	getSections();
																}
															}
															if (cant2) {
																if (SplashScreenActivity.this != null && !SplashScreenActivity.this.isFinishing() && Util.isNetworkConnected(SplashScreenActivity.this)) {
																	RestAdapter globalAdapter2 = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
																	ConnectionService globalConnectionService2 = globalAdapter2.create(ConnectionService.class);
																	// Same sport request and one-sport rule as in the
																	// success path, reached when the championship list
																	// came from cache but the network is up.
																	globalConnectionService2.getChampionshipSports(Constants.championshipBase.getId(), Constants.championshipBase.getStages().get(0).getId(), new Callback<SportListHeader>() {
																		@Override
																		public void success(SportListHeader result2, Response response) {
																			SharedPreferences preferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
																			SharedPreferences.Editor editor = preferences.edit();
																			String serializeResult = result2.serialize();
																			editor.putString("championships.stages.sports:1:" + Constants.championshipBase.getId() + ":" + Constants.championshipBase.getStages().get(0).getId(), serializeResult);
																			editor.apply();
																			if (result2 != null) {
																				if (result2.getData() != null) {
																					if (result2.getData().size() > 0) {
																						if (result2.getData().size() < 2) {
																							Constants.championshipPermisions = false;
																							Constants.eventPermisions = true;
																							Constants.sportPermisions = false;
																							Constants.newsPermisions = true;
																							Constants.delegationPermisions = true;
																							Constants.galleryPermisions = true;
																							Util.sportMemory = result2.getData().get(0);
																						}
																					}
																				}
																			}
																			getSections();
																		}

																		@Override
																		public void failure(RetrofitError error) {
																			SharedPreferences preferences2 = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
																			String value = preferences2.getString("championships.stages.sports:1:" + Constants.championshipBase.getId() + ":" + Constants.championshipBase.getStages().get(0).getId(), null);
																			if (value != null) {
																				SportListHeader result2 = SportListHeader.create(value);
																				if (result2 != null) {
																					if (result2.getData() != null) {
																						if (result2.getData().size() > 0) {
																							if (result2.getData().size() < 2) {
																								Constants.championshipPermisions = false;
																								Constants.eventPermisions = true;
																								Constants.sportPermisions = false;
																								Constants.newsPermisions = true;
																								Constants.delegationPermisions = true;
																								Constants.galleryPermisions = true;
																								Util.sportMemory = result2.getData().get(0);
																							}
																						}
																					}
																				}
																			}
																			getSections();
																		}
																	});
																} else {
																	// No network: decide from the cached sport list for
																	// the first stage, then load sections.
																	SharedPreferences preferences3 = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
																	String value3 = preferences3.getString("championships.stages.sports:1:" + Constants.championshipBase.getId() + ":" + Constants.championshipBase.getStages().get(0).getId(), null);
																	if (value3 != null) {
																		SportListHeader result2 = SportListHeader.create(value3);
																		if (result2 != null) {
																			if (result2.getData() != null) {
																				if (result2.getData().size() > 0) {
																					if (result2.getData().size() < 2) {
																						Constants.championshipPermisions = false;
																						Constants.eventPermisions = true;
																						Constants.sportPermisions = false;
																						Constants.newsPermisions = true;
																						Constants.delegationPermisions = true;
																						Constants.galleryPermisions = true;
																						Util.sportMemory = result2.getData().get(0);
																					}
																				}
																			}
																		}
																	}
																	getSections();
																}
															}
														}
													}
												}
											}
										}
									}
								}
								if (Constants.championshipPermisions || Constants.championshipBase.getStages() == null || Constants.championshipBase.getStages().size() == 0) {
									getSections();
								}
							}
						});
					} else {
						// Offline path for championships: the cached list read earlier is parsed
						// as a championship header and goes through the same single-championship
						// and sport checks.
						ChampionshipsHeader championships = ChampionshipsHeader.create(ChampionshipsJSON);
						if (championships != null) {
							if (championships.getTotal() != null) {
								if (championships.getTotal().equals("0") || championships.getTotal().equals("1")) {
									if (championships.getData().size() > 0) {
										Constants.championshipBase = championships.getData().get(0);
										Constants.championshipPermisions = false;
										Constants.sportPermisions = true;
										Constants.newsPermisions = true;
										Constants.delegationPermisions = true;
										Constants.galleryPermisions = true;
										if (Constants.championshipBase.getStages() != null) {
											if (Constants.championshipBase.getStages().size() > 0) {
												// cant is reused here to mean "sports for the first
												// stage must still be checked"; two or more cached
												// sports clear it and load sections at once.
												cant = true;
												SharedPreferences preferences3 = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
												String SportListJSON = preferences3.getString("championships.stages.sports:1:" + Constants.championshipBase.getId() + ":" + Constants.championshipBase.getStages().get(0).getId(), null);
												if (SportListJSON != null) {
													SportListHeader sportListHeader = SportListHeader.create(SportListJSON);
													if (sportListHeader.getData().size() >= 2) {
														cant = false;
														getSections();
													}
												}
												if (cant) {
													if (SplashScreenActivity.this != null && !SplashScreenActivity.this.isFinishing() && Util.isNetworkConnected(SplashScreenActivity.this)) {
														RestAdapter globalAdapter2 = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
														ConnectionService globalConnectionService2 = globalAdapter2.create(ConnectionService.class);
														globalConnectionService2.getChampionshipSports(Constants.championshipBase.getId(), Constants.championshipBase.getStages().get(0).getId(), new Callback<SportListHeader>() {
															@Override
															public void success(SportListHeader result2, Response response) {
																SharedPreferences preferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
																SharedPreferences.Editor editor = preferences.edit();
																String serializeResult = result2.serialize();
																editor.putString("championships.stages.sports:1:" + Constants.championshipBase.getId() + ":" + Constants.championshipBase.getStages().get(0).getId(), serializeResult);
																editor.apply();
																if (result2 != null) {
																	if (result2.getData() != null) {
																		if (result2.getData().size() > 0) {
																			if (result2.getData().size() < 2) {
																				Constants.championshipPermisions = false;
																				Constants.eventPermisions = true;
																				Constants.sportPermisions = false;
																				Constants.newsPermisions = true;
																				Constants.delegationPermisions = true;
																				Constants.galleryPermisions = true;
																				Util.sportMemory = result2.getData().get(0);
																			}
																		}
																	}
																}
																getSections();
															}

															@Override
															public void failure(RetrofitError error) {
																SharedPreferences preferences3 = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
																String value3 = preferences3.getString("championships.stages.sports:1:" + Constants.championshipBase.getId() + ":" + Constants.championshipBase.getStages().get(0).getId(), null);
																if (value3 != null) {
																	SportListHeader result2 = SportListHeader.create(value3);
																	if (result2 != null) {
																		if (result2.getData() != null) {
																			if (result2.getData().size() > 0) {
																				if (result2.getData().size() < 2) {
																					Constants.championshipPermisions = false;
																					Constants.eventPermisions = true;
																					Constants.sportPermisions = false;
																					Constants.newsPermisions = true;
																					Constants.delegationPermisions = true;
																					Constants.galleryPermisions = true;
																					Util.sportMemory = result2.getData().get(0);
																				}
																			}
																		}
																	}
																}
																getSections();
															}
														});
													} else {
														String value3 = preferences3.getString("championships.stages.sports:1:" + Constants.championshipBase.getId() + ":" + Constants.championshipBase.getStages().get(0).getId(), null);
														if (value3 != null) {
															SportListHeader result2 = SportListHeader.create(value3);
															if (result2 != null) {
																if (result2.getData() != null) {
																	if (result2.getData().size() > 0) {
																		if (result2.getData().size() < 2) {
																			Constants.championshipPermisions = false;
																			Constants.eventPermisions = true;
																			Constants.sportPermisions = false;
																			Constants.newsPermisions = true;
																			Constants.delegationPermisions = true;
																			Constants.galleryPermisions = true;
																			Util.sportMemory = result2.getData().get(0);
																		}
																	}
																}
															}
														}
														getSections();
													}
												}
											}
										}
									}
								}
							}
						}
						// Same gate as in the callbacks: sections load here when no single
						// championship was picked or it has no stages; otherwise the sport lookup
						// above has already called getSections.
						if (Constants.championshipPermisions || Constants.championshipBase.getStages() == null || Constants.championshipBase.getStages().size() == 0) {
							getSections();
						}
					}
				}else{
					// Two or more cached championships keep the championship list, so nothing
					// needs to change before loading sections.
					getSections();
				}
			} else {
				// Neither single-mode path applies, for example when several of the three flags
				// are set, so no counting is done.
				getSections();
			}
		}
	}

	/**
	 * Refreshes the cached "sections" JSON when online. Failure and offline leave the previous
	 * cached value in place, and all three outcomes go on to getRegistrationConfiguration.
	 */
	private void getSections(){
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
		ConnectionService connectionService = restAdapter.create(ConnectionService.class);

		if(!this.isFinishing() && Util.isNetworkConnected(this)){
			connectionService.getSections(new Callback<SectionHeader>() {
				@Override
				public void success(SectionHeader sH, Response response) {
					if(SplashScreenActivity.this != null){
						SharedPreferences pref = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("sections", sH.serialize());
						editor.apply();
						getRegistrationConfiguration();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					getRegistrationConfiguration();
				}
			});
		}else{
			getRegistrationConfiguration();
		}
	}

	/**
	 * Shows a sync-error alert. "Ver más" opens the sync error list screen and "Cerrar" only
	 * dismisses the dialog, leaving the user where they were.
	 */
	public void showErrorFromSync(){
		new AlertDialog.Builder(this)
				.setTitle("Error al sincronizar")
				.setMessage("Existe problemas con la ultima sincronización, para ver más detalles presione \"Ver más\"")
				.setPositiveButton("Ver más", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent().setClass(SplashScreenActivity.this, GeneralErrorsFromSyncActivity.class);
						SplashScreenActivity.this.startActivity(intent);
					}
				})
				.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

	/**
	 * Refreshes the cached "registrationConfiguration" JSON when online, then redirects; a failed
	 * request or no network redirects with whatever was cached before.
	 */
	private void getRegistrationConfiguration(){
		if(!this.isFinishing() && Util.isNetworkConnected(this)){
			RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
			ConnectionService connectionService = restAdapter.create(ConnectionService.class);
			connectionService.getRegistrationConfiguration(new Callback<RegistrationConfigurationHeader>() {
				@Override
				public void success(RegistrationConfigurationHeader rch, Response response) {
					SharedPreferences pref = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("registrationConfiguration", rch.serialize());
					editor.apply();
					redirect();
				}

				@Override
				public void failure(RetrofitError error) {
					redirect();
				}
			});
		}else{
			redirect();
		}
	}

	/**
	 * Gets the Firebase instance id and registers the device with app version, token and customer
	 * id. It then applies the server's global and per-app settings, stores module settings, and
	 * handles disabled, recommended-update and forced-update answers before loadConfiguration. A
	 * failed token task goes straight to loadConfiguration.
	 */
	private void syncConfiguration() {
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							// Without a Firebase id the device is not registered, and the app goes
							// on with settings left from earlier runs.
							loadConfiguration();
						}else{
							RestAdapter globalAdapter = new RestAdapter.Builder().setEndpoint(Constants.endpoint).setRequestInterceptor(Util.requestInterceptor).build();
							ConnectionService globalConnectionService = globalAdapter.create(ConnectionService.class);
							String version = null;
							try {
								PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
								version = pInfo.versionName;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
								return;
							}

							if(task != null){
								if(task.getResult() != null){
									if(task.getResult().getToken() != null){
										if(!task.getResult().getToken().equals("null")){
											// The request body is a JSON object built by
											// concatenation from the version name, token and
											// customer id, sent with an explicit application/json
											// content type.
											globalConnectionService.registerDevice("application/json", new TypedString("{\"device_os\": \"Android\",\"app_version\": \"" + version + "\",\"device_id\": \"" + FirebaseInstanceId.getInstance().getToken() + "\",\"customer_id\": \"" + Constants.customer_id + "\"}"), new Callback<MobileConfigurationHeader>() {
												@Override
												public void success(MobileConfigurationHeader mch, Response response) {
													System.out.println("paso");
													// Stays empty unless an "app_disabled" setting is
													// present; any non-empty value sends the user to the
													// disabled dialog instead of loading the app.
													String app_disabled = "";
													if(mch.getData() != null){
														if(mch.getData().getGlobal_configuration() != null){
															// Global settings are applied first and the per-app
															// list below second, so a key present in both ends
															// with the per-app value. "base.url" changes
															// Constants.endpoint for every later request in this
															// chain, and "sessions.time" must be an integer
															// string or Integer.parseInt throws.
															for(MobileMacroConfigurationMemory s: mch.getData().getGlobal_configuration()){
																if(s != null && s.getKey() != null && s.getKey().equals("base.url")){
																	Constants.endpoint = s.getValue();
																}else if(s != null && s.getKey() != null && s.getKey().equals("sessions.time")){
																	Constants.dateDefault = Integer.parseInt(s.getValue());
																}else if(s != null && s.getKey() != null && s.getKey().equals("app_disabled")){
																	app_disabled = s.getValue();
																}else if(s != null && s.getKey() != null && s.getKey().equals("aws.key")){
																	Constants.awss3AccessKey = s.getValue();
																}else if(s != null && s.getKey() != null && s.getKey().equals("aws.secret")){
																	Constants.awss3SecretKey = s.getValue();
																}
															}
														}
													}
													if(mch.getData() != null){
														if(mch.getData().getConfiguration() != null){
															for(MobileMacroConfigurationMemory s: mch.getData().getConfiguration()){
																if(s != null && s.getKey() != null && s.getKey().equals("base.url")){
																	Constants.endpoint = s.getValue();
																}else if(s != null && s.getKey() != null && s.getKey().equals("sessions.time")){
																	Constants.dateDefault = Integer.parseInt(s.getValue());
																}else if(s != null && s.getKey() != null && s.getKey().equals("app_disabled")){
																	app_disabled = s.getValue();
																}else if(s != null && s.getKey() != null && s.getKey().equals("aws.key")){
																	Constants.awss3AccessKey = s.getValue();
																}else if(s != null && s.getKey() != null && s.getKey().equals("aws.secret")){
																	Constants.awss3SecretKey = s.getValue();
																}else if(s != null && s.getKey() != null && s.getKey().equals("aws.key")){
																	Constants.awss3AccessKey = s.getValue();
																}else if(s != null && s.getKey() != null && s.getKey().equals("aws.secret")){
																	Constants.awss3SecretKey = s.getValue();
																}
															}
														}
													}
													// Each module configuration is saved in the
													// "ligup.configurations" preferences as "<module
													// name>.<type>" mapped to its status id. For example
													// module "news" with type "comments" becomes key
													// "news.comments". Mode 0 is MODE_PRIVATE.
													for(MobileModuleMemory s: mch.getData().getModules()){
														for(MobileModuleConfigurationMemory s2: s.getConfigurations()){
															SharedPreferences pref = getSharedPreferences("ligup.configurations", 0);
															SharedPreferences.Editor editor = pref.edit();
															String value = s2.getStatus().getId();
															editor.putString(s.getName() + "." + s2.getType(), value);
															editor.apply();
														}
													}
													// Only an enabled app looks at the update field.
													// "recommended_update" asks first, "forced_update"
													// hands over to the force-update screen without
													// loading configuration, and any other value
													// continues at once.
													if(app_disabled.equals("")){
														if(mch.getData().getUpdate().equals("recommended_update")){
															new AlertDialog.Builder(SplashScreenActivity.this)
																	.setTitle("Actualización disponible")
																	.setMessage("Nueva versión disponible en la store, le recomendamos que actualice la aplicación")
																	.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
																		public void onClick(DialogInterface dialog, int which) {
																			String packageName = getPackageName();
																			try {
																				// The market: scheme opens the installed store app;
																				// without one, ActivityNotFoundException falls back
																				// to the store's web page for the same package.
																				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
																			} catch (ActivityNotFoundException e) {
																				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
																			}
																		}
																	})
																	.setNegativeButton("Despues", new DialogInterface.OnClickListener() {
																		public void onClick(DialogInterface dialog, int which) {
																			// Only "Despues" continues the launch. After
																			// "Actualizar", the flow resumes only if the user
																			// returns here, and onRestart syncs again.
																			loadConfiguration();
																		}
																	})
																	.setIcon(android.R.drawable.ic_dialog_alert)
																	.show();
														}else if(mch.getData().getUpdate().equals("forced_update")){
															// loadConfiguration is not called on this path, so
															// navigation stops at the force-update screen.
															Intent intent = new Intent().setClass(SplashScreenActivity.this, ForceUpdateActivity.class);
															SplashScreenActivity.this.startActivity(intent);
														}else{
															loadConfiguration();
														}
													}else{
														// The disabled dialog has a single button that opens
														// the current endpoint in a browser and never
														// continues to loadConfiguration.
														new AlertDialog.Builder(SplashScreenActivity.this)
																.setTitle("Aplicación deshabilitada")
																.setMessage("Actualmente estamos trabajando en mejoras para la aplicación y por eso estará deshabilitada por un periodo breve.")
																.setPositiveButton("Abrir en web", new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog, int which) {
																		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.endpoint)));
																	}
																})
																.setIcon(android.R.drawable.ic_dialog_alert)
																.show();
													}
												}

												@Override
												public void failure(RetrofitError error) {
													System.out.println("paso");
													// A failed registration does not block the app: it
													// goes on with the settings already held in
													// Constants and preferences.
													loadConfiguration();
												}
											});
										}else{
											// A token that is the literal string "null" counts as
											// missing. After SPLASH_SCREEN_DELAY,
											// loadConfiguration runs on the Timer's own background
											// thread without registering.
											TimerTask timerTask = new TimerTask() {
												@Override
												public void run() {
													loadConfiguration();
												}
											};
											Timer timer = new Timer();
											timer.schedule(timerTask, SPLASH_SCREEN_DELAY);
										}
									}else{
										// A null token takes the same delayed path without
										// registration.
										TimerTask timerTask = new TimerTask() {
											@Override
											public void run() {
												loadConfiguration();
											}
										};
										Timer timer = new Timer();
										timer.schedule(timerTask, SPLASH_SCREEN_DELAY);
									}
								}else{
									// A null task result takes the same delayed path without
									// registration.
									TimerTask timerTask = new TimerTask() {
										@Override
										public void run() {
											loadConfiguration();
										}
									};
									Timer timer = new Timer();
									timer.schedule(timerTask, SPLASH_SCREEN_DELAY);
								}
							}else{
								// A null task takes the same delayed path without registration.
								TimerTask timerTask = new TimerTask() {
									@Override
									public void run() {
										loadConfiguration();
									}
								};
								Timer timer = new Timer();
								timer.schedule(timerTask, SPLASH_SCREEN_DELAY);
							}
						}
					}
				});
	}

	/**
	 * Returns null when no "user" JSON is stored, meaning nobody is logged in; otherwise the
	 * stored JSON is parsed by UserEntry.create.
	 */
	private UserEntry getUserLogged() {
		SharedPreferences preferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
		String value = preferences.getString("user", null);
		if (null == value) {
			return null;
		} else {
			return UserEntry.create(value);
		}
	}

	/**
	 * Returns false on the very first call ever, and at the same moment writes the "intro" key, so
	 * every later call, in this run or any other, returns true.
	 */
	private boolean isFirstTime() {
		SharedPreferences preferences = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
		String title = preferences.getString("intro", null);
		if (null == title) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("intro", "true");
			editor.apply();
			return false;
		} else {
			return true;
		}
	}

	private void redirect(){
		// isFirstTime is evaluated before the client check, so the first redirect records the
		// "intro" key for every client. The intro screen opens only on that first redirect and
		// only for the one client value tested here; all other cases open home with menuType 2.
		if(this.isFirstTime()==false && Constants.client.equals("ligupworld")){
			Intent intent = new Intent().setClass(this, GeneralIntroActivity.class);
			intent.putExtra("parent", "home");
			this.startActivity(intent);
		}else{
			Intent intent2 = new Intent().setClass(SplashScreenActivity.this, GeneralHomeActivity.class);
			intent2.putExtra("menuType", 2);
			SplashScreenActivity.this.startActivity(intent2);
		}
	}
}
