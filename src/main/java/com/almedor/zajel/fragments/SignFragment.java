/*
 * Screen for signing a letter and passing it on, built on the shared send-and-sign form. Once the
 * default recipient is resolved, it fetches that recipient's default CCs and appends them to the
 * CC fields. The bottom bar offers fingerprint, PIN code and favorites. The fingerprint path
 * registers this fragment with the host and waits for the FingerPrintResultsListener callbacks,
 * while the PIN path asks for a code and verifies it with the server. Both paths end in the same
 * sign request, which shows the host's progress view until its response arrives.
 */
package com.almedor.zajel.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almedor.zajel.R;
import com.almedor.zajel.ZajelApp;
import com.almedor.zajel.customs.CustomJsonObjectRequest;
import com.almedor.zajel.listeners.FingerPrintResultsListener;
import com.almedor.zajel.models.CheckPinCodeServiceResponse;
import com.almedor.zajel.models.Contact;
import com.almedor.zajel.models.CustomAHBottomNavigation;
import com.almedor.zajel.models.GetDefaultCcsServiceResponse;
import com.almedor.zajel.models.Inbox;
import com.almedor.zajel.models.InboxDetails;
import com.almedor.zajel.models.User;
import com.almedor.zajel.utils.ConnectionUtils;
import com.almedor.zajel.utils.FingerprintUiHelper;
import com.almedor.zajel.utils.SharedPreferneceSingleton;
import com.almedor.zajel.utils.UIUtils;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class SignFragment extends SendAndSignFragment implements FingerPrintResultsListener {

    /**
     * Bottom bar item ids; selection is dispatched by position in onTabSelected.
     */
    public static final int FINGER_PRINT = 1006;
    public static final int PIN_CODE = 1007;

    private FingerprintUiHelper mFingerprintUiHelper;
    /**
     * Set in onAttach and cleared in onDetach; onTabSelected uses it to hand the fingerprint check
     * to the host.
     */
    private OnSendAndSignFragmentItemSelectionListener mListener;

    public SignFragment() {

    }

    /**
     * Passes true as the flag where SendFragment passes false.
     */
    public static SignFragment newInstance(User user, InboxDetails inboxDetails, Inbox inbox) {
        SignFragment fragment = new SignFragment();
        fragment.setArguments(SendAndSignFragment.newBundel(user, inboxDetails, inbox, true));
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws during attach if the host cannot receive selection and fingerprint requests.
        if (context instanceof OnSendAndSignFragmentItemSelectionListener) {
            mListener = (OnSendAndSignFragmentItemSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnInboxDetailsFragmentItemSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The form is built once; later calls reuse the cached view.
        if(fragmentView == null) {
            fragmentView = super.onCreateView(inflater, container, savedInstanceState);
            bottomNavigation.setVisibility(View.VISIBLE);
        }
        return fragmentView;
    }

    @Override
    protected void configureBottomMenuBar() {
        bottomNavigation.addItem(new CustomAHBottomNavigation(FINGER_PRINT, R.string.finger_print, R.drawable.fingerprint, R.color.app_blue));
        bottomNavigation.addItem(new CustomAHBottomNavigation(PIN_CODE, R.string.pin_code, R.drawable.pincode, R.color.app_blue));
        bottomNavigation.addItem(new CustomAHBottomNavigation(FAVORITES, R.string.favorites, R.drawable.favorites, R.color.app_blue));
        bottomNavigation.setCurrentItem(-1);
    }

    @Override
    protected void didFinishDefaultRecipinetService(String name, String recipientId) {
        getDefaultCCs(recipientId);
    }

    /**
     * Posts the document, the user's structure and contact ids and the recipient id, plus
     * fromsign=true. On success, each returned contact's id and display name are appended to
     * gctIDs and gctContactsNames. Names come from arName when the app language is AR in any
     * letter case, and from name otherwise. A failure only hides the progress view.
     */
    private void getDefaultCCs(String recipientId) {
        pleaseWait.setVisibility(View.VISIBLE);
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("docId", inboxDetails.docId);
            parameters.put("structureId", user.structureId);
            parameters.put("tsfId", inboxDetails.tsfId);
            parameters.put("contactId", user.contactId);
            parameters.put("toId", recipientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        configureSignParameters(parameters);

        CustomJsonObjectRequest defaultCCsRequest = new CustomJsonObjectRequest(Request.Method. POST, "https://api.example/uaepass/CtsServicesService.svc/GetDefaultCCs",
                parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        GetDefaultCcsServiceResponse getDefaultCcsServiceResponse = new Gson().
                                fromJson(response.toString(), GetDefaultCcsServiceResponse.class);

                        // A missing contacts array leaves the CC ids and text unchanged.
                        if(getDefaultCcsServiceResponse.contacts != null) {
                            for (int i = 0; i < getDefaultCcsServiceResponse.contacts.length; i++) {
                                Contact contact = getDefaultCcsServiceResponse.contacts[i];
                                String ccName = "";

                                if(SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")) ccName  = contact.arName;
                                else ccName = contact.name;

                                // Values are appended to whatever the fields already hold, and
                                // only the first contact goes in without a leading comma; starting
                                // from empty strings, ids 12 and 34 yield "12,34".
                                if (i == 0) {
                                    gctIDs += contact.gctId;
                                    gctContactsNames += ccName;
                                } else {
                                    gctIDs += "," + contact.gctId;
                                    gctContactsNames += "," + ccName;
                                }
                            }
                            ccContacts.setText(gctContactsNames);
                        }
                        pleaseWait.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pleaseWait.setVisibility(View.GONE);
                    }
                });
        ZajelApp.requestQueue.add(defaultCCsRequest);
    }

    @Override
    protected void configureSignParameters(JSONObject parameters) {
        try {
            parameters.put("fromsign", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {
        switch (position) {
            case 0:
                if(!toContacts.getText().toString().equalsIgnoreCase("")) {
                    if(checkContactsNamesAreCorrect()) {
                        // Registers this fragment to receive the outcome, then asks the host to
                        // run the fingerprint check; success arrives in onAuthenticated.
                        mListener.setFingerPrintListener(this);
                        mListener.doFingerPrintWork();
                    } else {
                        showMessageAndTitleDialog(R.string.error, R.string.error_invalid_contact);
                    }
                } else {
                    showMessageAndTitleDialog(R.string.alert, R.string.send_letter_message);
                }
                break;
            case 1:
                if(!toContacts.getText().toString().equalsIgnoreCase("")) {
                    if(checkContactsNamesAreCorrect()) {
                        showPinCodeDialog();
                    } else {
                        showMessageAndTitleDialog(R.string.error, R.string.error_invalid_contact);
                    }
                } else {
                    showMessageAndTitleDialog(R.string.alert, R.string.send_letter_message);
                }
                break;
            case 2:
                openFavoritesScreen();
                break;

        }
        // True is returned for every position, including unhandled ones.
        return true;
    }

    /**
     * Builds a non-cancelable dialog around a password-style text field. Confirming checks
     * connectivity and then sends the typed code for verification; cancel just closes the dialog.
     */
    private void showPinCodeDialog() {
        final EditText pinCode = new EditText(containerActivity);
        pinCode.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pinCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(containerActivity);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setView(pinCode);
        alertDialogBuilder.setMessage(R.string.enter_pin_code_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(ConnectionUtils.checkConnectionIsOn(containerActivity)) checkPinCode(pinCode.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // When the field gains focus, the dialog's window is told to keep the soft keyboard
        // visible, so the user can type the code straight away.
        pinCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( hasFocus ) {
                    alertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        UIUtils.setDialogLAyoutDirection(alertDialog);

        alertDialog.show();
    }

    /**
     * Posts the code with the user's contact id, login name and token, plus fromsign=true. A
     * checkPincodeResult equal to true in any letter case leads to the sign request; any other
     * value shows the incorrect-PIN dialog. A network error only hides the progress view and shows
     * no message.
     */
    private void checkPinCode(String pinCode) {
        pleaseWait.setVisibility(View.VISIBLE);


        JSONObject parameters = new JSONObject();
        try {
            parameters.put("pinCode", pinCode);
            parameters.put("contactId", user.contactId);
            parameters.put("employeeNumber", user.loginName);
            parameters.put("token", user.token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        configureSignParameters(parameters);
        CustomJsonObjectRequest checkPinCodeRequest = new CustomJsonObjectRequest(Request.Method.POST,
                "https://api.example/uaepass/CtsServicesService.svc/CheckPinCode",
                parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden before branching, because the sign request shows it again itself.
                        pleaseWait.setVisibility(View.GONE);


                        CheckPinCodeServiceResponse checkPinCodeServiceResponse = new Gson().fromJson(response.toString(), CheckPinCodeServiceResponse.class);
                        if(checkPinCodeServiceResponse.checkPincodeResult.equalsIgnoreCase("true")) {
                            // The To field is checked again because it can change while the PIN
                            // check is in flight.
                            if(!toContacts.getText().toString().equalsIgnoreCase("")) {
                                sendSignLetterRequest();
                            } else {
                                showMessageAndTitleDialog(R.string.alert, R.string.send_letter_message);
                            }
                        } else {
                            showPinCodeInCorrectMessage();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pleaseWait.setVisibility(View.GONE);
                    }
                }
        );

        ZajelApp.requestQueue.add(checkPinCodeRequest);

    }
    /**
     * Sends the same fields as the transfer request in SendFragment, plus delegateId "0" and
     * signOnBehalf "false", both as strings. The note is the Base64 DEFAULT encoding of its UTF-8
     * bytes, so it carries line breaks. Reached both from a correct PIN and from a successful
     * fingerprint check.
     */
    private void sendSignLetterRequest() {
        pleaseWait.setVisibility(View.VISIBLE);

        JSONObject parameters = new JSONObject();
        try {
            String note = notes.getText().toString();
            String encodedNote = Base64.encodeToString(note.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

            parameters.put("docId", inboxDetails.docId);
            parameters.put("tsfId", inboxDetails.tsfId);
            parameters.put("recipient", toGCTIds);
            parameters.put("cc", gctIDs);
            parameters.put("direction", selectedPurpose);
            parameters.put("note", encodedNote);
            parameters.put("employeeNumber", user.loginName);
            parameters.put("token", user.token);
            parameters.put("delegateId", "0");
            parameters.put("signOnBehalf", "false");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        CustomJsonObjectRequest signRequest = new CustomJsonObjectRequest(Request.Method.POST,
                "https://api.example/uaepass/CtsServicesService.svc/SignLetter", parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pleaseWait.setVisibility(View.GONE);
                        showSuccessMessageDialog(R.string.sign_letter_success_message, false);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pleaseWait.setVisibility(View.GONE);
                        showMessageAndTitleDialog(R.string.error, R.string.sign_letter_error_message);
                    }
                }
        );

        ZajelApp.requestQueue.add(signRequest);

    }

    /**
     * Non-cancelable, so the user must press OK to dismiss it; no new PIN dialog is opened
     * afterwards.
     */
    private void showPinCodeInCorrectMessage() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(containerActivity);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setMessage(R.string.incorrect_pincode_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        UIUtils.setDialogLAyoutDirection(alertDialog);
        // show it
        alertDialog.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment no longer references the host.
        mListener = null;
    }

    /**
     * Each fingerprint result callback from the host maps to one alert message; none of them
     * retries the check.
     */
    @Override
    public void noFingerPrintDeviceFound() {
        showMessageAndTitleDialog(R.string.alert, R.string.finger_print_device_message);

    }

    @Override
    public void noFingerPrintOrLockScreenSetup() {
        showMessageAndTitleDialog(R.string.alert, R.string.finger_print_lock_screen_error_message);
    }

    @Override
    public void noFingerPrintAdded() {
        showMessageAndTitleDialog(R.string.alert, R.string.finger_print_unregister_error_message);
    }

    @Override
    public void onAuthenticated() {
        if(ConnectionUtils.checkConnectionIsOn(containerActivity)) sendSignLetterRequest();
    }

    @Override
    public void minimumSdkRequiredMessage() {
        showMessageAndTitleDialog(R.string.alert, R.string.finger_print_android_os_message);
    }

}
