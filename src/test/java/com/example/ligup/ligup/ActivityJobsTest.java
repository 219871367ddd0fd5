/*
 * Runs end-to-end Robolectric scenarios of the activities module. Each test opens real screens
 * such as the home, the detail tabs, the RUT check, the participant form and the payment pages,
 * and drives them through clicks and typed text. It then checks both what they show and what the
 * backend at backend.baseUrl() serves afterwards. The private helpers at the end find the screens:
 * page and myList search the home's fragments, and tab searches the detail's fragmentList. count,
 * dialogSays and the inline Callables are the conditions handed to waitFor. Tests share state
 * through static Util and Constants fields and the ligup.preferences SharedPreferences, which
 * several of them set or assert.
 */
package com.example.ligup.ligup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ligup.ligup.models.entities.headers.ActivityHeader;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.payment.GeneralPaymentActivity;
import com.example.ligup.ligup.ui.modules.activities.FragmentActivityActivities;
import com.example.ligup.ligup.ui.modules.activities.actions.ActivityVerifyRutUserActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.ActivityDetailActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.information.FragmentActivityInformationDetail;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.information.detail.ActivityPaymentResumeMainActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.FragmentActivityParticipants;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.create.ActivityCreateParticipantActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.create.ActivityCreateParticipantAdapter;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.detail.ActivityUserDetailActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityJobsTest extends AppTest {

    /** The public list pages in as the load-more cell binds; a filter and then a search narrow it. */
    @Test
    public void browsePublicActivitiesLoadMoreFilterAndSearch() throws Exception {
        GeneralHomeActivity home = openHome();
        View fragment = page(home, FragmentActivityActivities.class).getView();
        final RecyclerView list = (RecyclerView) fragment.findViewById(R.id.listView);
        // Four rows are three activities plus the load-more cell, which titles reports as null.
        waitFor(count(list, 4));
        assertEquals(Arrays.asList("Escuela de Fútbol Infantil", "Taller de Zumba", "Yoga para Adultos Mayores", null), titles(list));
        // Binding that cell inside titles above is what asks for the next page; the list then
        // holds six rows.
        waitFor(count(list, 6));
        assertEquals("Básquetbol Quilicura", titles(list).get(5));
        final FragmentActivityActivities activities = page(home, FragmentActivityActivities.class);
        // Filtering starts only once the fragment's isLoadingData flag clears. That way the counts
        // awaited next come from the filter and not from a paging load still running.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !activities.isLoadingData;
            }
        });

        fragment.findViewById(R.id.filterFragment).findViewById(R.id.filterButton).performClick();
        // Idling the main looper lets the filter dialog fragment commit, so findFragmentByTag
        // below can find it.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = page(home, FragmentActivityActivities.class).getChildFragmentManager().findFragmentByTag("generalFilterFragment");
        // Row 1 of the filter dialog holds the day buttons; child 5 is Saturday, as asserted next.
        ViewGroup days = (ViewGroup) bind((RecyclerView) dialog.getView().findViewById(R.id.listView), 1).findViewById(R.id.optionsLineaLayout);
        assertEquals("Sábado", ((Button) days.getChildAt(5)).getText().toString());
        days.getChildAt(5).performClick();
        waitFor(count(list, 2));
        assertEquals(Arrays.asList("Natación Recreativa", "Ajedrez Comunitario"), titles(list));
        // The search applies on top of the Saturday filter and leaves one of its two activities.
        search(fragment, "ajedrez");
        waitFor(count(list, 1));
        assertEquals(Arrays.asList("Ajedrez Comunitario"), titles(list));
    }

    /** A logged-in user's own activities, paged; a stale token logs the user out. */
    @Test
    public void myActivitiesAndStaleTokenLogsOut() throws Exception {
        // After login the home carries a second FragmentActivityActivities, which myList picks by
        // its myActivities flag.
        GeneralHomeActivity home = logIn(openHome(), "coordinadora", "coordina123");
        final RecyclerView list = myList(home);
        waitFor(count(list, 4));
        // Laying out row 3 binds the load-more cell there. The condition below waits until
        // position 3 has turned into an ordinary row of view type 0, which means the page has been
        // appended.
        row(list, 3);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemViewType(3) == 0;
            }
        });
        assertEquals(Arrays.asList("Escuela de Fútbol Infantil", "Taller de Zumba", "Natación Recreativa", "Ajedrez Comunitario"), titles(list));

        // The token is replaced by one the backend refuses, so the next home's requests raise the
        // alert awaited below.
        Util.userLogin.setApi_token("caducado");
        final GeneralHomeActivity stale = start(GeneralHomeActivity.class, new Intent().putExtra("menuType", 2));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        // Confirming the alert must clear the login both in memory and in the stored preferences,
        // and then lead to a home with no user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Util.userLogin);
        assertFalse(stale.getSharedPreferences("ligup.preferences", 0).contains("user"));
        GeneralHomeActivity loggedOut = next(stale);
        // The login text confirms that the new home was built without a user.
        assertEquals("Iniciar sesión", text(loggedOut.getWindow().getDecorView(), R.id.loginTextView));
    }

    /** A card's heart follows and unfollows online; offline the follow is queued and the next start sends it. */
    @Test
    public void favouriteOnlineAndQueuedOffline() throws Exception {
        GeneralHomeActivity home = openHome();
        final SharedPreferences preferences = home.getSharedPreferences("ligup.preferences", 0);
        final RecyclerView list = publicList(home);
        waitFor(count(list, 4));
        View football = bind(list, 0);
        // Following is confirmed in two ways: a favorite:1 key in the preferences and the
        // backend's favorite field for activity 1.
        football.findViewById(R.id.favImageView).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return preferences.contains("favorite:1");
            }
        });
        assertEquals("true", activity("1").get("favorite").getAsString());
        // The same view is tapped again, so the heart toggles back and the key is removed.
        football.findViewById(R.id.favImageView).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !preferences.contains("favorite:1");
            }
        });
        assertEquals("false", activity("1").get("favorite").getAsString());

        // With the network off, the tap is only queued. The favoriteNotSaved string gains an entry
        // for activity 2 while the backend still says false.
        online(false);
        bind(list, 1).findViewById(R.id.favImageView).performClick();
        assertTrue(preferences.getString("favoriteNotSaved", "").contains("favoriteNotSaved:2"));
        assertEquals("false", activity("2").get("favorite").getAsString());
        online(true);
        // A fresh home start while online is what sends the queued follow.
        openHome();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return preferences.contains("favorite:2");
            }
        });
        // The backend's favorite field for activity 2 turns true only after that restart.
        assertEquals("true", activity("2").get("favorite").getAsString());
    }

    /** The modules chooser (a build with that module) opens the chosen module's home with its activities. */
    @Test
    public void moduleChooserOpensModuleHome() throws Exception {
        // Set before openHome so that the home is built with the flag on. It is a static field
        // shared with the rest of the code.
        Constants.activityModulePermisions = true;
        GeneralHomeActivity home = openHome();
        final RecyclerView modules = (RecyclerView) page(home, FragmentActivityModules.class).getView().findViewById(R.id.listView);
        // Four rows, of which only the first three names are checked.
        waitFor(count(modules, 4));
        assertEquals(Arrays.asList("Deportes", "Vida Sana", "Cultura"), Arrays.asList(text(bind(modules, 0), R.id.nameTextView), text(bind(modules, 1), R.id.nameTextView), text(bind(modules, 2), R.id.nameTextView)));
        // Row 1 is Vida Sana, whose home lists two activities.
        clickRow(modules, 1);
        GeneralHomeActivity module = next(home);
        RecyclerView list = (RecyclerView) page(module, FragmentActivityActivities.class).getView().findViewById(R.id.listView);
        waitFor(count(list, 2));
        assertEquals(Arrays.asList("Taller de Zumba", "Yoga para Adultos Mayores"), titles(list));
    }

    /** A sub-filter group (a build with that module) opens a home listing only that group's activities. */
    @Test
    public void subFilterGroupOpensFilteredHome() throws Exception {
        Constants.activitySubFilterPermisions = true;
        GeneralHomeActivity home = openHome();
        RecyclerView groups = (RecyclerView) page(home, FragmentActivitySubFilter.class).getView().findViewById(R.id.listView);
        waitFor(count(groups, 3));
        assertEquals(Arrays.asList("Niños y niñas", "Adultos", "Adultos mayores"), Arrays.asList(text(bind(groups, 0), R.id.nameTextView), text(bind(groups, 1), R.id.nameTextView), text(bind(groups, 2), R.id.nameTextView)));
        assertEquals("1", text(bind(groups, 0), R.id.counterTextView));
        // Row 2 is Adultos mayores, whose home lists only the yoga activity.
        clickRow(groups, 2);
        GeneralHomeActivity filtered = next(home);
        RecyclerView list = (RecyclerView) page(filtered, FragmentActivityActivities.class).getView().findViewById(R.id.listView);
        waitFor(count(list, 1));
        assertEquals(Arrays.asList("Yoga para Adultos Mayores"), titles(list));
    }

    /** A card opens the activity's detail; its Info tab lists the schedule, marks the place on the map, routes there and opens the documents. */
    @Test
    public void activityDetailInformationTab() throws Exception {
        GeneralHomeActivity home = openHome();
        RecyclerView list = publicList(home);
        waitFor(count(list, 4));
        // Row 0 is Escuela de Fútbol Infantil, as the title check confirms.
        clickRow(list, 0);
        ActivityDetailActivity detail = next(home);
        assertEquals("Escuela de Fútbol Infantil", ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
        FragmentActivityInformationDetail info = tab(detail, FragmentActivityInformationDetail.class);
        ViewGroup times = (ViewGroup) info.getView().findViewById(R.id.activity_information_activity_times_container);
        // Each schedule row splits its text into a key view for the day and a value view for the
        // hours, joined here with a space.
        assertEquals("Lunes 16:00 a 17:30", text(times.getChildAt(0), R.id.keyTextView) + " " + text(times.getChildAt(0), R.id.valueTextView));
        assertEquals("Miercoles 16:00 a 17:30", text(times.getChildAt(1), R.id.keyTextView) + " " + text(times.getChildAt(1), R.id.valueTextView));

        // A one-slot array lets the anonymous callback hand the map out, since captured locals
        // must be effectively final.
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
        // The delta of 1e-9 makes this an exact check of the stored latitude.
        assertEquals(-33.4052, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        info.getView().findViewById(R.id.routeButton).performClick();
        // The route button's intent carries the same coordinates as the marker.
        assertEquals("google.navigation:q=-33.4052,-70.7089&mode=w", shadowOf(detail).getNextStartedActivity().getData().toString());

        ViewGroup documents = (ViewGroup) info.getView().findViewById(R.id.activity_information_documents_container);
        assertEquals("Reglamento", text(documents.getChildAt(0), R.id.nameTextView));
        // The package manager is taught to resolve this viewing intent, so opening the document
        // finds an activity and the started intent can be read back.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ligup-v2.s3.amazonaws.com/documentos/reglamento-escuela.pdf"));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(open, viewer);
        documents.getChildAt(0).findViewById(R.id.documentButton).performClick();
        // The click must start exactly the intent registered above, compared by its data URI.
        assertEquals(open.getData(), shadowOf(detail).getNextStartedActivity().getData());
    }

    /** A paid ticket from the Info tab: RUT check, the form with its questions, photo and document, validation, reservation and the unpaid payment page. */
    @Test
    public void publicRegistrationToPayment() throws Exception {
        GeneralHomeActivity home = openHome();
        RecyclerView list = publicList(home);
        waitFor(count(list, 4));
        // Row 1 is Taller de Zumba, whose ticket is paid, as the fee panel shows later.
        clickRow(list, 1);
        ActivityDetailActivity detail = next(home);
        FragmentActivityInformationDetail info = tab(detail, FragmentActivityInformationDetail.class);
        info.getView().findViewById(R.id.registerButton).performClick();
        ActivityVerifyRutUserActivity verify = next(detail);

        ((EditText) verify.findViewById(R.id.rutTextView)).setText("12345678-9");
        // An invalid RUT is refused with a dialog before any form opens; the valid RUT and a birth
        // date come next.
        click(verify, R.id.findParticipantButton);
        assertEquals("RUT invalido, verifique y vuelva a intentarlo.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) verify.findViewById(R.id.rutTextView)).setText("7654321-6");
        // Months are zero-based, as in Calendar, so 1990, 2, 5 becomes 05/03/1990.
        pickDate(verify.findViewById(R.id.birthdateTextView), 1990, 2, 5);
        assertEquals("05/03/1990", ((EditText) verify.findViewById(R.id.birthdateTextView)).getText().toString());
        click(verify, R.id.findParticipantButton);
        final ActivityCreateParticipantActivity form = next(verify);

        RecyclerView questions = form.listView;
        List<String> names = new ArrayList<>();
        // Questions sit between the first two rows and the last row. Row 1 holds the photo and the
        // last row holds the continue button.
        for (int i = 2; i < questions.getAdapter().getItemCount() - 1; i++) names.add(text(bind(questions, i), R.id.questionTextView));
        assertEquals(Arrays.asList("* Nombre", "* Apellido paterno", "* Apellido materno", "Email", "* Fecha de nacimiento", "* Género", "* Nivel de experiencia", "Certificado médico"), names);
        answer(questions, 2, "Camila");
        answer(questions, 3, "Rojas");
        answer(questions, 4, "Soto");
        assertEquals("", ((EditText) bind(questions, 5).findViewById(R.id.descriptionEditText)).getText().toString());
        // The birth date entered on the RUT screen arrives prefilled.
        assertEquals("05/03/1990", ((EditText) bind(questions, 6).findViewById(R.id.descriptionEditText)).getText().toString());
        choose(questions, 7, 1);
        choose(questions, 8, 0);

        // Camera and storage permissions are granted, and MediaScanner is registered under
        // MediaStore.AUTHORITY, before the photo flow starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        bind(questions, 1).findViewById(R.id.photoImageView).performClick();
        // Item 0 of the chooser starts a camera intent. The test answers it as the camera would:
        // it writes a 40 by 30 PNG to the EXTRA_OUTPUT path and returns RESULT_OK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(form).getNextStartedActivity();
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());

        // A real PDF is written for the file picker to list, and the finally block deletes it
        // whatever the outcome.
        File document = new File("/mnt/certificado-medico.pdf");
        try {
            Files.write(document.toPath(), "%PDF-1.4 certificado".getBytes("UTF-8"));
            final Button link = (Button) bind(questions, 9).findViewById(R.id.linkButton);
            link.performClick();
            ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
            for (int i = 0; i < files.getAdapter().getCount(); i++) {
                // Entries are matched by the ending of their text, so the directory part does not
                // matter.
                if (files.getAdapter().getItem(i).toString().endsWith("certificado-medico.pdf")) files.performItemClick(null, i, i);
            }
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The attached file counts once the adapter's questionMemoryGlobal has an
                    // answer.
                    return form.listView.getAdapter() != null && ((ActivityCreateParticipantAdapter) form.listView.getAdapter()).questionMemoryGlobal.getAnswer() != null;
                }
            });
        } finally {
            document.delete();
        }

        bind(questions, questions.getAdapter().getItemCount() - 1).findViewById(R.id.continueButton).performClick();
        ActivityPaymentResumeMainActivity resume = next(form);
        assertEquals("Mensualidad", ((TextView) resume.findViewById(R.id.ticketTextView)).getText().toString());
        // A paid ticket shows the fee panel; the free-ticket test expects it GONE.
        assertEquals(View.VISIBLE, resume.findViewById(R.id.feeLinearLayout).getVisibility());
        click(resume, R.id.continueButton);
        GeneralPaymentActivity payment = next(resume);
        // The payment page is fetched over HTTP from the URL its WebView last loaded. Its HTML
        // must show the amount and the unpaid state.
        String page = shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        String html = new String(readAll(connection.getInputStream()), "UTF-8");
        assertTrue(html, html.contains("Monto: $7.000") && html.contains("No pagado"));
    }

    /** Staff open their activity's participants, a participant's detail, and an edit of a text and a choice that the stand-in keeps. */
    @Test
    public void staffParticipantsDetailAndEdit() throws Exception {
        GeneralHomeActivity home = logIn(openHome(), "coordinadora", "coordina123");
        RecyclerView mine = myList(home);
        waitFor(count(mine, 4));
        // Row 0 of the staff's own list opens the football activity's detail, whose participants
        // tab is then read.
        clickRow(mine, 0);
        ActivityDetailActivity detail = next(home);
        FragmentActivityParticipants participants = tab(detail, FragmentActivityParticipants.class);
        final RecyclerView list = (RecyclerView) participants.getView().findViewById(R.id.participantsListView);
        // Four rows, of which the first three names are checked; row 2 is Pedro.
        waitFor(count(list, 4));
        assertEquals(Arrays.asList("Camila", "Diego", "Pedro"), Arrays.asList(text(bind(list, 0), R.id.participantNameTextView), text(bind(list, 1), R.id.participantNameTextView), text(bind(list, 2), R.id.participantNameTextView)));
        clickRow(list, 2);
        ActivityUserDetailActivity person = next(detail);
        assertEquals("Pedro Rojas Castro", ((TextView) person.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(Arrays.asList("RUT 15234567-4", "Fecha de nacimiento 10 mayo 2013", "Telefono +56 9 5555 0004", "Género Masculino", "Talla de polera M", "Teléfono de emergencia +56 9 1111 2222"), rows((ListView) person.findViewById(R.id.listView)));

        click(person, R.id.editButton);
        final ActivityCreateParticipantActivity form = next(person);
        // The edit form fills in asynchronously, so its list is awaited before rows are read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return form.listView.getVisibility() == View.VISIBLE && form.listView.getAdapter() != null;
            }
        });
        RecyclerView questions = form.listView;
        int last = questions.getAdapter().getItemCount() - 1;
        assertEquals("Pedro", text(scrollTo(questions, 2), R.id.descriptionEditText));
        ((ViewGroup) scrollTo(questions, 8).findViewById(R.id.optionsLineaLayout)).getChildAt(2).findViewById(R.id.optionButton).performClick();
        ((EditText) scrollTo(questions, 9).findViewById(R.id.descriptionEditText)).setText("+56 9 3333 4444");
        // Scrolling to the end and back recycles rows 8 and 9. The checks below then prove that
        // the edited size and phone survive rebinding, not just the first binding.
        scrollTo(questions, last);
        scrollTo(questions, 0);
        ViewGroup sizes = (ViewGroup) scrollTo(questions, 8).findViewById(R.id.optionsLineaLayout);
        assertEquals(View.VISIBLE, ((View) sizes.getParent()).getVisibility());
        assertEquals(3, sizes.getChildCount());
        assertEquals("1", sizes.getChildAt(2).findViewById(R.id.radioButton).getTag());
        View phone = scrollTo(questions, 9).findViewById(R.id.descriptionEditText);
        assertEquals(View.VISIBLE, phone.getVisibility());
        // The phone field must stay a plain typed field: focusable and with no click listener.
        assertTrue(phone.isFocusable() && !phone.hasOnClickListeners());
        assertEquals("+56 9 3333 4444", ((EditText) phone).getText().toString());
        scrollTo(questions, last).findViewById(R.id.continueButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Saving succeeds once an alert titled Exito shows; confirming it finishes the
                // form.
                return ShadowAlertDialog.getLatestAlertDialog() != null && "Exito".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        // A fresh detail screen shows the values the backend now keeps: the new emergency phone
        // and size L.
        ActivityUserDetailActivity edited = start(ActivityUserDetailActivity.class, new Intent());
        List<String> shown = rows((ListView) edited.findViewById(R.id.listView));
        assertTrue(shown.toString(), shown.contains("Teléfono de emergencia +56 9 3333 4444") && shown.contains("Talla de polera L"));
    }

    /** Lists are read back from their cache offline, the next page too when the list lays out its load-more row; a page never cached shows the reload button, which retries. */
    @Test
    public void activityListsFallBackToTheirCacheOffline() throws Exception {
        RecyclerView first = publicList(openHome());
        waitFor(count(first, 4));
        // titles binds the load-more cell, so the second page is fetched, and so cached, before
        // going offline.
        titles(first);
        waitFor(count(first, 6));
        online(false);
        GeneralHomeActivity offline = start(GeneralHomeActivity.class, new Intent().putExtra("menuType", 2));
        View fragment = page(offline, FragmentActivityActivities.class).getView();
        RecyclerView list = (RecyclerView) fragment.findViewById(R.id.listView);
        waitFor(count(list, 4));
        // Laying out row 0 lets the load-more cell ask for page two, which now comes from the
        // cache.
        row(list, 0);
        waitFor(count(list, 6));
        assertEquals(titles(first), titles(list));

        // A search for yoga was never cached, so the fragment shows its reload button. Once back
        // online, the retry brings the one match.
        search(fragment, "yoga");
        View reload = fragment.findViewById(R.id.hideKeyboardView).findViewById(R.id.reloadButton);
        assertEquals(View.VISIBLE, reload.getVisibility());
        online(true);
        reload.performClick();
        waitFor(count(list, 1));
        assertEquals(Arrays.asList("Yoga para Adultos Mayores"), titles(list));
    }

    /** An unfollow made offline is queued with the follower's id and sent on the next start. */
    @Test
    public void offlineUnfollowIsSentOnTheNextStart() throws Exception {
        // Activity 3 is followed on the backend first, so its card's heart starts on and the
        // offline tap is an unfollow.
        post("rest/mobile/devices/follows/create", "{\"entity_type\":\"Activity\",\"entity_id\":\"3\"}");
        GeneralHomeActivity home = openHome();
        final SharedPreferences preferences = home.getSharedPreferences("ligup.preferences", 0);
        RecyclerView list = publicList(home);
        waitFor(count(list, 4));
        online(false);
        bind(list, 2).findViewById(R.id.favImageView).performClick();
        // What gets queued is the follow's favoriteId as the backend reports it, under the key
        // favoriteDeselectNotSaved:3.
        assertEquals(activity("3").get("favoriteId").getAsString(), preferences.getString("favoriteDeselectNotSaved:3", null));
        online(true);
        openHome();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return activity("3").get("favorite").getAsString().equals("false");
            }
        });
        // After sending, the entry is gone from the favoriteDeselectNotSaved string.
        assertFalse(preferences.getString("favoriteDeselectNotSaved", "").contains("favoriteDeselectNotSaved:3"));
    }

    /** A free ticket: the stand-in's refusals (already registered, age) and the form's own (a required answer) show their messages; then the reservation is confirmed without payment. */
    @Test
    public void freeTicketRefusalsThenConfirmation() throws Exception {
        // The RUT screen is started directly, so Util.activityEntry, the ticket and
        // parentEditProfile are set by hand from the backend's activity 1 and its first ticket.
        Util.activityEntry = ActivityHeader.create(get("rest/activities/1").toString()).getData();
        Util.activityTicketEntry = Util.activityEntry.getTickets().get(0);
        Util.parentEditProfile = "frontend";
        ActivityVerifyRutUserActivity verify = start(ActivityVerifyRutUserActivity.class, new Intent());
        ((EditText) verify.findViewById(R.id.rutTextView)).setText("15234567-4");
        click(verify, R.id.findParticipantButton);
        // A RUT already registered for activity 1 is refused before the form opens.
        waitFor(dialogSays("El participante con RUT 15234567-4 ya está inscrito en esta actividad"));
        ((EditText) verify.findViewById(R.id.rutTextView)).setText("8765432-K");
        click(verify, R.id.findParticipantButton);
        ActivityCreateParticipantActivity form = next(verify);

        RecyclerView questions = form.listView;
        // The save button is taken from the last row once and reused; every row is then bound once
        // before the first save.
        Button save = (Button) bind(questions, questions.getAdapter().getItemCount() - 1).findViewById(R.id.continueButton);
        for (int i = 0; i < questions.getAdapter().getItemCount(); i++) bind(questions, i);
        save.performClick();
        // The first refusal names the first missing required answer.
        waitFor(dialogSays("Pregunta obligatoria: Nombre"));
        answer(questions, 2, "Tomás");
        answer(questions, 3, "Vidal");
        answer(questions, 4, "Reyes");
        choose(questions, 7, 0);
        choose(questions, 8, 1);
        answer(questions, 9, "+56 9 2222 3333");
        // A 1990 birth date is outside the ticket's 6 to 14 age range and is refused.
        pickDate(bind(questions, 6).findViewById(R.id.descriptionEditText), 1990, 0, 10);
        save.performClick();
        waitFor(dialogSays("La entrada \"Inscripción general\" es para edades entre 6 y 14 años"));
        // Example: 10 January, ten years before the current year, gives an age of 9 or 10,
        // depending on whether that date has passed this year. Both are within range.
        pickDate(bind(questions, 6).findViewById(R.id.descriptionEditText), Calendar.getInstance().get(Calendar.YEAR) - 10, 0, 10);
        save.performClick();
        ActivityPaymentResumeMainActivity resume = next(form);
        // For a free ticket the summary hides the fee panel, and continue reserves at once with no
        // payment page.
        assertEquals(View.GONE, resume.findViewById(R.id.feeLinearLayout).getVisibility());
        click(resume, R.id.continueButton);
        waitFor(dialogSays("Se ha creado tu reserva con éxito."));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the reservation dialog starts the home, and the backend's count for activity
        // 1 has become 5.
        assertEquals(GeneralHomeActivity.class.getName(), shadowOf(resume).getNextStartedActivity().getComponent().getClassName());
        assertEquals("5", activity("1").get("registrations_count").getAsString());
    }

    /**
     * A condition matching the latest alert dialog while it shows exactly this message.
     * String.valueOf turns a null message into the text null, which matches none of the messages
     * checked here.
     */
    private static Callable<Boolean> dialogSays(final String message) {
        return new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        };
    }

    private static RecyclerView publicList(GeneralHomeActivity home) {
        return (RecyclerView) page(home, FragmentActivityActivities.class).getView().findViewById(R.id.listView);
    }

    /** Types in the list's search box and presses search. */
    private static void search(View fragment, String text) {
        // Idling the main looper after the click lets posted main-thread work run before the
        // caller checks the list.
        View filter = fragment.findViewById(R.id.filterFragment);
        ((EditText) filter.findViewById(R.id.searchEditText)).setText(text);
        filter.findViewById(R.id.searchButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView myList(GeneralHomeActivity home) {
        // Picks the FragmentActivityActivities whose myActivities flag is set, unlike page, which
        // returns the first instance of the type.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentActivityActivities && ((FragmentActivityActivities) f).myActivities) return (RecyclerView) f.getView().findViewById(R.id.listView);
        }
        // Fails the test with an AssertionError instead of returning null.
        throw new AssertionError("no Mis Actividades");
    }

    private static <T extends Fragment> T tab(ActivityDetailActivity detail, Class<T> type) {
        // Searches detail.fragmentList rather than the fragment manager.
        for (Fragment f : detail.fragmentList) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built with no convertView, so rows are read without laying out the
            // ListView.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.leftTextView) + " " + text(row, R.id.rightTextView));
        }
        return rows;
    }

    /**
     * Overloaded with answer(HttpURLConnection); this one types into a question row's text field.
     */
    private static void answer(RecyclerView questions, int position, String value) {
        ((EditText) bind(questions, position).findViewById(R.id.descriptionEditText)).setText(value);
    }

    private static void choose(RecyclerView questions, int position, int option) {
        ViewGroup options = (ViewGroup) bind(questions, position).findViewById(R.id.optionsLineaLayout);
        options.getChildAt(option).findViewById(R.id.optionButton).performClick();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    /** Taps a row of a laid-out list, where the adapter's click reads the row's position. */
    private static void clickRow(RecyclerView list, int position) {
        // Measuring at exactly 480 by 4000 pixels and laying out creates view holders for the
        // positions that fit. That keeps findViewHolderForAdapterPosition from returning null for
        // the early rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity as the stand-in serves it now. */
    private JsonObject activity(String id) throws Exception {
        return get("rest/activities/" + id).getAsJsonObject("data");
    }

    private JsonObject get(String path) throws Exception {
        // Each request opens a new connection to the backend's base URL plus the path.
        return answer((HttpURLConnection) new URL(backend.baseUrl() + path).openConnection());
    }

    private JsonObject post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        // Output must be enabled before getOutputStream is called; reading the response in answer
        // then completes the exchange.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(json.getBytes("UTF-8"));
        return answer(connection);
    }

    private static JsonObject answer(HttpURLConnection connection) throws Exception {
        // The whole response body must be one JSON object, or getAsJsonObject throws;
        // try-with-resources closes the reader.
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(GeneralHomeActivity home, Class<T> type) {
        // The unchecked cast is covered by the isInstance check, and the first match in fragment
        // order wins.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Callable<Boolean> count(final RecyclerView list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Besides the item count, the list must be visible and have an adapter, so a
                // hidden list of the right size does not count.
                return list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getItemCount() == n;
            }
        };
    }

    /** Lays the list out, where a load-more cell asks for the next page, and reads every row's title; a load-more cell is null. */
    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView list) {
        row(list, 0);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) titles.add(text(bind(list, i), R.id.activityTitle));
        return titles;
    }
}
