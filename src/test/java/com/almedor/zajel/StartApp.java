/*
 * Opens the login screen under Robolectric and prints its visible views. When a user property is
 * given, it signs in and prints either the dialog that answers or the main screen once loading
 * ends. print walks the view tree depth first and prints each visible view's text, its hint in
 * brackets, or its content description.
 */
package com.almedor.zajel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almedor.zajel.activities.LoginActivity;
import com.almedor.zajel.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: starts the service replacement, opens the launcher activity and
 * prints what it shows. With -Duser and -Dpassword it signs in and prints the inboxes.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        LoginActivity login = openLogin();
        print(login);
        String user = System.getProperty("user");
        // Without -Duser the run stops after the login screen. A missing password becomes an empty
        // string.
        if (user == null) {
            return;
        }
        typeCredentials(login, user, System.getProperty("password", ""));
        login.findViewById(R.id.sign_in_button).performClick();
        // Sign-in ends in one of two ways: the login activity finishes, or a dialog shows. In the
        // dialog case that dialog is printed instead of the main screen.
        waitUntil(() -> login.isFinishing() || latestDialog() != null);
        if (!login.isFinishing()) {
            System.out.println("== Dialog");
            print(latestDialog().getWindow().getDecorView());
            return;
        }
        // Robolectric does not launch a started activity on its own, so the intent is taken from
        // the login's shadow and MainActivity is built from it.
        Intent next = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // please_wait stays visible while the main screen loads, so printing waits until it is
        // hidden.
        waitUntil(() -> main.findViewById(R.id.please_wait).getVisibility() != View.VISIBLE);
        print(main);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here, before the child loop, skips an invisible view together with all its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence shown = view.getContentDescription();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The text is printed when it is non-empty or when there is no hint; an empty field
            // with a hint prints as [hint]. Only views that are not TextViews fall back to the
            // content description.
            shown = text.getText().length() > 0 || text.getHint() == null ? text.getText() : "[" + text.getHint() + "]";
        }
        if (shown != null && shown.length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
