/*
 * Drives the app's championship screens through the shared base class, from the home screen down
 * to matches, scoring popups, delegations, athletes and offline caches, asserting what each screen
 * shows. Private helpers find a screen's fragments, flatten any list's visible rows into text
 * lines, and tap rows, spinners, sliders and calendar days much as a finger would. Navigation goes
 * through the base class's next, which waits for an activity the current one started and then
 * builds it, so each opening step finishes before the next runs. Tests that change Constants or
 * Util statics rely on the base class restoring those fields before the next test.
 */
package com.example.ligup.ligup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.ligup.ligup.models.entities.objects.GenderStageMemory;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.login.GeneralLoginActivity;
import com.example.ligup.ligup.ui.modules.albums.FragmentGeneralAlbums;
import com.example.ligup.ligup.ui.modules.championships.FragmentChampionshipChampionships;
import com.example.ligup.ligup.ui.modules.delegations.FragmentChampionshipDelegations;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.ChampionshipDelegationDetailActivity;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.athletes.FragmentAthletesList;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.athletes.athleteDetail.ChampionshipAthleteDetailActivity;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.teams.FragmentChampionshipDelegationSportTeam;
import com.example.ligup.ligup.ui.modules.delegations.delegationDetail.subViews.teams.classification.FragmentDelegationTeams;
import com.example.ligup.ligup.ui.modules.events.FragmentChampionshipEvents;
import com.example.ligup.ligup.ui.modules.events.admin.ChampionshipEventDetailAdminActivity;
import com.example.ligup.ligup.ui.modules.events.admin.ChampionshipEventListAdminActivity;
import com.example.ligup.ligup.ui.modules.events.admin.ChampionshipMacroCalendarActivity;
import com.example.ligup.ligup.ui.modules.events.eventClassification.ChampionshipEventClassificationActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.ChampionshipEventDetailActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.FragmentChampionshipCalendar;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.individual.ChampionshipIndividualFixtureActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.ChampionshipTeamFixtureActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupActions.ChampionshipPopupActionListActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupActions.ChampionshipPopupNumberActionActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupActions.ChampionshipPopupPointsActivity;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupFragments.FragmentChampionshipPopupAthletes;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.popupFragments.FragmentChampionshipPopupAthletesNumber;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.statistics.FragmentChampionshipTeamFixtureStatiatic;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.subSets.FragmentChampionshipSubSets;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.teams.FragmentChampionshipTeamsFixture;
import com.example.ligup.ligup.ui.modules.events.eventDetail.calendar.fixtureDetail.team.subViews.timeline.FragmentChampionshipTimeline;
import com.example.ligup.ligup.ui.modules.events.eventDetail.extraSections.FragmentChampionshipExtraSection;
import com.example.ligup.ligup.ui.modules.events.eventDetail.position.FragmentChampionshipPosition;
import com.example.ligup.ligup.ui.modules.sports.FragmentChampionshipSport;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The championship jobs, run from the home screen against the backend stand-in. */
public class ChampionshipJobsTest extends AppTest {

    /**
     * Reads the fragment manager's current fragments, so a fragment counts only once its activity
     * has added it; the result keeps the manager's order, which the tests use to tell two pages of
     * one type apart by index.
     */
    private static <T extends Fragment> List<T> pages(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found.add(type.cast(f));
        return found;
    }

    /**
     * Takes the first fragment of the type and its root view; with no such fragment, get(0) throws
     * instead of returning null.
     */
    private static View page(Activity activity, Class<? extends Fragment> type) {
        return pages(activity, type).get(0).getView();
    }

