/*
 * Screen for forwarding a letter to chosen recipients, built on the shared send-and-sign form. The
 * bottom bar offers send and favorites. Choosing send validates the To field and checks
 * connectivity, then posts a transfer request with the document ids, recipients, CCs, purpose and
 * a Base64 note.
 */
package com.almedor.zajel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almedor.zajel.R;
import com.almedor.zajel.ZajelApp;
import com.almedor.zajel.customs.CustomJsonObjectRequest;
import com.almedor.zajel.models.CustomAHBottomNavigation;
import com.almedor.zajel.models.Inbox;
import com.almedor.zajel.models.InboxDetails;
import com.almedor.zajel.models.User;
import com.almedor.zajel.utils.ConnectionUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFragment extends SendAndSignFragment  {

    /**
     * Item id for the send tab; selection is dispatched by position, not by this id.
     */
    public static final int SEND = 1005;

    public SendFragment() {

    }

    /**
     * Builds the arguments through the shared helper with the flag false, where SignFragment
     * passes true.
     */
    public static SendFragment newInstance(User user, InboxDetails inboxDetails, Inbox inbox) {
        SendFragment fragment = new SendFragment();
        fragment.setArguments(newBundel(user, inboxDetails, inbox, false));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the form; later calls return the cached view without
        // resetting the bottom bar. Setting item -1 after showing the bar matches neither of the
        // positions onTabSelected handles.
        if(fragmentView == null) {
            fragmentView = super.onCreateView(inflater, container, savedInstanceState);
            bottomNavigation.setVisibility(View.VISIBLE);
            bottomNavigation.setCurrentItem(-1);
        }
        return fragmentView;
    }

    @Override
    protected void configureBottomMenuBar() {
        // The add order fixes the tab positions handled in onTabSelected: 0 is send and 1 is
        // favorites. Only the position matters there. FAVORITES has the same value as
        // SignFragment.FINGER_PRINT.
        bottomNavigation.addItem(new CustomAHBottomNavigation(SEND, R.string.send, R.drawable.send, R.color.colorAccent));
        bottomNavigation.addItem(new CustomAHBottomNavigation(FAVORITES, R.string.favorites, R.drawable.favorites, R.color.colorAccent));
    }

    @Override
    protected void didFinishDefaultRecipinetService(String recipientName, String recipientId) {
        // Default CCs are only loaded when signing
    }

    @Override
    protected void configureSignParameters(JSONObject parameters) {
        try {
            parameters.put("fromsign", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {
        switch (position) {
            case 0:
                sendDocument();
                break;
            case 1:
                openFavoritesScreen();
                break;
        }
        return true;
    }

    /**
     * Checks run in order: an empty To field shows an alert, unrecognised contact names show an
     * error, and with no connection nothing is sent from here.
     */
    private void sendDocument() {
        if(!toContacts.getText().toString().equalsIgnoreCase("")) {
            if(checkContactsNamesAreCorrect()) {
                if(ConnectionUtils.checkConnectionIsOn(containerActivity)) {
                    sendSendLetterRequest();
                }
            } else {
                showMessageAndTitleDialog(R.string.error, R.string.error_invalid_contact);
            }
        } else {
            showMessageAndTitleDialog(R.string.alert, R.string.send_letter_message);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot receive selection callbacks; onDetach clears
        // the reference so the host is not held after detaching.
        if (context instanceof OnSendAndSignFragmentItemSelectionListener) {
            mListener = (OnSendAndSignFragmentItemSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    private void sendSendLetterRequest() {
        pleaseWait.setVisibility(View.VISIBLE);

        JSONObject parameters = new JSONObject();
        try {
            String note = notes.getText().toString();
            // The note's UTF-8 bytes are encoded in Base64 DEFAULT mode, which wraps the output
            // with line breaks, so a note "hi" is sent as "aGk=" followed by a newline.
            String encodedNote = Base64.encodeToString(note.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

            parameters.put("docId", inboxDetails.docId);
            parameters.put("tsfId", inboxDetails.tsfId);
            parameters.put("recipient", toGCTIds);
            parameters.put("cc", gctIDs);
            parameters.put("direction", selectedPurpose);
            parameters.put("note", encodedNote);
            parameters.put("employeeNumber", user.loginName);
            parameters.put("token", user.token);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        CustomJsonObjectRequest sendTransferRequest = new CustomJsonObjectRequest(Request.Method.POST,
                "https://api.example/uaepass/CtsServicesService.svc/TransferLetter", parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress view is hidden on both outcomes.
                        pleaseWait.setVisibility(View.GONE);
                        showSuccessMessageDialog(R.string.send_letter_success_message, true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pleaseWait.setVisibility(View.GONE);
                        showMessageAndTitleDialog(R.string.error, R.string.send_letter_error_message);
                    }
                }
        );

        // The request is queued on the app-wide Volley queue without a tag, so it is not cancelled
        // when the fragment detaches.
        ZajelApp.requestQueue.add(sendTransferRequest);

    }
}
