package com.example.ligup.ligup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.login.GeneralLoginActivity;
import com.example.ligup.ligup.ui.modules.activities.FragmentActivityActivities;
import com.example.ligup.ligup.ui.modules.activities.detail.ActivityDetailActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.information.FragmentActivityInformationDetail;
import com.example.ligup.ligup.ui.modules.activities.subFilter.FragmentActivitySubFilter;
import com.example.ligup.ligup.ui.modules.activityModules.FragmentActivityModules;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityJobsTest extends AppTest {

    /** A1: the public list pages in as the load-more cell binds, and a search narrows it. */
    @Test
    public void browsePublicActivitiesLoadMoreAndSearch() throws Exception {
        GeneralHomeActivity home = openHome();
        FragmentActivityActivities fragment = page(home, FragmentActivityActivities.class);
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.listView);
        waitFor(count(list, 4));
        assertEquals(Arrays.asList("Escuela de Fútbol Infantil", "Taller de Zumba", "Yoga para Adultos Mayores", null), titles(list));
        waitFor(count(list, 6));
        assertEquals("Básquetbol Quilicura", titles(list).get(5));

        View filter = fragment.getView().findViewById(R.id.filterFragment);
        ((EditText) filter.findViewById(R.id.searchEditText)).setText("zumba");
        filter.findViewById(R.id.searchButton).performClick();
        waitFor(count(list, 1));
        assertEquals(Arrays.asList("Taller de Zumba"), titles(list));
    }

    /** A2: a logged-in user's own activities, paged; a stale token logs the user out. */
    @Test
    public void myActivitiesAndStaleTokenLogsOut() throws Exception {
        long t0 = System.currentTimeMillis();
        GeneralHomeActivity home = logIn("coordinadora", "coordina123");
        System.out.println("LOGGED t="+(System.currentTimeMillis()-t0));
        FragmentActivityActivities mine = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof FragmentActivityActivities && ((FragmentActivityActivities) f).myActivities) mine = (FragmentActivityActivities) f;
        final RecyclerView list = (RecyclerView) mine.getView().findViewById(R.id.listView);
        waitFor(count(list, 4));
        bind(list, 3);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemViewType(3) == 0;
            }
        });
        assertEquals(Arrays.asList("Escuela de Fútbol Infantil", "Taller de Zumba", "Natación Recreativa", "Ajedrez Comunitario"), titles(list));

        Util.userLogin.setApi_token("caducado");
        final GeneralHomeActivity stale = start(GeneralHomeActivity.class, new Intent().putExtra("menuType", 2));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        System.out.println("DIALOG " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()+" t="+(System.currentTimeMillis()-t0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Util.userLogin);
        assertFalse(stale.getSharedPreferences("ligup.preferences", 0).contains("user"));
        GeneralHomeActivity loggedOut = next(stale);
        assertEquals("Iniciar sesión", text(loggedOut.getWindow().getDecorView(), R.id.loginTextView));
    }

    /** A3: a card's heart follows and unfollows online; offline the follow is queued and the next start sends it. */
    @Test
    public void favouriteOnlineAndQueuedOffline() throws Exception {
        GeneralHomeActivity home = openHome();
        final SharedPreferences preferences = home.getSharedPreferences("ligup.preferences", 0);
        final RecyclerView list = (RecyclerView) page(home, FragmentActivityActivities.class).getView().findViewById(R.id.listView);
        waitFor(count(list, 4));
        View football = bind(list, 0);
        football.findViewById(R.id.favImageView).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return preferences.contains("favorite:1");
            }
        });
        assertEquals("true", activity("1").get("favorite").getAsString());
        football.findViewById(R.id.favImageView).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !preferences.contains("favorite:1");
            }
        });
        assertEquals("false", activity("1").get("favorite").getAsString());

        online(false);
        bind(list, 1).findViewById(R.id.favImageView).performClick();
        assertTrue(preferences.getString("favoriteNotSaved", "").contains("favoriteNotSaved:2"));
        assertEquals("false", activity("2").get("favorite").getAsString());
        online(true);
        openHome();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return preferences.contains("favorite:2");
            }
        });
        assertEquals("true", activity("2").get("favorite").getAsString());
    }

    /** A4: the modules chooser (a build with that module) opens the chosen module's home with its activities. */
    @Test
    public void moduleChooserOpensModuleHome() throws Exception {
        Constants.activityModulePermisions = true;
        GeneralHomeActivity home = openHome();
        final RecyclerView modules = (RecyclerView) page(home, FragmentActivityModules.class).getView().findViewById(R.id.listView);
        waitFor(count(modules, 4));
        assertEquals(Arrays.asList("Deportes", "Vida Sana", "Cultura"), Arrays.asList(text(bind(modules, 0), R.id.nameTextView), text(bind(modules, 1), R.id.nameTextView), text(bind(modules, 2), R.id.nameTextView)));
        clickRow(modules, 1);
        GeneralHomeActivity module = next(home);
        RecyclerView list = (RecyclerView) page(module, FragmentActivityActivities.class).getView().findViewById(R.id.listView);
        waitFor(count(list, 2));
        assertEquals(Arrays.asList("Taller de Zumba", "Yoga para Adultos Mayores"), titles(list));
    }

    /** A5: a sub-filter group (a build with that module) opens a home listing only that group's activities. */
    @Test
    public void subFilterGroupOpensFilteredHome() throws Exception {
        Constants.activitySubFilterPermisions = true;
        GeneralHomeActivity home = openHome();
        RecyclerView groups = (RecyclerView) page(home, FragmentActivitySubFilter.class).getView().findViewById(R.id.listView);
        waitFor(count(groups, 3));
        assertEquals(Arrays.asList("Niños y niñas", "Adultos", "Adultos mayores"), Arrays.asList(text(bind(groups, 0), R.id.nameTextView), text(bind(groups, 1), R.id.nameTextView), text(bind(groups, 2), R.id.nameTextView)));
        assertEquals("1", text(bind(groups, 0), R.id.counterTextView));
        clickRow(groups, 2);
        GeneralHomeActivity filtered = next(home);
        RecyclerView list = (RecyclerView) page(filtered, FragmentActivityActivities.class).getView().findViewById(R.id.listView);
        waitFor(count(list, 1));
        assertEquals(Arrays.asList("Yoga para Adultos Mayores"), titles(list));
    }

    /** A6: a card opens the activity's detail; its Info tab lists the schedule, marks the place on the map, routes there and opens the documents. */
    @Test
    public void activityDetailInformationTab() throws Exception {
        GeneralHomeActivity home = openHome();
        RecyclerView list = (RecyclerView) page(home, FragmentActivityActivities.class).getView().findViewById(R.id.listView);
        waitFor(count(list, 4));
        clickRow(list, 0);
        ActivityDetailActivity detail = next(home);
        assertEquals("Escuela de Fútbol Infantil", ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
        FragmentActivityInformationDetail info = null;
        for (Fragment f : detail.fragmentList) if (f instanceof FragmentActivityInformationDetail) info = (FragmentActivityInformationDetail) f;
        ViewGroup times = (ViewGroup) info.getView().findViewById(R.id.activity_information_activity_times_container);
        assertEquals("Lunes 16:00 a 17:30", text(times.getChildAt(0), R.id.keyTextView) + " " + text(times.getChildAt(0), R.id.valueTextView));
        assertEquals("Miercoles 16:00 a 17:30", text(times.getChildAt(1), R.id.keyTextView) + " " + text(times.getChildAt(1), R.id.valueTextView));

        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) info.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map[0] != null && map[0].getMarkers().size() == 1;
            }
        });
        assertEquals(-33.4052, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        info.getView().findViewById(R.id.routeButton).performClick();
        assertEquals("google.navigation:q=-33.4052,-70.7089&mode=w", shadowOf(detail).getNextStartedActivity().getData().toString());

        ViewGroup documents = (ViewGroup) info.getView().findViewById(R.id.activity_information_documents_container);
        assertEquals("Reglamento", text(documents.getChildAt(0), R.id.nameTextView));
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ligup-v2.s3.amazonaws.com/documentos/reglamento-escuela.pdf"));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(open, viewer);
        documents.getChildAt(0).findViewById(R.id.documentButton).performClick();
        assertEquals(open.getData(), shadowOf(detail).getNextStartedActivity().getData());
    }

    /** Taps a row of a laid-out list, where the adapter's click reads the row's position. */
    private static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(on);
    }

    /** The activity as the stand-in serves it now. */
    private JsonObject activity(String id) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "rest/activities/" + id).openConnection();
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(reader).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** Logs in from home's lateral menu, as S7 does, and returns the home it opens. */
    private static GeneralHomeActivity logIn(String username, String password) throws Exception {
        long t0 = System.currentTimeMillis();
        GeneralHomeActivity home = openHome();
        System.out.println("HOME t="+(System.currentTimeMillis()-t0));
        click(home, R.id.loginButton);
        GeneralLoginActivity login = next(home);
        System.out.println("LOGIN t="+(System.currentTimeMillis()-t0));
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        click(login, R.id.loginButton);
        return next(login);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(GeneralHomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Callable<Boolean> count(final RecyclerView list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getItemCount() == n;
            }
        };
    }

    /** Binds every row as the list would; a load-more cell is null. */
    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) titles.add(text(bind(list, i), R.id.activityTitle));
        return titles;
    }

    @SuppressWarnings("unchecked")
    private static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        TextView text = (TextView) view.findViewById(id);
        return text == null ? null : text.getText().toString();
    }
}
