/*
 * Drives the activity detail screen and the screens it opens under Robolectric, logged in as a
 * coordinator or a teacher, and checks what each staff task shows, saves and sends. Each test
 * reaches its screen through openMyActivity and tab, moves on with next and click, and uses
 * waitFor wherever a load finishes later. Lists go through layout at a fixed tall size, so every
 * row is a laid-out child that texts, row and question can find by the text a view shows. Tests
 * share state through Util's static fields, the "ligup.preferences" store and the system
 * properties that offline and stored read. Alerts are read and answered only through dialogMessage
 * and press, which wait for the latest showing alert.
 */
package com.example.ligup.ligup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.ligup.ligup.models.entities.objects.ActivitySessionEntry;
import com.example.ligup.ligup.models.entities.objects.ActivityTimeEntry;
import com.example.ligup.ligup.models.entities.objects.AttendancesNumbers;
import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.FragmentActivityActivities;
import com.example.ligup.ligup.ui.modules.activities.detail.ActivityDetailActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.create.ActivityCreateParticipantActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.session.detail.ActivitySessionDetailActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.ProgressIndicator;
import com.example.ligup.ligup.util.Util;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The staff jobs of an activity's detail screen, run as the coordinator or the teacher. */
public class ActivityStaffJobsTest extends AppTest {

