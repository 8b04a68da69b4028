package com.almedor.zajel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.almedor.zajel.activities.LoginActivity;
import com.almedor.zajel.activities.MainActivity;

import org.junit.Test;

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
    public void signingInOpensTheInboxes() {
        LoginActivity login = openLogin();
        typeCredentials(login, "ahmed", "Zajel@123");
        login.findViewById(R.id.sign_in_button).performClick();
        waitUntil(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        assertTrue(login.isFinishing());
    }
}
