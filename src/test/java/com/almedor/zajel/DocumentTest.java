/*
 * Robolectric tests of the document screen. Each test signs in, opens one document from an inbox
 * through openDocument, then checks the page counter, the bottom tab bar, or what one tab does.
 * Effects on the service are checked by calling GetInboxDetails directly with a fresh token and
 * looking up a transfer by TSF_ID, so the assertions see the server's state and not only the
 * screen's. Tests that change something on the service wait for the please-wait view or a dialog
 * before asserting, because the screen updates only after the requests answer.
 */
package com.almedor.zajel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.almedor.zajel.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

public class DocumentTest extends AppTestBase {

    /**
     * Reads the page counter, which is shown as "(current/total)", for example "(1/3)" for the
     * first of three pages.
     */
    private static String pageNumber(MainActivity main) {
        return ((TextView) main.findViewById(R.id.page_number)).getText().toString();
    }

    /**
     * Asks the service for one inbox's transfers, as the same account the tests sign in with, and
     * returns the transfer whose TSF_ID matches, or null when none does. A null result is how the
     * completing and dismissing tests show that a transfer has left its inbox.
     */
    private static JSONObject inboxDetails(String inbox, int tsfId) throws Exception {
        JSONObject request = new JSONObject().put("token", token("ahmed", "Zajel@123")).put("type", inbox);
        JSONArray details = call("GetInboxDetails", request).getJSONArray("GetInboxDetailsResult");
        // A plain scan where the first match wins; an empty result array falls through to null.
        for (int i = 0; i < details.length(); i++) {
            if (details.getJSONObject(i).getInt("TSF_ID") == tsfId) {
                return details.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void openingAnUnreadDocumentShowsItsPagesAndMarksItRead() throws Exception {
        MainActivity main = openDocument("ahmed", "Zajel@123", "For Signature", "Annual budget approval 2027");
        assertEquals("(1/3)", pageNumber(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.arrows).getVisibility());
        assertEquals(List.of("Sign", "Send", "Attachments", "Notes", "Tracking"), tabs(main));
        // Waiting for the please-wait view to hide lets the opening requests finish before the
        // service is asked whether transfer 1 is now marked read.
        waitUntil(() -> main.findViewById(R.id.please_wait).getVisibility() == View.GONE);
        assertTrue(inboxDetails("For Signature", 1).getBoolean("TSF_ISREAD"));
    }

    /**
     * Three documents that differ in category and inbox give three different tab bars, so this one
     * test covers how the bar is chosen.
     */
    @Test
    public void theBarFollowsCategoryPurposeAndInbox() {
        // Category 5, signed, CCed: Complete and Dismiss, no Send.
        MainActivity cced = openDocument("ahmed", "Zajel@123", "CCed", "Procurement policy update");
        assertEquals(List.of("Complete", "Dismiss CC", "Attachments", "Tracking"), tabs(cced));
        // Category 1 in Sent: Complete only, with the notes.
        MainActivity sent = openDocument("ahmed", "Zajel@123", "Sent", "Quarterly performance review");
        assertEquals(List.of("Complete", "Notes", "Tracking"), tabs(sent));
        // Category 1 for action: Complete and Send.
        MainActivity inbox = openDocument("ahmed", "Zajel@123", "Inbox", "Office relocation plan");
        assertEquals(List.of("Complete", "Send", "Attachments", "Tracking"), tabs(inbox));
    }

    @Test
    public void tappingAnAttachmentOpensItsPdf() {
        MainActivity main = openDocument("ahmed", "Zajel@123", "For Signature", "Annual budget approval 2027");
        tapTab(main, "Attachments");
        clickRow(main, "budget-2027.pdf");
        // The attachment has two pages and the document has three, so the counter changing to
        // "(1/2)" shows that the PDF was really loaded, not just that the fragment exists.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MainActivity.DOCUMENT_FRAGMENT) != null
                && "(1/2)".equals(pageNumber(main)));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void trackingListsTheNewestFirst() {
        MainActivity main = openDocument("ahmed", "Zajel@123", "For Signature", "Annual budget approval 2027");
        tapTab(main, "Tracking");
        waitUntil(() -> list(main) != null && list(main).getChildCount() == 3);
        // The newest entry must be the first child and the oldest the last.
        assertEquals("01/12/2026 - 09:15:00", ((TextView) list(main).getChildAt(0).findViewById(R.id.date_text)).getText().toString());
        assertEquals("28/11/2026 - 08:00:00", ((TextView) list(main).getChildAt(2).findViewById(R.id.date_text)).getText().toString());
    }

    @Test
    public void notesShowTheTransferNotes() {
        MainActivity main = openDocument("ahmed", "Zajel@123", "For Signature", "Annual budget approval 2027");
        tapTab(main, "Notes");
        // The Notes tab shows the transfer's note in a dialog, not on a separate screen.
        assertTrue(dialogShows("Please sign before Thursday."));
    }

    @Test
    public void completingALetterClosesItAndTheScreen() throws Exception {
        MainActivity main = openDocument("ahmed", "Zajel@123", "Inbox", "Office relocation plan");
        tapTab(main, "Complete");
        waitUntil(() -> dialogShows("The letter was completed."));
        // button1 is the dialog's positive button; confirming it is what closes the document
        // details fragment.
        latestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MainActivity.DOCUMENT_DETAILS_FRAGMENT) == null);
        // Transfer 4 must be gone from the Inbox on the service after completion.
        assertEquals(null, inboxDetails("Inbox", 4));
    }

    @Test
    public void dismissingACcClosesIt() throws Exception {
        MainActivity main = openDocument("ahmed", "Zajel@123", "CCed", "Procurement policy update");
        tapTab(main, "Dismiss CC");
        waitUntil(() -> dialogShows("The CC was dismissed."));
        assertEquals(null, inboxDetails("CCed", 6));
        // Dismissing a CC leaves the activity running.
        assertFalse(main.isFinishing());
    }
}
