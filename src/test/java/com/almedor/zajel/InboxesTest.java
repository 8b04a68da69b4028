/*
 * Tests of the inbox list and the document list behind each inbox, run against the CtsServer test
 * service. They check counts, thumbnails, titles, attachment icons, the subject filter, the empty
 * state and pull-to-refresh, and that requests do not start new network threads. Two tests control
 * timing from outside. One listens on the shared Volley request queue to learn when a list request
 * has been dispatched. The other holds the CtsServer class lock, so that the service's answers
 * wait while the screen is filtered.
 */
package com.almedor.zajel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.almedor.zajel.activities.MainActivity;
import com.almedor.zajel.fragments.InboxesListFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cts.CtsServer;

public class InboxesTest extends AppTestBase {

    @Test
    public void inboxesShowTheirCountsAndImages() {
        MainActivity main = signIn("ahmed", "Zajel@123");
        View forSignature = row(main, "For Signature");
        // The count is shown in parentheses next to the inbox name.
        assertEquals("(2)", ((TextView) forSignature.findViewById(R.id.inbox_count)).getText().toString());
        assertNotNull(((ImageView) forSignature.findViewById(R.id.inbox_thumbnail)).getDrawable());
        assertEquals("(1)", ((TextView) row(main, "CCed").findViewById(R.id.inbox_count)).getText().toString());
        assertEquals(main.getString(R.string.inboxes), main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void swipingRefreshesTheCounts() throws Exception {
        MainActivity main = signIn("ahmed", "Zajel@123");
        // A second account transfers document 3 to contact 11, the first account's contact id as
        // LoginTest shows. This changes a count on the service without going through the screen.
        JSONObject letter = new JSONObject().put("docId", 3).put("tsfId", 5).put("recipient", "11,").put("cc", "")
                .put("direction", "For Action").put("note", "").put("employeeNumber", "fatima")
                .put("token", token("fatima", "Zajel@456"));
        call("TransferLetter", letter);

        SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefresh);
        ((InboxesListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        waitUntil(() -> contains(list(main), "(3)"));
        assertEquals(false, swipe.isRefreshing());
    }

    @Test
    public void documentsShowAttachmentIconsAndFilterBySubject() {
        MainActivity main = signIn("ahmed", "Zajel@123");
        clickRow(main, "For Signature");
        waitUntil(() -> row(main, "Annual budget approval 2027") != null
                && row(main, "Annual budget approval 2027").findViewById(R.id.attachment).getVisibility() == View.VISIBLE);
        // A document without attachments hides the icon instead of leaving a blank space.
        assertEquals(View.GONE, row(main, "IT security audit report").findViewById(R.id.attachment).getVisibility());
        // The title joins the inbox name with its document count.
        assertEquals("For Signature(2)", main.getSupportActionBar().getTitle().toString());

        SearchView search = main.findViewById(R.id.search);
        // Passing false sets the query without submitting it, so the list filters as the text
        // changes.
        search.setQuery("audit", false);
        waitUntil(() -> row(main, "Annual budget approval 2027") == null);
        assertNotNull(row(main, "IT security audit report"));
    }

    @Test
    public void filteringBeforeTheAttachmentCountsArriveKeepsTheIconsRight() throws Exception {
        MainActivity main = signIn("ahmed", "Zajel@123");
        CountDownLatch listed = new CountDownLatch(1);
        // The listener fires once the GetInboxDetails request has finished its network dispatch.
        // It stays registered on the shared queue after the test.
        ZajelApp.requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && request.getUrl().endsWith("GetInboxDetails")) {
                listed.countDown();
            }
        });
        clickRow(main, "For Signature");
        // Bounds the wait at 30 seconds, so a request that never goes out fails the test instead
        // of hanging it.
        assertTrue(listed.await(30, TimeUnit.SECONDS));
        // The service answers nothing while the test holds its lock, so the counts come after the filter.
        synchronized (CtsServer.class) {
            // The list rows must be shown before filtering, so that the filter runs on loaded data
            // while the counts are still held back.
            waitUntil(() -> row(main, "IT security audit report") != null);
            ((SearchView) main.findViewById(R.id.search)).setQuery("budget", false);
            waitUntil(() -> row(main, "IT security audit report") == null);
        }
        // Once the lock is released, the counts arrive for a list that is already filtered, and
        // the remaining budget document must still get its icon.
        waitUntil(() -> row(main, "Annual budget approval 2027").findViewById(R.id.attachment).getVisibility() == View.VISIBLE);
    }

    @Test
    public void browsingAndSendingStartNoRequestThreads() {
        MainActivity main = signIn("ahmed", "Zajel@123");
        // Takes a snapshot of the live Volley dispatcher threads, so that any queue started while
        // browsing would show up as extra threads.
        long before = requestThreads();
        openDocument(main, "Inbox", "Office relocation plan");
        tapTab(main, "Send");
        waitUntil(() -> ((TextView) main.findViewById(R.id.to_edit_text)).getText().length() > 0);
        // The count must not grow, so opening and sending reuse the queue that already exists.
        assertTrue(requestThreads() <= before);
    }

    private static long requestThreads() {
        // Only live NetworkDispatcher threads are counted, so dispatchers that have stopped do not
        // count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void anEmptyInboxShowsTheNoDataText() {
        MainActivity main = signIn("fatima", "Zajel@456");
        clickRow(main, "For Signature");
        // The second account has no documents in this inbox, so the no-data text shows and the
        // search box is hidden.
        waitUntil(() -> main.findViewById(R.id.no_data_message).getVisibility() == View.VISIBLE);
        assertNull(row(main, "Annual budget approval 2027"));
        assertEquals(View.GONE, main.findViewById(R.id.search).getVisibility());
    }

    @Test
    public void aRefusedSessionStopsTheRefresh() throws Exception {
        MainActivity main = signIn("ahmed", "Zajel@123");
        // The refresh then runs against the service as it is started here.
        CtsServer.start();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefresh);
        ((InboxesListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        // The spinner shows at once, before any answer arrives.
        assertTrue(swipe.isRefreshing());
        waitUntil(() -> !swipe.isRefreshing());
        // When the refresh ends without new data, the counts from before stay on screen.
        assertEquals("(2)", ((TextView) row(main, "Inbox").findViewById(R.id.inbox_count)).getText().toString());
    }
}
