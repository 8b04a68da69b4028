/*
 * Tests of the favourites picker that fills the send form's recipient fields. The first favourite
 * tapped becomes the To recipient and is marked red. Later ones become CC and are marked gray, an
 * untapped row stays white, and tapping a chosen row again drops it. The chosen contacts come back
 * in the result intent under SELECTED_CONTACTS with To first, and the send form writes each name
 * followed by a comma into its field. Rows are found by the text they contain, so each test waits
 * for a known contact's row before clicking.
 */
package com.almedor.zajel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.almedor.zajel.activities.FavoritesActivity;
import com.almedor.zajel.activities.MainActivity;
import com.almedor.zajel.models.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class FavoritesTest extends AppTestBase {

    /**
     * Returns the laid-out row that contains the name, or null when no child holds it yet; only
     * rows currently on screen are searched.
     */
    static View favorite(FavoritesActivity favorites, String name) {
        ListView list = favorites.findViewById(R.id.list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String mark(FavoritesActivity favorites, String name) {
        return mark(favorite(favorites, name));
    }

    /**
     * Describes a row as its description text plus its background colour, for example "To red" for
     * the To recipient, or " white" with an empty description for an unchosen one. Any colour
     * other than red or gray reads as white, and the background must be a ColorDrawable or the
     * cast fails.
     */
    private static String mark(View row) {
        int color = ((ColorDrawable) row.getBackground()).getColor();
        return ((TextView) row.findViewById(R.id.description)).getText() + (color == Color.RED ? " red" : color == Color.GRAY ? " gray" : " white");
    }

    @Test
    public void theFirstFavoriteIsToAndTheOthersCc() {
        MainActivity main = openDocument("ahmed", "Zajel@123", "Inbox", "Office relocation plan");
        tapTab(main, "Send");
        // Favourites is opened only once the To field has its adapter, so the send form has
        // finished loading before a choice comes back to it.
        waitUntil(() -> ((AutoCompleteTextView) main.findViewById(R.id.to_edit_text)).getAdapter() != null);
        tapTab(main, "Favorites");
        // The block works on the favourites screen started from the send form; clicking done hands
        // the choice back to the main activity.
        pick(main, FavoritesActivity.class, favorites -> {
            waitUntil(() -> favorite(favorites, "Sara Al Nuaimi") != null);
            favorite(favorites, "Sara Al Nuaimi").performClick();
            favorite(favorites, "Fatima Al Zaabi").performClick();
            assertEquals("To red", mark(favorites, "Sara Al Nuaimi"));
            assertEquals("CC gray", mark(favorites, "Fatima Al Zaabi"));
            shadowOf(favorites).clickMenuItem(R.id.done_icon);
        });
        assertEquals("Sara Al Nuaimi,", ((TextView) main.findViewById(R.id.to_edit_text)).getText().toString());
        assertEquals("Fatima Al Zaabi,", ((TextView) main.findViewById(R.id.cc_edit_text)).getText().toString());
    }

    @Test
    public void droppingTheToFavoriteHandsToOverToTheNextOne() {
        FavoritesActivity favorites = openFavoritesOf("11");
        favorite(favorites, "Fatima Al Zaabi").performClick();
        favorite(favorites, "Khalid Al Hammadi").performClick();
        favorite(favorites, "Sara Al Nuaimi").performClick();
        favorite(favorites, "Fatima Al Zaabi").performClick();
        // Lets the list redraw its rows before their marks are read.
        settle();
        assertEquals(" white", mark(favorites, "Fatima Al Zaabi"));
        assertEquals("To red", mark(favorites, "Khalid Al Hammadi"));
        shadowOf(favorites).clickMenuItem(R.id.done_icon);
        ArrayList<Contact> chosen = shadowOf(favorites).getResultIntent()
                .getParcelableArrayListExtra(FavoritesActivity.SELECTED_CONTACTS);
        assertEquals("Khalid Al Hammadi", chosen.get(0).name);
        assertEquals("Sara Al Nuaimi", chosen.get(1).name);
    }

    @Test
    public void aRecycledRowShowsAndTogglesItsNewContact() {
        FavoritesActivity favorites = openFavoritesOf("11");
        ListView list = favorites.findViewById(R.id.list_view);
        favorite(favorites, "Fatima Al Zaabi").performClick();
        favorite(favorites, "Khalid Al Hammadi").performClick();
        // Finds the contact's adapter position through each item's toString, because its row need
        // not be on screen.
        int sara = 0;
        while (!list.getAdapter().getItem(sara).toString().equals("Sara Al Nuaimi")) {
            sara++;
        }
        // The list hands Fatima's row to Sara, as it does when rows scroll out of sight.
        View row = list.getAdapter().getView(sara, favorite(favorites, "Fatima Al Zaabi"), list);
        // A reused row must not keep the previous contact's To or CC mark.
        assertEquals(" white", mark(row));
        row.performClick();
        // To is already taken, so the newly tapped contact becomes CC.
        assertEquals("CC gray", mark(row));
        shadowOf(favorites).clickMenuItem(R.id.done_icon);
        ArrayList<Contact> chosen = shadowOf(favorites).getResultIntent()
                .getParcelableArrayListExtra(FavoritesActivity.SELECTED_CONTACTS);
        // The result lists To first and then the CCs in tap order, so the third contact chosen
        // sits at index 2.
        assertEquals("Fatima Al Zaabi", chosen.get(0).name);
        assertEquals("Sara Al Nuaimi", chosen.get(2).name);
    }

    /**
     * Starts the picker directly with a contact id extra, bypassing the send form, and returns
     * once the list has loaded a known contact.
     */
    private static FavoritesActivity openFavoritesOf(String contactId) {
        Intent intent = new Intent().putExtra(FavoritesActivity.CONTACT_ID, contactId);
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        waitUntil(() -> favorite(favorites, "Sara Al Nuaimi") != null);
        return favorites;
    }
}
