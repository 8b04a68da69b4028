/*
 * Tests of the side menu and the screens it opens. They cover which rows are active on the inbox
 * list and on a document, running document actions from the menu, Help, About, and switching
 * language. Each helper opens the menu anew through the action bar item and lets the main looper
 * run for a second so the drawer is laid out, then matches rows by their text. The language tests
 * keep the ActivityController and read the activity from it again after a switch, instead of
 * holding the old instance.
 */
package com.almedor.zajel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almedor.zajel.activities.LoginActivity;
import com.almedor.zajel.activities.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The side menu's ten rows fit on a tall screen. */
@Config(qualifiers = "h1000dp")
public class MenuTest extends AppTestBase {

    /**
     * Opens the menu on every call. Advancing the main looper by one second lets the drawer finish
     * showing before its list is read.
     */
    private static RecyclerView sideMenu(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.side_menu);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main.findViewById(R.id.navigation_list);
    }

    /** The side menu's rows that show in black, the active ones. */
    private static List<String> activeItems(MainActivity main) {
        RecyclerView menu = sideMenu(main);
        List<String> active = new ArrayList<>();
        // Only laid-out children are read, which is why the class needs the tall screen.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = menu.getChildAt(i).findViewById(R.id.header_title);
            if (title.getCurrentTextColor() == Color.BLACK) {
                active.add(title.getText().toString());
            }
        }
        return active;
    }

    /**
     * Clicks every row whose text contains the title, then lets the resulting screen settle.
     */
    private static void tapItem(MainActivity main, String title) {
        RecyclerView menu = sideMenu(main);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (contains(menu.getChildAt(i), title)) {
                menu.getChildAt(i).performClick();
            }
        }
        settle();
    }

    @Test
    public void theSideMenuOffersTheDocumentsActionsAndRunsThem() {
        MainActivity main = signIn("ahmed", "Zajel@123");
        // On the inbox list only the language, Help and About rows are active.
        assertEquals(List.of("العربية", "Help", "About"), activeItems(main));

        main = openDocument("ahmed", "Zajel@123", "For Signature", "Annual budget approval 2027");
        // The menu lists Tracking before Notes, unlike the tab bar. Complete is not active for
        // this document.
        assertEquals(List.of("Sign", "Send", "Attachments", "Tracking", "Notes", "العربية", "Help", "About"), activeItems(main));
        tapItem(main, "Complete");
        // Tapping the inactive Complete row leaves the document details open.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MainActivity.DOCUMENT_DETAILS_FRAGMENT).getView());

        tapItem(main, "Tracking");
        // main is reassigned above, so the lambda needs this final copy.
        MainActivity shown = main;
        waitUntil(() -> list(shown) != null && list(shown).getChildCount() == 3);
        // On the tracking screen the document's actions are no longer active in the menu.
        assertEquals(List.of("العربية", "Help", "About"), activeItems(main));
    }

    @Test
    public void helpShowsTheManual() {
        MainActivity main = signIn("ahmed", "Zajel@123");
        tapItem(main, "Help");
        // The manual opens on the page viewer at its first of three pages.
        waitUntil(() -> ((TextView) main.findViewById(R.id.page_number)).getText().toString().equals("(1/3)"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.arrows).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.please_wait).getVisibility());
    }

    @Test
    public void aboutShowsTheVersion() {
        MainActivity main = signIn("ahmed", "Zajel@123");
        tapItem(main, "About");
        assertEquals("Version 3.9", ((TextView) main.findViewById(R.id.txt_app_version)).getText().toString());
    }

    @Test
    public void switchingToArabicTurnsTheScreensRightToLeft() {
        // The controller is kept because the activity must be read from it again after the
        // language switch.
        ActivityController<MainActivity> controller = signedIn("ahmed", "Zajel@123");
        tapItem(controller.get(), "العربية");
        MainActivity main = controller.get();
        waitUntil(() -> row(main, "الوارد") != null);
        assertEquals("صناديق البريد", main.getSupportActionBar().getTitle().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());

        // Sent rows name the recipient, in Arabic.
        clickRow(main, "الصادر");
        waitUntil(() -> row(main, "Quarterly performance review") != null);
        assertTrue(contains(row(main, "Quarterly performance review"), "خالد الحمادي"));
        assertEquals("الصادر(1)", main.getSupportActionBar().getTitle().toString());
        // The language row now offers English.
        assertEquals(List.of("English", "المساعدة", "حول التطبيق"), activeItems(main));

        // The chosen language also applies to a login screen opened afterwards.
        LoginActivity login = openLogin();
        assertEquals("تسجيل الدخول", ((TextView) login.findViewById(R.id.sign_in_button)).getText().toString());
    }

    @Test
    public void switchingLanguageTwiceOnADocumentKeepsItOpen() {
        ActivityController<MainActivity> controller = signedIn("ahmed", "Zajel@123");
        clickRow(controller.get(), "Inbox");
        clickRow(controller.get(), "Office relocation plan");
        tapItem(controller.get(), "العربية");
        // Switching back to English while a document is open.
        tapItem(controller.get(), "English");
        MainActivity main = controller.get();
        // The document is shown again with its two pages and its own tab bar.
        waitUntil(() -> ((TextView) main.findViewById(R.id.page_number)).getText().toString().equals("(1/2)"));
        assertEquals(List.of("Complete", "Send", "Attachments", "Tracking"), tabs(main));
    }
}
