/*
 * Drives the app's start-up and shell flows end to end in Robolectric: splash, update and disabled
 * notices, the home grid and tabs, intros, lateral menu, log-in and log-out, profile editing,
 * offline sync, push notifications and status gates. Each test sets the shared static
 * configuration in Constants and Util, starts a screen, and follows the screens that open through
 * the inherited start, next, openHome and logIn helpers, checking views, dialogs, preferences and
 * what the test backend stores. Dialogs are awaited through latestDialog, backend state is read
 * back over HTTP by standIn, and pushes are replayed through tapPush. Tests lean on Constants and
 * Util fields holding whatever earlier steps in the same test left.
 */
package com.example.ligup.ligup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.ligup.ligup.models.entities.headers.ActivityHeader;
import com.example.ligup.ligup.models.entities.headers.SessionHeader;
import com.example.ligup.ligup.models.entities.objects.ActivitySessionEntry;
import com.example.ligup.ligup.models.entities.objects.ChampionshipEntry;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.intro.GeneralIntroActivity;
import com.example.ligup.ligup.ui.components.intro.partaker.GeneralIntroPartakerActivity;
import com.example.ligup.ligup.ui.components.intro.teacher.GeneralIntroTeacherActivity;
import com.example.ligup.ligup.ui.components.login.GeneralLoginActivity;
import com.example.ligup.ligup.ui.components.login.multiClients.GeneralMulticlientLoginUsernameActivity;
import com.example.ligup.ligup.ui.components.syncError.GeneralErrorsFromSyncActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.ActivityDetailActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.create.ActivityCreateParticipantActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.detail.ActivityUserDetailActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.find.ActivityFindParticipantActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.session.detail.ActivitySessionDetailActivity;
import com.example.ligup.ligup.ui.modules.news.detail.GeneralNewsDetailActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.FBMessagingService;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;
import com.example.ligup.ligup.util.extraComponents.ForceUpdateActivity;
import com.example.ligup.ligup.util.postObject.StartSessionMemory;
import com.example.ligup.ligup.viewModels.entities.LateralMenuItemMemory;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and shell jobs, each through the app's own screens against the backend stand-in. */
public class ShellJobsTest extends AppTest {

    private static AlertDialog latestDialog() throws Exception {
        // Waits until a dialog is both present and showing, since dialogs that follow network
        // replies appear only after background work finishes. Returning the latest one means that
        // while an earlier dialog is still showing it can be returned instead of a new one, which
        // is why tests dismiss a dialog before expecting the next.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        // Reads the title through the Robolectric shadow, which records the title that was set on
        // the dialog.
        return shadowOf(dialog).getTitle().toString();
    }

