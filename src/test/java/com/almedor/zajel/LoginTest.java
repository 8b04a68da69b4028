/*
 * Tests of the sign-in screen: plain sign-in, remember-me, a wrong password, no network, and
 * linking a UAE PASS account. A successful sign-in finishes LoginActivity and starts MainActivity
 * with the signed-in User under the USER_OBJECT extra. The tests therefore read the next started
 * activity's intent once the login screen is finishing. Failures keep the screen open and hide the
 * please-wait view.
 */
package com.almedor.zajel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.almedor.zajel.activities.LoginActivity;
import com.almedor.zajel.activities.MainActivity;
import com.almedor.zajel.models.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void loginScreenShowsItsFieldsAndButtons() {
        LoginActivity login = openLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.user_name).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ib_uae_pass_sign_in).getVisibility());
    }

    @Test
    public void signingInOpensTheInboxesWithTheUser() {
        LoginActivity login = openLogin();
        typeCredentials(login, "ahmed", "Zajel@123");
        login.findViewById(R.id.sign_in_button).performClick();
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        User user = next.getParcelableExtra("USER_OBJECT");
        assertEquals("11", user.contactId);
        // The session token the service issues is 36 characters long.
        assertEquals(36, user.token.length());
    }

    @Test
    public void rememberMeFillsTheFieldsNextTime() {
        LoginActivity first = openLogin();
        ((CheckBox) first.findViewById(R.id.ch_rememberme)).setChecked(true);
        typeCredentials(first, "fatima", "Zajel@456");
        first.findViewById(R.id.sign_in_button).performClick();
        waitUntil(first::isFinishing);

        // A fresh LoginActivity reads what the first one stored.
        LoginActivity next = openLogin();
        assertTrue(((CheckBox) next.findViewById(R.id.ch_rememberme)).isChecked());
        assertEquals("fatima", ((EditText) next.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Zajel@456", ((EditText) next.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheErrorDialog() {
        LoginActivity login = openLogin();
        typeCredentials(login, "ahmed", "wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        waitUntil(() -> dialogShows("The user name or password is incorrect."));
        // A refused sign-in keeps the screen open and hides the wait view.
        assertFalse(login.isFinishing());
        assertEquals(View.GONE, login.findViewById(R.id.please_wait).getVisibility());
    }

    @Test
    public void noConnectionShowsAMessageAndSendsNothing() {
        LoginActivity login = openLogin();
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees no connection. The toast is read right after the
        // click, with no wait, because nothing goes to the service.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        typeCredentials(login, "ahmed", "Zajel@123");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.please_wait).getVisibility());
    }

    @Test
    public void anUnlinkedUaePassAccountIsLinkedBySigningInOnce() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.ib_uae_pass_sign_in).performClick();
        waitUntil(() -> dialogShows("Sign in once with your Zajel account to link it to UAE PASS."));
        // The dialog has its own user name, password and sign-in views under the same ids as the
        // screen, so they are looked up from the dialog's decor view.
        View dialog = latestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.user_name)).setText("fatima");
        ((EditText) dialog.findViewById(R.id.password)).setText("Zajel@456");
        dialog.findViewById(R.id.sign_in_button).performClick();
        waitUntil(login::isFinishing);
        // Linking signs in as the account typed into the dialog, contact 12.
        assertEquals("12", ((User) shadowOf(login).getNextStartedActivity().getParcelableExtra("USER_OBJECT")).contactId);

        // Once linked, UAE PASS signs in straight away.
        LoginActivity again = openLogin();
        // The account is now linked, so no dialog appears and the screen finishes at once.
        again.findViewById(R.id.ib_uae_pass_sign_in).performClick();
        waitUntil(again::isFinishing);
        assertEquals("12", ((User) shadowOf(again).getNextStartedActivity().getParcelableExtra("USER_OBJECT")).contactId);
    }
}
