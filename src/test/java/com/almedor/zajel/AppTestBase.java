/*
 * The base for Robolectric tests that drive the app as a user would. Each test starts CtsServer,
 * fills and submits the LoginActivity form, then builds MainActivity from the intent the login
 * started. It waits for Volley answers by polling the main looper. Helpers find list rows by their
 * text, tap bottom-bar tabs, run picker activities and hand their results back, inspect dialogs,
 * and post straight to the service over HTTP. After each test, the request queue is stopped and
 * two static singletons are reset.
 */
package com.almedor.zajel;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almedor.zajel.activities.LoginActivity;
import com.almedor.zajel.activities.MainActivity;
import com.almedor.zajel.utils.SharedPreferneceSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cts.CtsServer;

import org.json.JSONArray;
import org.json.JSONObject;

/** Starts the service replacement afresh for each test and signs in as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Runs before each test, so every test begins against a freshly started server.
     */
    @Before
    public void startServer() throws Exception {
        CtsServer.start();
    }

    @After
    public void forgetSingletons() throws Exception {
        // Stops the queue's dispatch threads so that no answer from this test arrives during the
        // next one.
        ZajelApp.requestQueue.stop();
        // These keep the first Application's preferences and receivers; each test has its own.
        clear(SharedPreferneceSingleton.class, "instance");
        clear(LocalBroadcastManager.class, "mInstance");
    }

    /**
     * Sets a private static field to null by reflection; a renamed field makes this throw
     * NoSuchFieldException and fails the test run.
     */
    private static void clear(Class<?> type, String staticField) throws Exception {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, as Volley answers on it. */
    public static void waitUntil(BooleanSupplier condition) {
        // The limit is 30000 ms. The 10 ms sleep gives Volley's network threads time to answer
        // between idles, and the last idle runs whatever the final poll queued. A condition that
        // is already true costs just that one idle.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper for a second, so that every pending answer arrives. */
    public static void settle() {
        // Uses a time condition, so the main looper is idled about every 10 ms for one second.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    protected static LoginActivity openLogin() {
        // setup takes the activity through create, start and resume, so the form is ready to type
        // into.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    protected static void typeCredentials(LoginActivity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.user_name)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
    }

    /** Signs in with the form, as a user does, and opens the screen the app starts next. */
    protected static MainActivity signIn(String userName, String password) {
        return signedIn(userName, password).get();
    }

    protected static ActivityController<MainActivity> signedIn(String userName, String password) {
        LoginActivity login = openLogin();
        typeCredentials(login, userName, password);
        login.findViewById(R.id.sign_in_button).performClick();
        // Sign-in is complete once the login screen is finishing. The intent it started is then
        // used to build MainActivity, which carries the USER_OBJECT extra.
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The first row of the inbox list shows that the inboxes request has answered.
        waitUntil(() -> list(main.get()) != null && list(main.get()).getChildCount() > 0);
        return main;
    }

    protected static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /** The shown row of the screen's list that holds this text, or null. */
    protected static View row(Activity activity, String text) {
        // findViewById returns null when the current screen has no recycler_view, so the check is
        // needed.
        RecyclerView list = list(activity);
        if (list == null) {
            return null;
        }
        // Only attached children are searched, so rows scrolled out of view are never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    protected static boolean contains(View view, String text) {
        // Matches the full text exactly and searches depth-first; "Inbox" does not match "Inbox
        // (3)".
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static void clickRow(Activity activity, String text) {
        // Waits for the row to appear, clicks it, then idles so the fragment transaction the click
        // starts is run.
        waitUntil(() -> row(activity, text) != null);
        row(activity, text).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Signs in and opens a document from an inbox, waiting for its pages. */
    protected static MainActivity openDocument(String userName, String password, String inbox, String subject) {
        MainActivity main = signIn(userName, password);
        openDocument(main, inbox, subject);
        return main;
    }

    protected static void openDocument(MainActivity main, String inbox, String subject) {
        clickRow(main, inbox);
        waitUntil(() -> row(main, subject) != null);
        // The bar is built from the attachment count, which the list fetches for each row.
        settle();
        clickRow(main, subject);
        // A non-empty page number shows that the document has loaded.
        waitUntil(() -> ((TextView) main.findViewById(R.id.page_number)).getText().length() > 0);
    }

    /** The titles of the document's bottom bar, in order. */
    protected static List<String> tabs(MainActivity main) {
        ViewGroup bar = main.findViewById(R.id.bottom_navigation);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Each bar item must be a ViewGroup whose second child is the title TextView; any
            // other layout throws ClassCastException.
            titles.add(((TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return titles;
    }

    protected static void tapTab(MainActivity main, String title) {
        ViewGroup bar = main.findViewById(R.id.bottom_navigation);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Clicks every item that holds the title, then settles so the requests the tab starts
            // can answer.
            if (contains(bar.getChildAt(i), title)) {
                bar.getChildAt(i).performClick();
            }
        }
        settle();
    }

    /** Opens the activity a screen started for a result, lets the user choose, and hands the result back. */
    protected static <T extends Activity> void pick(Activity from, Class<T> type, Consumer<T> choose) {
        // Takes the last intent started for a result; when none was started, this throws
        // NullPointerException.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        // The picker is built with that same intent, so its extras, such as STRUCTURE_ID, arrive
        // as the app sent them.
        T picker = Robolectric.buildActivity(type, request).setup().get();
        choose.accept(picker);
        // The picker's result code and intent are delivered to the starting activity's
        // onActivityResult, and an idle runs what that schedules.
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static boolean dialogShows(String text) {
        Dialog dialog = latestDialog();
        // True only when the latest dialog is still showing and some view inside it holds exactly
        // this text.
        return dialog != null && dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text);
    }

    /** Calls the service replacement directly, as another user's app would. */
    protected static JSONObject call(String method, JSONObject request) throws Exception {
        // Posts a JSON body to the named service method, the same way the app's requests are sent.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/uaepass/CtsServicesService.svc/" + method).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException when the service answers with an error status, which
        // fails the calling test.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The service's tracking of a document: every transfer it has had. */
    protected static JSONArray tracking(int docId) throws Exception {
        // Gets a fresh session token for the fixed test account on every call before it asks for
        // the tracking.
        JSONObject request = new JSONObject().put("token", token("ahmed", "Zajel@123")).put("docId", docId)
                .put("employeeNumber", "ahmed").put("language", "en");
        return call("GetTracking", request).getJSONArray("GetTrackingResult");
    }

    /** A session token for the user, from the service's sign-in. */
    protected static String token(String userName, String password) throws Exception {
        JSONObject request = new JSONObject().put("username", userName).put("password", password).put("uuid", "")
                .put("linkAccount", false).put("UAEPass", false);
        // The result field holds a JSON string, so it is parsed a second time to reach the token
        // inside AuthenticateResult.
        JSONObject result = new JSONObject(call("AuthenticateWithUAEPass", request).getString("AuthenticateWithUAEPassResult"));
        return result.getJSONObject("AuthenticateResult").getString("token");
    }
}
