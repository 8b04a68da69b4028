/*
 * Hosts every fragment of the signed-in app in one container and routes their callbacks. The user
 * from the login intent is handed to each fragment. Picking an inbox stores selectedInbox, and
 * picking a document stores selectedInboxDetails; the action fragments read both, so an inbox must
 * be chosen before a document and a document before an action. Fragments switch side-menu rows on
 * and off by tab id. Completing or dismissing a letter posts to the service and then pops back
 * past the document details.
 */
package com.almedor.zajel.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.almedor.zajel.R;
import com.almedor.zajel.ZajelApp;
import com.almedor.zajel.adapters.NavigationListViewAdapter;
import com.almedor.zajel.customs.CustomJsonObjectRequest;
import com.almedor.zajel.fragments.AboutFragment;
import com.almedor.zajel.fragments.AttachmentListFragment;
import com.almedor.zajel.fragments.DocumentDetailsFragment;
import com.almedor.zajel.fragments.DocumentFragment;
import com.almedor.zajel.fragments.HelpDocument;
import com.almedor.zajel.fragments.InboxDetailsFragment;
import com.almedor.zajel.fragments.InboxesListFragment;
import com.almedor.zajel.fragments.SendAndSignFragment;
import com.almedor.zajel.fragments.SendFragment;
import com.almedor.zajel.fragments.SignFragment;
import com.almedor.zajel.fragments.TrackingListFragment;
import com.almedor.zajel.listeners.FingerPrintResultsListener;
import com.almedor.zajel.listeners.ParentActivityListener;
import com.almedor.zajel.models.Attachment;
import com.almedor.zajel.models.Inbox;
import com.almedor.zajel.models.InboxDetails;
import com.almedor.zajel.models.User;
import com.almedor.zajel.utils.FingerprintUiHelper;
import com.almedor.zajel.utils.LocaleHelper;
import com.almedor.zajel.utils.SharedPreferneceSingleton;
import com.almedor.zajel.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen every fragment lives in, from the inboxes to a document's actions, with the side menu.
 */
