/*
 * Robolectric tests of the Send tab on an opened inbox letter. Each test fills the To and CC
 * fields by typing, through the pickers, from favourites or from the dropdowns, then taps Send and
 * checks the dialogs and the transfers read back from tracking. openSend must run first: it sets
 * the shared main field and waits until the recipient, the purposes and the contact adapters have
 * loaded. sendAndTrack then finishes a send and turns each new tracking entry into a "user purpose
 * note" string for the assertions. A refused send is recognised by the tracking list still holding
 * its single entry.
 */
package com.almedor.zajel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.widget.SearchView;

import com.almedor.zajel.activities.CCContactsActivity;
import com.almedor.zajel.activities.FavoritesActivity;
import com.almedor.zajel.activities.MainActivity;
import com.almedor.zajel.activities.ToContactsActivity;
import com.almedor.zajel.models.Contact;
import com.almedor.zajel.utils.LocaleHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cts.CtsServer;

public class SendTest extends AppTestBase {
    /**
     * Set by openSend and read by every helper after it, so it is null until a test calls
     * openSend.
     */
    private MainActivity main;

    /**
     * The view is looked up on every call rather than cached, so it always belongs to the main
     * that openSend set last.
     */
    private AutoCompleteTextView to() {
        return main.findViewById(R.id.to_edit_text);
    }

    private AutoCompleteTextView cc() {
        return main.findViewById(R.id.cc_edit_text);
    }

    /** Opens Send for the letter Khalid sent Ahmed, once its recipients, purposes and contacts are in. */
    private void openSend() {
        main = openDocument("ahmed", "Zajel@123", "Inbox", "Office relocation plan");
        tapTab(main, "Send");
        NumberPicker purposes = main.findViewById(R.id.purpose_spinner);
        // The To text, its adapter and the purpose list are only filled in after the tab opens.
        // Without this wait, tests would read an empty field or a null adapter.
        waitUntil(() -> to().getText().length() > 0 && to().getAdapter() != null && purposes.getDisplayedValues() != null);
    }

    /** Sends, accepts the success dialog, and returns what the service now tracks for the letter. */
    private List<String> sendAndTrack() throws Exception {
        // This tap comes after openSend's tap on the same tab and submits the letter.
        tapTab(main, "Send");
        waitUntil(() -> dialogShows("The letter was sent."));
        latestDialog().findViewById(android.R.id.button1).performClick();
        // The details fragment only goes away after the dialog's positive button is clicked.
        // Reading tracking before that could miss the new transfers.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MainActivity.DOCUMENT_DETAILS_FRAGMENT) == null);
        List<String> transfers = new ArrayList<>();
        JSONArray tracking = tracking(2);
        // The loop starts at 1 because entry 0 exists before any send: after three refused sends
        // the list still has length 1. So only entries from index 1 on were added by this send.
        for (int i = 1; i < tracking.length(); i++) {
            JSONObject transfer = tracking.getJSONObject(i);
            // The three values are joined with single spaces, so an empty note leaves a trailing
            // space, as in "... For Action ".
            transfers.add(transfer.getString("TOUSER") + " " + transfer.getString("TSF_PURPOSE") + " " + transfer.getString("TSF_DESCRIPTION"));
        }
        return transfers;
    }