    /**
     * The decor view covers the whole window, so it reaches views of the activity's layout that
     * belong to no fragment.
     */
    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The texts a view shows, its children's included. */
    private static List<String> texts(View view) {
        // Walks the tree depth first, so the order of the texts follows the order of the children.
        List<String> found = new ArrayList<>();
        // Each view's own visibility is checked, not its parents'; an empty TextView adds nothing,
        // so blank cells drop out of the joined row line.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) found.add(((TextView) view).getText().toString());
        // An invisible or gone group hides its whole subtree, so texts inside it never show up
        // even if they are marked visible themselves.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    /** Waits until the list is shown with an adapter, lays it out and returns its rows. */
    private static List<View> rows(final View parent, final int id) throws Exception {
        // Until the list is on screen and has an adapter, its rows would come back empty, so the
        // loop idles the main looper until the data has arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View list = parent.findViewById(id);
                return list.isShown() && (list instanceof RecyclerView ? ((RecyclerView) list).getAdapter() != null : ((AdapterView<?>) list).getAdapter() != null);
            }
        });
        // The list is looked up again because the waiting above may have replaced the view that
        // was found first.
        List<View> rows = new ArrayList<>();
        View list = parent.findViewById(id);
        if (list instanceof RecyclerView) {
            // The RecyclerView is given a 30000-pixel height so that every row gets laid out; a
            // row below that height would have no view holder and the lookup below would throw.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 30000);
            // Relies on the layout above: findViewHolderForAdapterPosition returns only holders
            // that are laid out, so each position up to getItemCount must be on the tall layout.
            for (int i = 0; i < ((RecyclerView) list).getAdapter().getItemCount(); i++) rows.add(((RecyclerView) list).findViewHolderForAdapterPosition(i).itemView);
        } else {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            // Plain adapter views are not laid out here: each row is built fresh by getView with
            // no recycled view, so clicks on these views reach the adapter's own listeners, not
            // the list's item listener.
            for (int i = 0; i < adapterView.getAdapter().getCount(); i++) rows.add(adapterView.getAdapter().getView(i, null, (ViewGroup) list));
        }
        return rows;
    }

    /** Each row's texts joined by " | ". */
    private static List<String> lines(View parent, int id) throws Exception {
        List<String> found = new ArrayList<>();
        // A row with a team and two scores becomes, for example, "Villa Esperanza Sub-14 - Villa
        // Esperanza | 2 | 1 | Huamachuco Sub-14 - Huamachuco", which is the form every assertion
        // compares against.
        for (View row : rows(parent, id)) found.add(String.join(" | ", texts(row)));
        return found;
    }

    /**
     * Most screens name their list R.id.listView; the other overload covers grids and lists with
     * other ids.
     */
    private static List<String> lines(View parent) throws Exception {
        return lines(parent, R.id.listView);
    }

    /**
     * Data can come in over several pages or after a search, so this polls until the lines match
     * exactly; a list that never matches fails after the base class's 30-second limit.
     */
    private static void waitForLines(final View parent, final List<String> expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return lines(parent).equals(expected);
            }
        });
    }

    /** Taps the row that shows the given text, where the list's own listener takes it. */
    private static void tap(View parent, int id, String text) throws Exception {
        // The rows are laid out or built afresh on each call, so a tap always works on the list as
        // it currently stands.
        List<View> rows = rows(parent, id);
        for (int i = 0; i < rows.size(); i++) {
            // A row matches when any one of its visible texts equals the given text exactly; a
            // partial match is skipped.
            if (!texts(rows.get(i)).contains(text)) continue;
            View list = parent.findViewById(id);
            // A RecyclerView has no item-click listener of its own, so the row view's own click
            // handler takes the tap; an AdapterView instead gets its item listener called with the
            // row's position passed as both position and id.
            if (list instanceof RecyclerView) rows.get(i).performClick();
            else ((AdapterView<?>) list).performItemClick(rows.get(i), i, i);
            // Idling runs whatever the click posted, such as a started activity or a fragment
            // change, before the caller checks the result.
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        // Lists every row line in the failure message, so a renamed or missing row shows what the
        // list held instead.
        throw new AssertionError("no row " + text + " in " + lines(parent, id));
    }

    private static void tap(View parent, String text) throws Exception {
        tap(parent, R.id.listView, text);
    }

    private static void select(Spinner spinner, String item) {
        // Every item equal to the text is selected in turn, so with duplicates the last one wins;
        // with no match the selection stays as it was and no error is raised.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) if (item.equals(spinner.getAdapter().getItem(i))) spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the adapter's items as they are, so the tests compare them with lists of Object
     * holding strings.
     */
    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) items.add(spinner.getAdapter().getItem(i));
        return items;
    }

    private static List<String> tabs(Activity activity) {
        TabHost host = activity.findViewById(R.id.tabHost);
        List<String> titles = new ArrayList<>();
        // Each tab indicator has its title in android.R.id.title; these views exist because the
        // base class's TabHost shadows let Android's own tab widget build them.
        for (int i = 0; i < host.getTabWidget().getTabCount(); i++) titles.add(((TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
        return titles;
    }

    private static void logIn(String username, String password) throws Exception {
        // Starts the login screen directly, without going through the home screen's menu, so the
        // logged-in user is stored in the app's statics before the championship is opened.
        GeneralLoginActivity login = start(GeneralLoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        click(login, R.id.loginButton);
        // the home the login opens is left behind, as the user leaves it for the championships
        next(login).finish();
    }

    /** Opens a championship from the home's championship page. */
    private static GeneralHomeActivity openChampionship(String name) throws Exception {
        // Each opening helper starts from a new launcher and home, so it does not depend on
        // screens left by earlier steps of the same test.
        GeneralHomeActivity home = openHome();
        tap(page(home, FragmentChampionshipChampionships.class), name);
        return next(home);
    }

    /** Juegos Comunales 2024 → a sport → its events. */
    private static GeneralHomeActivity openSport(String sport) throws Exception {
        // Every sport test goes through the same championship, whose sports page is the
        // FragmentChampionshipSport page of the championship's sub-home.
        GeneralHomeActivity championship = openChampionship("Juegos Comunales 2024");
        tap(page(championship, FragmentChampionshipSport.class), sport);
        return next(championship);
    }

    /** Juegos Comunales 2024 → a sport → one of its events. */
    private static ChampionshipEventDetailActivity openEvent(String sport, String event) throws Exception {
        // The sport's sub-home shows its events on a FragmentChampionshipEvents page; tapping one
        // starts the event hub.
        GeneralHomeActivity events = openSport(sport);
        tap(page(events, FragmentChampionshipEvents.class), event);
        return next(events);
    }

    /** A game of an event's calendar, as it is shown first. */
    private static ChampionshipTeamFixtureActivity openGame(String sport, String event, String team) throws Exception {
        // The team text is matched against the calendar rows shown first, that is, for the round
        // the calendar selects by default.
        ChampionshipEventDetailActivity hub = openEvent(sport, event);
        tap(page(hub, FragmentChampionshipCalendar.class), team);
        return next(hub);
    }

    /** The championship list opens a championship's sub-home with its sports, news, delegations and gallery; opened again, it opens once. */
    @Test
    public void browseChampionshipsAndOpenOne() throws Exception {
        // The launcher's home holds the championship list; the two championships are the ones the
        // backend serves.
        GeneralHomeActivity home = openHome();
        View championships = page(home, FragmentChampionshipChampionships.class);
        // The list is read after openHome has already waited for the home screen, so these rows
        // come from the first response.
        assertEquals(2, lines(championships).size());
        assertTrue(lines(championships).get(1).startsWith("Corrida Familiar Quilicura"));
        tap(championships, "Juegos Comunales 2024");

        // The championship opens as another GeneralHomeActivity whose tabs are swapped for its own
        // pages.
        GeneralHomeActivity championship = next(home);
        assertEquals(Arrays.asList("Deportes", "Noticias", "Delegaciones", "Galería", "Municipio", "Deportes"), tabs(championship));
        // Waiting for lines covers pages whose data arrives later than the tabs themselves.
        waitForLines(page(championship, FragmentChampionshipSport.class), Arrays.asList("Fútbol", "Vóleibol", "Atletismo"));
        waitForLines(page(championship, FragmentChampionshipDelegations.class), Arrays.asList("Huamachuco", "Lo Velásquez", "Santa Emilia", "Villa Esperanza"));
        assertEquals(2, lines(page(championship, com.example.ligup.ligup.ui.modules.news.FragmentGeneralNews.class)).size());
        List<String> albums = lines(page(championship, FragmentGeneralAlbums.class));
        assertTrue(albums.get(0).startsWith("Premiación") && albums.get(1).startsWith("Ceremonia inaugural"));

        // opened again, with its sports known by now, it opens once
        tap(championships, "Juegos Comunales 2024");
        // Robolectric's getNextStartedActivity removes the intent it returns, so the first call
        // takes the one start and the second call, returning null, proves no second start was
        // queued.
        assertEquals(GeneralHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** A sport opens its events, paged, and the search narrows them. */
    @Test
    public void pickSportThenItsEventsAndSearchThem() throws Exception {
        // The sport's events open on the same kind of home activity with the sport's own tabs.
        GeneralHomeActivity events = openSport("Fútbol");
        assertEquals(Arrays.asList("Eventos", "Municipio", "Deportes"), tabs(events));
        // The list holds four events after the second page is loaded; the first page alone would
        // hold fewer.
        View list = page(events, FragmentChampionshipEvents.class);
        // the second page comes in when the list reaches its end
        waitForLines(list, Arrays.asList("Fútbol Sub-14", "Fútbol Adulto", "Fútbol Femenino", "Fútbol Senior"));

        ((EditText) list.findViewById(R.id.findDelegationEditText)).setText("Adulto");
        // The search runs on the button, not while typing, so only after this click does the list
        // narrow.
        list.findViewById(R.id.findButton).performClick();
        // A search for "Adulto" leaves one of the four events.
        waitForLines(list, Arrays.asList("Fútbol Adulto"));
        // Tapping a search result must still start the event hub, not only the full list's rows.
        tap(list, "Fútbol Adulto");
        assertEquals(ChampionshipEventDetailActivity.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
    }

    /** The event hub: its phases, the calendar by round and as a bracket, teams, standings, general table, gallery and extra sections. */
    @Test
    public void eventHubShowsPhasesCalendarTeamsStandingsGalleryAndExtraSections() throws Exception {
        // The hub is final so that the anonymous Callable below can read it.
        final ChampionshipEventDetailActivity hub = openEvent("Fútbol", "Fútbol Sub-14");
        // The extra-section tabs come in a later response than the others, so the tab list is
        // complete only once its "Municipio" tab appears.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs(hub).contains("Municipio");
            }
        });
        // The first five tabs belong to the event itself; the two after them come from the
        // championship's extra sections.
        assertEquals(Arrays.asList("Calendario", "Equipos", "Posiciones", "T. General", "Galería", "Municipio", "Deportes"), tabs(hub));
        // The phase spinner belongs to the hub's layout, outside the calendar fragment, so it is
        // found on the activity.
        Spinner phases = hub.findViewById(R.id.phaseSpinner);
        assertEquals(Arrays.<Object>asList("Fase de grupos", "Fase final"), items(phases));

        // by round: the coming round is shown first, a round per group
        final View calendar = page(hub, FragmentChampionshipCalendar.class);
        // The round spinner belongs to the calendar fragment and lists one item per round of the
        // selected phase.
        Spinner rounds = calendar.findViewById(R.id.journeisSpinner);
        assertEquals(Arrays.<Object>asList("Fecha 1", "Fecha 2"), items(rounds));
        // The coming round is the second of the two, so the spinner opens on it rather than on the
        // first.
        assertEquals("Fecha 2", rounds.getSelectedItem());
        // Four lines: a group header and a game for each of two groups.
        List<String> games = lines(calendar);
        assertEquals(4, games.size());
        // Group headers are rows of their own, so game rows sit at odd indexes and headers at even
        // ones.
        assertEquals("Grupo A", games.get(0));
        // A game not played yet shows "-" for both scores.
        assertTrue(games.get(1).endsWith("Huamachuco Sub-14 - Huamachuco | - | - | Villa Esperanza Sub-14 - Villa Esperanza"));
        // Changing the round reloads the calendar, so the wait below polls until the played game's
        // score appears.
        select(rounds, "Fecha 1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return lines(calendar).get(1).endsWith("Villa Esperanza Sub-14 - Villa Esperanza | 2 | 1 | Huamachuco Sub-14 - Huamachuco");
            }
        });
        // After the reload, row 2 is still the second group's header.
        assertEquals("Grupo B", lines(calendar).get(2));

        // The teams tab lists every team of the event across both groups.
        assertEquals(Arrays.asList("Villa Esperanza Sub-14 - Villa Esperanza", "Huamachuco Sub-14 - Huamachuco", "Lo Velásquez Sub-14 - Lo Velásquez", "Santa Emilia Sub-14 - Santa Emilia"),
                lines(page(hub, FragmentDelegationTeams.class)));
        // Two position pages exist: index 0 is the standings per group, index 1 the general table.
        List<FragmentChampionshipPosition> tables = pages(hub, FragmentChampionshipPosition.class);
        // Per group, teams rank by points, here 3 and 0 in one group and 1 and 1 in the other.
        assertEquals(Arrays.asList("Grupo A", "1 | Villa Esperanza Sub-14 - Villa Esperanza | 3", "2 | Huamachuco Sub-14 - Huamachuco | 0",
                "Grupo B", "1 | Lo Velásquez Sub-14 - Lo Velásquez | 1", "2 | Santa Emilia Sub-14 - Santa Emilia | 1"), lines(tables.get(0).getView()));
        // The general table merges the groups: with points 3, 1, 1, 0, the team with 0 from the
        // first group comes last.
        assertEquals(Arrays.asList("Fase de grupos", "1 | Villa Esperanza Sub-14 - Villa Esperanza | 3", "2 | Lo Velásquez Sub-14 - Lo Velásquez | 1",
                "3 | Santa Emilia Sub-14 - Santa Emilia | 1", "4 | Huamachuco Sub-14 - Huamachuco | 0"), lines(tables.get(1).getView()));
        // Albums are listed newest first: the two asserted titles start the list in this order.
        List<String> albums = lines(page(hub, FragmentGeneralAlbums.class));
        assertTrue(albums.get(0).startsWith("Hinchas") && albums.get(1).startsWith("Fecha 1 Sub-14"));

        ((TabHost) hub.findViewById(R.id.tabHost)).setCurrentTab(5);
        // Idling lets the tab change create the section's fragment and load its page before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView section = page(hub, FragmentChampionshipExtraSection.class).findViewById(R.id.webView);
        // The section's HTML is loaded as data, not from a URL, so the shadow's last loaded data
        // holds the page's text.
        assertTrue(shadowOf(section).getLastLoadData().data.contains("Municipalidad"));

        // as a bracket: the final phase has no round selector
        select(phases, "Fase final");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The fragment is found again on every poll because the phase change may replace
                // the calendar's page.
                return lines(page(hub, FragmentChampionshipCalendar.class)).get(0).equals("Final");
            }
        });
        // The horizontal strip that holds the round selector is hidden in bracket mode.
        assertFalse(calendar.findViewById(R.id.lateralScrollLinearLayout).isShown());
        // The final's game is not played yet, so both scores show "-".
        assertTrue(lines(calendar).get(1).endsWith("Villa Esperanza Sub-14 - Villa Esperanza | - | - | Lo Velásquez Sub-14 - Lo Velásquez"));
    }

    /** An individual event's calendar by day opens a fixture with each athlete's place and mark. */
    @Test
    public void individualFixtureShowsEachAthletesResult() throws Exception {
        // In an individual event the calendar lists days, not rounds, and each row opens a single
        // heat.
        ChampionshipEventDetailActivity hub = openEvent("Atletismo", "Atletismo 100 metros");
        View calendar = page(hub, FragmentChampionshipCalendar.class);
        // The day spinner reuses the same id as the round spinner of team events.
        Spinner days = calendar.findViewById(R.id.journeisSpinner);
        assertEquals(Arrays.<Object>asList("Series", "Final"), items(days));
        // The calendar opens on the final day, which holds one heat.
        assertEquals(Arrays.asList("Final"), lines(calendar));
        select(days, "Series");
        waitForLines(calendar, Arrays.asList("Serie 1"));
        // Tapping a heat opens the individual fixture screen.
        tap(calendar, "Serie 1");

        ChampionshipIndividualFixtureActivity fixture = next(hub);
        // The fixture's results list is read from the whole window because it belongs to the
        // activity's layout, not to a fragment.
        List<String> results = lines(screen(fixture));
        // Row 0 is the header, so its last two cells are the column titles for place and mark.
        assertTrue(results.get(0).endsWith("Lugar | Marca"));
        // Rows 1 and 2 are the first two places, ranked by mark: 12.84 ahead of 13.10.
        assertEquals(Arrays.asList("1 | Paredes Leiva, Agustín | 12.84", "2 | Núñez Bravo, Florencia | 13.10"), results.subList(1, 3));
    }

    /** A team match shows its set scores, team statistics, each team's players (the teams' sizes differ) and its timeline. */
    @Test
    public void teamMatchShowsSetsStatisticsPlayersAndTimeline() throws Exception {
        // The match is opened from its sport's event hub by the home team's row in the calendar.
        ChampionshipTeamFixtureActivity match = openGame("Vóleibol", "Vóleibol Mixto", "Villa Esperanza Vóleibol - Villa Esperanza");
        assertEquals(Arrays.asList("Detalle", "Estadísticas", "Equipos", "Minuto a minuto"), tabs(match));
        // The first team won two of the three sets asserted below, so its score shows 2.
        assertEquals("2", ((TextView) match.findViewById(R.id.scoreTeam1TextView)).getText().toString());
        // No one is logged in here, so the scoring button stays gone.
        assertEquals(View.GONE, match.findViewById(R.id.popUpButton).getVisibility());

        // The first line is the header with the set totals; each line after it is one set's number
        // and both teams' points.
        assertEquals(Arrays.asList("Villa Esperanza vs Huamachuco (Vóleibol) | Sets | 2 | 1", "1 | 25 | 20", "2 | 23 | 25", "3 | 15 | 10"), lines(page(match, FragmentChampionshipSubSets.class)));
        // Statistics rows show the first team's count, the statistic's name and the second team's
        // count.
        assertEquals(Arrays.asList("Puntos", "2 | Ace | 0", "0 | Bloqueo | 1"), lines(page(match, FragmentChampionshipTeamFixtureStatiatic.class)));
        View players = page(match, FragmentChampionshipTeamsFixture.class);
        // The players list first shows the first team's players only; this team has one.
        assertEquals(Arrays.asList("4 | Reyes Olivares, Martina | 2 | 0"), lines(players));
        // The team buttons swap the list in place, so the same fragment view is read again.
        click(match, R.id.team2Button);
        // The second team has two players, so the two lists differ in length.
        assertEquals(Arrays.asList("8 | Contreras Muñoz, Sofía | 1 | 0", "12 | Núñez Bravo, Florencia | 0 | 0"), lines(players));
        // Each timeline row has the minute, the action and the player's first name and surname.
        assertEquals(Arrays.asList("1' | Ace | Martina Reyes", "2' | Bloqueo | Sofía Contreras", "3' | Ace | Martina Reyes"), lines(page(match, FragmentChampionshipTimeline.class)));
    }

    /** A match's sets are cached apart from its sport's events, which offline still lists. */
    @Test
    public void offlineEventsListOutlastsAMatchsCachedSets() throws Exception {
        // The sport's events are loaded and cached online first; their lines are kept to compare
        // with the offline screen.
        GeneralHomeActivity events = openSport("Vóleibol");
        List<String> listed = lines(page(events, FragmentChampionshipEvents.class));
        tap(page(events, FragmentChampionshipEvents.class), "Vóleibol Mixto");
        ChampionshipEventDetailActivity hub = next(events);
        // Opening a match and reading its sets writes the match's own cache while online.
        tap(page(hub, FragmentChampionshipCalendar.class), "Villa Esperanza Vóleibol - Villa Esperanza");
        // Reading the lines waits until the sets have arrived, so the cache is written before
        // going offline.
        lines(page(next(hub), FragmentChampionshipSubSets.class));
        // online(false) only marks the default network inactive; the events screen must then read
        // its cache.
        online(false);
        // A new activity is started with the old intent, so the offline screen builds its pages
        // from scratch.
        assertEquals(listed, lines(page(start(GeneralHomeActivity.class, events.getIntent()), FragmentChampionshipEvents.class)));
    }

    /** Offline, a match whose players were never cached offers a reload, and its team buttons show nothing. */
    @Test
    public void offlineMatchWithoutCachedPlayersIgnoresItsTeamButtons() throws Exception {
        // The first match's players are loaded online so that the app has cached players for it.
        ChampionshipEventDetailActivity hub = openEvent("Fútbol", "Fútbol Sub-14");
        View calendar = page(hub, FragmentChampionshipCalendar.class);
        tap(calendar, "Huamachuco Sub-14 - Huamachuco");
        // Waiting for the rows makes sure that first match's players were fetched before going
        // offline.
        rows(page(next(hub), FragmentChampionshipTeamsFixture.class), R.id.listView);
        online(false);
        // The calendar of the hub left below the first match is still usable, so the second match
        // is opened from it.
        tap(calendar, "Santa Emilia Sub-14 - Santa Emilia");
        View players = page(next(hub), FragmentChampionshipTeamsFixture.class);
        // With no players cached for this match, its players page offers a reload.
        assertTrue(players.findViewById(R.id.reloadButton).isShown());
        // The team button is tapped on the fragment's view directly, so the click does not reach
        // the activity's other views.
        players.findViewById(R.id.team2Button).performClick();
        // With no data, switching teams leaves the list hidden.
        assertFalse(players.findViewById(R.id.listView).isShown());
    }

    /** For a staff user the scoring popups take a scorer, counts per player and team, and a time. */
    @Test
    public void scoringPopupsRecordWhatTheyTake() throws Exception {
        // The logged-in staff user is what makes the scoring button visible on the match.
        logIn("coordinadora", "coordina123");
        ChampionshipTeamFixtureActivity match = openGame("Fútbol", "Fútbol Sub-14", "Huamachuco Sub-14 - Huamachuco");
        final View teams = page(match, FragmentChampionshipTeamsFixture.class);
        // The popups use the players that the teams page loaded, so the rows are awaited before
        // the popup opens.
        rows(teams, R.id.listView);
        // The popup's grid of categories is part of the match's window, not of a fragment.
        click(match, R.id.popUpButton);
        assertEquals(Arrays.asList("Goles", "Faltas", "Otros", "Cambios"), lines(screen(match), R.id.grid));

        // The grid has its own id, so the tap goes through the tap overload that takes a list id.
        tap(screen(match), R.id.grid, "Goles");
        ChampionshipPopupPointsActivity points = next(match);
        // Index 0 is the first team's side of the goal popup, index 1 the second team's.
        List<FragmentChampionshipPopupAthletes> sides = pages(points, FragmentChampionshipPopupAthletes.class);
        assertEquals(Arrays.asList("Gómez Paz, Ignacio"), lines(sides.get(0).getView()));
        assertEquals(Arrays.asList("Araya Lillo, Benjamín", "Vidal Reyes, Tomás", "Tapia Vega, Matías"), lines(sides.get(1).getView()));
        // Scoring the second player of the second team sets that player's extra-stat count to 1 in
        // Util.squeduleMemoryTeams, the app's shared copy of both teams.
        rows(sides.get(1).getView(), R.id.listView).get(1).findViewById(R.id.pointPlayerButton).performClick();
        assertEquals(1, Util.squeduleMemoryTeams.getCollectives().get(1).getPlayers().get(1).getNumberOfExtraStats());
        // one scorer only: choosing one on the other team clears the first
        rows(sides.get(0).getView(), R.id.listView).get(0).findViewById(R.id.pointPlayerButton).performClick();
        assertEquals(0, Util.squeduleMemoryTeams.getCollectives().get(1).getPlayers().get(1).getNumberOfExtraStats());
        assertEquals(1, Util.squeduleMemoryTeams.getCollectives().get(0).getPlayers().get(0).getNumberOfExtraStats());
        // The goal popup's spinner offers a single kind of goal.
        assertEquals(Arrays.<Object>asList("Gol"), items((Spinner) points.findViewById(R.id.spinner)));
        // On the slider's 200 by 200 square, (100, 190) lies straight below its centre at (100,
        // 100).
        touch(points.findViewById(R.id.circular), 100, 190);
        // That touch sets the popup's time to "00:50".
        assertEquals("00:50", ((TextView) points.findViewById(R.id.timeTextView)).getText().toString());

        // The popup button is tapped again on the match, which is still under the finished popups.
        click(match, R.id.popUpButton);
        tap(screen(match), R.id.grid, "Otros");
        ChampionshipPopupActionListActivity actions = next(match);
        // The "Otros" category lists actions; tapping one opens a popup that counts that action
        // per player.
        tap(screen(actions), "Tiro al arco");
        ChampionshipPopupNumberActionActivity numbers = next(actions);
        assertEquals("Tiro al arco", ((TextView) numbers.findViewById(R.id.titleTextView)).getText().toString());
        // Index 1 is the second team's side of the counting popup.
        FragmentChampionshipPopupAthletesNumber team = pages(numbers, FragmentChampionshipPopupAthletesNumber.class).get(1);
        List<View> counters = rows(team.getView(), R.id.listView);
        // Two adds on row 0 give that player a count of 2.
        counters.get(0).findViewById(R.id.addButton).performClick();
        counters.get(0).findViewById(R.id.addButton).performClick();
        // Row 2 gets one add and two subtracts: unclamped that would leave -1 and a team total of
        // 1, so the total of 2 asserted below shows the row's count stops at zero.
        counters.get(2).findViewById(R.id.addButton).performClick();
        counters.get(2).findViewById(R.id.substractButton).performClick();
        counters.get(2).findViewById(R.id.substractButton).performClick();
        // The team total is the sum of its rows, 2 from row 0 and 0 from row 2.
        assertEquals(2, team.getTeamNumberStats());
        // Counts are shown with two digits, so 2 reads "02".
        assertEquals("02", ((TextView) counters.get(0).findViewById(R.id.numberTextView)).getText().toString());
        // The second player of the second team, untouched in this popup, keeps the 0 left by the
        // goal popup.
        assertEquals(0, Util.squeduleMemoryTeams.getCollectives().get(1).getPlayers().get(1).getNumberOfExtraStats());
        // (190, 100) lies to the right of the centre of the same 200 by 200 square.
        touch(numbers.findViewById(R.id.circular), 190, 100);
        // That touch sets this popup's time to "00:25".
        assertEquals("00:25", ((TextView) numbers.findViewById(R.id.timeTextView)).getText().toString());
    }

    /**
     * The slider is measured and laid out at 200 by 200 so that the touch coordinates fall on a
     * known square; without a layout it would have no size.
     */
    private static void touch(View slider, float x, float y) {
        slider.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 200, 200);
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, which is all these sliders need to set the time; the event is
        // passed straight to onTouchEvent, without the view's dispatch.
        slider.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** In a build collapsed to one championship's one sport, logging in opens the admin event list, whose calendar marks an event's days and lists a day's matches. */
    @Test
    public void adminEventListAndMacroCalendar() throws Exception {
        // These static flags switch the app to a single championship build; the base class
        // restores them before the next test.
        Constants.activityPermisions = false;
        Constants.championshipPermisions = true;
        // The endpoint is replaced after the base class set it, yet requests still reach the test
        // backend because the base class points the HTTP proxy properties at its port.
        Constants.endpoint = "http://quilicura.customers.example/";
        // In this build the login screen opens the admin event list instead of a home.
        ChampionshipEventListAdminActivity admin = logIn(openHome(), "coordinadora", "coordina123");
        // The lateral menu shows the logged-in user's name, so the window's texts must contain it.
        assertTrue(texts(screen(admin)).contains("María José Pérez"));
        waitForLines(page(admin, FragmentChampionshipEvents.class), Arrays.asList("10K", "5K"));

        // The menu handler is called directly with the menu item, which is what a tap on the
        // drawer item would trigger.
        admin.onNavigationItemSelected(((NavigationView) admin.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_calendar));
        final ChampionshipMacroCalendarActivity calendar = next(admin);
        // The stage spinner of the macro calendar lists the same events as the admin list.
        final Spinner stages = calendar.findViewById(R.id.spinner);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter and the day's list show up in separate steps, so both are awaited.
                return stages.getAdapter() != null && calendar.findViewById(R.id.listView).isShown();
            }
        });
        assertEquals(Arrays.<Object>asList("10K", "5K"), items(stages));
        // The event is dated twenty days before today; twenty days back is at most one month back.
        Calendar race = Calendar.getInstance();
        race.add(Calendar.DAY_OF_MONTH, -20);
        final CompactCalendarView days = calendar.findViewById(R.id.compactcalendar_view);
        // the day is marked at its midnight, as the screen reads the dates
        final Date raceDay = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(race.getTime()));
        // The calendar's markers arrive after the data, so the wait polls for at least one marker
        // on that midnight.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !days.getEvents(raceDay).isEmpty();
            }
        });
        // Twenty days back is always in this month or the one before, so one scroll to the left is
        // enough to show it.
        if (race.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) days.scrollLeft();
        tapDay(days, race);
        // The day's list shows the event's name and its stage under it.
        waitForLines(screen(calendar), Arrays.asList("10K", "Carrera 10K"));

        // The calendar's own menu item for sports opens the admin event list again.
        calendar.onNavigationItemSelected(((NavigationView) calendar.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_sport));
        assertEquals(ChampionshipEventListAdminActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the day in the month that the calendar shows, as a finger would; weeks start on Monday. */
    private static void tapDay(CompactCalendarView days, Calendar day) {
        // A copy is made so that moving to the first of the month does not change the caller's
        // day.
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // (DAY_OF_WEEK + 5) % 7 gives Monday 0 through Sunday 6; with the first of the month on a
        // Wednesday (4) the offset is 2, so day 10 is cell 9 + 2 = 11.
        int cell = day.get(Calendar.DAY_OF_MONTH) - 1 + (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // drawn first, as a screen is before a finger reaches it: drawing places the day cells
        days.draw(new Canvas(Bitmap.createBitmap(days.getWidth(), days.getHeight(), Bitmap.Config.ARGB_8888)));
        // Cell 11 is column 4 and week row 1, so x is 4.5 sevenths of the width and y is 2.5 day
        // heights: the 1.5 adds one day-high row above the weeks and then half a row to reach the
        // week's middle.
        float x = (cell % 7 + 0.5f) * days.getWidth() / 7, y = (cell / 7 + 1.5f) * days.getHeightPerDay();
        // A down then an up at the same point, 10 milliseconds apart, forms a single tap for the
        // view's gesture handling.
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        days.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the day's selection load and show its list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gender classification lists an event group's events by gender; a staff user opens an event's admin detail, a guest its public hub. */
    @Test
    public void genderClassificationOpensTheEventDetail() throws Exception {
        // Logging in as staff decides which detail the classification opens for an event.
        logIn("coordinadora", "coordina123");
        openEvent("Atletismo", "Atletismo 100 metros");
        // nothing in the app starts the classification: it opens with the event group its caller would leave
        Util.eventGroupMemory.setName("Juegos Comunales 2024");
        // Gson accepts the single-quoted JSON because fromJson reads leniently; each gender holds
        // the stages with their ids.
        Util.eventGroupMemory.setStages(new Gson().<List<GenderStageMemory>>fromJson("[{'name': 'Varones', 'stages': [{'id': '11', 'fullname': 'Fútbol Sub-14'}, {'id': '15', 'fullname': 'Atletismo 100 metros'}]},"
                + " {'name': 'Damas', 'stages': [{'id': '13', 'fullname': 'Fútbol Femenino'}]}]", new TypeToken<List<GenderStageMemory>>() {}.getType()));
        // The classification reads its data from Util.eventGroupMemory, so it starts with the
        // group set just above.
        ChampionshipEventClassificationActivity classification = start(ChampionshipEventClassificationActivity.class, new Intent());
        // Gender headers and their events share one list, each header before its own events.
        assertEquals(Arrays.asList("Varones", "Fútbol Sub-14", "Atletismo 100 metros", "Damas", "Fútbol Femenino"), lines(screen(classification)));
        tap(screen(classification), "Atletismo 100 metros");
        // Tapping an event stores its id in Util.groupedEventMemory before the next screen opens.
        assertEquals("15", Util.groupedEventMemory.getId());
        // For a staff user the tap opens the admin detail of the event.
        ChampionshipEventDetailAdminActivity detail = next(classification);
        assertTrue(texts(screen(detail)).contains("María José Pérez"));
        // The admin detail has the same calendar page, which opens on the event's final.
        assertEquals(Arrays.asList("Final"), lines(page(detail, FragmentChampionshipCalendar.class)));

        // Clearing the static user makes the same screen behave as for a guest; the base class
        // restores it before the next test.
        Util.userLogin = null;
        tap(screen(classification), "Fútbol Femenino");
        // For a guest the tap starts the public event hub; only the started class is checked.
        assertEquals(ChampionshipEventDetailActivity.class.getName(), shadowOf(classification).getNextStartedActivity().getComponent().getClassName());
    }

    /** Delegations are searched, one opens with its sports, a sport with its teams, a team with its roster; a team is starred. */
    @Test
    public void delegationsSportsTeamsRosterAndFavouriteTeam() throws Exception {
        // The championship's delegations page is searched by name with a button, like the events
        // list.
        GeneralHomeActivity championship = openChampionship("Juegos Comunales 2024");
        View delegations = page(championship, FragmentChampionshipDelegations.class);
        ((EditText) delegations.findViewById(R.id.findDelegationEditText)).setText("Villa");
        delegations.findViewById(R.id.findButton).performClick();
        // Of the four delegations, one matches "Villa".
        waitForLines(delegations, Arrays.asList("Villa Esperanza"));
        tap(delegations, "Villa Esperanza");

        // A delegation opens with one tab for its sports' teams and one for its athletes.
        ChampionshipDelegationDetailActivity delegation = next(championship);
        assertEquals(Arrays.asList("Equipos", "Deportistas"), tabs(delegation));
        View sports = page(delegation, FragmentChampionshipDelegationSportTeam.class);
        // the fourth sport comes on the second page
        waitForLines(sports, Arrays.asList("Fútbol", "Vóleibol", "Atletismo", "Básquetbol"));
        tap(sports, "Fútbol");
        // A sport of the delegation opens the delegation's teams for that sport.
        Activity teams = next(delegation);
        View list = page(teams, FragmentDelegationTeams.class);
        assertEquals(Arrays.asList("Villa Esperanza Sub-14 - Villa Esperanza", "Villa Esperanza Adulto - Villa Esperanza"), lines(list));
        // The star is tapped on the row built by rows, so its own click handler stores the
        // favourite.
        rows(list, R.id.listView).get(0).findViewById(R.id.favImageView).performClick();
        // Mode 0 is MODE_PRIVATE; the app keeps favourites in this preferences file.
        SharedPreferences preferences = teams.getSharedPreferences("ligup.preferences", 0);
        // The favourites list holds keys, and each key holds the starred team's own entry.
        assertEquals("[\"teamFavorite:1\"]", preferences.getString("teamsFavorites", null));
        assertTrue(preferences.getString("teamFavorite:1", "").contains("Villa Esperanza Sub-14"));

        // Tapping a team opens its roster, the team's athletes.
        tap(list, "Villa Esperanza Sub-14 - Villa Esperanza");
        Activity roster = next(teams);
        assertEquals(Arrays.asList("Araya Lillo,Benjamín | Villa Esperanza Sub-14 - Villa Esperanza", "Tapia Vega,Matías | Villa Esperanza Sub-14 - Villa Esperanza",
                "Vidal Reyes,Tomás | Villa Esperanza Sub-14 - Villa Esperanza"), lines(page(roster, FragmentAthletesList.class)));
    }

    /** Athletes are listed and searched, one is starred and opens with its profile; offline, a profile never cached offers a reload. */
    @Test
    public void athletesSearchStarAndProfile() throws Exception {
        // This championship has a single modality, so its home shows events, teams and
        // participants tabs instead of sports and delegations.
        GeneralHomeActivity championship = openChampionship("Corrida Familiar Quilicura");
        assertEquals(Arrays.asList("Eventos", "Noticias", "Equipos", "Participantes", "Galería", "Municipio", "Deportes"), tabs(championship));
        View athletes = page(championship, FragmentAthletesList.class);
        // Athletes are shown as "surname,name | team - delegation", sorted by surname.
        assertEquals(Arrays.asList("Muñoz Díaz,Ana | Club Atlético Quilicura - Club Atlético Quilicura", "Soto Rojas,Juan | Runners Quilicura - Runners Quilicura",
                "Vidal Reyes,Tomás | Club Atlético Quilicura - Club Atlético Quilicura"), lines(athletes));
        ((EditText) athletes.findViewById(R.id.findDelegationEditText)).setText("Soto");
        // The search narrows the athletes by name on the button, as in the other lists.
        athletes.findViewById(R.id.findButton).performClick();
        waitForLines(athletes, Arrays.asList("Soto Rojas,Juan | Runners Quilicura - Runners Quilicura"));

        // The row is built by the adapter, so the star's click and the later item click both act
        // on this same view.
        View athlete = rows(athletes, R.id.listView).get(0);
        athlete.findViewById(R.id.favImageView).performClick();
        // The favourite key carries the athlete's id.
        assertEquals("[\"athleteFavorite:13\"]", championship.getSharedPreferences("ligup.preferences", 0).getString("athletesFavorites", null));
        // Going offline before opening the profile means the profile was never cached.
        online(false);
        ((AdapterView<?>) athletes.findViewById(R.id.listView)).performItemClick(athlete, 0, 0);
        final ChampionshipAthleteDetailActivity profile = next(championship);
        // never cached: the sections stand empty under their headers, with a reload
        assertTrue(profile.findViewById(R.id.reloadButton).isShown());
        assertEquals(Arrays.asList("Resultados | Campeonato/Prueba | Resultado", "Sin datos", "Participación | Detalle | Periodo", "Sin datos"), lines(screen(profile)).subList(6, 10));
        // Turning the network back on lets the reload button fetch the profile.
        online(true);
        click(profile, R.id.reloadButton);
        // The profile has ten lines both before and after the reload, so the wait ends when the
        // list is rebuilt at that length and is followed by the real assertions.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return lines(screen(profile)).size() == 10;
            }
        });
        List<String> details = lines(screen(profile));
        // The first two lines are the name with the athlete's role, and the gender.
        assertEquals(Arrays.asList("Soto Rojas, Juan | Deportista", "Género | Masculino"), details.subList(0, 2));
        // A result row shows the event, its stage, the mark and the place.
        assertEquals(Arrays.asList("Resultados | Campeonato/Prueba | Resultado", "10K - Carrera 10K | 52.40 (3° lugar)", "Participación | Detalle | Periodo"), details.subList(6, 9));
        // The participation row starts with the championship and the athlete's team, followed by
        // the period.
        assertTrue(details.get(9).startsWith("Corrida Familiar Quilicura - Runners Quilicura | "));
    }

    /** A single-modality championship's event hub adds a participants tab, the athletes of the event's sport. */
    @Test
    public void aSingleChampionshipsEventHubListsItsParticipants() throws Exception {
        // Events of this single-modality championship open the same hub as team events, with extra
        // tabs.
        GeneralHomeActivity championship = openChampionship("Corrida Familiar Quilicura");
        tap(page(championship, FragmentChampionshipEvents.class), "10K");
        ChampionshipEventDetailActivity hub = next(championship);
        // A participants tab sits third, after the calendar and the teams.
        assertEquals(Arrays.asList("Calendario", "Equipos", "Participantes", "Posiciones", "Galería"), tabs(hub).subList(0, 5));
        // The participants are the same athletes as the championship's own list.
        assertEquals(Arrays.asList("Muñoz Díaz,Ana | Club Atlético Quilicura - Club Atlético Quilicura", "Soto Rojas,Juan | Runners Quilicura - Runners Quilicura",
                "Vidal Reyes,Tomás | Club Atlético Quilicura - Club Atlético Quilicura"), lines(page(hub, FragmentAthletesList.class)));
    }

    /** The championship gate: a module under construction shows its message and opens nothing. */
    @Test
    public void aChampionshipModuleUnderConstructionOpensNothing() throws Exception {
        // The customer id is set before the home opens so the championship gate reads it when the
        // championship is tapped; the base class restores the field before the next test.
        Constants.customer_id = "41";
        GeneralHomeActivity home = openHome();
        tap(page(home, FragmentChampionshipChampionships.class), "Juegos Comunales 2024");
        // The gate shows an alert dialog with this message instead of opening the championship.
        assertEquals("Vista de campeonatos en desarrollo, proximamente disponible en siguientes versiones",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing was started, so no intent waits in the queue.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Offline, a championship's pages show what was cached online; what was never cached offers a reload. */
    @Test
    public void offlineChampionshipPagesShowTheirCache() throws Exception {
        // Each page is read online first, which fills the app's cache for it.
        GeneralHomeActivity online = openChampionship("Corrida Familiar Quilicura");
        List<String> events = lines(page(online, FragmentChampionshipEvents.class));
        List<String> teams = lines(page(online, FragmentDelegationTeams.class));
        List<String> athletes = lines(page(online, FragmentAthletesList.class));
        assertEquals(Arrays.asList("10K", "5K"), events);

        // Clearing the active network info makes the app see no connection at all, unlike
        // online(false) which marks the default network inactive.
        shadowOf((android.net.ConnectivityManager) online.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A new activity built from the same intent must load every page from the cache alone.
        GeneralHomeActivity offline = start(GeneralHomeActivity.class, online.getIntent());
        assertEquals(events, lines(page(offline, FragmentChampionshipEvents.class)));
        assertEquals(teams, lines(page(offline, FragmentDelegationTeams.class)));
        assertEquals(athletes, lines(page(offline, FragmentAthletesList.class)));
        // The second event was never opened online, so its calendar has nothing cached.
        tap(page(offline, FragmentChampionshipEvents.class), "5K");
        ChampionshipEventDetailActivity hub = next(offline);
        View calendar = page(hub, FragmentChampionshipCalendar.class);
        // Without cached data the calendar shows its reload button and hides its list.
        assertTrue(calendar.findViewById(R.id.reloadDateButton).isShown());
        assertFalse(calendar.findViewById(R.id.listView).isShown());
    }
}
