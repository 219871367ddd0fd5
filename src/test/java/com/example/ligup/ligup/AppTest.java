package com.example.ligup.ligup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.components.login.GeneralLoginActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.SplashScreenActivity;
import com.example.ligup.ligup.util.Util;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendStandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against a fresh backend stand-in on this machine. The app keeps its
 * state in statics, so each test starts from the values those had when first loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.AndroidTabHost.class, AppTest.AndroidTabSpec.class})
public abstract class AppTest {
    private static Map<Field, String> pristine;
    protected BackendStandIn backend;

    /** Robolectric's TabHost keeps tabs without their views; the tab strips run Android's own. */
    @Implements(TabHost.class)
    public static class AndroidTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class AndroidTabSpec {
    }

    @Before
    public void startBackend() throws Exception {
        resetStatics();
        backend = BackendStandIn.start(0);
        Constants.endpoint = backend.baseUrl();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("s3.endpoint", "http://127.0.0.1:" + backend.port());
    }

    /** Stops the stand-in and lets the answers still on their way reach the test that asked for them. */
    @After
    public void stopBackend() throws Exception {
        backend.stop();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) if (frame.getClassName().startsWith("retrofit.CallbackRunnable")) return false;
                }
                return true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void resetStatics() throws Exception {
        Gson gson = new Gson();
        boolean first = pristine == null;
        if (first) pristine = new HashMap<>();
        for (Class<?> c : new Class<?>[]{Constants.class, Util.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                f.setAccessible(true);
                try {
                    if (first) pristine.put(f, gson.toJson(f.get(null), f.getGenericType()));
                    else if (pristine.containsKey(f)) f.set(null, gson.fromJson(pristine.get(f), f.getGenericType()));
                } catch (RuntimeException notPlainData) {
                    // a field that holds no plain data starts as it was left
                }
            }
        }
    }

    /** Turns the device's default network on or off. */
    protected static void online(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setDefaultNetworkActive(on);
    }

    /** Idles the main looper until the condition holds, letting the backend's answers arrive. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        final Intent[] intent = new Intent[1];
        final Activity source = from;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                intent[0] = shadowOf(source).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        try {
            return (T) start((Class<T>) Class.forName(intent[0].getComponent().getClassName()), intent[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher and follows it to the home screen. */
    protected static GeneralHomeActivity openHome() throws Exception {
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent());
        return next(splash);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in from home's lateral menu and returns the screen that the login screen opens. */
    protected static <T extends Activity> T logIn(GeneralHomeActivity home, String username, String password) throws Exception {
        click(home, R.id.loginButton);
        GeneralLoginActivity login = next(home);
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        click(login, R.id.loginButton);
        return next(login);
    }

    /** Taps a date field and sets the date on the picker it opens. */
    protected static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds one row of a list's adapter as the list would; binding a load-more row asks for the next page. */
    @SuppressWarnings("unchecked")
    protected static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Lays the form out about a row high, as a small window onto it, scrolls it step by step until the position shows, and returns that row. */
    protected static View scrollTo(RecyclerView form, int position) {
        form.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        form.layout(0, 0, 1080, 100);
        int step = form.getChildAdapterPosition(form.getChildAt(0)) < position ? 40 : -40;
        while (form.findViewHolderForAdapterPosition(position) == null) form.scrollBy(0, step);
        return form.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out as the screen would and returns the row shown at the position, as a user taps it. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the view with that id, or null where there is none. */
    protected static String text(View view, int id) {
        TextView text = (TextView) view.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    /** The phone's media scanner, which a file handed to the camera is given to: here it hands the file back. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
