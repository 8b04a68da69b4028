/*
 * Screen listing the tracking history of one document, built on the shared refreshable list. The
 * arguments carry the user and the inbox details. The first onCreateView builds the view, turns on
 * the action bar's up button and loads the list with the host's progress bar, while a swipe
 * reloads it with the layout's spinner. Each successful response replaces the adapter with a
 * freshly sorted one. Pending loads share a tag, so onDetach can cancel them.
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
import com.almedor.zajel.adapters.TrackingListAdapter;
import com.almedor.zajel.customs.CustomJsonObjectRequest;
import com.almedor.zajel.listeners.ParentActivityListener;
import com.almedor.zajel.models.GetTrackingServiceResponse;
import com.almedor.zajel.models.InboxDetails;
import com.almedor.zajel.models.Tracking;
import com.almedor.zajel.models.User;
import com.almedor.zajel.utils.SharedPreferneceSingleton;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingListFragment extends ParentListFragment {
    private InboxDetails inboxDetails;
    private List<Tracking> trackingList;
    private TrackingListAdapter adapter;
    private ParentActivityListener mListener;
    /**
     * Tag set on every tracking request, so onDetach can cancel any that are still queued or in
     * flight.
     */
    private static final String TRACKING_LIST_REQUEST = "TRACKING_LIST_REQUEST";
    private JsonObjectRequest trackingListRequest;

    /**
     * Extends the base bundle, which already holds the user, with the inbox details under
     * INBOX_DETAILS.
     */
    public static ParentListFragment newInstance(User user, InboxDetails inboxDetails) {
        ParentListFragment fragment = new TrackingListFragment();
        Bundle bundle = ParentListFragment.newInstance(user);
        bundle.putParcelable("INBOX_DETAILS", inboxDetails);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class reads the user first; this adds the inbox details from the same bundle.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            inboxDetails = getArguments().getParcelable("INBOX_DETAILS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onAttach has already run, so mListener is set here.
        mListener.setCurrentScreenTitle("");
        if(fragmentView == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            mListener.setCurrentScreenTitle("");
            ((MainActivity)containerActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getTrackingList(false);
        }
        return fragmentView;
    }

    @Override
    protected void refreshList() {
        getTrackingList(true);
    }

    /**
     * The flag picks which indicator to show and is captured by both callbacks, so the same
     * indicator is hidden when the request ends.
     */
    private void getTrackingList(boolean isSwipeLayout) {
        showPleasewaitDialog(isSwipeLayout);
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("employeeNumber", user.loginName);
            parameters.put("docId", inboxDetails.docId);
            parameters.put("token", user.token);
            parameters.put("language", SharedPreferneceSingleton.appLanguage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackingListRequest = new CustomJsonObjectRequest (Request.Method.POST,
                "https://api.example/uaepass/CtsServicesService.svc/GetTracking", parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        GetTrackingServiceResponse getTrackingServiceResponse = new Gson().fromJson(response.toString(), GetTrackingServiceResponse.class);
                        // Arrays.asList gives a fixed-size list backed by the parsed array. A new
                        // adapter replaces the old one on every load and is sorted by last message
                        // date after being attached.
                        trackingList = Arrays.asList(getTrackingServiceResponse.trackingList);
                        adapter = new TrackingListAdapter(containerActivity, trackingList);
                        recyclerView.setAdapter(adapter);
                        adapter.sortByLastMessageDate();
                        hidePleasewaitDailog(isSwipeLayout);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, the previous list, if any, stays on screen and no message is
                        // shown.
                        hidePleasewaitDailog(isSwipeLayout);
                    }
                }
        );
        trackingListRequest.setTag(TRACKING_LIST_REQUEST);
        ZajelApp.requestQueue.add(trackingListRequest);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ParentActivityListener) {
            mListener = (ParentActivityListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnInboxDetailsFragmentItemSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Volley does not call the response listeners of cancelled requests, so a reply that
        // arrives later does not update this fragment's views.
        ZajelApp.requestQueue.cancelAll(TRACKING_LIST_REQUEST);
        mListener = null;
    }
}
