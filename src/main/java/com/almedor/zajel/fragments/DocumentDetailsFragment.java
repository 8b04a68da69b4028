/*
 * Shows one document's PDF through DocumentFragment, with a bottom navigation bar whose tabs
 * depend on the document's category, status, transfer purpose, source inbox, attachment count and
 * notes. Each tab tap is routed by its tab id to a callback on the host activity, which must
 * implement OnDocumentDetailsFragmentInteractionListener. The list of active tab ids is reported
 * to the host when it is built and on each resume, and withdrawn on stop and detach. Opening an
 * unread document from the "For Signature" or "inbox" folders first posts a TransferRead request.
 * Signing offers in-app signing or UAE PASS; the UAE PASS path needs write storage permission,
 * signs the local PDF copy, then downloads the signed result.
 */
package com.almedor.zajel.fragments;

import ae.sdg.libraryuaepass.UAEPassController;
import ae.sdg.libraryuaepass.business.documentsigning.model.DocumentSigningRequestParams;
import ae.sdg.libraryuaepass.business.documentsigning.model.UAEPassDocumentSigningRequestModel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.almedor.zajel.R;
import com.almedor.zajel.ZajelApp;
import com.almedor.zajel.activities.MainActivity;
import com.almedor.zajel.customs.CustomJsonObjectRequest;
import com.almedor.zajel.listeners.ParentActivityListener;
import com.almedor.zajel.models.Attachment;
import com.almedor.zajel.models.CustomAHBottomNavigation;
import com.almedor.zajel.models.Inbox;
import com.almedor.zajel.models.InboxDetails;
import com.almedor.zajel.models.User;
import com.almedor.zajel.utils.UAEPassMethods;
import com.almedor.zajel.utils.UAEPassRequestModels;
import com.almedor.zajel.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentDetailsFragment extends DocumentFragment implements AHBottomNavigation.OnTabSelectedListener {

    public static final int progress_bar_type = 0;
    /**
     * Tab ids stored in each CustomAHBottomNavigation item; onTabSelected switches on these ids,
     * not on positions, because positions shift with which tabs were added.
     */
    public static final int SIGN_LETTER = 1;
    public static final int SEND_LETTER = 2;
    public static final int ATTACHMNET_LETTER = 3;
    public static final int TRACKING_LETTER = 4;
    public static final int COMMENT_LETTER = 5;
    public static final int COMPLETE_LETTER = 6;
    public static final int DISMISS_LETTER = 7;
    private static final String STATE_CURRENT_PAGE_INDEX = "current_page_index";
    private List<Attachment> attachmentList;
    private Inbox inbox;
    private AHBottomNavigation bottomNavigation;
    /**
     * Ids of the tabs added, in the order added; it stays null until the first view is built,
     * which the null checks in the lifecycle methods rely on.
     */
    private ArrayList<Integer> activeMenuItems;

    /**
     * Adds the source Inbox under SELECTED_INBOX to DocumentFragment's bundle; onCreate reads it
     * back under the same key.
     */
    public static DocumentFragment newInstance(User user, InboxDetails inboxDetails, Inbox inbox) {
        Bundle args = DocumentFragment.newInstance(user, inboxDetails);
        args.putParcelable("SELECTED_INBOX", inbox);
        DocumentFragment fragment = new DocumentDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            inbox = getArguments().getParcelable("SELECTED_INBOX");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, including a return from the back stack, so leftover no-data
        // text is always cleared.
        mListener.hideNoDataFoundText();
        // The view is kept across back-stack returns, so tabs are built and requests sent only the
        // first time; later calls only clear the selection and re-report the saved tab ids.
        if (fragmentView == null) {
            super.onCreateView(inflater, container, savedInstanceState);

            mListener.setCurrentScreenTitle("");

            bottomNavigation = fragmentView.findViewById(R.id.bottom_navigation);
            bottomNavigation.setVisibility(View.VISIBLE);
            bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

            //set bottom select state
            setBottomNavigationBarUnSelected();

            activeMenuItems = new ArrayList<>();

            configureBottomNavigationView();

            // The read request goes out only for a document not yet marked read that was opened
            // from "For Signature" or "inbox", compared ignoring case.
            if (!inboxDetails.tsfIsRead && (inbox.inboxName.equalsIgnoreCase("For Signature") || inbox.inboxName.equalsIgnoreCase("inbox"))) {
                sendDocumentReadRequest();
            }
            getPDFDocument();
        } else {
            setBottomNavigationBarUnSelected();

            ((OnDocumentDetailsFragmentInteractionListener) mListener).onActiveNavigationMenuItem(activeMenuItems);
        }

        ((MainActivity) containerActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return fragmentView;
    }

    /**
     * Setting position -1 leaves no tab highlighted, so no action appears active when the screen
     * shows; a NullPointerException here is ignored.
     */
    private void setBottomNavigationBarUnSelected() {

        //set bottom select state
        try {
            this.bottomNavigation.setCurrentItem(-1);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Adds tabs in a fixed order: Complete, then Dismiss or Sign/Send, Attachments, Notes, and
     * always Tracking last. For example, a category 1 document whose purpose is "For Signature",
     * opened outside Sent, with 2 attachments and empty notes, gets Complete, Sign, Send,
     * Attachments, Tracking.
     */
    private void configureBottomNavigationView() {

        //case document category completed
        if (inboxDetails.docCategory == 1 || inboxDetails.docCategory == 5) {

            //first state complete letter
            if (inboxDetails.docCategory == 1) {

                CustomAHBottomNavigation completeLetterItem = new CustomAHBottomNavigation(COMPLETE_LETTER, R.string.complete, R.drawable.icon_completetabbed, R.color.app_blue);
                bottomNavigation.addItem(completeLetterItem);

                activeMenuItems.add(COMPLETE_LETTER);

            } else if (inboxDetails.docCategory == 5 && inboxDetails.status.equalsIgnoreCase("signed") && !inboxDetails.tsfPurpose.equalsIgnoreCase("For Signature")) {

                // Category 5 gets Complete only when its status is "signed" and its purpose is no
                // longer "For Signature"; other categories get no Complete tab.
                CustomAHBottomNavigation completeLetterItem = new CustomAHBottomNavigation(COMPLETE_LETTER, R.string.complete, R.drawable.icon_completetabbed, R.color.app_blue);
                bottomNavigation.addItem(completeLetterItem);

                activeMenuItems.add(COMPLETE_LETTER);
            }
        }

        //case document category == CC
        if (inbox.inboxName.equalsIgnoreCase("Sent") || inboxDetails.tsfPurpose.equalsIgnoreCase("CCed")) {

            // Only CCed transfers get Dismiss; a Sent item that is not CCed gets no action tab
            // here, only the shared ones below.
            if (inboxDetails.tsfPurpose.equalsIgnoreCase("CCed")) {

                CustomAHBottomNavigation dismisseActionItem = new CustomAHBottomNavigation(DISMISS_LETTER, R.string.dismiss_cc, R.drawable.icon_dismisstabbed, R.color.app_blue);
                bottomNavigation.addItem(dismisseActionItem);

                activeMenuItems.add(DISMISS_LETTER);
            }

        } else {

            //second state sign letter
            if (inboxDetails.tsfPurpose.equalsIgnoreCase("For Signature")) {

                // A transfer awaiting signature gets both Sign and Send, in that order.
                CustomAHBottomNavigation signActionItem = new CustomAHBottomNavigation(SIGN_LETTER, R.string.sign, R.drawable.icon_signtabbed, R.color.app_blue);
                bottomNavigation.addItem(signActionItem);

                CustomAHBottomNavigation sendActionItem = new CustomAHBottomNavigation(SEND_LETTER, R.string.send, R.drawable.icon_sendtabbed, R.color.app_blue);
                bottomNavigation.addItem(sendActionItem);

                activeMenuItems.add(SIGN_LETTER);
                activeMenuItems.add(SEND_LETTER);

            } else {

                // Any other purpose outside Sent or CCed gets Send alone.
                CustomAHBottomNavigation sendActionItem = new CustomAHBottomNavigation(SEND_LETTER, R.string.send, R.drawable.icon_sendtabbed, R.color.app_blue);
                bottomNavigation.addItem(sendActionItem);

                activeMenuItems.add(SEND_LETTER);
            }
        }

        // Counts of 0 and -1 both mean no Attachments tab; any other value, including other
        // negatives, adds it.
        if (inboxDetails.attachmentsCount != 0 && inboxDetails.attachmentsCount != -1) {
            CustomAHBottomNavigation attachmentActionItem = new CustomAHBottomNavigation(ATTACHMNET_LETTER, R.string.attachments, R.drawable.icon_attachtabbed, R.color.app_blue);
            bottomNavigation.addItem(attachmentActionItem);

            activeMenuItems.add(ATTACHMNET_LETTER);
        }

        //transferNotes
        if (!inboxDetails.transferNotes.equalsIgnoreCase("")) {

            CustomAHBottomNavigation notesActionItem = new CustomAHBottomNavigation(COMMENT_LETTER, R.string.notes, R.drawable.icon_commenttabbed, R.color.app_blue);
            bottomNavigation.addItem(notesActionItem);

            activeMenuItems.add(COMMENT_LETTER);
        }

        // Tracking is added for every document, so the bar is never empty.
        CustomAHBottomNavigation trackingActionItem = new CustomAHBottomNavigation(TRACKING_LETTER, R.string.tracking, R.drawable.icon_trackingtabbed, R.color.app_blue);
        bottomNavigation.addItem(trackingActionItem);

        activeMenuItems.add(TRACKING_LETTER);

        //add listener for bottom navigation view
        bottomNavigation.setOnTabSelectedListener(this);

        if (activeMenuItems != null) {
            ((OnDocumentDetailsFragmentInteractionListener) mListener).onActiveNavigationMenuItem(activeMenuItems);
        }
    }

    @Override
    public void onStop() {
        // Withdraws this screen's tab ids from the host when it is no longer visible; onResume
        // reports them again.
        super.onStop();

        if (activeMenuItems != null) {
            ((OnDocumentDetailsFragmentInteractionListener) mListener).onDeactiveNavigationMenuItem(activeMenuItems);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (activeMenuItems != null) {
            ((OnDocumentDetailsFragmentInteractionListener) mListener).onActiveNavigationMenuItem(activeMenuItems);
        }
    }

    /**
     * Marks the transfer as read on the server. The spinner is hidden on success and on error, but
     * only success sets tsfIsRead, so a failed call leaves the document unread locally.
     */
    private void sendDocumentReadRequest() {
        pleaseWait.setVisibility(View.VISIBLE);

        //Create JSONObject Request
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("TSFID", inboxDetails.tsfId);
            jsonRequest.put("token", user.token);
            jsonRequest.put("contactId", user.contactId);
            // delegateId is always sent as "0".
            jsonRequest.put("delegateId", "0");
            jsonRequest.put("structureId", user.structureId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CustomJsonObjectRequest sendDocumentReadRequest = new CustomJsonObjectRequest(Request.Method.POST, "https://services.example/uaepass/CtsServicesService.svc/TransferRead", jsonRequest, response -> {
            pleaseWait.setVisibility(View.GONE);
            inboxDetails.tsfIsRead = true;
        }, error -> pleaseWait.setVisibility(View.GONE));

        ZajelApp.requestQueue.add(sendDocumentReadRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The later casts of mListener to this interface rely on this check.
        if (context instanceof DocumentDetailsFragment.OnDocumentDetailsFragmentInteractionListener) {
            mListener = (DocumentDetailsFragment.OnDocumentDetailsFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Tabs are withdrawn before mListener is cleared, since the withdrawal call needs the
        // listener.
        if (activeMenuItems != null) {
            ((OnDocumentDetailsFragmentInteractionListener) mListener).onDeactiveNavigationMenuItem(activeMenuItems);
        }
        mListener = null;
    }

    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {
        // A negative position carries no tab, so it is ignored before getItem could be called with
        // it.
        if (position < 0)
            return false;

        // Each item added in configureBottomNavigationView is a CustomAHBottomNavigation, so this
        // cast holds for any tab the bar holds.
        CustomAHBottomNavigation selectedItem = (CustomAHBottomNavigation) bottomNavigation.getItem(position);
        switch (selectedItem.getTapId()) {
            case ATTACHMNET_LETTER:
                ((OnDocumentDetailsFragmentInteractionListener) mListener).onAttachmentsAction();
                break;
            case SIGN_LETTER:
                signatureWithOptions();
                break;
            case SEND_LETTER:
                ((OnDocumentDetailsFragmentInteractionListener) mListener).onSendAction();
                break;
            case COMPLETE_LETTER:
                ((OnDocumentDetailsFragmentInteractionListener) mListener).onActionCompleteLetter();
                break;
            case DISMISS_LETTER:
                ((OnDocumentDetailsFragmentInteractionListener) mListener).onActionDismissLetter();
                break;
            case COMMENT_LETTER:
                ((OnDocumentDetailsFragmentInteractionListener) mListener).onActionNote();
                break;
            case TRACKING_LETTER:
                ((OnDocumentDetailsFragmentInteractionListener) mListener).onTrackingAction();
                break;
        }

        return false;
    }

    //UAE PASS methods

    private void signatureWithOptions() {
        // Asks how to sign: the UAE PASS button goes through the permission check, and the app
        // button hands signing to the host. Each choice dismisses the dialog first.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialog = inflater.inflate(R.layout.dialog_sign_with_option, null);
        builder.setView(dialog);
        LinearLayout llUAEPassButton = dialog.findViewById(R.id.ll_btn_uae_pass);
        LinearLayout llAppButton = dialog.findViewById(R.id.ll_btn_app);

        AlertDialog alertDialog = builder.create();

        llUAEPassButton.setOnClickListener(v -> {
            alertDialog.dismiss();
            getWritePermission();
        });

        llAppButton.setOnClickListener(v -> {
            alertDialog.dismiss();

            ((OnDocumentDetailsFragmentInteractionListener) mListener).onSignAction();
        });

        builder.setCancelable(true);
        UIUtils.setDialogLAyoutDirection(alertDialog);
        alertDialog.show();
    }

    /**
     * If permission is held, signing starts at once. Otherwise, when a rationale is due, only a
     * toast is shown and no request is made; else permission is requested with code 12, matched in
     * onRequestPermissionsResult.
     */
    private void getWritePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getActivity(), "WRITE_EXTERNAL_STORAGE Permission is required to save the document", Toast.LENGTH_LONG).show();
            } else {
                String[] permissionRequest = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(getActivity(), permissionRequest, 12);
            }
        } else {
            signDocument();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request yields an empty grants array, which falls to the toast branch, as a
        // denial does.
        if (requestCode == 12) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                signDocument();
            } else {
                Toast.makeText(getActivity(), "WRITE_EXTERNAL_STORAGE Permission is required to save the document", Toast.LENGTH_LONG).show();
            }
            return;
        }
    }

    /**
     * Signs the PDF at DocumentFragment's local path using the signing parameters that
     * UAEPassMethods loads. If those parameters are null nothing happens, with no message. On
     * success the signed document is downloaded under the same file name using the access token
     * returned.
     */
    private void signDocument() {
        File file = new File(getPDFDocumentLocalPath());
        DocumentSigningRequestParams documentJson = UAEPassMethods.INSTANCE.loadDocumentSigningJson(getActivity());
        if (documentJson != null) {
            UAEPassDocumentSigningRequestModel documentSigningRequestModel = UAEPassRequestModels.INSTANCE.getDocumentRequestModel(file, documentJson);
            UAEPassController.INSTANCE.signDocument(getActivity(), documentSigningRequestModel, (title, accessToken, error) -> {
                if (error != null) {
                    Toast.makeText(getActivity(), "Error while getting access token", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Document Signed Successfully", Toast.LENGTH_SHORT).show();
                    UAEPassMethods.INSTANCE.downloadDocument(getActivity(), file.getName(), accessToken);
                }
                // The callback must return a value, so null is returned once the result has been
                // handled.
                return null;
            });
        }
    }

    /**
     * Host-activity contract: one callback per tab action, plus the two calls that report and
     * withdraw the active tab ids.
     */
    public interface OnDocumentDetailsFragmentInteractionListener extends ParentActivityListener {
        void onSignAction();

        void onSendAction();

        void onActionCompleteLetter();

        void onActionDismissLetter();

        void onActionNote();

        void onAttachmentsAction();

        void onTrackingAction();

        void onActiveNavigationMenuItem(ArrayList<Integer> menuItemList);

        void onDeactiveNavigationMenuItem(ArrayList<Integer> menuItemList);
    }
}
