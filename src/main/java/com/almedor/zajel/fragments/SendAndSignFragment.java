/*
 * Holds the shared form for sending or signing a document: a To field, a CC field, a purpose
 * picker and a notes box. onCreate reads the user, inbox details, selected inbox and sign flag
 * from the arguments, and the first onCreateView queues three Volley requests on the app-wide
 * queue for purposes, default recipients and contacts. Recipients are kept as comma-terminated
 * strings of display names and gct ids; for CC, two offset lists record where each entry starts,
 * so the text watcher can drop a whole name when one character is deleted. Subclasses add sign
 * parameters to the recipients request, build the bottom menu and react when default recipients
 * arrive. For Arabic, purpose labels are translated one by one in a background task before the
 * picker is filled.
 */
package com.almedor.zajel.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.almedor.zajel.R;
import com.almedor.zajel.ZajelApp;
import com.almedor.zajel.activities.CCContactsActivity;
import com.almedor.zajel.activities.FavoritesActivity;
import com.almedor.zajel.activities.MainActivity;
import com.almedor.zajel.activities.ToContactsActivity;
import com.almedor.zajel.adapters.ToContactsListAdapter;
import com.almedor.zajel.customs.CustomJsonObjectRequest;
import com.almedor.zajel.listeners.FingerPrintResultsListener;
import com.almedor.zajel.listeners.ParentActivityListener;
import com.almedor.zajel.models.Contact;
import com.almedor.zajel.models.GetContactsServiceResponse;
import com.almedor.zajel.models.GetDefaultRecipientsServiceResponse;
import com.almedor.zajel.models.GetPurposeServiceResponse;
import com.almedor.zajel.models.Inbox;
import com.almedor.zajel.models.InboxDetails;
import com.almedor.zajel.models.Purpose;
import com.almedor.zajel.models.TranslateServiceResponse;
import com.almedor.zajel.models.User;
import com.almedor.zajel.utils.ConnectionUtils;
import com.almedor.zajel.utils.CustomEditText;
import com.almedor.zajel.utils.SharedPreferneceSingleton;
import com.almedor.zajel.utils.UIUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements the bottom navigation tab listener but does not define its tab callback, so
 * concrete subclasses must supply it. The picker, focus and click callbacks are wired in
 * onCreateView.
 */
public abstract class SendAndSignFragment extends Fragment implements View.OnFocusChangeListener, View.OnClickListener, AHBottomNavigation.OnTabSelectedListener, NumberPicker.OnValueChangeListener {
    protected final static int FAVORITES = 1006;
    /**
     * Bundle key for the sign flag, shared by newBundel and onCreate.
     */
    private static final String SIGN_ACTION = "SIGN_ACTION";
    /**
     * Request codes that onActivityResult uses to tell which picker screen returned.
     */
    private static final int SELECT_TO_CONTACT_REQUEST_CODE = 5000;
    private static final int SELECT_CC_CONTACT_REQUEST_CODE = 6000;
    private final static int SELECT_FAVORITES_CONTACTS_REQUEST_CODE = 7000;
    protected AutoCompleteTextView toContacts;
    protected AutoCompleteTextView ccContacts;
    protected NumberPicker purposePicker;
    protected CustomEditText notes;
    protected InboxDetails inboxDetails;
    protected AHBottomNavigation bottomNavigation;
    protected User user;
    protected View fragmentView;
    protected Activity containerActivity;
    /**
     * To recipient gct ids, each followed by a comma, for example "12,". Kept in step with
     * toContactsNames.
     */
    protected String toGCTIds = "";
    protected String selectedPurpose = "";
    /**
     * CC gct ids, each followed by a comma, in the same order as the names in ccString. ccIdsIndex
     * holds the start of each id inside this string.
     */
    protected String gctIDs = "";
    protected String gctContactsNames = "";
    protected View pleaseWait;
    protected Inbox selectedInbox;
    /**
     * To display names, each followed by a comma. It is cleared together with toGCTIds when the To
     * text loses its last character.
     */
    private String toContactsNames = "";
    private Button addToContacts;
    private Button addCcContacts;
    protected OnSendAndSignFragmentItemSelectionListener mListener;
    /**
     * Purpose labels as the server sent them, in the order of purposes. arValues holds their
     * translations in the same order, so a picker position means the same purpose in either
     * language.
     */
    private ArrayList<String> values;
    private ArrayList<String> arValues;
    /**
     * Start offset of each CC name inside ccString. Every path that fills this list begins it at
     * 0. The list is null when no CC entries are tracked, and checkContactsNamesAreCorrect then
     * treats the whole CC text as one name.
     */
    private ArrayList<Integer> ccNamesIndex;
    /**
     * Start offsets of each CC id inside gctIDs, parallel to ccNamesIndex entry by entry.
     */
    private ArrayList<Integer> ccIdsIndex;
    private int numberOfCCNames;
    /**
     * Contact names in the app language from GetContacts. Recipient text is checked against this
     * list, so it is empty until that response arrives.
     */
    private ArrayList<String> contactsNames;
    /**
     * Purposes indexed by picker value. The picker range is always set to 0 through length minus
     * 1.
     */
    private Purpose[] purposes;
    /**
     * Position of the purpose labelled "approved", matched case-insensitively. If several match,
     * the last one wins; if none match, it stays 0.
     */
    private int approvedIndex;
    /**
     * Previous To text. The watcher compares it with the new text to spot a single character
     * removed from the end.
     */
    private String toString = "";
    private String ccString = "";
    /**
     * Start position reported by the CC field's onTextChanged. For a deletion, this is where the
     * removed character was.
     */
    private int deletedCharIndex;
    private boolean isSignAction;