    @Test
    public void sendingTransfersTheLetterToTheDefaultRecipient() throws Exception {
        openSend();
        // The default recipient is filled in with a trailing comma, the separator placed after
        // each picked name.
        assertEquals("Khalid Al Hammadi,", to().getText().toString());
        assertArrayEquals(new String[]{"For Action", "Approved", "For Signature", "For Information"},
                ((NumberPicker) main.findViewById(R.id.purpose_spinner)).getDisplayedValues());
        EditText note = main.findViewById(R.id.note_text);
        // A typed key goes on to the input method.
        assertFalse(note.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P)));
        note.setText("Please review the dates.");

        // The note typed above becomes TSF_DESCRIPTION, and the purpose left at its first
        // displayed value is the one sent.
        assertEquals(List.of("Khalid Al Hammadi For Action Please review the dates."), sendAndTrack());
        // After a send, the inbox details fragment is present again.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MainActivity.INBOX_DETAILS_FRAGMENT));
    }

    @Test
    public void anEmptyToAndUnknownNamesAreRefused() throws Exception {
        openSend();
        // Each refusal is checked by its dialog alone. The tracking length at the end confirms
        // that none of the taps reached the service.
        to().setText("");
        tapTab(main, "Send");
        assertTrue(dialogShows("Choose who the letter goes to."));

        to().setText("Nobody,");
        tapTab(main, "Send");
        assertTrue(dialogShows("One or more contact names are not valid."));

        // A valid To does not save the send: one unknown CC name is enough to refuse it.
        to().setText("Sara Al Nuaimi,");
        cc().setText("Nobody,");
        tapTab(main, "Send");
        assertTrue(dialogShows("One or more contact names are not valid."));
        // Length 1 means the letter still has only the entry it had before, so none of the three
        // refused taps added a transfer.
        assertEquals(1, tracking(2).length());
    }

    @Test
    public void thePickersChooseOneToAndManyCcs() throws Exception {
        openSend();
        main.findViewById(R.id.add_to_contact).performClick();
        pick(main, ToContactsActivity.class, picker -> {
            ListView contacts = picker.findViewById(R.id.list_view);
            waitUntil(() -> contacts.getChildCount() == 5);
            // The list shows five contacts here. The fourth row (position 3, also passed as the
            // id) is the one asserted below.
            contacts.performItemClick(contacts.getChildAt(3), 3, 3);
        });
        // A To pick replaces the default recipient instead of adding to it, so exactly one name
        // remains.
        assertEquals("Sara Al Nuaimi,", to().getText().toString());

        main.findViewById(R.id.add_cc_contact).performClick();
        pick(main, CCContactsActivity.class, picker -> {
            waitUntil(() -> row(picker, "Omar Al Suwaidi") != null);
            SearchView search = picker.findViewById(R.id.search);
            search.setQuery("suwaidi", false);
            // Waiting for a non-matching row to disappear shows the filter has been applied before
            // any click.
            waitUntil(() -> row(picker, "Fatima Al Zaabi") == null);
            row(picker, "Omar Al Suwaidi").performClick();
            search.setQuery("", false);
            waitUntil(() -> row(picker, "Fatima Al Zaabi") != null);
            // Clearing the query first is needed because this row is hidden while the filter is
            // on. Picks made under different queries add up.
            row(picker, "Fatima Al Zaabi").performClick();
            // Picks hidden by a later search still count.
            search.setQuery("suwaidi", false);
            waitUntil(() -> row(picker, "Fatima Al Zaabi") == null);
            shadowOf(picker).clickMenuItem(R.id.done_icon);
        });
        // Names come back in a different order from the clicks: the row clicked second is listed
        // first.
        assertEquals("Fatima Al Zaabi,Omar Al Suwaidi,", cc().getText().toString());

        // No note was typed, so every description is empty. CC recipients get the purpose CCed,
        // while the To keeps For Action.
        assertEquals(List.of("Sara Al Nuaimi For Action ", "Fatima Al Zaabi CCed ", "Omar Al Suwaidi CCed "), sendAndTrack());
    }

    /**
     * Clicks the named rows in one visit to the CC picker, with no search, and confirms with the
     * done item. row gives null for a name it cannot find, so a misspelt name ends the test with a
     * NullPointerException.
     */
    private void pickCcs(String... names) {
        main.findViewById(R.id.add_cc_contact).performClick();
        pick(main, CCContactsActivity.class, picker -> {
            // Waiting for one known row shows the list has loaded before the first click.
            waitUntil(() -> row(picker, "Omar Al Suwaidi") != null);
            for (String name : names) {
                row(picker, name).performClick();
            }
            shadowOf(picker).clickMenuItem(R.id.done_icon);
        });
    }

    @Test
    public void deletingIntoACcNameDropsTheWholeName() throws Exception {
        openSend();
        pickCcs("Fatima Al Zaabi", "Sara Al Nuaimi", "Omar Al Suwaidi");
        assertEquals("Fatima Al Zaabi,Sara Al Nuaimi,Omar Al Suwaidi,", cc().getText().toString());

        // The first name is 15 characters plus its comma, so the second name starts at index 16.
        // Index 20 falls inside the second name, and deleting that single character removes the
        // whole name and its comma.
        cc().getText().delete(20, 21);
        assertEquals("Fatima Al Zaabi,Omar Al Suwaidi,", cc().getText().toString());
        // Index 3 lies inside the first name, which is again dropped whole, leaving only the last
        // pick.
        cc().getText().delete(3, 4);
        assertEquals("Omar Al Suwaidi,", cc().getText().toString());

        // The CC edits carry through to the send: only the remaining name is transferred, next to
        // the default To.
        assertEquals(List.of("Khalid Al Hammadi For Action ", "Omar Al Suwaidi CCed "), sendAndTrack());
    }

    @Test
    public void typingAfterTheCcNamesKeepsThem() {
        openSend();
        pickCcs("Fatima Al Zaabi", "Sara Al Nuaimi");
        // Appending after the last comma touches no picked name, so both names stay and the typed
        // letter is kept as typed.
        cc().getText().append("O");
        assertEquals("Fatima Al Zaabi,Sara Al Nuaimi,O", cc().getText().toString());
    }

    @Test
    public void aSingleFavoriteAfterManyCcsLeavesTheCcFreeToType() throws Exception {
        openSend();
        pickCcs("Fatima Al Zaabi", "Sara Al Nuaimi", "Omar Al Suwaidi");
        // Choosing one favourite makes it the To, as the first transfer later shows, and empties
        // the CC field, dropping the three picks.
        tapTab(main, "Favorites");
        pick(main, FavoritesActivity.class, favorites -> {
            waitUntil(() -> FavoritesTest.favorite(favorites, "Sara Al Nuaimi") != null);
            FavoritesTest.favorite(favorites, "Sara Al Nuaimi").performClick();
            shadowOf(favorites).clickMenuItem(R.id.done_icon);
        });
        assertEquals("", cc().getText().toString());
        // A plain name without a trailing comma can now be typed into the CC field. Only the first
        // transfer is checked after the send.
        cc().setText("Omar Al Suwaidi");

        assertEquals("Sara Al Nuaimi For Action ", sendAndTrack().get(0));
    }

    @Test
    public void aSendTheServiceRefusesSaysSo() throws Exception {
        openSend();
        // A restarted service knows no earlier session.
        CtsServer.start();
        tapTab(main, "Send");
        waitUntil(() -> dialogShows("The letter was not sent."));
        // The refused send leaves the list at length 1, the same as before the tap.
        assertEquals(1, tracking(2).length());
    }

    /** Types into the field and picks the dropdown's first suggestion. */
    private static void choose(AutoCompleteTextView field, String typed) {
        field.setText(typed);
        waitUntil(() -> field.getAdapter().getCount() == 1);
        field.showDropDown();
        settle();
        field.setListSelection(0);
        field.performCompletion();
    }

    @Test
    public void theDropdownsPickContacts() throws Exception {
        openSend();
        choose(to(), "Sar");
        // Completion replaces the typed prefix with the full name and, unlike the pickers, adds no
        // trailing comma.
        assertEquals("Sara Al Nuaimi", to().getText().toString());
        choose(cc(), "Oma");
        assertEquals("Omar Al Suwaidi", cc().getText().toString());

        // Names without a trailing comma are still accepted when the letter is sent.
        assertEquals(List.of("Sara Al Nuaimi For Action ", "Omar Al Suwaidi CCed "), sendAndTrack());
    }

    @Test
    public void theCcPickerSearchesArabicNamesInArabic() {
        // The locale is set before the picker is built, so its rows load with Arabic names.
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "ar");
        // The picker is started on its own, with only a STRUCTURE_ID extra, instead of from
        // MainActivity.
        Intent intent = new Intent().putExtra(ToContactsActivity.STRUCTURE_ID, 100);
        CCContactsActivity picker = Robolectric.buildActivity(CCContactsActivity.class, intent).setup().get();
        waitUntil(() -> row(picker, "سارة النعيمي") != null);
        ((SearchView) picker.findViewById(R.id.search)).setQuery("سارة", false);
        waitUntil(() -> row(picker, "فاطمة الزعابي") == null);
        row(picker, "سارة النعيمي").performClick();
        shadowOf(picker).clickMenuItem(R.id.done_icon);
        // Picks are returned as Contact objects in the result intent under SELECTED_CONTACTS. The
        // test checks the gctId of the single pick rather than its shown name.
        ArrayList<Contact> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(CCContactsActivity.SELECTED_CONTACTS);
        assertEquals(14, chosen.get(0).gctId);
        assertEquals(1, chosen.size());
    }
}