public class MainActivity extends ParentActivity implements ParentActivityListener,
        InboxesListFragment.OnInboxesListFragmentItemSelectedListener,
        InboxDetailsFragment.OnInboxDetailsFragmentItemSelectedListener,
        AttachmentListFragment.OnAttachmentListFragmentItemSelectedListener,
        DocumentDetailsFragment.OnDocumentDetailsFragmentInteractionListener,
        SendAndSignFragment.OnSendAndSignFragmentItemSelectionListener,
        NavigationListViewAdapter.NavigationListViewOnItemSelected {

    /**
     * Each name is both the fragment tag and the back-stack name, so removeFragmentFromBackStack
     * can only remove a fragment by the same string it was shown with.
     */
    public static final String INBOX_DETAILS_FRAGMENT = "INBOX_DETAILS_FRAGMENT";
    public static final String DOCUMENT_DETAILS_FRAGMENT = "DOCUMENT_DETAILS_FRAGMENT";
    public static final String DOCUMENT_FRAGMENT = "DOCUMENT_FRAGMENT";
    public static final String SEND_FRAGMENT = "SEND_FRAGMENT";
    public static final String SIGN_FRAGMENT = "SIGN_FRAGMENT";
    public static final String ATTACHMENTS_FRAGMENT = "ATTACHMENTS_FRAGMENT";
    public static final String TRACKING_FRAGMENT = "TRACKING_FRAGMENT";
    public static final String HELP_FRAGMENT = "HELP_FRAGMENT";
    public static final String ABOUT_FRAGMENT = "ABOUT_FRAGMENT";

    /**
     * Side menu rows. The first seven are the document actions, row i for the tab id i + 1, from
     * SIGN_LETTER to DISMISS_LETTER; the last three are always active.
     */
    private static final int[] NAVIGATION_TITLES = {R.string.sign, R.string.send, R.string.attachments,
            R.string.tracking, R.string.notes, R.string.complete, R.string.dismiss_cc,
            R.string.language, R.string.help, R.string.about};
    /**
     * Asset paths of the row icons, index for index with NAVIGATION_TITLES.
     * configureNavigationMenu reads both arrays with one index, so they must keep the same length
     * and order.
     */
    private static final String[] NAVIGATION_IMAGES = {"menu/sign.png", "menu/send.png", "menu/attachments.png",
            "menu/tracking.png", "menu/notes.png", "menu/complete.png", "menu/dismiss.png",
            "menu/language.png", "menu/help.png", "menu/about.png"};
    /**
     * Row indexes of the three always-active items. onNavigationItemSelected compares them plus
     * one, the same shift the document rows take; for example, the Help row 8 meets case 9.
     */
    private static final int LANGUAGE_ITEM = 7;
    private static final int HELP_ITEM = 8;
    private static final int ABOUT_ITEM = 9;

    /**
     * Set once from the USER_OBJECT extra and passed to every fragment. It is not saved in the
     * instance state, because after a recreate it is read again from the same intent.
     */
    private User user;
    /**
     * The last inbox and document the user opened, which the action fragments and closeLetter
     * read. Both are saved in onSaveInstanceState, so the recreate after a language switch keeps
     * them.
     */
    private Inbox selectedInbox;
    private InboxDetails selectedInboxDetails;
    private View pleaseWait;
    private View noDataMessage;
    private DrawerLayout drawerLayout;
    private NavigationListViewAdapter navigationAdapter;
    /**
     * The backing list shared with navigationAdapter. Rows are changed in place and the adapter is
     * then told, so the list must keep one item per title.
     */
    private final List<NavigationListViewAdapter.Item> navigationItems = new ArrayList<>();
    /**
     * Whatever fragment last called setFingerPrintListener. doFingerPrintWork hands it to a new
     * FingerprintUiHelper.
     */
    private FingerPrintResultsListener fingerPrintListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resource is read, so strings and layout direction
        // follow the saved language. Each recreate after a language switch passes through here
        // again.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Read before the first fragment is created, since InboxesListFragment receives it.
        user = getIntent().getParcelableExtra("USER_OBJECT");
        pleaseWait = findViewById(R.id.please_wait);
        noDataMessage = findViewById(R.id.no_data_message);
        drawerLayout = findViewById(R.id.drawer_layout);
        configureNavigationMenu();

        // The inbox list is added only on a fresh start. After a recreate, the FragmentManager
        // restores the container and back stack itself, and adding the list again would place a
        // second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, InboxesListFragment.newObject(user))
                    .commit();
        } else {
            selectedInbox = savedInstanceState.getParcelable(InboxDetailsFragment.SELECTED_INBOX);
            selectedInboxDetails = savedInstanceState.getParcelable(DocumentFragment.INBOX_DETAILS);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(InboxDetailsFragment.SELECTED_INBOX, selectedInbox);
        outState.putParcelable(DocumentFragment.INBOX_DETAILS, selectedInboxDetails);
    }

    @Override
    protected void updateLayout() {
        // Reached through ParentActivity when the language changes. recreate saves the selections
        // through onSaveInstanceState and runs attachBaseContext again with the new locale.
        recreate();
    }

    private void configureNavigationMenu() {
        for (int i = 0; i < NAVIGATION_TITLES.length; i++) {
            // Every row uses the HEADER view type. Rows from LANGUAGE_ITEM on start active, while
            // the seven document actions start inactive until a fragment switches them on; for
            // example, i = 7 (Language) gives true and i = 0 (Sign) gives false.
            navigationItems.add(new NavigationListViewAdapter.Item(NavigationListViewAdapter.HEADER,
                    getString(NAVIGATION_TITLES[i]), NAVIGATION_IMAGES[i], i >= LANGUAGE_ITEM));
        }
        RecyclerView navigationList = findViewById(R.id.navigation_list);
        navigationList.setLayoutManager(new LinearLayoutManager(this));
        navigationAdapter = new NavigationListViewAdapter(this, navigationItems, this);
        navigationList.setAdapter(navigationAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes back one fragment; it never finishes the activity.
            getSupportFragmentManager().popBackStack();
            return true;
        } else if (item.getItemId() == R.id.side_menu) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFragment(Fragment fragment, String tag) {
        // replace keeps a single fragment in the container. The tag doubles as the back-stack
        // name, so removeFragmentFromBackStack can later find this entry.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public void onNavigationItemSelected(int position, boolean isActive) {
        // An inactive row is ignored, and the drawer stays open.
        if (!isActive) {
            return;
        }
        drawerLayout.closeDrawers();
        // Positions start at zero and tab ids at one. So position 0 (Sign) meets SIGN_LETTER, and
        // position 7 (Language) meets LANGUAGE_ITEM + 1 = 8.
        switch (position + 1) {
            case DocumentDetailsFragment.SIGN_LETTER:
                onSignAction();
                break;
            case DocumentDetailsFragment.SEND_LETTER:
                onSendAction();
                break;
            case DocumentDetailsFragment.ATTACHMNET_LETTER:
                onAttachmentsAction();
                break;
            case DocumentDetailsFragment.TRACKING_LETTER:
                onTrackingAction();
                break;
            case DocumentDetailsFragment.COMMENT_LETTER:
                onActionNote();
                break;
            case DocumentDetailsFragment.COMPLETE_LETTER:
                onActionCompleteLetter();
                break;
            case DocumentDetailsFragment.DISMISS_LETTER:
                onActionDismissLetter();
                break;
            case LANGUAGE_ITEM + 1:
                // Flips to the other language based on the current appLanguage. The broadcast from
                // setLocale then leads to updateLayout and a recreate, so nothing is redrawn here.
                LocaleHelper.setLocale(this, SharedPreferneceSingleton.appLanguage.equalsIgnoreCase(SharedPreferneceSingleton.ARABIC_LANGUAGE)
                        ? SharedPreferneceSingleton.ENGLISH_LANGUAGE : SharedPreferneceSingleton.ARABIC_LANGUAGE);
                break;
            case HELP_ITEM + 1:
                showFragment(HelpDocument.newInstance(), HELP_FRAGMENT);
                break;
            case ABOUT_ITEM + 1:
                showFragment(new AboutFragment(), ABOUT_FRAGMENT);
                break;
        }
    }

    /**
     * Tab id t maps to row t - 1, so id 3 marks the Attachments row; ids outside 1 to 10 throw
     * from ArrayList.get. The whole list is redrawn once after all flags are set.
     */
    private void setNavigationItemsActive(ArrayList<Integer> menuItemList, boolean isActive) {
        for (int tabId : menuItemList) {
            navigationItems.get(tabId - 1).mIsActive = isActive;
        }
        navigationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActiveNavigationMenuItem(ArrayList<Integer> menuItemList) {
        setNavigationItemsActive(menuItemList, true);
    }

    @Override
    public void onDeactiveNavigationMenuItem(ArrayList<Integer> menuItemList) {
        setNavigationItemsActive(menuItemList, false);
    }

    @Override
    public void onFragmentInteraction(Inbox inbox) {
        // Stored before the fragment is shown, so the document and action screens reached later
        // get this inbox.
        selectedInbox = inbox;
        showFragment(InboxDetailsFragment.newInstance(user, inbox), INBOX_DETAILS_FRAGMENT);
    }

    @Override
    public void didFinishInboxesRequest(List<Inbox> inboxList) {
    }

    @Override
    public void onFragmentInteraction(InboxDetails inboxDetails) {
        // Stored so the action screens and closeLetter work on the document the user opened last.
        selectedInboxDetails = inboxDetails;
        showFragment(DocumentDetailsFragment.newInstance(user, inboxDetails, selectedInbox), DOCUMENT_DETAILS_FRAGMENT);
    }

    @Override
    public void onFragmentInteraction(Attachment attachment) {
        // Opens the viewer for one attachment and leaves the stored selections as they are.
        showFragment(DocumentFragment.newInstance(attachment), DOCUMENT_FRAGMENT);
    }

    @Override
    public void onSignAction() {
        // Uses the stored selections, so a document must have been opened first; the bottom bar
        // and the side menu both lead here.
        showFragment(SignFragment.newInstance(user, selectedInboxDetails, selectedInbox), SIGN_FRAGMENT);
    }

    @Override
    public void onSendAction() {
        showFragment(SendFragment.newInstance(user, selectedInboxDetails, selectedInbox), SEND_FRAGMENT);
    }

    @Override
    public void onAttachmentsAction() {
        showFragment(AttachmentListFragment.newInstance(user, selectedInboxDetails), ATTACHMENTS_FRAGMENT);
    }

    @Override
    public void onTrackingAction() {
        showFragment(TrackingListFragment.newInstance(user, selectedInboxDetails), TRACKING_FRAGMENT);
    }

    @Override
    public void onActionNote() {
        // The notes come from the stored document, without a request to the service.
        showMessageAndTitleDialog(R.string.notes, 0, selectedInboxDetails.transferNotes);
    }

    @Override
    public void onActionCompleteLetter() {
        // The two closing actions differ only in the service method and the success text.
        closeLetter("CompleteLetter", R.string.complete_letter_success_message);
    }

    @Override
    public void onActionDismissLetter() {
        closeLetter("DismissLetter", R.string.dismiss_letter_success_message);
    }

    /**
     * Completing a letter and dismissing a CC both close the transfer, so it leaves the inbox.
     */
    private void closeLetter(String method, int successMessage) {
        // The wait view goes up first and comes down on either answer.
        showPleaseWaitDialog();
        JSONObject parameters = new JSONObject();
        try {
            // The transfer, the document and the user's session identify what to close. A
            // JSONException here is only printed, and the request is still sent with whatever was
            // put.
            parameters.put("tsfId", selectedInboxDetails.tsfId);
            parameters.put("docId", selectedInboxDetails.docId);
            parameters.put("employeeNumber", user.loginName);
            parameters.put("token", user.token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The method name is appended to the service path, for example CompleteLetter. A failed
        // request only takes the wait view down.
        ZajelApp.requestQueue.add(new CustomJsonObjectRequest(Request.Method.POST,
                "https://api.example/uaepass/CtsServicesService.svc/" + method, parameters,
                response -> {
                    hidePleaseWaitDialog();
                    // The dialog cannot be cancelled, so OK is the only way out. OK pops
                    // DOCUMENT_DETAILS_FRAGMENT and every entry above it, which leaves the inbox's
                    // document list on screen.
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.success)
                            .setMessage(successMessage)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, (DialogInterface d, int id) ->
                                    removeFragmentFromBackStack(DOCUMENT_DETAILS_FRAGMENT))
                            .create();
                    UIUtils.setDialogLAyoutDirection(dialog);
                    dialog.show();
                },
                error -> hidePleaseWaitDialog()));
    }

    @Override
    public void openContactsFragment() {
        // The contact pickers are activities that SendAndSignFragment starts itself.
    }

    @Override
    public void doFingerPrintWork() {
        // setFingerPrintListener must come first, because each call makes a new helper with the
        // listener held at that moment.
        new FingerprintUiHelper(this, fingerPrintListener).startListening();
    }

    @Override
    public void setFingerPrintListener(FingerPrintResultsListener listener) {
        fingerPrintListener = listener;
    }

    @Override
    public void setCurrentScreenTitle(String title) {
        // The action bar exists because onCreate set the toolbar as it.
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void removeFragmentFromBackStack(String fragmentTag) {
        // The inclusive pop removes the named entry and every entry above it. When no entry has
        // that name, nothing is popped.
        getSupportFragmentManager().popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void showPleaseWaitDialog() {
        pleaseWait.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePleaseWaitDialog() {
        pleaseWait.setVisibility(View.GONE);
    }

    @Override
    public void showNoDataFoundText() {
        noDataMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoDataFoundText() {
        noDataMessage.setVisibility(View.GONE);
    }

    /**
     * This is the same view that showPleaseWaitDialog toggles, so a fragment that changes it
     * changes the wait indicator.
     */
    @Override
    public View getProgressBar() {
        return pleaseWait;
    }
}