    /**
     * Builds the arguments bundle for this fragment.
     *
     * @return The arguments bundle.
     */
    public static Bundle newBundel(User user, InboxDetails inboxDetails, Inbox selectedInbox, boolean isSignAction) {
        // These keys must match the ones onCreate reads back.
        Bundle args = new Bundle();
        args.putParcelable("USER_OBJECT", user);
        args.putParcelable("INBOX_DETAILS", inboxDetails);
        args.putParcelable("SELECTED_INBOX", selectedInbox);
        args.putBoolean(SIGN_ACTION, isSignAction);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, user, inboxDetails and selectedInbox stay null and isSignAction stays
        // false.
        if (getArguments() != null) {
            user = getArguments().getParcelable("USER_OBJECT");
            inboxDetails = getArguments().getParcelable("INBOX_DETAILS");
            selectedInbox = getArguments().getParcelable("SELECTED_INBOX");
            isSignAction = getArguments().getBoolean(SIGN_ACTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached. When the fragment's view is created again, the
        // same view, listeners and field state are returned, and the three requests are not sent
        // again.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_send_and_sign, container, false);

            containerActivity = getActivity();
            // The host must be MainActivity, or this cast throws ClassCastException.
            MainActivity activity = (MainActivity) containerActivity;
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // mListener was set in onAttach, which runs before onCreateView.
            mListener.setCurrentScreenTitle("");

            bottomNavigation = fragmentView.findViewById(R.id.bottom_navigation);
            bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
            // Accent and inactive colours are the same, so the selected tab looks no different
            // from the others.
            bottomNavigation.setAccentColor(Color.GRAY);
            bottomNavigation.setInactiveColor(Color.GRAY);

            toContacts = fragmentView.findViewById(R.id.to_edit_text);
            ccContacts = fragmentView.findViewById(R.id.cc_edit_text);

            toContacts.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A deletion from the end of the To text clears the whole recipient. For
                    // example, "Sara," becoming "Sara" clears the names, ids and text. Any other
                    // edit only records the new text.
                    String currentEditText = s.toString();
                    if (toString.equalsIgnoreCase("")) {
                        toString = currentEditText;
                    } else {
                        if (toString.startsWith(currentEditText)) {
                            // Only a one-character shrink that keeps the old prefix counts. A
                            // pasted shorter prefix, or an edit in the middle, is just recorded.
                            if (toString.length() - 1 == currentEditText.length()) {
                                toContactsNames = "";
                                toGCTIds = "";
                                toString = "";
                                // setText re-enters this watcher with an empty string. Because
                                // toString is already empty, the first branch only stores "".
                                toContacts.setText("");
                            } else {
                                toString = currentEditText;
                            }
                        } else {
                            toString = currentEditText;
                        }
                    }
                }
            });

