/*
 * Exercises the app's complex search, rent, customer and offline flows under Robolectric by
 * clicking real views and checking the texts, intents and dialogs they produce. Each test builds
 * activities with helpers from AppTest and reaches screens through fragment, which scans the
 * support fragment manager. Server answers come later than the click, so most steps hand waitFor a
 * condition before an adapter is read. Static state in Constants and Util (permission flags,
 * endpoint, chosen complex, participant RUT) is set and read across steps, so the order of steps
 * matters. The private helpers chain: search builds the list extras, rentScreen opens the rent
 * screen from that list, and pickSlotAndFacility completes its first two steps.
 */
package com.example.ligup.ligup;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.payment.GeneralPaymentActivity;
import com.example.ligup.ligup.ui.modules.activities.detail.subViews.participant.create.ActivityCreateParticipantActivity;
import com.example.ligup.ligup.ui.modules.activityModules.FragmentActivityModules;
import com.example.ligup.ligup.ui.modules.complexes.FragmentComplexFindComplexes;
import com.example.ligup.ligup.ui.modules.complexes.complexes.ComplexComplexesActivity;
import com.example.ligup.ligup.ui.modules.complexes.complexes.rent.ComplexRentActivity;
import com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps.FragmentComplexRentComplexFacilitiesSelection;
import com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps.FragmentComplexRentResume;
import com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps.FragmentComplexRentTimeSelection;
import com.example.ligup.ligup.ui.modules.complexes.complexes.rent.steps.FragmentComplexRentVerifyUser;
import com.example.ligup.ligup.ui.modules.customers.FragmentGeneralCustomers;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Relies on AppTest for openHome, start, next, waitFor, row, text and pickDate, which every test
 * here uses.
 */
public class ComplexJobsTest extends AppTest {