    /** Tickets (the paid one, for women, closed to staff) → the free one → verify a new RUT → the form → reservation; the list shows the new participant. */
    @Test
    public void addsParticipantThroughTicketsVerifyAndCreate() throws Exception {
        // The coordinator login is used because the add button on the participants page is only
        // pressed, never hidden, in this role.
        ActivityDetailActivity detail = openMyActivity(logIn(openHome(), "coordinadora", "coordina123"), "Taller de Zumba");
        Fragment participants = tab(detail, "Participantes");
        final RecyclerView list = filled((RecyclerView) participants.getView().findViewById(R.id.participantsListView));
        // Before the reservation the list holds exactly one participant, so the final wait can
        // expect exactly one more after a restart.
        assertEquals(Arrays.asList("Ana"), texts(list, R.id.participantNameTextView));
        participants.getView().findViewById(R.id.addButton).performClick();
        Activity tickets = next(detail);
        RecyclerView ticketList = filled((RecyclerView) tickets.findViewById(R.id.listView));
        // The order shows both tickets are listed, the closed paid one included; texts keeps the
        // adapter's row order.
        assertEquals(Arrays.asList("No disponible para la compra por administración", "Clase de prueba"), texts(ticketList, R.id.nameTextView));
        assertEquals("Mujeres", text(row(ticketList, R.id.nameTextView, "No disponible para la compra por administración"), R.id.tag3TextView));
        // Only the free ticket's own button is pressed; the row is found by its name, not its
        // position.
        row(ticketList, R.id.nameTextView, "Clase de prueba").findViewById(R.id.ticketButton).performClick();

        Activity verify = next(tickets);
        ((EditText) verify.findViewById(R.id.rutTextView)).setText("7654321-6");
        click(verify, R.id.findParticipantButton);
        // A RUT the server does not know leads from the verification to the creation form rather
        // than to an error alert.
        Activity create = next(verify);
        RecyclerView form = filled((RecyclerView) create.findViewById(R.id.listView));
        // The name field starts empty, so nothing from an earlier participant is carried into the
        // form for a new RUT.
        assertEquals("", ((TextView) question(form, "Nombre").findViewById(R.id.descriptionEditText)).getText().toString());
        type(form, "Nombre", "Tomás");
        type(form, "Apellido paterno", "Reyes");
        type(form, "Apellido materno", "Vidal");
        type(form, "Email", "tomas@correo.example");
        // The date goes through the date field's own picker rather than setText, so the form
        // stores it the way a user would enter it.
        pickDate(question(form, "Fecha de nacimiento").findViewById(R.id.descriptionEditText), 1990, 4, 20);
        choose(form, "Género", "Masculino");
        choose(form, "Nivel de experiencia", "Intermedio");
        // The continue button sits in the form's last row; filled laid the list out tall enough
        // for that row to exist as a child.
        form.findViewById(R.id.continueButton).performClick();

        Activity resume = next(create);
        // The summary screen still names the ticket picked two screens earlier.
        assertEquals("Clase de prueba", ((TextView) resume.findViewById(R.id.ticketTextView)).getText().toString());
        click(resume, R.id.continueButton);
        assertEquals("Se ha creado tu reserva con éxito.", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting the success alert closes the summary screen.
        assertTrue(resume.isFinishing());
        // Calling onRestart on the detail screen stands in for returning to it, which is what
        // makes the participants list load again.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(detail);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list is laid out again on each poll, because new rows become children only
                // after a layout pass.
                return texts(layout(list), R.id.participantNameTextView).equals(Arrays.asList("Ana", "Tomás"));
            }
        });
    }

    /** The connection lost as the first page of participants comes in ends the list at that page, with no copy of the next one to load. */
    @Test
    public void participantsStopPagingOfflineWithoutACopyOfTheNextPage() throws Exception {
        // Logging in happens before going offline, so only the participants page load runs without
        // a connection.
        GeneralHomeActivity home = logIn(openHome(), "coordinadora", "coordina123");
        offline(true);
        ActivityDetailActivity detail = openMyActivity(home, "Escuela de Fútbol Infantil");
        Fragment participants = tab(detail, "Participantes");
        // The connection comes back before the reload, so the first page loads over the network.
        offline(false);
        participants.getView().findViewById(R.id.reloadOfflineButton).performClick();
        // The connection drops once the first page is in, before its load-more row asks for the next one.
        android.content.SharedPreferences preferences = detail.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE);
        // The loop has a 30 second wall-clock limit; when it runs out, the assertion below runs
        // against whatever has loaded.
        long deadline = System.currentTimeMillis() + 30000;
        // The first page counts as in once its copy for this activity is in the preferences under
        // "participants:1:" plus the activity id.
        while (!preferences.contains("participants:1:" + Util.activityEntry.getId()) && System.currentTimeMillis() < deadline) {
            // The loop runs one main-looper task at a time and sleeps 20 ms only when the looper
            // is idle, so it stops right after the page is stored and before a later task can run.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The phone goes offline before the list is laid out, so a load-more request made while
        // rows bind finds no connection.
        offline(true);
        RecyclerView list = layout((RecyclerView) participants.getView().findViewById(R.id.participantsListView));
        // The count is read after a fresh layout, so any row the adapter adds or removes on
        // binding is included.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** The verification refuses a RUT that fails its check digit on the phone, and shows the server's reason for one already registered. */
    @Test
    public void verificationRefusesAnInvalidRutAndOneAlreadyRegistered() throws Exception {
        // Each test logs in again and reads what the server sends, so nothing carries over from
        // the test before.
        ActivityDetailActivity detail = openMyActivity(logIn(openHome(), "coordinadora", "coordina123"), "Escuela de Fútbol Infantil");
        tab(detail, "Participantes").getView().findViewById(R.id.addButton).performClick();
        // The activity's only ticket is free, so the tickets screen opens the verification at once.
        Activity verify = next(next(detail));
        ((EditText) verify.findViewById(R.id.rutTextView)).setText("12345678-9");
        click(verify, R.id.findParticipantButton);
        // This alert appears with no server round trip, and the screen stays on the verification.
        assertEquals("RUT invalido, verifique y vuelva a intentarlo.", dialogMessage());
        ((EditText) verify.findViewById(R.id.rutTextView)).setText("16789012-1");
        click(verify, R.id.findParticipantButton);
        // The wait compares the exact text, because the earlier refusal can still be the latest
        // showing alert when polling starts.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return dialogMessage().equals("El participante con RUT 16789012-1 ya está inscrito en esta actividad");
            }
        });
        // Neither refusal opened a further screen from the verification.
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    /** On the foreign tab the lookup sends the foreign document, and the form opens for it. */
    @Test
    public void verificationLooksUpAForeignDocument() throws Exception {
        ActivityDetailActivity detail = openMyActivity(logIn(openHome(), "coordinadora", "coordina123"), "Escuela de Fútbol Infantil");
        tab(detail, "Participantes").getView().findViewById(R.id.addButton).performClick();
        Activity verify = next(next(detail));
        // The foreign tab swaps the RUT field for the document field and the two spinners read
        // below.
        click(verify, R.id.foreingButton);
        ((EditText) verify.findViewById(R.id.foreingIdentityTextView)).setText("AB123456");
        Spinner type = (Spinner) verify.findViewById(R.id.typeSpinner);
        Spinner country = (Spinner) verify.findViewById(R.id.countrySpinner);
        // Index 1 is chosen in each spinner, and the assertion below names the items this gives.
        type.setSelection(1);
        country.setSelection(1);
        // Idling the main looper lets the spinners' selection listeners run before the selections
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Pasaporte", "Argentina"), Arrays.asList(type.getSelectedItem(), country.getSelectedItem()));
        click(verify, R.id.findParticipantButton);
        // A foreign document the server does not know also opens the creation form.
        assertEquals(ActivityCreateParticipantActivity.class, next(verify).getClass());
        // The document is kept in Util.rutParticipantCreate for the creation form, even though it
        // is not a RUT.
        assertEquals("AB123456", Util.rutParticipantCreate);
    }

    /** The lateral menu's search by name lists every match; a match opens its detail. */
    @Test
    public void findsParticipantsByNameAndOpensOne() throws Exception {
        // The permission flag is set before the login, because the lateral menu is built for the
        // user who logs in.
        Constants.findParticipantPermisions = true;
        GeneralHomeActivity home = logIn(openHome(), "coordinadora", "coordina123");
        click(home, R.id.menuButton);
        ListView menu = (ListView) home.findViewById(R.id.lateralMenuView).findViewById(R.id.listView);
        // The menu holds exactly one entry, so position 0 is the participant search.
        assertEquals(1, menu.getAdapter().getCount());
        // performItemClick needs a row view, so the adapter builds one for position 0.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Activity find = next(home);
        // The search is given in lower case, and the wait below expects both matches with their
        // names as the server sends them.
        Activity found = search(find, "rojas");
        final ListView list = (ListView) found.findViewById(R.id.participantsListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // names reads the adapter's UserEntry items, not the row views, so it needs no
                // layout pass.
                return names(list).equals(Arrays.asList("Juan", "Pedro"));
            }
        });
        // Position 1 is the second match in the expected order.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity user = next(found);
        // The shown name is trimmed before comparing, so spaces around it do not count.
        assertEquals("Pedro Rojas Castro", ((TextView) user.findViewById(R.id.nameTextView)).getText().toString().trim());
        // rows joins each row's texts with spaces, which is why a label and its value are matched
        // as one string.
        assertTrue(rows((ListView) user.findViewById(R.id.listView)).contains("RUT 15234567-4"));
    }

    /** A RUT is searched as a RUT: a known one gives that person alone, an unknown one the server's message. */
    @Test
    public void findingByRutGivesThatParticipantOrTheServersMessage() throws Exception {
        // Util.userLogin is set before the find screen is started directly, without passing
        // through home.
        Util.userLogin = loggedIn("profesor", "profe123");
        Activity find = start(com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.find.ActivityFindParticipantActivity.class, new Intent());
        // A RUT with dash and check digit is looked up as a RUT, and exactly one participant comes
        // back.
        Activity found = search(find, "9876543-3");
        final ListView list = (ListView) found.findViewById(R.id.participantsListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(list).equals(Arrays.asList("Ana"));
            }
        });
        ((EditText) find.findViewById(R.id.searchEditText)).setText("7654321-6");
        click(find, R.id.findButton);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The exact text is compared, so an earlier alert that is still showing does not
                // end the wait.
                return dialogMessage().equals("No existe un participante con RUT 7654321-6");
            }
        });
    }

    /** The sessions list, its weekdays in the phone's Spanish; today's session starts inside its window with the phone's position, and its timer runs until the screen is gone. */
    @Test
    public void startsTodaysSessionInsideItsWindow() throws Exception {
        // The default locale is switched to Spanish so the app's weekday names can be compared
        // with the Spanish list below.
        Locale.setDefault(new Locale("es", "CL"));
        Calendar begin = Calendar.getInstance();
        // Going back 30 minutes puts the session's start half an hour before now, and the weekday
        // comes from that moment: a run at 00:10 gets the previous day.
        begin.add(Calendar.MINUTE, -30);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // this array; Sunday gives "Domingo".
        String weekday = new String[]{"Domingo", "Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sabado"}[begin.get(Calendar.DAY_OF_WEEK) - 1];
        // A position fix is in place before the detail opens, because starting a session sends the
        // phone's position.
        locate();
        ActivityDetailActivity detail = openMyActivity(logIn(openHome(), "coordinadora", "coordina123"), "Escuela de Fútbol Infantil");
        RecyclerView sessions = allSessions(detail);
        // sessionRow maps index 0 to the second child of the laid-out list.
        assertEquals(weekday, text(sessionRow(sessions, 0), R.id.weekdayTextView));
        sessionRow(sessions, 0).performClick();
        final Activity session = next(detail);
        // Two simulated seconds let delayed work on the main looper, such as the first window
        // check, run before the labels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The label joins the weekday with the day of the month taken from the same Calendar.
        assertEquals("Sesión: " + weekday + " " + begin.get(Calendar.DAY_OF_MONTH), text(session.getWindow().getDecorView(), R.id.sesionTextView));
        assertEquals("Empezar", ((TextView) session.findViewById(R.id.startButton)).getText().toString());
        click(session, R.id.startButton);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return session.findViewById(R.id.startButton).getVisibility() == View.GONE;
            }
        });
        // Half a second of real time, then an idle, gives any late callback the chance to show the
        // button again or raise an alert.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, session.findViewById(R.id.startButton).getVisibility());
        assertEquals(View.VISIBLE, session.findViewById(R.id.timerTextView).getVisibility());
        // No alert means the start was accepted with no warning about the window or the position.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The default locale is set back so later tests format dates in US English.
        Locale.setDefault(Locale.US);

        // onDestroy is called directly on the session screen, and the timer label is then watched
        // to see whether anything still writes to it.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(session);
        // 1100 ms is more than one second, so a once-per-second tick would have come due before
        // the idle.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        TextView timer = (TextView) session.findViewById(R.id.timerTextView);
        // The label is cleared after the first wait, so any text seen later can only come from a
        // tick that ran after destruction.
        timer.setText("");
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        // The label stays empty through another second and more, so the timer no longer updates
        // it.
        assertEquals("", timer.getText().toString());
    }

    /** Reopened, a session started half an hour ago shows a third of its hour and a half gone and counts both marks saved by RUT; one without a date takes the activity's times today, and an unknown total opens too. */
    @Test
    public void reopenedSessionsResumeOrOpenWithoutDateOrTotal() throws Exception {
        ActivityDetailActivity detail = openMyActivity(logIn(openHome(), "coordinadora", "coordina123"), "Escuela de Fútbol Infantil");
        // Index 0 of sessionRow is today's session, the same one the start test opens.
        sessionRow(allSessions(detail), 0).performClick();
        // The start time is moved to 30 minutes ago, formatted as HH:mm:ss; with the activity's
        // hour and a half, 30 of 90 minutes gives the one third that the progress check expects.
        Util.activitySessionEntry.setStart_time(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 30 * 60000)));
        // Each mark records a RUT, a document type, a country and a status; the status is the text
        // "true" inside the JSON.
        String mark = "{\"rut\":\"%s\",\"identity_document_type_id\":\"1\",\"country_id\":\"1\",\"status\":\"true\"}";
        // This key is the one the offline attendance save writes, so the reopened screen finds
        // these two marks as if they had been saved offline.
        detail.getSharedPreferences("ligup.preferences", 0).edit().putString("activities.sessions.update.withID:1:3:1",
                "{\"attendances\":{},\"attendancesWithRut\":[" + String.format(mark, "15234567-4") + "," + String.format(mark, "16789012-1") + "]}").commit();
        final Activity started = next(detail);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The attendance label is empty until the counts are filled in, so the wait ends only once
        // they have been.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !text(started.getWindow().getDecorView(), R.id.assistanceTextView).isEmpty();
            }
        });
        // 4 is the number registered in the activity, and 2 comes from the two marks stored by
        // RUT.
        assertEquals("Inscritos:4   Asistentes:2", text(started.getWindow().getDecorView(), R.id.assistanceTextView));
        // The progress indicator's private value field is read by reflection, since the test reads
        // no other accessor for it.
        Field value = ProgressIndicator.class.getDeclaredField("value");
        value.setAccessible(true);
        // 1/3 is 30 of 90 minutes; the 0.02 tolerance covers the seconds that pass between setting
        // the start time and reading the value.
        assertEquals(1 / 3f, value.getFloat(started.findViewById(R.id.determinate_progress_indicator1)), 0.02f);

        // The session replaced here has empty and null date fields, the total "--" and the
        // activity times 16:00:00 to 17:30:00.
        Util.activitySessionEntry = new ActivitySessionEntry("", null, "active", new AttendancesNumbers("0", "--"), new ActivityTimeEntry("", null, "L", "16:00:00", "17:30:00"), "1");
        Activity dateless = start(ActivitySessionDetailActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The screen falls back to the activity's times and shows them as HH:mm, so the seconds
        // are dropped.
        assertEquals("Comienzo 16:00 | Término 17:30 hrs", text(dateless.getWindow().getDecorView(), R.id.startAndEndTextView));
    }

    /** Outside its window a session cannot be started: a coming one says so, a past one is over; once left, neither checks its window again. */
    @Test
    public void sessionsOutsideTheirWindowCannotStart() throws Exception {
        // Both sessions are opened in the same detail screen, one after the other.
        ActivityDetailActivity detail = openMyActivity(logIn(openHome(), "coordinadora", "coordina123"), "Escuela de Fútbol Infantil");
        RecyclerView sessions = allSessions(detail);
        List<String> labels = new ArrayList<>();
        // sessionRow maps 1 to the list's first child and −1 to its last; the expected labels give
        // the first as a session still to come and the last as one that is over.
        for (int i : new int[]{1, -1}) {
            sessionRow(sessions, i).performClick();
            Activity session = next(detail);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Pressing start outside the window leaves a label on the button and does not start
            // the session.
            session.findViewById(R.id.startButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            TextView label = (TextView) session.findViewById(R.id.startButton);
            labels.add(label.getText().toString());
            // The screen is destroyed before its label is cleared, so any later text would have to
            // come from a check still running.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(session);
            label.setText("");
            // Sixteen simulated seconds pass with nothing written to the label, so no repeated
            // window check is left scheduled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            assertEquals("", label.getText().toString());
        }
        // The labels are collected in loop order, so the coming session's label comes first.
        assertEquals(Arrays.asList("Por Empezar", "Finalizado"), labels);
    }

    /** Marks saved online, then a mark saved offline is kept on the phone and sent when the app opens again with a connection. */
    @Test
    public void savesAttendanceOnlineAndOfflineThenSyncs() throws Exception {
        GeneralHomeActivity home = logIn(openHome(), "coordinadora", "coordina123");
        ActivityDetailActivity detail = openMyActivity(home, "Escuela de Fútbol Infantil");
        RecyclerView sessions = filled((RecyclerView) tab(detail, "Asistencia").getView().findViewById(R.id.listView));
        // Before any save, today's session counts 0 present out of 4 registered.
        assertEquals("0 de 4", ((TextView) sessionRow(sessions, 0).findViewById(R.id.attendancesTextView)).getText().toString());
        sessionRow(sessions, 0).findViewById(R.id.editButton).performClick();
        Activity attendance = next(detail);
        RecyclerView people = everyone(attendance);
        // The attendance list shows surname, then name, in the order the server sends.
        assertEquals(Arrays.asList("Rojas, Pedro", "Fuentes, Camila", "Herrera, Diego", "Lagos, Valentina"), texts(people, R.id.participantNameTextView));
        // Clicking a row toggles that participant's mark; two rows are marked before the first
        // save.
        row(people, R.id.participantNameTextView, "Fuentes, Camila").performClick();
        row(people, R.id.participantNameTextView, "Lagos, Valentina").performClick();
        click(attendance, R.id.saveButton);
        assertEquals("Lista de asistentes salvada con exito", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // After the online save the screen's count reads 2 present of 4.
        assertEquals("Inscritos:4   Asistentes:2", ((TextView) attendance.findViewById(R.id.assistanceTextView)).getText().toString());

        // Offline, the third mark's save goes to the preferences under the session's key rather
        // than to the server.
        offline(true);
        row(people, R.id.participantNameTextView, "Herrera, Diego").performClick();
        click(attendance, R.id.saveButton);
        // Only the start of the message is compared, so text the message adds after it does not
        // matter.
        assertTrue(dialogMessage().startsWith("No hay conexión de datos, todos los cambios serán guardados localmente."));
        final android.content.SharedPreferences preferences = attendance.getSharedPreferences("ligup.preferences", 0);
        assertTrue(preferences.contains("activities.sessions.update.withID:1:3:1"));

        offline(false);
        // Opening home again with the connection back sends what was stored and removes the key.
        openHome();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The key is gone only after the stored save has been sent.
                return !preferences.contains("activities.sessions.update.withID:1:3:1");
            }
        });
        // A fresh detail screen reads the counts from the server again.
        ActivityDetailActivity again = openMyActivity(home, "Escuela de Fútbol Infantil");
        RecyclerView updated = filled((RecyclerView) tab(again, "Asistencia").getView().findViewById(R.id.listView));
        // 2 marks saved online plus 1 sent from the phone gives 3 of 4.
        assertEquals("3 de 4", ((TextView) sessionRow(updated, 0).findViewById(R.id.attendancesTextView)).getText().toString());
    }

    /** A mark saved and then taken back is saved again as absent, and the count follows both saves. */
    @Test
    public void aSavedMarkTakenBackIsSavedAsAbsent() throws Exception {
        GeneralHomeActivity home = logIn(openHome(), "coordinadora", "coordina123");
        ActivityDetailActivity detail = openMyActivity(home, "Escuela de Fútbol Infantil");
        RecyclerView sessions = filled((RecyclerView) tab(detail, "Asistencia").getView().findViewById(R.id.listView));
        sessionRow(sessions, 0).findViewById(R.id.editButton).performClick();
        Activity attendance = next(detail);
        RecyclerView people = everyone(attendance);
        // The same row is clicked on both passes: the first click marks it present, the second
        // takes the mark back; each pass saves and expects the count in present.
        for (String present : new String[]{"1", "0"}) {
            row(people, R.id.participantNameTextView, "Fuentes, Camila").performClick();
            click(attendance, R.id.saveButton);
            assertEquals("Lista de asistentes salvada con exito", dialogMessage());
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals("Inscritos:4   Asistentes:" + present, ((TextView) attendance.findViewById(R.id.assistanceTextView)).getText().toString());
        }
        // A freshly opened detail shows the server's count after both saves, which is 0 again.
        RecyclerView updated = filled((RecyclerView) tab(openMyActivity(home, "Escuela de Fútbol Infantil"), "Asistencia").getView().findViewById(R.id.listView));
        assertEquals("0 de 4", ((TextView) sessionRow(updated, 0).findViewById(R.id.attendancesTextView)).getText().toString());
    }

    /** A scanned identity card, or a plain RUT, opens the confirmation screen, whose accept marks that participant present. */
    @Test
    public void marksAttendanceByQr() throws Exception {
        ActivityDetailActivity detail = openMyActivity(logIn(openHome(), "coordinadora", "coordina123"), "Escuela de Fútbol Infantil");
        RecyclerView sessions = filled((RecyclerView) tab(detail, "Asistencia").getView().findViewById(R.id.listView));
        sessionRow(sessions, 0).findViewById(R.id.editButton).performClick();
        Activity attendance = next(detail);
        // The list is read without filled, because the wait below needs both the rows and the
        // memories.
        final RecyclerView people = (RecyclerView) attendance.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait also needs every entry of Util.assistanceMemories to be non-null,
                // because accepting a scan writes to the entry for that participant.
                return people.getAdapter().getItemCount() == 4 && !Util.assistanceMemories.contains(null);
            }
        });
        // A plain reading of eight digits opens the confirmation with its last digit split off as
        // the check digit.
        assertEquals("16789012-1", ((TextView) scan(attendance, "167890121").findViewById(R.id.rutTextView)).getText().toString());
        // A second scan is delivered to the attendance screen; the confirmation from the plain
        // reading is not accepted.
        final Activity confirmation = scan(attendance, "https://cedula.example/docstatus?RUN=16789012-1&type=CEDULA");
        assertEquals("16789012-1", ((TextView) confirmation.findViewById(R.id.rutTextView)).getText().toString());
        // The confirmation shows the full name of the participant the RUT matches.
        assertEquals("Camila Fuentes Vera", ((TextView) confirmation.findViewById(R.id.nameTextView)).getText().toString());
        // Accepting closes the confirmation; the mark is written to the shared memories, not saved
        // to the server.
        click(confirmation, R.id.acceptButton);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return confirmation.isFinishing();
            }
        });
        // Index 1 is the second participant in list order, the one this RUT matches, and "1" marks
        // them present.
        assertEquals("1", Util.assistanceMemories.get(1).getAttendance());
        // Util.qrFlag is set once a scan has marked someone.
        assertTrue(Util.qrFlag);
    }

    /** A card, or a plain RUT, of someone not registered in the activity is refused. */
    @Test
    public void scanningSomeoneNotRegisteredIsRefused() throws Exception {
        ActivityDetailActivity detail = openMyActivity(logIn(openHome(), "coordinadora", "coordina123"), "Escuela de Fútbol Infantil");
        RecyclerView sessions = filled((RecyclerView) tab(detail, "Asistencia").getView().findViewById(R.id.listView));
        sessionRow(sessions, 0).findViewById(R.id.editButton).performClick();
        Activity attendance = next(detail);
        // The rows must be in before scanning, since a scan is checked against the registered
        // list.
        filled((RecyclerView) attendance.findViewById(R.id.listView));
        // A card for an unregistered RUT is refused with a message that quotes the RUT.
        deliverScan(attendance, "https://cedula.example/docstatus?RUN=9876543-3&type=CEDULA");
        assertEquals("El RUT \"9876543-3\" no esta inscrito en esta actividad.", dialogMessage());
        // A plain reading that matches no registered RUT gets a different message, one that does
        // not quote it.
        deliverScan(attendance, "98765433");
        assertEquals("El código QR no corresponde a un RUT inscrito", dialogMessage());
        Intent opened;
        // Every screen the attendance screen started is the scanner, so neither refusal opened a
        // confirmation.
        while ((opened = shadowOf(attendance).getNextStartedActivity()) != null) {
            assertEquals("com.google.zxing.client.android.SCAN", opened.getAction());
        }
    }

    /** The list; a supervision made from a template gets a photo and a document, is saved as a draft, then completed and published. */
    @Test
    public void createsSupervisionSavesDraftAndPublishes() throws Exception {
        // The camera and storage permissions are granted beforehand, so the app asks for none of
        // them during the photo and document steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The MediaScanner class is registered as the provider for MediaStore's authority, so
        // media calls made for the photo reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ActivityDetailActivity detail = openMyActivity(logIn(openHome(), "coordinadora", "coordina123"), "Escuela de Fútbol Infantil");
        Fragment supervisions = tab(detail, "Supervisión");
        final RecyclerView list = filled((RecyclerView) supervisions.getView().findViewById(R.id.listView));
        // The list starts with one draft above two completed supervisions, and a new one is
        // expected to enter at the top.
        assertEquals(Arrays.asList("Borrador", "Completado", "Completado"), texts(list, R.id.statustextView));
        supervisions.getView().findViewById(R.id.addButton).performClick();
        // Three templates load, and the one at position 2 is chosen.
        final Activity supervision = chooseTemplate(next(detail), 3, 2, "Registro fotográfico");
        RecyclerView form = filled((RecyclerView) supervision.findViewById(R.id.listView));

        photo(supervision, form);
        // System.nanoTime makes the file name differ between runs, so the upload check cannot
        // match a file stored by an earlier run.
        File document = new File("/mnt/lista-firmada-" + System.nanoTime() + ".pdf");
        try {
            write(document, "lista firmada");
            // The link button opens a file chooser dialog, whose list is then searched for the
            // file's absolute path.
            question(form, "Lista de asistencia firmada").findViewById(R.id.linkButton).performClick();
            ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
            int position = 0;
            while (!files.getAdapter().getItem(position).equals(document.getAbsolutePath())) position++;
            // The row view is null; the click is made with the position found.
            files.performItemClick(null, position, position);
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // The upload is confirmed by reading the stored object back through stored;
                    // until then it returns "".
                    return stored("renca/files/" + document.getName()).equals("lista firmada");
                }
            });
        } finally {
            // The local file is deleted whether or not the upload is seen.
            document.delete();
        }
        // The form is laid out again so its continue button is a child again before the click.
        layout(form).findViewById(R.id.continueButton).performClick();
        // The negative button saves the form as a draft rather than publishing it.
        press(DialogInterface.BUTTON_NEGATIVE);
        // The new draft sits at the top, so the list reads draft, draft, completed.
        closesWithStatuses(supervision, detail, list, "Borrador", "Borrador", "Completado");
        // Child 0 is the new draft, and it opens again with its answers.
        list.getChildAt(0).performClick();
        Activity draft = next(detail);
        RecyclerView saved = filled((RecyclerView) draft.findViewById(R.id.listView));
        // This answer fills the last required question, so the draft can now be published.
        type(saved, "Observaciones", "Recinto limpio y ordenado");
        layout(saved).findViewById(R.id.continueButton).performClick();
        // The positive button publishes, and the top status becomes completed.
        press(DialogInterface.BUTTON_POSITIVE);
        closesWithStatuses(draft, detail, list, "Completado", "Borrador", "Completado");
    }

    /** Publishing asks for every required answer first, one chosen and cleared again too, and sends nothing until it has them; then the answers go as typed. */
    @Test
    public void publishingWaitsForTheRequiredAnswers() throws Exception {
        ActivityDetailActivity detail = openMyActivity(logIn(openHome(), "coordinadora", "coordina123"), "Escuela de Fútbol Infantil");
        Fragment supervisions = tab(detail, "Supervisión");
        RecyclerView list = filled((RecyclerView) supervisions.getView().findViewById(R.id.listView));
        supervisions.getView().findViewById(R.id.addButton).performClick();
        Activity supervision = chooseTemplate(next(detail), 3, 1, "Visita rápida");
        RecyclerView form = filled((RecyclerView) supervision.findViewById(R.id.listView));
        // The continue button is pressed on a form with no answers at all.
        form.findViewById(R.id.continueButton).performClick();
        // Publishing is chosen, but the check for required answers runs first.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Pregunta obligatoria: ¿La clase se realizó?", dialogMessage());
        // The form stays open after the refusal, so nothing was sent.
        assertFalse(supervision.isFinishing());

        // The alert is dismissed before the form is touched again.
        press(DialogInterface.BUTTON_POSITIVE);
        choose(form, "¿La clase se realizó?", "Sí");
        // Choosing the same option a second time clears it, so the question is left unanswered
        // again.
        choose(form, "¿La clase se realizó?", "Sí");
        layout(form).findViewById(R.id.continueButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The cleared question is refused just as an unanswered one is.
        assertEquals("Pregunta obligatoria: ¿La clase se realizó?", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        choose(form, "¿La clase se realizó?", "Sí");
        // The quotes in the comment check that the answer is sent and shown back as typed.
        type(form, "Comentario", "Cancha \"B\" cerrada");
        layout(form).findViewById(R.id.continueButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        closesWithStatuses(supervision, detail, list, "Completado", "Borrador", "Completado");
        list.getChildAt(0).performClick();
        RecyclerView sent = filled((RecyclerView) next(detail).findViewById(R.id.listView));
        // Reopening the new completed supervision shows the comment exactly as it was typed.
        assertEquals("Cancha \"B\" cerrada", ((EditText) question(sent, "Comentario").findViewById(R.id.descriptionEditText)).getText().toString());
    }

    /** A participant's evaluations; a new one from the chosen template is filled, scrolled down and up a row at a time as on a phone, keeping each row's own field and answer, and published. */
    @Test
    public void evaluatesParticipantWithChosenTemplate() throws Exception {
        // The teacher logs in here, so the evaluation tab is this role's.
        ActivityDetailActivity detail = openMyActivity(logIn(openHome(), "profesor", "profe123"), "Escuela de Fútbol Infantil");
        final RecyclerView participants = filled((RecyclerView) tab(detail, "Evaluación").getView().findViewById(R.id.listView));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The four participants show by first name; the list is laid out again on each
                // poll.
                return texts(layout(participants), R.id.participantNameTextView).equals(Arrays.asList("Camila", "Diego", "Pedro", "Valentina"));
            }
        });
        row(participants, R.id.participantNameTextView, "Pedro").performClick();
        final Activity evaluations = next(detail);
        final RecyclerView list = filled((RecyclerView) evaluations.findViewById(R.id.listView));
        // The count is taken before the new evaluation so the last wait can expect one more.
        final int before = list.getAdapter().getItemCount();
        evaluations.findViewById(R.id.addButton).performClick();
        // Two templates load, and the first is chosen.
        final Activity evaluation = chooseTemplate(next(evaluations), 2, 0, "Evaluación física");
        RecyclerView form = filled((RecyclerView) evaluation.findViewById(R.id.listView));
        // The continue button sits in the form's last row.
        int last = form.getAdapter().getItemCount() - 1;
        ((EditText) scrollTo(form, 1).findViewById(R.id.descriptionEditText)).setText("25");
        ((EditText) scrollTo(form, 2).findViewById(R.id.descriptionEditText)).setText("8.5");
        ((EditText) scrollTo(form, 4).findViewById(R.id.descriptionEditText)).setText("Buen dominio con ambas piernas");
        ((ViewGroup) scrollTo(form, 3).findViewById(R.id.optionsLineaLayout)).getChildAt(2).findViewById(R.id.optionButton).performClick();
        // Scrolling to the end and back twice makes the list recycle its row views, so each row is
        // bound again.
        for (int k = 0; k < 2; k++) { scrollTo(form, last); scrollTo(form, 0); }
        View time = scrollTo(form, 2).findViewById(R.id.descriptionEditText);
        // After recycling, the time row must still show its own editable field rather than one
        // left over from another row.
        assertTrue(time.getVisibility() == View.VISIBLE && time.isFocusable());
        assertEquals("8.5", ((EditText) time).getText().toString());
        ViewGroup levels = (ViewGroup) scrollTo(form, 3).findViewById(R.id.optionsLineaLayout);
        assertEquals(View.VISIBLE, ((View) levels.getParent()).getVisibility());
        // The options row still has its three options, and the one picked is tagged "1".
        assertEquals(Arrays.asList(3, "1"), Arrays.asList(levels.getChildCount(), levels.getChildAt(2).findViewById(R.id.radioButton).getTag()));
        // The form is scrolled back to its last row so the continue button exists before it is
        // pressed.
        scrollTo(form, last).findViewById(R.id.continueButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return evaluation.isFinishing();
            }
        });
        // A restart of the evaluations screen loads its list again.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(evaluations);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == before + 1;
            }
        });
    }

    /** Notices newest first with the rest loaded on demand; one opens in full; a new one is posted and heads the list. */
    @Test
    public void listsNoticesOpensOneAndPostsOne() throws Exception {
        ActivityDetailActivity detail = openMyActivity(logIn(openHome(), "coordinadora", "coordina123"), "Escuela de Fútbol Infantil");
        Fragment notices = tab(detail, "Avisos");
        final RecyclerView list = filled((RecyclerView) notices.getView().findViewById(R.id.listView));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Four notices count as loaded only after the later ones have come in on demand.
                return texts(layout(list), R.id.descriptionTextView).size() == 4;
            }
        });
        // The order runs newest first.
        assertEquals(Arrays.asList("Este miércoles entrenamos en la cancha 2", "El lunes no hay clases por feriado", "Recuerden traer agua y bloqueador", "Bienvenidos a la escuela de fútbol"),
                texts(list, R.id.descriptionTextView));
        row(list, R.id.descriptionTextView, "El lunes no hay clases por feriado").performClick();
        Activity notice = next(detail);
        // The detail shows the notice's whole text.
        assertEquals("El lunes no hay clases por feriado", ((TextView) notice.findViewById(R.id.contentTextView)).getText().toString());

        notices.getView().findViewById(R.id.addButton).performClick();
        final Activity post = next(detail);
        ((EditText) post.findViewById(R.id.contentEditText)).setText("Mañana se entrena en el gimnasio");
        // Sending closes the posting screen once it is done.
        click(post, R.id.sendButton);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return post.isFinishing();
            }
        });
        // A restart of the detail screen loads the notices again, and the new one must head the
        // list.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(detail);
        assertEquals("Mañana se entrena en el gimnasio", texts(layout(list), R.id.descriptionTextView).get(0));
    }

    /** The activity's albums open their photos, and its videos play in their frames. */
    @Test
    public void showsTheActivitysAlbumsPhotosAndVideos() throws Exception {
        ActivityDetailActivity detail = openMyActivity(logIn(openHome(), "coordinadora", "coordina123"), "Escuela de Fútbol Infantil");
        RecyclerView albums = filled((RecyclerView) tab(detail, "Fotos").getView().findViewById(R.id.listView));
        // Both album titles show in the order the server sends.
        assertEquals(Arrays.asList("Entrenamiento", "Clase abierta"), texts(albums, R.id.titleTextView));
        row(albums, R.id.titleTextView, "Clase abierta").performClick();
        Activity photos = next(detail);
        final GridView grid = (GridView) photos.findViewById(R.id.grid);
        // The coordinator may add photos, so the add cell comes first and the album's two photos follow.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
            }
        });
        // Position 2 is the third cell: the add cell, then the album's two photos, so this is the
        // second photo.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals(com.example.ligup.ligup.ui.modules.albums.photos.detail.GeneralPhotoDetailActivity.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
        // Util.positionPhoto counts only the photos, so the second photo is 1.
        assertEquals(1, Util.positionPhoto);

        RecyclerView videos = filled((RecyclerView) tab(detail, "Videos").getView().findViewById(R.id.listView));
        assertEquals(Arrays.asList("Escuela de fútbol: primera clase", "Gol de la fecha"), texts(videos, R.id.title));
        WebView player = (WebView) row(videos, R.id.title, "Gol de la fecha").findViewById(R.id.videoWebView);
        // The player's loaded HTML must contain the video's id for the row that was found.
        assertTrue(shadowOf(player).getLastLoadData().data.contains("YE7VzlLtp-4"));
    }

    /** The teacher's role shows only the tabs it may see, and no add button where it may not create. */
    @Test
    public void theTeachersRoleLimitsTabsAndActions() throws Exception {
        // The teacher's role decides which tabs are built and where the add buttons show.
        ActivityDetailActivity detail = openMyActivity(logIn(openHome(), "profesor", "profe123"), "Escuela de Fútbol Infantil");
        TabHost tabs = (TabHost) detail.findViewById(R.id.tabHost);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        // Tab titles are read in the widget's order, and these seven are the whole list.
        assertEquals(Arrays.asList("Asistencia", "Evaluación", "Participantes", "Info", "Avisos", "Fotos", "Videos"), titles);
        assertEquals(View.GONE, tab(detail, "Participantes").getView().findViewById(R.id.addButtonView).getVisibility());
        assertEquals(View.GONE, tab(detail, "Avisos").getView().findViewById(R.id.addButtonView).getVisibility());
        // On the photos page the add button stays visible, so the teacher may still add photos.
        assertEquals(View.VISIBLE, tab(detail, "Fotos").getView().findViewById(R.id.addButtonView).getVisibility());
    }

    // ---- the way there ----

    /** The user the login screen stores, for a test that begins at a screen the user reaches logged in. */
    private static com.example.ligup.ligup.models.entities.objects.UserEntry loggedIn(String username, String password) throws Exception {
        // The login runs through home so Util.userLogin is set the same way the app sets it.
        logIn(openHome(), username, password);
        return Util.userLogin;
    }

    /** Opens the named activity from home's "Mis Actividades". */
    private static ActivityDetailActivity openMyActivity(GeneralHomeActivity home, String name) throws Exception {
        // Among home's fragments, only the activities list with myActivities set is taken; if
        // there were more than one, the last would win.
        FragmentActivityActivities mine = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentActivityActivities && ((FragmentActivityActivities) f).myActivities) mine = (FragmentActivityActivities) f;
        }
        assertNotNull(mine);
        // The list is found by its title text, after filled waits for the rows and lays them out.
        row(filled((RecyclerView) mine.getView().findViewById(R.id.listView)), R.id.activityTitle, name).performClick();
        return next(home);
    }

    /** Clicks the detail screen's tab with that title and returns the page it shows. */
    private static Fragment tab(ActivityDetailActivity detail, String title) {
        // The tab's index in the widget is also used as the index into the detail's fragmentList.
        TabHost tabs = (TabHost) detail.findViewById(R.id.tabHost);
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            View tab = tabs.getTabWidget().getChildTabViewAt(i);
            if (((TextView) tab.findViewById(android.R.id.title)).getText().toString().equals(title)) {
                tab.performClick();
                // Idling after the click lets the chosen page create its view before it is
                // returned.
                shadowOf(Looper.getMainLooper()).idle();
                return detail.fragmentList.get(i);
            }
        }
        // A missing title fails at once, so the test does not go on with the wrong page.
        throw new AssertionError("no tab " + title);
    }

    /** The sessions list is newest first, next week's on top: 0 picks today's, 1 next week's, -1 the oldest. */
    /** The sessions tab once its two pages show all four sessions. */
    private static RecyclerView allSessions(ActivityDetailActivity detail) throws Exception {
        // The first page of sessions arrives before the rest; filled only waits for any rows at
        // all.
        final RecyclerView sessions = filled((RecyclerView) tab(detail, "Asistencia").getView().findViewById(R.id.listView));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll lays out the list again, so rows from the second page count as soon as
                // they are in.
                return texts(layout(sessions), R.id.dayTextView).size() == 4;
            }
        });
        return sessions;
    }

    /** The attendance list once its four participants show. */
    private static RecyclerView everyone(Activity attendance) throws Exception {
        final RecyclerView people = filled((RecyclerView) attendance.findViewById(R.id.listView));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Four rows is the number registered in the activity used by these tests.
                return texts(layout(people), R.id.participantNameTextView).size() == 4;
            }
        });
        return people;
    }

    /**
     * Maps the index to a child of the laid-out list: a negative index counts from the end, 0
     * gives child 1 and any positive index child 0; with 4 children, −1 gives 3, 0 gives 1 and 1
     * gives 0.
     */
    private static View sessionRow(RecyclerView sessions, int index) {
        layout(sessions);
        return sessions.getChildAt(index < 0 ? sessions.getChildCount() + index : index == 0 ? 1 : 0);
    }

    /**
     * Types the text into the search field, presses find and returns the screen that opens with
     * the results.
     */
    private static Activity search(Activity find, String text) throws Exception {
        ((EditText) find.findViewById(R.id.searchEditText)).setText(text);
        click(find, R.id.findButton);
        return next(find);
    }

    /** Hands the attendance screen the scanner's reading. */
    private static void deliverScan(Activity attendance, String contents) {
        attendance.findViewById(R.id.qrButton).performClick();
        // The scanner was started for a result, and its request code must be the one
        // IntentIntegrator uses.
        ShadowActivity.IntentForResult scanner = shadowOf(attendance).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        // The reading is handed back as the SCAN_RESULT extra with RESULT_OK, and idling lets the
        // screen act on it.
        shadowOf(attendance).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers the reading, then returns the screen it opens, the confirmation.
     */
    private static Activity scan(Activity attendance, String contents) throws Exception {
        deliverScan(attendance, contents);
        return next(attendance);
    }

    /** Takes a photo for the form's photo question: the camera writes the file it was asked for. */
    private static void photo(final Activity supervision, RecyclerView form) throws Exception {
        layout(form);
        View photoRow = null;
        for (int i = 0; i < form.getChildCount(); i++) {
            View photoView = form.getChildAt(i).findViewById(R.id.photoView);
            // The loop keeps the last row whose photo view is visible, not the first.
            if (photoView != null && photoView.getVisibility() == View.VISIBLE) photoRow = form.getChildAt(i);
        }
        assertNotNull(photoRow);
        photoRow.findViewById(R.id.photoImageView).performClick();
        // Item 0 of the chooser alert is the one taken, the one that starts the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(supervision).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The file is written at the path in EXTRA_OUTPUT, and the result carries no data, as a
        // camera does when it is given an output file.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40 by 30 bitmap written as PNG stands as the picture.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(supervision).receiveResult(camera.intent, Activity.RESULT_OK, null);
        final RecyclerView list = form;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The form is done handling the photo when the list shows again and the progress
                // view is gone.
                return list.getVisibility() == View.VISIBLE && supervision.findViewById(R.id.progress).getVisibility() == View.GONE;
            }
        });
    }

    // ---- lists and forms ----

    /** Waits until the list has rows, then lays it out tall enough to hold them all. */
    private static RecyclerView filled(final RecyclerView list) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An adapter may be set before its rows come, so the wait needs more than zero
                // items.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        return layout(list);
    }

    /**
     * Idles the main looper so pending adapter changes apply, then lays the list out at exactly
     * 1080 by 20000 pixels, so all the rows these tests use become laid-out children.
     */
    private static RecyclerView layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The texts a list's rows show in the view with that id. */
    private static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(textId);
            // Rows without a view of that id are skipped, so a load-more or button row adds
            // nothing to the list.
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    /** The row whose view with that id shows the text. */
    private static View row(RecyclerView list, int textId, String text) {
        // The list is laid out first so rows that arrived since the last layout can be found.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(textId);
            if (t != null && t.getText().toString().equals(text)) return list.getChildAt(i);
        }
        // The message lists the texts shown, so a failure shows what was there instead.
        throw new AssertionError("no row " + text + " in " + texts(list, textId));
    }

    /**
     * Reads each adapter item as a UserEntry and collects its name; no views are built.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((com.example.ligup.ligup.models.entities.objects.UserEntry) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Builds each row's view from the adapter and joins the texts under it, separated by spaces
     * and trimmed.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            collectTexts(row, text);
            rows.add(text.toString().trim());
        }
        return rows;
    }

    /**
     * Walks the view tree depth first; TextView subclasses such as buttons and edit fields add
     * their text too.
     */
    private static void collectTexts(View view, StringBuilder text) {
        if (view instanceof TextView) text.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), text);
    }

    /** The form row that asks that question, required or not. */
    private static View question(RecyclerView form, String question) {
        layout(form);
        for (int i = 0; i < form.getChildCount(); i++) {
            TextView t = (TextView) form.getChildAt(i).findViewById(R.id.questionTextView);
            // The "* " that marks a required question is removed before comparing, so one name
            // finds it either way.
            if (t != null && t.getText().toString().replace("* ", "").equals(question)) return form.getChildAt(i);
        }
        throw new AssertionError("no question " + question);
    }

    /**
     * Writes straight into the row's answer field; the row is found again each time, after a
     * layout.
     */
    private static void type(RecyclerView form, String question, String text) {
        ((EditText) question(form, question).findViewById(R.id.descriptionEditText)).setText(text);
    }

    /**
     * Finds the option by the text beside it and presses that option's own button; the first match
     * is taken.
     */
    private static void choose(RecyclerView form, String question, String option) {
        ViewGroup options = (ViewGroup) question(form, question).findViewById(R.id.optionsLineaLayout);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i).findViewById(R.id.optionTextView)).getText().toString().equals(option)) {
                options.getChildAt(i).findViewById(R.id.optionButton).performClick();
                return;
            }
        }
        // An unknown option fails rather than leaving the question as it was.
        throw new AssertionError("no option " + option);
    }

    // ---- dialogs, network, position, files ----

    /** Waits for an alert and returns its message. */
    private static String dialogMessage() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both checks are needed: the latest alert stays the latest after it is dismissed,
                // so an alert that is no longer showing does not count.
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        // The message is read from the same latest alert the wait found.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void press(int button) throws Exception {
        // Waiting for a showing alert first keeps the button press from landing on one that is not
        // yet up.
        dialogMessage();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets the button's listener and what it starts run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Cuts the phone off (no network reported, requests to the customer's host fail) or brings it back. */
    private void offline(boolean off) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same network is given WiFi capabilities when online and none when offline.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), off ? null : wifi);
        // Offline, the proxy port property is set to a port other than the backend's, so requests
        // made through the proxy get no answer from it.
        System.setProperty("http.proxyPort", off ? "9" : String.valueOf(backend.port()));
    }

    /** Grants the location permission and gives the GPS a fix. */
    private static void locate() {
        // The location permission is granted before the fix is set, and the GPS provider is
        // enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.4);
        fix.setLongitude(-70.72);
        // The fix is set as the provider's last known location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Writes the text as UTF-8 bytes, replacing whatever the file held.
     */
    private static void write(File file, String text) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** What the bucket holds under that key, or "" when nothing is there. */
    private static String stored(String key) throws Exception {
        // The address is the s3.endpoint system property, then the "ligup-v2" path, then the key.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("s3.endpoint") + "/ligup-v2/" + key).openConnection();
        // Any status other than 200 counts as nothing stored.
        if (connection.getResponseCode() != 200) return "";
        // The \A delimiter makes next return the whole body as one string.
        return new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Waits for the supervision form to close, then for the list, refreshed as on return to the detail, to read these statuses. */
    private static void closesWithStatuses(final Activity form, Activity detail, final RecyclerView list, String... statuses) throws Exception {
        // The form's finishing is waited for before the detail is restarted, so the reload can
        // include what the form saved.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // onRestart on the detail stands in for coming back to it, and that is what reloads the
        // list.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(detail);
        final List<String> expected = Arrays.asList(statuses);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list is laid out again on each poll and compared in order with the expected
                // statuses.
                return texts(layout(list), R.id.statustextView).equals(expected);
            }
        });
    }

    /** Waits for the template screen's templates, chooses the one at that position and returns the form it opens. */
    private static Activity chooseTemplate(Activity base, final int templateCount, int position, String name) throws Exception {
        final Spinner templates = (Spinner) base.findViewById(R.id.supervisionSpinner);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait is for the exact number of templates, so a partly filled spinner is not
                // used.
                return templates.getAdapter() != null && templates.getAdapter().getCount() == templateCount;
            }
        });
        // The name check makes sure the position still picks the template the test means.
        assertEquals(name, templates.getAdapter().getItem(position));
        templates.setSelection(position);
        // The continue button opens the chosen template's form, which is returned.
        click(base, R.id.continueButton);
        return next(base);
    }
}