            ccContacts.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // For a deletion, start is where the removed character was. The
                    // afterTextChanged branch below uses it to find which CC entry was hit.
                    deletedCharIndex = start;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String currentEditText = s.toString();
                    // The first text seen is only recorded, because there is nothing to compare it
                    // with yet.
                    if (ccString.equalsIgnoreCase("")) {
                        ccString = currentEditText;
                    } else if (ccString.contains(currentEditText)
                            && ccString.length() - 1 == currentEditText.length()
                            && numberOfCCNames == 1) {
                        // Reached when the only CC entry lost one character. A string one shorter
                        // that is contained in the old one can only be missing its first or last
                        // character. The whole CC state is then cleared.
                        numberOfCCNames = 0;

                        ccString = "";
                        gctIDs = "";
                        gctContactsNames = "";
                        // setText re-enters the watcher with an empty string, which the first
                        // branch stores.
                        ccContacts.setText("");
                        if (ccNamesIndex != null) {
                            ccNamesIndex.clear();
                            ccNamesIndex = null;
                        }
                        if (ccIdsIndex != null) {
                            ccIdsIndex.clear();
                            ccIdsIndex = null;
                        }
                    } else if (deletedCharIndex != 0 && currentEditText.length() < ccString.length()) {
                        // A shorter text at a nonzero position with no offsets is left as it is
                        // here. ccString is not updated on this path.
                        if (ccNamesIndex == null)
                            return;
                        // Finds the first entry starting at or after the deleted position. Since
                        // the first offset is 0 and deletedCharIndex is nonzero, index is at least
                        // 1, and lastIndex points at the entry that held the character. For
                        // example, ccString "Ali,Omar,Hind," has offsets [0,4,9]. A deletion at 6
                        // stops at index 2, so lastIndex 1 points at "Omar,".
                        int index = 0;
                        for (; index < ccNamesIndex.size(); index++) {
                            if (deletedCharIndex <= ccNamesIndex.get(index)) {
                                break;
                            }
                        }
                        int lastIndex = index - 1;
                        int shiftPointer = 0;
                        String header;
                        String footer = "";

                        String headerGCT;
                        String footerGCT = "";
                        // If no later entry starts after the deletion, the hit entry is the last
                        // one. For example, a deletion at 11 in "Ali,Omar,Hind," keeps "Ali,Omar,"
                        // as the new text.
                        if (index == ccNamesIndex.size()) {
                            // delete last element
                            header = ccString.substring(0, ccNamesIndex.get(lastIndex));
                            // The same cut is made in the ids string, using the parallel id
                            // offset.
                            headerGCT = gctIDs.substring(0, ccIdsIndex.get(lastIndex));
                            ccNamesIndex.remove(lastIndex);
                            ccIdsIndex.remove(lastIndex);
                        } else {
                            // delete middle or first element
                            shiftPointer = ccNamesIndex.get(index) - ccNamesIndex.get(lastIndex);

                            // Length of the removed entry in the ids string, used to shift the
                            // later id offsets.
                            int gctIDePointer = ccIdsIndex.get(index) - ccIdsIndex.get(lastIndex);

                            // lastIndex 0 means the first entry was hit. Everything from the
                            // second entry's start is kept. For example, "Ali,Omar," becomes
                            // "Omar,", and the shift of 4 turns offsets [4] into [0].
                            if (index - 2 < 0) {
                                // delete first element, remove first element text from currentText
                                header = ccString.substring(ccNamesIndex.get(1), ccString.length());
                                headerGCT = gctIDs.substring(ccIdsIndex.get(1), gctIDs.length());

                            } else {
                                // delete from middle
                                header = ccString.substring(0, ccNamesIndex.get(lastIndex));
                                // Middle case: the text before the hit entry is joined to the text
                                // from the next entry on. For example, "Ali," and "Hind," join to
                                // "Ali,Hind,", and the shift of 5 turns offsets [0,9] into [0,4].
                                footer = ccString.substring(ccNamesIndex.get(index), ccString.length());

                                headerGCT = gctIDs.substring(0, ccIdsIndex.get(lastIndex));
                                footerGCT = gctIDs.substring(ccIdsIndex.get(index), gctIDs.length());
                            }

                            // remove the element from index list
                            ccNamesIndex.remove(lastIndex);
                            ccIdsIndex.remove(lastIndex);
                            // shift indexes for all element left
                            shiftIndexies(lastIndex, shiftPointer, ccNamesIndex);
                            // After the removal, every offset from lastIndex on belongs to an
                            // entry that followed the removed one, so each moves left by the
                            // removed length.
                            shiftIndexies(lastIndex, gctIDePointer, ccIdsIndex);
                        }
                        // When the last entry is gone, both lists become null, so later checks
                        // treat the field as a single plain name.
                        numberOfCCNames = ccNamesIndex.size();
                        if (numberOfCCNames == 0) {
                            ccNamesIndex = null;
                            ccIdsIndex = null;
                        }
                        // ccString and gctIDs are updated before setText. setText re-enters the
                        // watcher and reports start 0 for a full replacement, so the watcher only
                        // stores the text and does not treat it as another deletion.
                        ccString = header + footer;
                        gctIDs = headerGCT + footerGCT;
                        ccContacts.setText(ccString);
                    } else {
                        ccString = currentEditText;
                    }
                }
            });

            addToContacts = fragmentView.findViewById(R.id.add_to_contact);
            addCcContacts = fragmentView.findViewById(R.id.add_cc_contact);

            addToContacts.setOnClickListener(this);
            addCcContacts.setOnClickListener(this);

            notes = fragmentView.findViewById(R.id.note_text);
            // Closing the keyboard with back from the notes box brings the bottom bar back.
            notes.setKeyBoardBackListener(new CustomEditText.KeyBoardBackListener() {
                @Override
                public void onBackPressed() {
                    showBottomBarNavigation();
                }
            });
            fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    fragmentView.getWindowVisibleDisplayFrame(r);
                    // This is how much of the root view the visible frame leaves out. For example,
                    // a root 2000 px tall and a visible frame 1200 px tall give 800, which hides
                    // the bar; a difference of 500 or less shows it.
                    int heightDiff = fragmentView.getRootView().getHeight() - (r.bottom - r.top);
                    if (heightDiff > 500) { // virtual keyboard is visible
                        hideBottomBarNavigation();
                    } else {
                        showBottomBarNavigation();
                    }
                }
            });
            // Only notes is registered for focus changes, so onFocusChange sees only this view.
            notes.setOnFocusChangeListener(this);
            notes.setOnClickListener(this);

            purposePicker = fragmentView.findViewById(R.id.purpose_spinner);
            purposePicker.setOnValueChangedListener(this);

            bottomNavigation.setOnTabSelectedListener(this);
            // onAttach already required the host to implement a subinterface of
            // ParentActivityListener. The progress bar belongs to the activity and is shared by
            // every request here.
            pleaseWait = ((ParentActivityListener) containerActivity).getProgressBar();
            // These lists must exist before the requests below, because their callbacks append to
            // them. The three responses can arrive in any order; nothing here orders them.
            values = new ArrayList<>();
            arValues = new ArrayList<>();
            contactsNames = new ArrayList<>();
            configureBottomMenuBar();
            getPurpose();
            getDefaultRecipients();
            getContacts();
        }
        return fragmentView;
    }

    /**
     * Checks only the text before the first comma. For example, "Sara,Omar," is checked as "Sara".
     * The check passes only if that exact name came back from GetContacts.
     */
    protected boolean checkContactNameCorrect(String contactName) {
        String gct;
        if (contactName.indexOf(',') != -1) {
            gct = contactName.substring(0, contactName.indexOf(','));
        } else {
            gct = contactName;
        }
        if (contactsNames.contains(gct)) {
            return true;
        }
        return false;
    }

    /**
     * Subtracts pointer from every element from index to the end, in place. For example, [0,9]
     * shifted from 1 by 5 becomes [0,4].
     */
    private void shiftIndexies(int index, int pointer, ArrayList<Integer> currentList) {
        int size = currentList.size();
        for (int i = index; i < size; i++) {
            currentList.set(i, currentList.get(i) - pointer);
        }
    }

    /**
     * Checks the To name first and stops on the first failure. An empty CC field passes.
     */
    protected boolean checkContactsNamesAreCorrect() {
        boolean result = checkContactNameCorrect(toContacts.getText().toString());
        if (result == false)
            return result;
        String currentText = ccContacts.getText().toString();
        if (currentText.equalsIgnoreCase(""))
            return result;
        if (ccNamesIndex != null) {
            int size = ccNamesIndex.size();
            for (int i = 0; i < size; i++) {
                String contact;
                // With one tracked entry, the whole of ccString is checked. With more, each slice
                // between consecutive offsets is checked. For example, "Ali,Omar," with offsets
                // [0,4] gives "Ali," and "Omar,".
                if (size == 1) {
                    contact = ccString;
                } else {
                    if (i == size - 1) {
                        contact = ccString.substring(ccNamesIndex.get(i), ccString.length());
                    } else {
                        contact = ccString.substring(ccNamesIndex.get(i), ccNamesIndex.get(i + 1));
                    }
                }
                result = checkContactNameCorrect(contact);
                if (result == false)
                    return result;
            }
        } else {
            // With no offsets, the whole CC text is checked, and checkContactNameCorrect looks
            // only at the part before the first comma.
            result = checkContactNameCorrect(currentText);
            if (result == false)
                return result;
        }
        return result;
    }

    /**
     * Posts the structure id and, on success, fills contactsNames and attaches suggestion adapters
     * to both fields. On error, only the progress bar is hidden.
     */
    private void getContacts() {
        pleaseWait.setVisibility(View.VISIBLE);
        JSONObject json = new JSONObject();
        try {
            json.put("structureId", inboxDetails.structureId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, "https://cts.example/uaepass/CtsServicesService.svc/GetContacts",
                json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pleaseWait.setVisibility(View.GONE);
                System.out.println(response.toString());
                Gson gson = new Gson();
                GetContactsServiceResponse contactsResponse = gson.fromJson(response.toString(), GetContactsServiceResponse.class);
                List<Contact> contacts = new ArrayList<>();
                // A response without contacts sets no adapters and adds no names, so every later
                // name check fails.
                if (contactsResponse.contacts != null) {
                    for (int i = 0; i < contactsResponse.contacts.length; i++) {
                        Contact contact = contactsResponse.contacts[i];

                        // Names are stored in the current app language, the same language used
                        // when names are written into the fields, so validation compares like with
                        // like.
                        if (SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")) {
                            contactsNames.add(contact.arName);
                        } else {
                            contactsNames.add(contact.name);
                        }
                        contacts.add(contact);
                    }
                    ToContactsListAdapter adapter = new ToContactsListAdapter(contacts, containerActivity);
                    toContacts.setAdapter(adapter);
                    toContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Contact selectedContact = (Contact) parent.getAdapter().getItem(position);
                            String contactName;
                            if (SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")) {
                                contactName = selectedContact.arName;
                            } else {
                                contactName = selectedContact.name;
                            }
                            // Picking a To suggestion replaces, rather than appends to, the stored
                            // To recipient, so To holds one entry.
                            toGCTIds = selectedContact.gctId + ",";
                            toContactsNames = contactName + ",";
                        }
                    });
                    adapter = new ToContactsListAdapter(contacts, containerActivity);
                    ccContacts.setAdapter(adapter);
                    ccContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Contact selectedContact = (Contact) parent.getAdapter().getItem(position);
                            String contactName;
                            if (SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")) {
                                contactName = selectedContact.arName;
                            } else {
                                contactName = selectedContact.name;
                            }
                            // Picking a CC suggestion resets CC to a single entry, with both
                            // offset lists holding just 0.
                            gctIDs = selectedContact.gctId + ",";
                            gctContactsNames = contactName + ",";
                            numberOfCCNames = 1;
                            ccNamesIndex = new ArrayList<>();
                            ccIdsIndex = new ArrayList<>(1);
                            ccNamesIndex.add(0);
                            ccIdsIndex.add(0);
                        }
                    });
                    // Suggestions appear from the first typed character.
                    toContacts.setThreshold(1);
                    ccContacts.setThreshold(1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pleaseWait.setVisibility(View.GONE);
            }
        });
        // Contacts, purposes and default recipients all use the app-wide queue.
        ZajelApp.requestQueue.add(request);
    }

    /**
     * Posts the user token. On success it fills purposes, the English labels and approvedIndex.
     * Outside Arabic it fills the picker directly and defaults to the first purpose.
     */
    private void getPurpose() {
        pleaseWait.setVisibility(View.VISIBLE);
        JSONObject json = new JSONObject();

        try {
            json.put("token", user.token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, "https://cts.example/uaepass/CtsServicesService.svc/LoadPurposes",
                json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                GetPurposeServiceResponse purposerResponse = gson.fromJson(response.toString(), GetPurposeServiceResponse.class);
                if (purposerResponse.purposes != null) {
                    purposes = purposerResponse.purposes;
                    for (int i = 0, size = purposes.length; i < size; i++) {
                        Purpose purpose = purposes[i];

                        if (purpose.purpose.equalsIgnoreCase("approved")) {
                            approvedIndex = i;
                        }
                        values.add(purpose.purpose);
                    }
                    // In Arabic, the picker is left for MyVolleyAsyncTask to fill once the
                    // translations are back.
                    if (!SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")) {
                        purposePicker.setMinValue(0);
                        purposePicker.setMaxValue(purposes.length - 1);
                        purposePicker.setDisplayedValues(values.toArray(new String[values.size()]));
                        selectedPurpose = purposes[0].purpose;
                    }
                    if (SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")) {
                        getArabicValues();
                    }
                    // On the sign path the purpose is fixed to "approved". In Arabic,
                    // onPostExecute calls this again after the picker is rebuilt.
                    if (isSignAction) {
                        setApprovedSelected();
                    }
                    pleaseWait.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pleaseWait.setVisibility(View.GONE);
            }
        });
        ZajelApp.requestQueue.add(request);
    }

    /**
     * Runs the translation task on the executor AsyncTask uses by default. Its results fill the
     * picker in onPostExecute.
     */
    private void getArabicValues() {
        new MyVolleyAsyncTask(getActivity()).execute();
    }

    /**
     * Posts tsfId, the user's structure id, docId and the sign flag as the string "true" or
     * "false". The subclass adds its own fields before the request is built.
     */
    private void getDefaultRecipients() {
        pleaseWait.setVisibility(View.VISIBLE);
        JSONObject json = new JSONObject();

        try {
            json.put("tsfId", inboxDetails.tsfId);
            json.put("structureId", user.structureId);
            json.put("docId", inboxDetails.docId);
            json.put("fromsign", String.valueOf(isSignAction));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        configureSignParameters(json);

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, "https://cts.example/uaepass/CtsServicesService.svc/GetDefaultRecipients",
                json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                GetDefaultRecipientsServiceResponse defaultRecipientsServiceResponse = gson.fromJson(response.toString(), GetDefaultRecipientsServiceResponse.class);
                if (defaultRecipientsServiceResponse.contacts != null) {
                    String contactName;
                    for (int i = 0; i < defaultRecipientsServiceResponse.contacts.length; i++) {
                        Contact contact = defaultRecipientsServiceResponse.contacts[i];
                        if (SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")) {
                            contactName = contact.arName;

                        } else {
                            contactName = contact.name;
                        }
                        // Default recipients are appended to any existing To state. For example,
                        // ids 5 and 9 give "5,9,".
                        toGCTIds += contact.gctId + ",";
                        toContactsNames += contactName + ",";
                    }
                    // If the To field was empty, the watcher only records this text.
                    toContacts.setText(toContactsNames);
                    // The subclass hook runs only when the response carried contacts, and only
                    // after the To field is filled.
                    didFinishDefaultRecipinetService(toContactsNames, toGCTIds);
                }
                pleaseWait.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pleaseWait.setVisibility(View.GONE);
            }
        });
        ZajelApp.requestQueue.add(request);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface, or attaching throws RuntimeException.
        if (context instanceof OnSendAndSignFragmentItemSelectionListener) {
            mListener = (OnSendAndSignFragmentItemSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Picker values run from 0 to purposes.length minus 1, so newVal indexes purposes
        // directly.
        selectedPurpose = purposes[newVal].purpose;
    }

    /**
     * Shows a dialog that cannot be cancelled, so OK is the only way out. OK closes the send or
     * sign screen and the document details behind it, in that order.
     */
    protected void showSuccessMessageDialog(int messageId, final boolean isSendDocument) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(containerActivity);
        dialogBuilder.setTitle(R.string.success);
        dialogBuilder.setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The send or sign fragment is removed first, then the details fragment.
                        if (isSendDocument) {
                            mListener.removeFragmentFromBackStack("SEND_FRAGMENT");
                        } else {
                            mListener.removeFragmentFromBackStack("SIGN_FRAGMENT");
                        }
                        mListener.removeFragmentFromBackStack("DOCUMENT_DETAILS_FRAGMENT");
                    }
                });

        AlertDialog alert = dialogBuilder.create();
        // The layout direction is applied before the dialog is shown.
        UIUtils.setDialogLAyoutDirection(alert);
        alert.show();
    }

    /**
     * Called from getDefaultRecipients after the base fields are put and before the request is
     * built, so anything added here is sent.
     */
    protected abstract void configureSignParameters(JSONObject json);

    /**
     * Called once, in the first onCreateView, before the three requests are queued.
     */
    protected abstract void configureBottomMenuBar();

    /**
     * Receives the comma-terminated To names and gct ids built from the default recipients
     * response.
     */
    protected abstract void didFinishDefaultRecipinetService(String contactNames, String GCTIds);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_TO_CONTACT_REQUEST_CODE) {
                // The To picker returns one contact, which replaces the current To recipient and
                // text.
                Contact selectedContact = data.getParcelableExtra("SELECTED_CONTACT");
                String contactName;
                if (SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")) {
                    contactName = selectedContact.arName;
                } else {
                    contactName = selectedContact.name;
                }
                if (requestCode == SELECT_TO_CONTACT_REQUEST_CODE) {
                    toGCTIds = selectedContact.gctId + ",";
                    toContactsNames = contactName + ",";
                    toContacts.setText(toContactsNames);
                } else {
                    gctIDs = selectedContact.gctId + ",";
                    gctContactsNames = contactName + ",";
                    ccContacts.setText(gctContactsNames);
                }
            } else if (requestCode == SELECT_CC_CONTACT_REQUEST_CODE) {
                // Rebuilds CC from the returned list, recording each entry's start before
                // appending it. For example, Ali and Omar with ids 12 and 345 give "Ali,Omar,"
                // with offsets [0,4], and "12,345," with offsets [0,3]. An empty list leaves CC
                // unchanged.
                ArrayList<Contact> arrayContacts = data.getParcelableArrayListExtra("SELECTED_CONTACTS");
                if (arrayContacts.size() > 0) {

                    ccNamesIndex = new ArrayList<>(arrayContacts.size());
                    ccIdsIndex = new ArrayList<>(arrayContacts.size());
                    numberOfCCNames = arrayContacts.size();

                    String contactName = "";
                    String contactGCT = "";
                    for (int i = 0; i < arrayContacts.size(); i++) {
                        ccNamesIndex.add(contactName.length());
                        ccIdsIndex.add(contactGCT.length());
                        Contact selectedContact = arrayContacts.get(i);
                        String name;
                        if (SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")) {
                            name = selectedContact.arName;
                        } else {
                            name = selectedContact.name;
                        }
                        String gct = selectedContact.gctId + "";

                        contactName += name;
                        contactName += ",";

                        contactGCT += gct;
                        contactGCT += ",";
                    }
                    // setText fires the CC watcher with start 0, so the watcher stores this text
                    // as ccString.
                    ccContacts.setText(contactName);
                    gctIDs = contactGCT;
                }
            } else if (requestCode == SELECT_FAVORITES_CONTACTS_REQUEST_CODE) {
                // The first favorite goes to To and the rest to CC, so the CC count is size-1.
                // With one favorite the offset lists are cleared, and the CC text and ids become
                // empty.
                ArrayList<Contact> arrayContacts = data.getParcelableArrayListExtra("SELECTED_CONTACTS");
                int size = arrayContacts.size();
                if (size > 0) {
                    if (size > 1) {
                        ccNamesIndex = new ArrayList<>(arrayContacts.size());
                        ccIdsIndex = new ArrayList<>(arrayContacts.size());
                        numberOfCCNames = size - 1;
                    } else {
                        ccNamesIndex = null;
                        ccIdsIndex = null;
                        numberOfCCNames = 0;
                    }

                    String ccContactName = "";
                    String ccContactGCT = "";
                    String toContactName = "";
                    String toContactGCT = "";
                    // For example, favorites A, B and C give To "A," and CC "B,C," with offsets
                    // [0,2].
                    for (int i = 0; i < arrayContacts.size(); i++) {
                        Contact selectedContact = arrayContacts.get(i);
                        String name = selectedContact.name;
                        String arName;
                        if (SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")) {
                            arName = selectedContact.arName;
                        } else {
                            arName = selectedContact.name;
                        }
                        String gct = selectedContact.gctId + "";
                        String contactName;
                        String contactGCT;
                        if (i == 0) {
                            contactName = toContactName;
                            contactGCT = toContactGCT;

                            contactName += arName;
                            contactName += ",";
                            // The To field is set inside the loop, only when i is 0. The To ids
                            // are stored after the loop.
                            toContacts.setText(contactName);
                            toContactName = contactName;

                            contactGCT += gct;
                            contactGCT += ",";
                            toContactGCT = contactGCT;
                        } else {
                            contactName = ccContactName;
                            contactGCT = ccContactGCT;

                            // Offsets are recorded before the entry is appended, so each one marks
                            // where that entry starts.
                            ccNamesIndex.add(contactName.length());
                            ccIdsIndex.add(contactGCT.length());
                            contactName += arName;
                            contactName += ",";
                            ccContactName = contactName;

                            contactGCT += gct;
                            contactGCT += ",";
                            ccContactGCT = contactGCT;
                        }
                    }
                    ccContacts.setText(ccContactName);
                    gctIDs = ccContactGCT;
                    toGCTIds = toContactGCT;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping notes hides the bottom bar. The contact buttons act only when a connection is
        // available.
        if (v == notes) {
            hideBottomBarNavigation();
        } else if (ConnectionUtils.checkConnectionIsOn(containerActivity)) {
            Intent intent;
            if (v == addToContacts) {
                intent = new Intent(containerActivity, ToContactsActivity.class);
                intent.putExtra("STRUCTURE_ID", inboxDetails.structureId);
                // The structure id lets the picker screen load the matching contacts. The result
                // comes back through onActivityResult under this request code.
                startActivityForResult(intent, SELECT_TO_CONTACT_REQUEST_CODE);
            } else if (v == addCcContacts) {
                intent = new Intent(containerActivity, CCContactsActivity.class);
                intent.putExtra("STRUCTURE_ID", inboxDetails.structureId);
                startActivityForResult(intent, SELECT_CC_CONTACT_REQUEST_CODE);
            }
        }
    }

    /**
     * Moves the picker to the approved purpose, stores it and locks the picker so it cannot
     * change.
     */
    protected void setApprovedSelected() {
        purposePicker.setValue(approvedIndex);
        selectedPurpose = purposes[approvedIndex].purpose;
        purposePicker.setEnabled(false);
    }

    /**
     * Opens favorites for the user's contact id only when a connection is available. The result is
     * handled in the favorites branch of onActivityResult.
     */
    protected void openFavoritesScreen() {
        if (ConnectionUtils.checkConnectionIsOn(containerActivity)) {
            Intent intent;
            intent = new Intent(containerActivity, FavoritesActivity.class);
            intent.putExtra("CONTACT_ID", user.contactId);
            startActivityForResult(intent, SELECT_FAVORITES_CONTACTS_REQUEST_CODE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the soft keyboard if a view still has focus.
        View view = containerActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) containerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The progress bar belongs to the activity, so it is hidden here in case a request was
        // still pending.
        if (pleaseWait != null && pleaseWait.getVisibility() == View.VISIBLE) {
            pleaseWait.setVisibility(View.GONE);
        }
        // mListener is cleared here and set again in the next onAttach.
        mListener = null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only notes is registered, so the else branch runs when notes loses focus.
        if (v == notes && hasFocus) {
            hideBottomBarNavigation();
        } else {
            showBottomBarNavigation();
        }
    }

    public void hideBottomBarNavigation() {
        bottomNavigation.setVisibility(View.GONE);
    }

    public void showBottomBarNavigation() {
        bottomNavigation.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a dialog that cannot be cancelled and has a single yes button, which only dismisses
     * it.
     */
    protected void showMessageAndTitleDialog(int title, int description) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(containerActivity);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(description)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = dialogBuilder.create();
        UIUtils.setDialogLAyoutDirection(alert);
        alert.show();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnSendAndSignFragmentItemSelectionListener extends ParentActivityListener {

        void openContactsFragment();

        void doFingerPrintWork();

        void setFingerPrintListener(FingerPrintResultsListener listener);
    }

    /**
     * An inner class, so it reads and writes the fragment's values, arValues, purposes and picker
     * directly.
     */
    public class MyVolleyAsyncTask extends AsyncTask<String, String, JSONObject> {

        private Context ctx;

        public MyVolleyAsyncTask(Context c) {
            this.ctx = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the progress bar can be shown here.
            pleaseWait.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            // One translation at a time, each waiting for its answer, so N purposes take N round
            // trips in series. arValues ends with one entry per label, in the same order.
            for (int i = 0; i < values.size(); i++) {
                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                JSONObject json = new JSONObject();
                try {
                    json.put("word", values.get(i));
                    // The word is the server's label, and the target language is the app language
                    // in upper case.
                    json.put("language", SharedPreferneceSingleton.appLanguage.toUpperCase());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, "https://cts.example/uaepass/CtsServicesService.svc/Translate", json, future, future);
                ZajelApp.requestQueue.add(request);
                try {
                    // This blocks until Volley answers. Volley delivers on the main thread, so
                    // this call must stay off it. A failed translation keeps the server's label.
                    JSONObject response = future.get();
                    Gson gson = new Gson();
                    TranslateServiceResponse translateServiceResponse = gson.fromJson(response.toString(), TranslateServiceResponse.class);
                    arValues.add(translateServiceResponse.translateResult);
                } catch (InterruptedException | ExecutionException e) {
                    arValues.add(values.get(i));
                }
            }
            // The result is unused; onPostExecute reads arValues instead.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the main thread after all translations. Picker positions map to purposes,
            // and the selection starts at the first purpose, or the approved one to sign.
            purposePicker.setMinValue(0);
            purposePicker.setMaxValue(purposes.length - 1);
            // Translated labels are shown, but selectedPurpose still takes the server's label from
            // purposes.
            purposePicker.setDisplayedValues(arValues.toArray(new String[arValues.size()]));
            selectedPurpose = purposes[0].purpose;
            if (isSignAction) {
                setApprovedSelected();
            }
            pleaseWait.setVisibility(View.GONE);
        }
    }
}
