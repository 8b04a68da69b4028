/*
 * Fetches the attachments of one document from the GetAttachments service and shows them in the
 * list that ParentListFragment provides. The view is built once: the first onCreateView call sets
 * the title and up arrow and starts the request, and a swipe refresh repeats the request through
 * refreshList. The POST body carries the user's login name and token and the document id from the
 * InboxDetails in the arguments. Each reply is parsed with Gson and bound to a new adapter.
 * Requests carry a tag so onDetach can cancel any still pending.
 */
package com.almedor.zajel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.almedor.zajel.ZajelApp;
import com.almedor.zajel.activities.MainActivity;
import com.almedor.zajel.adapters.AttachmentListAdapter;
import com.almedor.zajel.customs.CustomJsonObjectRequest;
import com.almedor.zajel.listeners.ParentActivityListener;
import com.almedor.zajel.models.Attachment;
import com.almedor.zajel.models.GetAttachmentsServiceResponse;
import com.almedor.zajel.models.Inbox;
import com.almedor.zajel.models.InboxDetails;
import com.almedor.zajel.models.User;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentListFragment extends ParentListFragment {

    /**
     * Tag shared by every attachment request, so one cancelAll call in onDetach reaches all of
     * them.
     */
    private static final String ATTACHMENT_LIST_REQUEST = "ATTACHMENT_LIST_REQUEST";
    private JsonObjectRequest attachmentListRequest;

    private InboxesListFragment.OnInboxesListFragmentItemSelectedListener mListener;

    private InboxDetails inboxDetails;

    private List<Attachment> attachmentList;
    private AttachmentListAdapter adapter;

    /**
     * Builds on ParentListFragment's bundle for the user and adds the InboxDetails under
     * INBOX_DETAILS, the key onCreate reads back.
     */
    public static ParentListFragment newInstance(User user, InboxDetails inboxDetails) {
        Bundle args = ParentListFragment.newInstance(user);
        ParentListFragment fragment = new AttachmentListFragment();
        args.putParcelable("INBOX_DETAILS", inboxDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragmentView survives a return from the back stack, so setup and the first fetch run
        // only when the view does not exist yet.
        if (fragmentView == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            // The title is blanked; mListener is already set because onAttach runs before
            // onCreateView.
            mListener.setCurrentScreenTitle("");
            ((MainActivity) containerActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // false marks this first load as not coming from a swipe, so the please-wait indicator
            // used is the one that matches.
            getAttachmentList(false);
        }

        return fragmentView;
    }

    @Override
    protected void refreshList() {
        // A swipe refresh passes true, so the swipe indicator is the one shown and hidden.
        getAttachmentList(true);
    }

    /**
     * isSwipeLayout selects which indicator is shown now and hidden again in both the success and
     * error callbacks, so the indicator never stays up after a reply.
     */
    private void getAttachmentList(final boolean isSwipeLayout) {
        showPleasewaitDialog(isSwipeLayout);

            JSONObject jsonObject = new JSONObject();
            // A failed put is only printed, and the request is still sent with whatever fields
            // were set.
            try {
                jsonObject.put("employeeNumber", user.loginName);
                jsonObject.put("docId", inboxDetails.docId);
                jsonObject.put("token", user.token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            attachmentListRequest = new CustomJsonObjectRequest(Request.Method.POST, "https://services.example/uaepass/CtsServicesService.svc/GetAttachments", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The whole reply is converted back to a string and mapped onto
                    // GetAttachmentsServiceResponse by Gson field names.
                    GetAttachmentsServiceResponse getAttachmentsServiceResponse = new Gson().fromJson(response.toString(), GetAttachmentsServiceResponse.class);

                    // Arrays.asList wraps the attachments array as a fixed-size list.
                    attachmentList = Arrays.asList(getAttachmentsServiceResponse.attachments);
                    // A new adapter replaces the old one on every load. The host activity must
                    // implement OnAttachmentListFragmentItemSelectedListener, or this cast throws.
                    adapter = new AttachmentListAdapter(containerActivity, attachmentList, (OnAttachmentListFragmentItemSelectedListener) containerActivity);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    hidePleasewaitDailog(isSwipeLayout);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the indicator is hidden and the list keeps whatever adapter it
                    // already had.
                    hidePleasewaitDailog(isSwipeLayout);
                }
            });

            attachmentListRequest.setTag(ATTACHMENT_LIST_REQUEST);
            ZajelApp.requestQueue.add(attachmentListRequest);
    }

    public AttachmentListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Reads back the InboxDetails that newInstance stored, which getAttachmentList needs
            // for docId.
            inboxDetails = getArguments().getParcelable("INBOX_DETAILS");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the inbox list listener, or attaching fails at once instead of
        // failing later at setCurrentScreenTitle.
        if (context instanceof InboxesListFragment.OnInboxesListFragmentItemSelectedListener) {
            mListener = (InboxesListFragment.OnInboxesListFragmentItemSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnInboxDetailsFragmentItemSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels any pending request under this tag, so its callbacks do not run against a
        // detached fragment.
        ZajelApp.requestQueue.cancelAll(ATTACHMENT_LIST_REQUEST);
        mListener = null;
    }

    /**
     * The host activity must implement this interface, because the adapter receives the activity
     * cast to it.
     */
    public interface OnAttachmentListFragmentItemSelectedListener extends ParentActivityListener {
        void didFinishInboxesRequest(List<Inbox> inboxList);

        void onFragmentInteraction(Attachment attachment);
    }
}