    /** Complexes with football fields tomorrow from 19:00, three a page, the fourth after load more; the picked time is sent in either locale; tags that come after the search screen is gone are dropped. */
    @Test
    public void searchComplexesByTagAndDateWithLoadMore() throws Exception {
        // The Chilean Spanish locale gives the time label the form asserted below; it is set
        // before any screen is built.
        Locale.setDefault(new Locale("es", "CL"));
        // Static flag set before openHome, so the home screen built next already sees it.
        Constants.complexPermisions = true;
        GeneralHomeActivity home = openHome();
        Calendar tomorrow = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls the month and year over, so the last day of a month still
        // yields a valid tomorrow.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ComplexComplexesActivity list = findAt(home, tomorrow, 19);
        // Hour and minute are shown unpadded with a Spanish meridiem marker, so 19 with minute 0
        // reads "7:0 p. m.".
        assertEquals("7:0 p. m.", text(fragment(home, FragmentComplexFindComplexes.class).getView(), R.id.timeTextView));
        final RecyclerView rows = listed(list);
        // The count is already four while only three rows are filled, which is why the fourth
        // title is read only after the wait below.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("Polideportivo Renca", text(row(rows, 0), R.id.titleTextView));
        assertEquals("19:00", text(row(rows, 0), R.id.firstTimeButtom));
        assertEquals("Complejo Lo Boza", text(row(rows, 2), R.id.titleTextView));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The count stays at four, so the filled slot at index 3 of Util.complexMemories
                // is what marks the load-more page as arrived.
                return rows.getAdapter().getItemCount() == 4 && Util.complexMemories.get(3) != null;
            }
        });
        assertEquals("Gimnasio Techado", text(row(rows, 3), R.id.titleTextView));

        // Row 1 is the complex whose name is checked in Util.complexEntry below, which the click
        // sets.
        row(rows, 1).performClick();
        Intent rent = shadowOf(list).getNextStartedActivity();
        assertEquals(ComplexRentActivity.class.getName(), rent.getComponent().getClassName());
        assertEquals("Estadio Municipal", Util.complexEntry.getName());
        assertEquals("1", rent.getStringExtra("tagId"));
        // The same dd/MM/yyyy pattern as in search, so the date extra is compared in the form the
        // list screen receives.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime()), rent.getStringExtra("date"));
        assertEquals("19:00", rent.getStringExtra("time"));

        // Under the US locale the label text changes, yet the time extra must stay in 24-hour
        // form.
        Locale.setDefault(Locale.US);
        assertEquals("19:00", findAt(openHome(), tomorrow, 19).getIntent().getStringExtra("time"));

        // The search screen asks for its tags again and is taken away at once; the answer reaches it as the test ends.
        GeneralHomeActivity left = start(GeneralHomeActivity.class, new Intent().putExtra("menuType", 2));
        FragmentComplexFindComplexes gone = fragment(left, FragmentComplexFindComplexes.class);
        // The tag request is issued directly and the fragment is removed right after, before its
        // reply can arrive.
        gone.request();
        // commitNow removes the fragment synchronously, so the pending reply finds it already
        // detached.
        left.getSupportFragmentManager().beginTransaction().remove(gone).commitNow();
    }

    /** Searches football fields on the day from the hour, as chosen on the search screen. */
    private static ComplexComplexesActivity findAt(GeneralHomeActivity home, Calendar day, int hour) throws Exception {
        // Works on whichever search fragment the home screen shows; fragment throws if none is
        // shown.
        FragmentComplexFindComplexes find = fragment(home, FragmentComplexFindComplexes.class);
        final Spinner tags = (Spinner) find.getView().findViewById(R.id.typeSpinner);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Four tags are expected; the adapter is null until the tag reply arrives.
                return tags.getAdapter() != null && tags.getAdapter().getCount() == 4;
            }
        });
        assertEquals("Fútbol", tags.getAdapter().getItem(0));
        tags.setSelection(0);
        // Calendar.MONTH is zero-based and is passed through unchanged, so pickDate takes months
        // counted from zero.
        pickDate(find.getView().findViewById(R.id.dateTextView), day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        find.getView().findViewById(R.id.timeTextView).performClick();
        // The latest dialog is the time picker opened by the click just above; the cast fails if
        // another dialog was shown later.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        find.getView().findViewById(R.id.findButton).performClick();
        // The find click starts the list activity, and next returns it from the home screen.
        return next(home);
    }

    /**
     * A football field tomorrow at 08:00 for an hour, rented to an unknown RUT, who is created
     * through the participant form; the webpay booking opens the payment page of its order.
     */
    @Test
    public void rentTimeSlotToNewRenterAndPay() throws Exception {
        // Tag "1" is the football tag, and position 0 is the first complex listed for it.
        ActivityController<ComplexRentActivity> controller = rentScreen("1", 0);
        final ComplexRentActivity rent = controller.get();
        pickSlotAndFacility(rent, 0);
        Spinner durations = (Spinner) fragment(rent, FragmentComplexRentTimeSelection.class).getView().findViewById(R.id.typeSpinner);
        // The second duration entry, whereas pickSlotAndFacility keeps the first, one-hour one.
        assertEquals("1 hora 30 minutos", durations.getAdapter().getItem(1));
        GridView facilities = (GridView) fragment(rent, FragmentComplexRentComplexFacilitiesSelection.class).getView().findViewById(R.id.grid);
        // The adapter builds the item view directly with no parent recycling, enough to read its
        // name.
        assertEquals("Cancha sintética 2", text(facilities.getAdapter().getView(1, null, facilities), R.id.nameTextView));

        FragmentComplexRentVerifyUser verify = fragment(rent, FragmentComplexRentVerifyUser.class);
        // The price uses a dot as thousands separator, matching "$15.000" on the order page at the
        // end.
        assertEquals("15.000", text(verify.getView(), R.id.priceTextView));
        ((TextView) verify.getView().findViewById(R.id.rutTextView)).setText("7654321-6");
        // Month 6 counted from zero is July, so the form later shows 21/07/1990.
        pickDate(verify.getView().findViewById(R.id.birthdateTextView), 1990, 6, 21);
        verify.getView().findViewById(R.id.continueButton).performClick();

        // An unknown RUT sends the renter to the participant form instead of the summary step.
        ActivityCreateParticipantActivity form = next(rent);
        // The rent screen is paused and stopped while the form covers it; restart and resume below
        // bring it back as a real stack would.
        controller.pause().stop();
        RecyclerView questions = (RecyclerView) form.findViewById(R.id.listView);
        ((TextView) row(questions, 2).findViewById(R.id.descriptionEditText)).setText("Pedro");
        ((TextView) row(questions, 3).findViewById(R.id.descriptionEditText)).setText("Rojas");
        ((TextView) row(questions, 4).findViewById(R.id.descriptionEditText)).setText("Vera");
        // The birthdate given on the verify step arrives prefilled, proving it is carried into the
        // form.
        assertEquals("21/07/1990", text(row(questions, 6), R.id.descriptionEditText));
        ViewGroup genders = (ViewGroup) row(questions, 7).findViewById(R.id.optionsLineaLayout);
        // The first gender option is chosen before continuing.
        genders.getChildAt(0).findViewById(R.id.optionButton).performClick();
        row(questions, 8).findViewById(R.id.continueButton).performClick();
        // The form confirms creation in a dialog; answer presses its button and lets queued work
        // run.
        answer("Usuario con rut: 7654321-6 creado exitosamente.");
        // Confirming the dialog closes the form, returning to the rent screen.
        assertTrue(form.isFinishing());
        controller.restart().resume();

        final FragmentComplexRentResume resume = fragment(rent, FragmentComplexRentResume.class);
        // The summary names the facility picked at position 0.
        assertEquals("Cancha sintética 1", text(resume.getView(), R.id.facilityTextView));
        ViewGroup methods = (ViewGroup) resume.getView().findViewById(R.id.paymentMethodView);
        // Webpay is the first payment option and on-site payment the third.
        assertEquals("Webpay", text(methods.getChildAt(0), R.id.titleTextView));
        assertEquals("Pago en recinto", text(methods.getChildAt(2), R.id.titleTextView));
        methods.getChildAt(0).findViewById(R.id.paymentMethodButton).performClick();
        resume.getView().findViewById(R.id.continueButton).performClick();

        // The webpay choice opens the payment activity from the rent screen.
        GeneralPaymentActivity payment = next(rent);
        // The WebView is read for the last URL it loaded, which must be an order page under the
        // current endpoint.
        String page = shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(page.startsWith(Constants.endpoint + "/payment/"));
        // The page is fetched over the network; the \A delimiter makes Scanner return the whole
        // body as one token.
        String order = new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The body is the failure message, so a mismatch prints the page.
        assertTrue(order, order.contains("Cancha sintética 1") && order.contains("$15.000") && order.contains("unpaid"));
    }

    /** Picking the second customer points the app at its address and opens its activity modules. */
    @Test
    public void pickCustomerSwitchesEndpointAndOpensItsModules() throws Exception {
        // Static flag set before the home screen is built, as in the complex tests.
        Constants.customerPermisions = true;
        GeneralHomeActivity home = openHome();
        final RecyclerView customers = (RecyclerView) fragment(home, FragmentGeneralCustomers.class).getView().findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return customers.getAdapter() != null;
            }
        });
        // Two customers are listed, ordered RENCA then QUILICURA.
        assertEquals(2, customers.getAdapter().getItemCount());
        assertEquals("RENCA", text(row(customers, 0), R.id.nameTextView));
        assertEquals("QUILICURA", text(row(customers, 1), R.id.nameTextView));
        row(customers, 1).performClick();
        // The click changes the static endpoint to the chosen customer's host; the message shows
        // its value on failure.
        assertTrue(Constants.endpoint, Constants.endpoint.startsWith("http://quilicura."));

        // The click also starts a fresh home screen for that customer.
        GeneralHomeActivity customer = next(home);
        final RecyclerView modules = (RecyclerView) fragment(customer, FragmentActivityModules.class).getView().findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return modules.getAdapter() != null;
            }
        });
        // That customer offers a single activity module.
        assertEquals(1, modules.getAdapter().getItemCount());
        assertEquals("Deportes Quilicura", text(row(modules, 0), R.id.nameTextView));
    }

    /** Tags, a search page already seen and customers are read back offline; an unseen search is reported. */
    @Test
    public void complexAndCustomerListsAreReadBackOffline() throws Exception {
        Constants.complexPermisions = true;
        Constants.customerPermisions = true;
        GeneralHomeActivity home = openHome();
        // Mode 0 is MODE_PRIVATE; this is the store the app writes its cached lists into.
        final SharedPreferences preferences = home.getSharedPreferences("ligup.preferences", 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both keys must be written before going offline, otherwise nothing could be read
                // back.
                return preferences.contains("complexTags") && preferences.contains("customers:1");
            }
        });
        // Visiting tag 2's list online stores that search page for the offline read below.
        listed(start(ComplexComplexesActivity.class, search("2")));

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app treats itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // menuType 2 brings up both the search and the customer fragments on one home screen.
        GeneralHomeActivity offline = start(GeneralHomeActivity.class, new Intent().putExtra("menuType", 2));
        Spinner tags = (Spinner) fragment(offline, FragmentComplexFindComplexes.class).getView().findViewById(R.id.typeSpinner);
        // Tags come from the cache; "Tenis" sits at index 1.
        assertEquals("Tenis", tags.getAdapter().getItem(1));
        RecyclerView customers = (RecyclerView) fragment(offline, FragmentGeneralCustomers.class).getView().findViewById(R.id.listView);
        assertEquals("QUILICURA", text(row(customers, 1), R.id.nameTextView));

        // Same search as before, now answered from the cached page with two complexes.
        RecyclerView tennis = listed(start(ComplexComplexesActivity.class, search("2")));
        assertEquals(2, tennis.getAdapter().getItemCount());
        assertEquals("Gimnasio Techado", text(row(tennis, 1), R.id.titleTextView));
        // Tag 3 was never searched online, so the app reports a connection error instead of a
        // list.
        start(ComplexComplexesActivity.class, search("3"));
        answer("Error al intentar contactar con el servidor, verifique su conexión a internet.");
    }

    /**
     * A known renter takes a free tennis court: no payment order, the success message leads home;
     * the same slot booked again is refused with the stand-in's reason. Each step asks for its
     * choice before going on.
     */
    @Test
    public void knownRenterBooksFreeSlotThenTheSlotIsTaken() throws Exception {
        // Tag "2" gives a tennis complex that has a free booking option.
        final ComplexRentActivity rent = rentScreen("2", 0).get();
        pickSlotAndFacility(rent, 0);
        final FragmentComplexRentVerifyUser verify = fragment(rent, FragmentComplexRentVerifyUser.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The verify step shows the chosen facility once it has loaded.
                return "Cancha de tenis".equals(text(verify.getView(), R.id.facilityTextView));
            }
        });
        ((TextView) verify.getView().findViewById(R.id.rutTextView)).setText("9876543-3");
        // Month 6 is July; this birthdate matches the known RUT entered above.
        pickDate(verify.getView().findViewById(R.id.birthdateTextView), 1990, 6, 21);
        verify.getView().findViewById(R.id.continueButton).performClick();

        final FragmentComplexRentResume resume = fragment(rent, FragmentComplexRentResume.class);
        final ViewGroup methods = (ViewGroup) resume.getView().findViewById(R.id.paymentMethodView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The payment options are added as children once they arrive.
                return methods.getChildCount() > 0;
            }
        });
        // Continuing with no option picked must be refused.
        resume.getView().findViewById(R.id.continueButton).performClick();
        answer("Debe seleccionar un tipo de pago antes de continuar");
        // The free booking is the only option offered first, so index 0 is chosen.
        assertEquals("Reserva gratuita", text(methods.getChildAt(0), R.id.titleTextView));
        methods.getChildAt(0).findViewById(R.id.paymentMethodButton).performClick();
        final View book = resume.getView().findViewById(R.id.continueButton);
        book.performClick();
        answer("Se ha creado tu reserva con éxito.");
        // Success leads to a new home screen rather than a payment page.
        Intent home = shadowOf(rent).getNextStartedActivity();
        assertEquals(GeneralHomeActivity.class.getName(), home.getComponent().getClassName());
        // The default of 1 makes the check fail if the extra is missing.
        assertEquals(2, home.getIntExtra("menuType", 1));

        // The same button books the same slot again and is refused by the server.
        book.performClick();
        answer("El horario 08:00 - 09:00 ya está reservado");
    }

    /**
     * The renter check: a bad RUT is refused before asking, a wrong birthdate by the server; a
     * foreign document needs a type and a country other than the home ones, kept through a national
     * try, and an unknown one goes to the participant form with them.
     */
    @Test
    public void renterCheckRefusesBadDataAndTakesForeignDocuments() throws Exception {
        final ComplexRentActivity rent = rentScreen("1", 0).get();
        FragmentComplexRentTimeSelection time = fragment(rent, FragmentComplexRentTimeSelection.class);
        // Continuing before any slot or facility is picked is refused.
        time.getView().findViewById(R.id.continueButton).performClick();
        answer("Debe seleccionar todos los datos para seguir avanzando");
        pickSlotAndFacility(rent, 0);

        View verify = fragment(rent, FragmentComplexRentVerifyUser.class).getView();
        View check = verify.findViewById(R.id.continueButton);
        ((TextView) verify.findViewById(R.id.rutTextView)).setText("12345678-9");
        // The malformed RUT is refused with no server reply awaited.
        check.performClick();
        answer("RUT invalido, verifique y vuelva a intentarlo.");
        ((TextView) verify.findViewById(R.id.rutTextView)).setText("9876543-3");
        // January 1, 1991 does not match the known RUT, so the server rejects it.
        pickDate(verify.findViewById(R.id.birthdateTextView), 1991, 0, 1);
        check.performClick();
        answer("Datos suministrados errados, verifique y vuelva a intentarlo.");

        // Switches to the foreign document fields.
        verify.findViewById(R.id.foreingButton).performClick();
        ((TextView) verify.findViewById(R.id.foreingIdentityTextView)).setText("AB123456");
        // A document number without a type is refused first, then one without a country.
        check.performClick();
        answer("Seleccione un tipo de documento.");
        // Position 1 carries id "2", checked in the form intent at the end.
        choose((Spinner) verify.findViewById(R.id.typeSpinner), 1);
        check.performClick();
        answer("Seleccione un país.");
        choose((Spinner) verify.findViewById(R.id.countrySpinner), 1);
        // Trying as national with the wrong birthdate fails, but the foreign choices stay set.
        verify.findViewById(R.id.nationalButton).performClick();
        check.performClick();
        answer("Datos suministrados errados, verifique y vuelva a intentarlo.");
        verify.findViewById(R.id.foreingButton).performClick();
        // Back on foreign, the kept type and country let the unknown document through to the form.
        check.performClick();
        Intent form = ((ActivityCreateParticipantActivity) next(rent)).getIntent();
        assertEquals("2", form.getStringExtra("typeId"));
        assertEquals("2", form.getStringExtra("countryId"));
        // The foreign number, not a RUT, is stored as the participant to create.
        assertEquals("AB123456", Util.rutParticipantCreate);
    }

    /** What the search screen hands on for complexes with the tag tomorrow from 08:00. */
    private static Intent search(String tagId) {
        // Tomorrow at a fixed 08:00, which makes the first slot "08:00 - 09:00" in
        // pickSlotAndFacility.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return new Intent().putExtra("date", new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime()))
                .putExtra("time", "08:00").putExtra("tagId", tagId);
    }

    /**
     * Returns once the list has an adapter; rows may still be loading.
     */
    private static RecyclerView listed(ComplexComplexesActivity list) throws Exception {
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null;
            }
        });
        return rows;
    }

    /** Opens the rent screen of the complex at the position of the search for the tag. */
    private static ActivityController<ComplexRentActivity> rentScreen(String tagId, int position) throws Exception {
        // Opens the list directly with the extras the search screen would send.
        ComplexComplexesActivity list = start(ComplexComplexesActivity.class, search(tagId));
        row(listed(list), position).performClick();
        // The list's started intent builds the rent screen; setup runs it through create, start
        // and resume, and the controller is returned so callers can pause it.
        return Robolectric.buildActivity(ComplexRentActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    /** Takes the first hour-long slot and the facility at the position, with its first price. */
    private static void pickSlotAndFacility(ComplexRentActivity rent, int facility) throws Exception {
        FragmentComplexRentTimeSelection time = fragment(rent, FragmentComplexRentTimeSelection.class);
        final GridView slots = (GridView) time.getView().findViewById(R.id.grid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Slots are requested on entry; the grid stays empty until they arrive.
                return slots.getAdapter().getCount() > 0;
            }
        });
        assertEquals("08:00 - 09:00", text(slots.getAdapter().getView(0, null, slots), R.id.optionTextView));
        // Clicks the first slot with position and id both 0.
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        time.getView().findViewById(R.id.continueButton).performClick();

        // The time step's continue shows the facility step in the same activity.
        FragmentComplexRentComplexFacilitiesSelection facilities = fragment(rent, FragmentComplexRentComplexFacilitiesSelection.class);
        final GridView grid = (GridView) facilities.getView().findViewById(R.id.grid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() > 0;
            }
        });
        // a lone facility is chosen by the screen itself, which asks for its prices at once
        if (grid.getAdapter().getCount() > 1) grid.performItemClick(grid.getAdapter().getView(facility, null, grid), facility, facility);
        final RecyclerView prices = (RecyclerView) facilities.getView().findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A facility's prices must be listed before continuing, or the step would refuse.
                return prices.getAdapter().getItemCount() > 0;
            }
        });
        // Leads to the renter verify step.
        facilities.getView().findViewById(R.id.continueButton).performClick();
    }

    /** Waits for a dialog with the message and presses its first button, as the user would. */
    private static void answer(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Only the latest alert is checked, and its message must match exactly.
                return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button posted, so the next screen or dialog is in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(Spinner spinner, int position) {
        // A Spinner reports selection through a posted callback, so the looper is idled to deliver
        // it before the next click.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type; the cast is checked by isInstance.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        // Fails the test with the fragment type's name when none is attached.
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }
}