    /** The names on the home screen's bottom grid. */
    private static List<String> pages(GeneralHomeActivity home) {
        // The grid's adapter is the source of truth here, not the cells laid out on screen.
        GridView grid = (GridView) home.findViewById(R.id.grid);
        List<String> pages = new ArrayList<>();
        // Asks the adapter for a fresh cell at each position, passing no view to recycle, so every
        // page's name is read even if the grid shows fewer rows; the list keeps adapter order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            pages.add(((TextView) cell.findViewById(R.id.nameTextView)).getText().toString());
        }
        return pages;
    }

    /** Clicks a view of the page the given pager shows, whose pages repeat the same ids. */
    private static void clickOnPage(AppCompatActivity activity, int id) {
        // The fragment manager's list is indexed by the pager's current item, which assumes
        // fragments were added in page order.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        Fragment page = activity.getSupportFragmentManager().getFragments().get(pager.getCurrentItem());
        // Searching inside the current page's view is what makes the shared ids unambiguous;
        // searching the activity would find the first page's view.
        page.getView().findViewById(id).performClick();
        // Runs the work the click posted to the main looper, such as a page change or an activity
        // start, before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets half a second pass, so that the animations on screen reach their end. */
    private static void animate() {
        // 600 ms of simulated main-looper time is used so that animations of half a second finish
        // with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Sets the text directly, with no focus or key events; any text watchers on the field still
     * see the change.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** What the stand-in answers the logged-in user for a GET of the path. */
    private String standIn(String path) throws Exception {
        // Bypasses any system proxy so the request goes straight to the local test server at the
        // backend's base URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection(Proxy.NO_PROXY);
        // Authenticates as the user held in Util.userLogin, so a user must already be logged in or
        // this throws a NullPointerException.
        connection.setRequestProperty("X-Auth-Token", Util.userLogin.getApi_token());
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The delimiter "\\A" matches only the start of input, so next() returns the whole
            // body as one token; an empty body would make next() throw.
            return body.useDelimiter("\\A").next();
        }
    }

    /** Queues a participant as the participant form stores one taken offline for activity 5. */
    private static void queueParticipant(SharedPreferences preferences, List<String> queue, String rut, String name, String email) {
        // The key joins the activity and a fixed value, the RUT and a second-resolution timestamp
        // in the default locale; for RUT "7654321-6" it starts
        // "activities.registrations.store:5:1:7654321-6:". Two calls with the same RUT in the same
        // second would share a key.
        String key = "activities.registrations.store:5:1:" + rut + ":" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // The JSON is built by concatenation without escaping, so rut, name and email must not
        // contain quotes or backslashes. commit() writes synchronously, so the entry is on disk
        // before the restart that syncs it.
        preferences.edit().putString(key, "{\"rut\":\"" + rut + "\",\"identity_document_type_id\":\"1\",\"country_id\":\"1\",\"name\":\"" + name
                + "\",\"f_lastname\":\"Rojas\",\"m_lastname\":\"Vera\",\"email\":\"" + email + "\",\"birthdate\":\"10/05/2012\",\"gender\":\"M\"}").commit();
        // The caller serialises this list of keys under "offlineParticipants"; the order of calls
        // is the order the keys are listed.
        queue.add(key);
    }

    /** Delivers a push whose tag names one entity, and opens the notification it shows as the user would; returns the home it leads to. */
    private static GeneralHomeActivity tapPush(String action, String type, String id) throws Exception {
        // Builds the tag from the three values; for ("activities.detail", "Activity", "2") it
        // yields
        // {"action":"activities.detail","contexts":[{"entity_type":"Activity","entity_id":"2"}]}.
        // As with the participant JSON, the values are not escaped.
        return tapPush("{\"action\":\"" + action + "\",\"contexts\":[{\"entity_type\":\"" + type + "\",\"entity_id\":\"" + id + "\"}]}");
    }

    /** Delivers a push with that tag, and opens the notification it shows as the user would; returns the home it leads to. */
    private static GeneralHomeActivity tapPush(String tag) throws Exception {
        // The message carries only data fields, tag, title and body, so the app's own message
        // handler builds the notification rather than the system.
        Map<String, String> data = new HashMap<>();
        data.put("tag", tag);
        data.put("title", "Aviso");
        data.put("body", "Hay novedades");
        // Building and creating the service runs its onCreate, as the system would, before a
        // message is handed to it.
        FBMessagingService service = Robolectric.buildService(FBMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("ligup", data));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be showing, so each test can tap only one push unless
        // earlier notifications are cleared.
        assertEquals(1, shown.size());
        assertEquals("Aviso", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hay novedades", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is what the notification's PendingIntent would launch; starting the
        // splash with it reproduces a tap from the tray, and next returns the activity the splash
        // opens.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        SplashScreenActivity splash = start(SplashScreenActivity.class, open);
        return next(splash);
    }

    /** The registration's base.url, sessions.time, AWS keys and module statuses land where the app reads them. */
    @Test
    public void deviceRegistrationAppliesTheRemoteConfiguration() throws Exception {
        // The endpoint starts as a different local URL and dateDefault as 0, so the assertions
        // below can only pass if registration overwrote both with values from the backend's reply.
        Constants.endpoint = "http://localhost:" + backend.port() + "/";
        Constants.dateDefault = 0;
        GeneralHomeActivity home = openHome();
        assertEquals(backend.baseUrl(), Constants.endpoint);
        assertEquals(168, Constants.dateDefault);
        assertEquals("standin-access-key", Constants.awss3AccessKey);
        assertEquals("standin-secret-key", Constants.awss3SecretKey);
        // Module statuses go to the "ligup.configurations" file, not "ligup.preferences", keyed by
        // action name.
        SharedPreferences statuses = home.getSharedPreferences("ligup.configurations", 0);
        assertEquals("1", statuses.getString("profile.login", null));
        assertEquals("1", statuses.getString("activities.sessions.update", null));
    }

    /** A forced update opens the update screen, which back does not leave. */
    @Test
    public void forcedUpdateOpensTheUpdateScreen() throws Exception {
        // This customer id is the one the backend answers with a forced update.
        Constants.customer_id = "42";
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent());
        ForceUpdateActivity update = next(splash);
        // Back is pressed before the button so the test proves the screen stays open; a finishing
        // activity would fail the next assertion.
        update.onBackPressed();
        assertTrue(!update.isFinishing());
        click(update, R.id.updateButton);
        // The update button opens the market details page for the app's own package.
        assertEquals("market://details?id=" + update.getPackageName(), shadowOf(update).getNextStartedActivity().getDataString());
    }

    /** A recommended update asks first; "Despues" goes on to home. */
    @Test
    public void recommendedUpdateAsksAndLaterGoesHome() throws Exception {
        // This customer id gets a recommended update, which shows a dialog instead of its own
        // screen.
        Constants.customer_id = "43";
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent());
        AlertDialog dialog = latestDialog();
        assertEquals("Actualización disponible", title(dialog));
        // The negative button is the "later" choice; after it the splash must continue to home.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GeneralHomeActivity home = next(splash);
        assertTrue(home.findViewById(R.id.grid).isShown());
    }

    /** A disabled app shows its notice and never goes home. */
    @Test
    public void disabledAppShowsItsNoticeOnly() throws Exception {
        // This customer id marks the app disabled.
        Constants.customer_id = "44";
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent());
        assertEquals("Aplicación deshabilitada", title(latestDialog()));
        // Nothing was started from the splash, so the notice is the end of the flow.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** A build of activity modules only, for a customer with one module, opens that module's pages. */
    @Test
    public void activityModulesOnlyCollapseToTheOneModule() throws Exception {
        // The three permission flags pick the build flavour; only activity modules are on here.
        Constants.activityPermisions = false;
        Constants.championshipPermisions = false;
        Constants.activityModulePermisions = true;
        Constants.endpoint = "http://quilicura.customers.example/";
        GeneralHomeActivity home = openHome();
        // The grid's six names show the module's pages were opened directly instead of a list of
        // modules.
        assertEquals(Arrays.asList("Noticias", "Actividades", "Galería", "Videos", "Municipio", "Deportes"), pages(home));
    }

    /** Starts the championships-only build for the customer with one championship of one sport, and waits until that sport is picked. */
    private static SplashScreenActivity startChampionshipsOnlyBuild() throws Exception {
        // Only championships are on, so the splash collapses to the one championship and then to
        // its single sport.
        Constants.activityPermisions = false;
        Constants.championshipPermisions = true;
        Constants.endpoint = "http://quilicura.customers.example/";
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent());
        // The sport is picked in background work; a non-null Util.sportMemory is the signal that
        // it happened, so callers should not have a sport set beforehand.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Util.sportMemory != null;
            }
        });
        return splash;
    }

    /** A build of championships only, for a customer with one championship of one sport, opens its events, once, with the sections cached. */
    @Test
    public void championshipsOnlyCollapseToTheOneSportsEvents() throws Exception {
        SplashScreenActivity splash = startChampionshipsOnlyBuild();
        // The championship's id and sport name come from the backend's reply for this customer.
        assertEquals("2", Constants.championshipBase.getId());
        assertEquals("Atletismo", Util.sportMemory.getName());
        GeneralHomeActivity home = next(splash);
        assertEquals("Eventos", pages(home).get(0));
        final SharedPreferences preferences = home.getSharedPreferences("ligup.preferences", 0);
        // The registration configuration is cached after home opens; waiting for it first means
        // the sections check that follows is not racing the same background work.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return preferences.contains("registrationConfiguration");
            }
        });
        assertTrue(preferences.contains("sections"));
        // next already took the home activity off the splash's queue, so any further started
        // activity would mean home was opened twice.
        assertNull("one home", shadowOf(splash).getNextStartedActivity());
        final RecyclerView events = (RecyclerView) home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the adapter to exist and hold both events, since the events load after
                // the page is shown.
                return events.getAdapter() != null && events.getAdapter().getItemCount() == 2;
            }
        });
        // The stage memories keep the backend's order, first "10K" then "5K".
        assertEquals("10K", Util.stageMemories.get(0).getName());
        assertEquals("5K", Util.stageMemories.get(1).getName());
    }

    /** Offline, a championships-only build collapses again from what the last start cached. */
    @Test
    public void championshipsOnlyCollapseOfflineFromTheCache() throws Exception {
        SplashScreenActivity first = startChampionshipsOnlyBuild();

        // Resets the flags and clears championshipBase and sportMemory so the assertions below can
        // only pass if the values were restored from what the first start cached.
        Constants.championshipPermisions = true;
        Constants.sportPermisions = false;
        Constants.eventPermisions = false;
        Constants.championshipBase = new ChampionshipEntry();
        Util.sportMemory = null;
        // Stopping the backend and marking the network inactive makes any remote request fail,
        // forcing the offline path.
        backend.stop();
        ConnectivityManager connectivity = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        SplashScreenActivity offline = start(SplashScreenActivity.class, new Intent());
        GeneralHomeActivity home = next(offline);
        assertEquals("2", Constants.championshipBase.getId());
        assertEquals("Atletismo", Util.sportMemory.getName());
        assertEquals("Eventos", pages(home).get(0));
    }

    /** The first launch for client "ligupworld" opens the intro, whose pages lead through the teacher and partaker intros home. */
    @Test
    public void firstLaunchOfLigupworldWalksTheIntros() throws Exception {
        // With this client value and no earlier launch, the splash opens the intro instead of
        // home.
        Constants.client = "ligupworld";
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent());
        GeneralIntroActivity intro = next(splash);
        clickOnPage(intro, R.id.nextButton);
        // One "next" click moves the intro pager from page 0 to page 1, where the role buttons
        // are.
        assertEquals(1, ((ViewPager) intro.findViewById(R.id.pager)).getCurrentItem());
        clickOnPage(intro, R.id.teacherButton);
        GeneralIntroTeacherActivity teacher = next(intro);
        // Three "next" clicks move from page 0 to page 3, the teacher intro's last page with the
        // finish button.
        for (int i = 0; i < 3; i++) clickOnPage(teacher, R.id.nextButton);
        assertEquals(3, ((ViewPager) teacher.findViewById(R.id.pager)).getCurrentItem());
        clickOnPage(teacher, R.id.finishButton);
        assertTrue(next(teacher) instanceof GeneralHomeActivity);

        // The intro activity is still alive after the teacher flow, so the partaker path is run
        // from the same intro page.
        clickOnPage(intro, R.id.partakerButton);
        GeneralIntroPartakerActivity partaker = next(intro);
        // The partaker intro reaches its finish button after two clicks, on page 2.
        for (int i = 0; i < 2; i++) clickOnPage(partaker, R.id.nextButton);
        assertEquals(2, ((ViewPager) partaker.findViewById(R.id.pager)).getCurrentItem());
        clickOnPage(partaker, R.id.finishButton);
        GeneralHomeActivity home = next(partaker);
        assertTrue(home.findViewById(R.id.pager).isShown());

        // A second launch of the splash must go straight to home, showing the intro is remembered
        // as seen.
        SplashScreenActivity again = start(SplashScreenActivity.class, new Intent());
        GeneralHomeActivity second = next(again);
        assertTrue(second.findViewById(R.id.pager).isShown());
    }

    /** The bottom grid switches pages and expands to all its rows and back to one. */
    @Test
    public void bottomGridSwitchesPagesAndExpands() throws Exception {
        GeneralHomeActivity home = openHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        GridView grid = (GridView) home.findViewById(R.id.grid);
        // Clicks grid item 2, passing the same value as position and id; the pager must follow to
        // page 2.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(2, pager.getCurrentItem());
        View menu = home.findViewById(R.id.menuBottomView);
        // Lets the menu's initial animation finish so the heights below are measured from a
        // settled layout.
        animate();

        // The expected heights are dp values converted by the screen density and truncated by the
        // int cast; at density 2.0, 206 dp gives 412 px expanded and 123 dp gives 246 px
        // collapsed.
        float density = home.getResources().getDisplayMetrics().density;
        click(home, R.id.showHideMenuButton);
        animate();
        assertEquals((int) (206 * density), menu.getLayoutParams().height);
        click(home, R.id.showHideMenuButton);
        animate();
        assertEquals((int) (123 * density), menu.getLayoutParams().height);
    }

    /** With the tab strip, a tab switches the page and a page switches the tab. */
    @Test
    public void tabStripAndPagerFollowEachOther() throws Exception {
        // menuType 1 selects the tab strip layout instead of the bottom grid.
        GeneralHomeActivity home = start(GeneralHomeActivity.class, new Intent().putExtra("menuType", 1));
        TabHost tabs = (TabHost) home.findViewById(R.id.tabHost);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertEquals(6, tabs.getTabWidget().getTabCount());
        // Both directions are checked: setting the tab moves the pager, and setting the pager
        // moves the tab.
        tabs.setCurrentTab(3);
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getCurrentTab());
    }

    /** Scrolling the news down shrinks the banner; back at the top it grows again. */
    @Test
    public void bannerShrinksWhileTheNewsScroll() throws Exception {
        GeneralHomeActivity home = openHome();
        // The first fragment is the news page; its list must have children before scrolling does
        // anything.
        final RecyclerView news = (RecyclerView) home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return news.getChildCount() > 0;
            }
        });
        View banner = home.findViewById(R.id.bannerView);
        // Scrolling 40 px down sets the banner's layout weight to 9; scrolling back up by the same
        // amount restores 20. The delta 0 demands exact float equality.
        news.scrollBy(0, 40);
        assertEquals(9, ((LinearLayout.LayoutParams) banner.getLayoutParams()).weight, 0);
        news.scrollBy(0, -40);
        assertEquals(20, ((LinearLayout.LayoutParams) banner.getLayoutParams()).weight, 0);
    }

    /** A sub-home shows the pages its caller asks for and its back arrow leaves it; the root home stays on back. */
    @Test
    public void subHomeShowsItsPagesAndGoesBack() throws Exception {
        GeneralHomeActivity root = openHome();
        // On the root home, back is ignored, so the activity must not be finishing.
        root.onBackPressed();
        assertTrue(!root.isFinishing());

        // A sub-home takes its menu type, isInitial false and every permission flag as extras;
        // only news and gallery are switched on here.
        Intent intent = new Intent().putExtra("menuType", 2).putExtra("isInitial", false)
                .putExtra("newsPermisions", true).putExtra("eventPermisions", false).putExtra("galleryPermisions", true)
                .putExtra("activityPermisions", false).putExtra("customerPermisions", false).putExtra("userHomePermisions", false)
                .putExtra("championshipPermisions", false).putExtra("activityModulePermisions", false)
                .putExtra("complexPermisions", false).putExtra("activitySubFilterPermisions", false);
        GeneralHomeActivity sub = start(GeneralHomeActivity.class, intent);
        // The two enabled pages appear together with "Municipio" and "Deportes", in that order.
        assertEquals(Arrays.asList("Noticias", "Galería", "Municipio", "Deportes"), pages(sub));
        // On a sub-home the menu button acts as the back arrow and finishes the activity.
        click(sub, R.id.menuButton);
        assertTrue(sub.isFinishing());
    }

    /** The lateral menu shows the version, the user and "Buscar participante", which opens the search. */
    @Test
    public void lateralMenuShowsVersionUserAndParticipantSearch() throws Exception {
        // The participant-search permission only adds the menu item when a user is logged in; the
        // next test checks the same flag with no user.
        Constants.findParticipantPermisions = true;
        GeneralHomeActivity home = logIn(openHome(), "coordinadora", "coordina123");
        click(home, R.id.menuButton);
        View menu = home.findViewById(R.id.lateralMenuView);
        assertTrue(menu.isShown());
        assertEquals("Version : 7.1.2", text(menu, R.id.versionTextTexView));
        assertEquals("María José Pérez González", text(menu, R.id.nameTextView));
        assertEquals("Cerrar sesión", text(menu, R.id.loginTextView));
        ListView items = (ListView) menu.findViewById(R.id.listView);
        // The item list holds exactly the participant search entry for this user.
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("Buscar participante", ((LateralMenuItemMemory) items.getAdapter().getItem(0)).getTitle());
        // Clicks the row through the adapter's view for position 0, which must open the
        // participant search screen.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        assertTrue(next(home) instanceof ActivityFindParticipantActivity);

        // Closing runs an animation, so the test waits before expecting the menu to be gone.
        click(home, R.id.closeLateralMenuButton);
        animate();
        assertEquals(View.GONE, menu.getVisibility());
    }

    /** Without a user the lateral menu offers only to log in. */
    @Test
    public void lateralMenuWithoutUserOffersLogIn() throws Exception {
        Constants.findParticipantPermisions = true;
        GeneralHomeActivity home = openHome();
        View menu = home.findViewById(R.id.lateralMenuView);
        // With no user the user block is hidden and the list is empty, even though the search
        // permission is on.
        assertEquals(View.GONE, menu.findViewById(R.id.userLoginView).getVisibility());
        assertEquals("Iniciar sesión", text(menu, R.id.loginTextView));
        assertEquals(0, ((ListView) menu.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /** A wrong password shows the stand-in's message; the right one logs in, and the user stays after a restart. */
    @Test
    public void logInStaysAcrossARestart() throws Exception {
        GeneralHomeActivity home = openHome();
        click(home, R.id.loginButton);
        GeneralLoginActivity login = next(home);
        type(login, R.id.usernameEditText, "vecina");
        type(login, R.id.passwordEditText, "otra");
        click(login, R.id.loginButton);
        // The error text is the backend's message for a wrong password, shown in a dialog while
        // the login screen stays open.
        assertEquals("Usuario o contraseña incorrectos", shadowOf(latestDialog()).getMessage().toString());

        type(login, R.id.passwordEditText, "vecina123");
        click(login, R.id.loginButton);
        GeneralHomeActivity logged = next(login);
        assertEquals("3", Util.userLogin.getId());
        assertEquals("Cerrar sesión", text(logged.findViewById(R.id.lateralMenuView), R.id.loginTextView));

        // Clearing the in-memory user forces openHome to reload it from the saved preferences, the
        // same as after a restart.
        Util.userLogin = null;
        GeneralHomeActivity restarted = openHome();
        assertEquals("3", Util.userLogin.getId());
        assertEquals("Ana Muñoz Díaz", text(restarted.findViewById(R.id.lateralMenuView), R.id.nameTextView));
    }

    /** For client "ligupworld" the user picks one of their customers and logs in to it. */
    @Test
    public void multiClientLogInPicksTheCustomer() throws Exception {
        Constants.client = "ligupworld";
        // menuType 2 is used to open home directly for this client.
        GeneralHomeActivity home = start(GeneralHomeActivity.class, new Intent().putExtra("menuType", 2));
        click(home, R.id.loginButton);
        GeneralMulticlientLoginUsernameActivity login = next(home);
        type(login, R.id.usernameEditText, "coordinadora");
        click(login, R.id.continueButton);
        // After the username, the app asks which of the user's two customers to use; item 1 is
        // picked.
        AlertDialog clients = latestDialog();
        assertEquals(2, clients.getListView().getAdapter().getCount());
        shadowOf(clients).clickOnItem(1);
        type(login, R.id.passwordEditText, "coordina123");
        click(login, R.id.loginButton);
        assertTrue(next(login) instanceof GeneralHomeActivity);
        // The chosen customer's subdomain is stored on the logged-in user.
        assertEquals("quilicura", Util.userLogin.getCustomer_subdomain());
    }

    /** Logging out forgets the user and opens home without them. */
    @Test
    public void logOutForgetsTheUser() throws Exception {
        GeneralHomeActivity home = logIn(openHome(), "profesor", "profe123");
        // With a user logged in, the login button logs out, clearing both the in-memory user and
        // the "user" preference before the new home opens.
        click(home, R.id.loginButton);
        assertNull(Util.userLogin);
        assertNull(home.getSharedPreferences("ligup.preferences", 0).getString("user", null));
        GeneralHomeActivity out = next(home);
        assertEquals("Iniciar sesión", text(out.findViewById(R.id.lateralMenuView), R.id.loginTextView));
    }

    /** The user opens their profile from the lateral menu and edits it; the stand-in and pref "user" keep the change. */
    @Test
    public void editOwnProfile() throws Exception {
        GeneralHomeActivity home = logIn(openHome(), "vecina", "vecina123");
        click(home, R.id.userButton);
        ActivityUserDetailActivity detail = next(home);
        assertEquals("Ana Muñoz Díaz", text(detail.getWindow().getDecorView(), R.id.nameTextView));
        click(detail, R.id.editButton);
        ActivityCreateParticipantActivity edit = next(detail);
        RecyclerView form = (RecyclerView) edit.findViewById(R.id.listView);
        // bind creates and binds the view holder at a form position; position 2 holds the first
        // name and the last position holds the continue button.
        EditText name = (EditText) bind(form, 2).findViewById(R.id.descriptionEditText);
        assertEquals("Ana", name.getText().toString());
        name.setText("Ana María");
        bind(form, form.getAdapter().getItemCount() - 1).findViewById(R.id.continueButton).performClick();
        assertEquals("Exito", title(latestDialog()));
        assertEquals("Ana María", Util.userLogin.getName());
        // The saved "user" preference is checked as raw text for the new name.
        assertTrue(edit.getSharedPreferences("ligup.preferences", 0).getString("user", "").contains("Ana María"));

        GeneralLoginActivity again = start(GeneralLoginActivity.class, new Intent());
        type(again, R.id.usernameEditText, "vecina");
        type(again, R.id.passwordEditText, "vecina123");
        // The user is cleared after typing but before the click, so the name checked afterwards
        // can only come from the backend's login reply.
        Util.userLogin = null;
        click(again, R.id.loginButton);
        next(again);
        assertEquals("Ana María", Util.userLogin.getName());
    }

    /** A profile the stand-in refuses shows its message and keeps the user as it was; corrected after scrolling up the form and down again, each field sends its own answer. */
    @Test
    public void refusedProfileEditShowsWhy() throws Exception {
        GeneralHomeActivity home = logIn(openHome(), "vecina", "vecina123");
        click(home, R.id.userButton);
        ActivityUserDetailActivity detail = next(home);
        click(detail, R.id.editButton);
        ActivityCreateParticipantActivity edit = next(detail);
        RecyclerView form = (RecyclerView) edit.findViewById(R.id.listView);
        int last = form.getAdapter().getItemCount() - 1;
        ((EditText) scrollTo(form, 5).findViewById(R.id.descriptionEditText)).setText("ana@correo");
        scrollTo(form, last).findViewById(R.id.continueButton).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Error", title(dialog));
        assertEquals("El correo no es válido", shadowOf(dialog).getMessage().toString());
        // After the refusal the in-memory user still has the old email.
        assertEquals("vecina@correo.example", Util.userLogin.getEmail());

        // Dismissing the error dialog keeps latestDialog from returning it again. Scrolling to the
        // top and back down rebinds the field's row, so this step checks that the form keeps each
        // field's own answer across rebinding.
        dialog.dismiss();
        scrollTo(form, 0);
        ((EditText) scrollTo(form, 5).findViewById(R.id.descriptionEditText)).setText("ana@correo.example");
        scrollTo(form, last).findViewById(R.id.continueButton).performClick();
        assertEquals("Exito", title(latestDialog()));
        assertEquals("ana@correo.example", Util.userLogin.getEmail());
        // Fields that were not edited, such as the last name and birthdate, must come back
        // unchanged from the backend after the save.
        assertEquals("Muñoz", Util.userLogin.getF_lastname());
        assertEquals("1990-07-21", Util.userLogin.getBirthdate());
    }

    /** On the next start the participants, the session start and the session made offline reach the stand-in, once; the one it refuses is fixed from the sync errors and sent again. */
    @Test
    public void offlineParticipantsSyncAndARefusedOneIsFixed() throws Exception {
        GeneralHomeActivity home = logIn(openHome(), "coordinadora", "coordina123");
        SharedPreferences preferences = home.getSharedPreferences("ligup.preferences", 0);
        List<String> queue = new ArrayList<>();
        // The first participant is valid; the second has an email the backend refuses, so one is
        // stored and one ends up in the sync errors.
        queueParticipant(preferences, queue, "7654321-6", "Pedro", "pedro@correo.example");
        queueParticipant(preferences, queue, "8765432-K", "Sofía", "sofia@correo");
        // The session update key ends with the same value as the entry under
        // "offlineSesionWithId", linking the stored session start to that session.
        preferences.edit().putString("offlineParticipants", new Gson().toJson(queue))
                .putString("offlineSesionWithId", "{\"supervisions\":[\"2:5:1\"]}")
                .putString("offlineSesionWithoutId", "{\"supervisions\":[\"2:1:20180801_190000\"]}")
                .putString("activities.sessions.update:2:5:1", new StartSessionMemory("10:11:12", "-70.70", "-33.40").serialize()).commit();

        // Reopening home runs the sync of everything queued above and shows an error dialog
        // because one participant was refused.
        GeneralHomeActivity restarted = openHome();
        AlertDialog dialog = latestDialog();
        assertEquals("Error al sincronizar", title(dialog));
        String participants = standIn("rest/activities/5/registrations");
        assertTrue(participants.contains("7654321-6"));
        assertTrue(!participants.contains("8765432-K"));
        // The session start time sent from the queued StartSessionMemory must reach the backend.
        assertTrue(standIn("rest/activities/2/sessions").contains("\"start_time\":\"10:11:12\""));
        assertTrue(standIn("rest/activities/2/sessions").contains("2018-08-01 19:00:00"));
        // The session made offline is removed from preferences once sent, which keeps it from
        // being sent a second time.
        assertFalse(preferences.contains("offlineSesionWithoutId"));
        assertTrue(preferences.contains("activitySupervisionsTemplatesArray"));

        // The positive button opens the list of sync errors, which holds only the refused
        // participant.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GeneralErrorsFromSyncActivity errors = next(restarted);
        ListView list = (ListView) errors.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityCreateParticipantActivity fix = next(errors);
        RecyclerView form = (RecyclerView) fix.findViewById(R.id.listView);
        // Position 6 of the participant form holds the email, prefilled with the refused value.
        EditText email = (EditText) bind(form, 6).findViewById(R.id.descriptionEditText);
        assertEquals("sofia@correo", email.getText().toString());
        email.setText("sofia@correo.example");
        bind(form, form.getAdapter().getItemCount() - 1).findViewById(R.id.continueButton).performClick();
        assertEquals("Exito", title(latestDialog()));
        assertTrue(standIn("rest/activities/5/registrations").contains("8765432-K"));
        // After the fix is accepted, no editable sync messages remain.
        assertEquals(0, Util.syncHeader.getMessages().getEditable().size());
    }

    /** A push naming an activity shows a notification, and opening it leads home to that activity's detail; a news item's push to the news item. */
    @Test
    public void pushNotificationsOpenTheirActivityOrNewsItem() throws Exception {
        // An activity push leads home and then to the activity's detail, with the activity loaded
        // from the backend.
        GeneralHomeActivity home = tapPush("activities.detail", "Activity", "2");
        assertTrue(next(home) instanceof ActivityDetailActivity);
        assertEquals("Taller de Zumba", Util.activityEntry.getName());

        // A news push follows the same route to the news detail for id "3".
        home = tapPush("championships.news.detail", "News", "3");
        assertTrue(next(home) instanceof GeneralNewsDetailActivity);
        assertEquals("3", Util.newsEntry.getId());
    }

    /** A pushed tag may hold a context without an entity type: the notification still shows and, opened in the app or from the tray, leads to the news item. */
    @Test
    public void pushContextWithoutEntityTypeStillOpensTheNewsItem() throws Exception {
        // The first context has only an entity id; the second names the News entity, and the news
        // item that opens is the second's.
        String tag = "{\"action\":\"championships.news.detail\",\"contexts\":[{\"entity_id\":\"9\"},{\"entity_type\":\"News\",\"entity_id\":\"3\"}]}";
        GeneralHomeActivity home = tapPush(tag);
        assertTrue(next(home) instanceof GeneralNewsDetailActivity);
        assertEquals("3", Util.newsEntry.getId());

        // Clears the push id the tray path left before repeating the same tag through a plain
        // "tag" extra on the splash, the route used when the app is already open.
        Util.idPushNotification = "";
        home = next(start(SplashScreenActivity.class, new Intent().putExtra("tag", tag)));
        assertTrue(next(home) instanceof GeneralNewsDetailActivity);
        assertEquals("3", Util.newsEntry.getId());
    }

    /** Offline, a push naming an activity never cached says the server can't be reached and leaves home's pages shown. */
    @Test
    public void offlinePushForAnUncachedActivityLeavesHomeShown() throws Exception {
        // Home is opened once while online before connectivity is turned off, so the offline push
        // starts from a launched app.
        openHome();
        online(false);
        GeneralHomeActivity home = tapPush("activities.detail", "Activity", "2");
        // The message is read from the generic latest dialog's android.R.id.message view rather
        // than through the alert dialog helper.
        assertEquals("Error al intentar contactar con el servidor, verifique su conexión a internet", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertTrue("pages shown", home.findViewById(R.id.pager).isShown());
        // After the failure the progress bar must be hidden, so home is left usable.
        assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
    }

    /** Statuses 3 and 4 show their messages where home's pages ask: the activities list in its text, a championship in a dialog. */
    @Test
    public void updateAndConstructionStatusesShowTheirMessages() throws Exception {
        // This customer id gets statuses 3 and 4 for the actions checked here.
        Constants.customer_id = "41";
        GeneralHomeActivity home = openHome();
        List<Fragment> pages = home.getSupportFragmentManager().getFragments();
        // The update-required message replaces the activities page's content in its no-data text
        // instead of opening a dialog.
        assertEquals("Es necesario una actualización de la ultima versión de esta aplicación para poder hacer uso de Lista de actividades",
                text(pages.get(1).getView(), R.id.noDataTextView));

        // Page 3 is the championships page; its list must have rows before the first can be
        // clicked.
        final RecyclerView championships = (RecyclerView) pages.get(3).getView().findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return championships.getChildCount() > 0;
            }
        });
        championships.getChildAt(0).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Acción en construcción", title(dialog));
        assertEquals("Vista de campeonatos en desarrollo, proximamente disponible en siguientes versiones", shadowOf(dialog).getMessage().toString());
        // The construction notice opens no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** A disabled action (status 2) refuses to start, with its message, where the session screen asks. */
    @Test
    public void disabledStatusRefusesToStartASession() throws Exception {
        Constants.customer_id = "41";
        logIn(openHome(), "profesor", "profe123");
        // Loads activity 1 and its sessions straight from the backend, parses them with the app's
        // own header classes, and keeps session "3" as the current session; if no session had that
        // id, Util.activitySessionEntry would keep whatever value it held before.
        Util.activityEntry = ActivityHeader.create(standIn("rest/activities/1")).getData();
        for (ActivitySessionEntry session : SessionHeader.create(standIn("rest/activities/1/sessions")).getData()) {
            if (session.getId().equals("3")) Util.activitySessionEntry = session;
        }
        ActivitySessionDetailActivity detail = start(ActivitySessionDetailActivity.class, new Intent());
        // One second of main-looper time lets the session screen finish its loading before the
        // start button is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Empezar", text(detail.getWindow().getDecorView(), R.id.startButton));
        click(detail, R.id.startButton);
        AlertDialog dialog = latestDialog();
        assertEquals("Acción deshabilitada", title(dialog));
        // The status-2 message names the refused action.
        assertEquals("Por los momentos la acción Empezar sesión se encuentra deshabilitada, disculpe los inconvenientes he intente nuevamente más tarde", shadowOf(dialog).getMessage().toString());
    }

    /** After the clock is set back, a gate refuses with the clock message and the action does not open. */
    @Test
    public void clockSetBackIsRefused() throws Exception {
        GeneralHomeActivity home = openHome();
        // 86400000 ms is 24 × 60 × 60 × 1000, so the stored last-use time is one day ahead of the
        // device clock, which makes the clock look set back.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 86400000L));
        home.getSharedPreferences("ligup.preferences", 0).edit().putString("dateFromLastTime", tomorrow).commit();
        // The login button is one of the gated actions; the gate compares the clock with
        // "dateFromLastTime" before opening anything.
        click(home, R.id.loginButton);
        assertEquals("Hay una inconsistencia con la data del celular, has cambiado la fecha de tu dispositivo?", shadowOf(latestDialog()).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
