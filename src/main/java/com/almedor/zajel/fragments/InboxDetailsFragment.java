/*
 * Lists the documents inside one chosen inbox and lets the user filter them with a search box.
 * onCreateView sets the title from the inbox name and counter, then posts the GetInboxDetails
 * request. Its response either replaces the item list and builds a fresh adapter, or shows the
 * no-data text and hides search when the result is empty. The adapter calls back through
 * onFetchAttachmentCount for each item, which posts a GetAttachmentCount request and shows or
 * hides that row's attachment icon. mListener, the host activity, is set in onAttach and cleared
 * in onDetach, and both the response handler and the forwarding overrides depend on it.
 */
package com.almedor.zajel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.almedor.zajel.R;
import com.almedor.zajel.ZajelApp;
import com.almedor.zajel.activities.MainActivity;
import com.almedor.zajel.adapters.InboxDetailsAdapter;
import com.almedor.zajel.customs.CustomJsonObjectRequest;
import com.almedor.zajel.listeners.ParentActivityListener;
import com.almedor.zajel.models.GetAttachmentCountServiceResponse;
import com.almedor.zajel.models.Inbox;
import com.almedor.zajel.models.InboxDetails;
import com.almedor.zajel.models.InboxDetailsServiceResponse;
import com.almedor.zajel.models.User;
import com.almedor.zajel.utils.SharedPreferneceSingleton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxDetailsFragment extends ParentListFragment
        implements SearchView.OnQueryTextListener, InboxDetailsAdapter.OnFetchAttachmentCountListener {
    /**
     * Tag put on the details request so it can be cancelled as a group from the shared queue.
     */
    private static final String INBOX_DETAILS_REQUEST = "INBOX_DETAILS_REQUEST";
    /**
     * Argument key under which newInstance stores the Inbox and onCreate reads it back.
     */
    public static final String SELECTED_INBOX = "SELECTED_INBOX";

    private InboxDetailsAdapter adapter;
    private OnInboxDetailsFragmentItemSelectedListener mListener;
    private Inbox selectedInbox;
    private InboxDetails selectedInboxDetails;
    private JsonObjectRequest inboxDetailsRequest;
    private ArrayList<InboxDetails> inboxDetailsList;

    SearchView searchView;


    /**
     * Starts from the user bundle built by the parent's newInstance and adds the inbox.
     * onCreateView reads selectedInbox without a null check, so callers must pass a non-null
     * inbox.
     */
    public static ParentListFragment newInstance(User user, Inbox selectedInbox) {
        ParentListFragment fragment = new InboxDetailsFragment();
        Bundle args = newInstance(user);
        args.putParcelable(SELECTED_INBOX, selectedInbox);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedInbox = getArguments().getParcelable(SELECTED_INBOX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((MainActivity)containerActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title uses the Arabic or the English inbox name and appends the counter with no
        // space, so a counter of 5 gives the name followed by "(5)". mListener is already set here
        // because onAttach runs before onCreateView.
        if(SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")) {
            mListener.setCurrentScreenTitle(selectedInbox.inboxNameAr + "(" + selectedInbox.counter + ")");
        } else {
            mListener.setCurrentScreenTitle(selectedInbox.inboxName + "(" + selectedInbox.counter + ")");

        }
        searchView = fragmentView.findViewById(R.id.search);
        searchView.setVisibility(View.VISIBLE);
        // A tap anywhere on the collapsed search view expands it, not only a tap on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });

        // The first load passes false, the non-swipe mode; refreshList passes true for
        // swipe-to-refresh.
        getInboxDetails(false);

        searchView.setOnQueryTextListener(this);

        return fragmentView;
    }

    @Override
    protected void refreshList() {
        getInboxDetails(true);
    }

    /**
     * Posts the user's identifiers and token, and sends the inbox's English name as type whatever
     * the app language. The same isRefreshBySwipeLayout flag goes to both the show and the hide
     * calls so they pair up.
     */
    private void getInboxDetails(boolean isRefreshBySwipeLayout) {
        showPleasewaitDialog(isRefreshBySwipeLayout);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("employeeNumber", user.loginName);
            jsonObject.put("contactId", user.contactId);
            jsonObject.put("structureId", user.structureId);
            jsonObject.put("token", user.token);
            jsonObject.put("userCode", user.userCode);
            jsonObject.put("groupCode", user.groupCode);
            jsonObject.put("projectCode", user.projectCode);
            jsonObject.put("type", selectedInbox.inboxName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        inboxDetailsRequest = new CustomJsonObjectRequest(Request.Method.POST, "https://zajel.example/uaepass/CtsServicesService.svc/GetInboxDetails", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // onDetach nulls mListener, so a response that arrives after detach is dropped
                // here before it touches any views.
                if (mListener == null) {
                    return;
                }
                mListener.hideNoDataFoundText();
                // Shown again on each response because an earlier empty result may have hidden it.
                searchView.setVisibility(View.VISIBLE);

                InboxDetailsServiceResponse getInboxDetailsServiceResponse = new Gson().fromJson(response.toString(), InboxDetailsServiceResponse.class);
                // A null or empty result clears both the adapter's data and the kept list, then
                // shows the no-data text. The search view is hidden because there is nothing to
                // filter.
                if (getInboxDetailsServiceResponse.inboxDetailsResult == null || getInboxDetailsServiceResponse.inboxDetailsResult.length <= 0) {
                    if (adapter != null) {
                        adapter.clearData();
                    }
                    if (null != inboxDetailsList) {
                        inboxDetailsList.clear();
                    }
                    mListener.showNoDataFoundText();
                    searchView.setVisibility(View.GONE);

                } else {
                    // Copied into an ArrayList so the list can be resized. The fixed-size
                    // Arrays.asList view would throw on the clear() in the empty branch.
                    inboxDetailsList = new ArrayList<>(Arrays.asList(getInboxDetailsServiceResponse.inboxDetailsResult));
                    if (SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")) {
                        // Each successful load builds a new adapter and puts it on the recycler
                        // view in place of the old one. This fragment is passed as the
                        // attachment-count callback, and the host activity, cast to the item
                        // listener, is passed as well.
                        adapter = new InboxDetailsAdapter(containerActivity, selectedInbox.inboxNameAr, inboxDetailsList, InboxDetailsFragment.this, (OnInboxDetailsFragmentItemSelectedListener) containerActivity, user);
                    } else {
                        adapter = new InboxDetailsAdapter(containerActivity, selectedInbox.inboxName, inboxDetailsList, InboxDetailsFragment.this, (OnInboxDetailsFragmentItemSelectedListener) containerActivity, user);
                    }

                    recyclerView.setAdapter(adapter);
                }
                // In the empty branch this redraws the cleared adapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                hidePleasewaitDailog(isRefreshBySwipeLayout);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the progress indicator is hidden, and the
                // current list stays as it was.
                hidePleasewaitDailog(isRefreshBySwipeLayout);
            }
        });
        inboxDetailsRequest.setTag(INBOX_DETAILS_REQUEST);
        // The shared queue, so cancelAll on it with INBOX_DETAILS_REQUEST reaches this request.
        ZajelApp.requestQueue.add(inboxDetailsRequest);
    }

    /**
     * Called by the adapter through onFetchAttachmentCount with one item and its row's icon. The
     * parsed count is stored on the item; zero hides the icon and any other value shows it. This
     * request carries no tag.
     */
    public void getAttachmentCount(final InboxDetails inboxDetails, final ImageView attachImage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("employeeNumber", user.loginName);
            jsonObject.put("docId", inboxDetails.docId);
            jsonObject.put("token", user.token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, "https://zajel.example/uaepass/CtsServicesService.svc/GetAttachmentCount", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetAttachmentCountServiceResponse getAttachmentCountServiceResponse = new Gson().fromJson(response.toString(), GetAttachmentCountServiceResponse.class);
                // attachmentsCount comes back as a string and is parsed to an int here.
                inboxDetails.attachmentsCount = Integer.parseInt(getAttachmentCountServiceResponse.attachmentsCount);
                if (inboxDetails.attachmentsCount == 0) {
                    attachImage.setVisibility(View.GONE);
                } else {
                    attachImage.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Add the request to the RequestQueue.
        ZajelApp.requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the details listener. Any other host fails with a
        // RuntimeException at attach time.
        if (context instanceof OnInboxDetailsFragmentItemSelectedListener) {
            mListener = (OnInboxDetailsFragmentItemSelectedListener) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnInboxDetailsFragmentItemSelectedListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // getActivity, as containerActivity is unset when the fragment is restored on the back stack.
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The no-data text is hidden before mListener is cleared, because this call needs
        // mListener to be non-null.
        mListener.hideNoDataFoundText();
        mListener = null;
    }

    @Override
    public void onFetchAttachmentCount(InboxDetails inboxDetails, ImageView attachImage) {
        getAttachmentCount(inboxDetails, attachImage);
    }

    /**
     * The overrides from here to removeFragmentFromBackStack either do nothing or forward to
     * mListener. The forwarding ones must only run between onAttach and onDetach.
     */
    @Override
    public void setCurrentScreenTitle(String title) {

    }

    @Override
    public View getProgressBar() {
        return mListener.getProgressBar();
    }

    @Override
    public void showNoDataFoundText() {
        mListener.showNoDataFoundText();
    }

    @Override
    public void hideNoDataFoundText() {
        mListener.hideNoDataFoundText();
    }

    @Override
    public void showPleaseWaitDialog() {

    }

    @Override
    public void hidePleaseWaitDialog() {
        mListener.hidePleaseWaitDialog();
    }

    @Override
    public void removeFragmentFromBackStack(String tag) {

    }

    /**
     * Returning false leaves submit handling to the SearchView, since filtering already happens as
     * the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        return false;
    }

    /**
     * Filters the adapter on every keystroke. Before the first successful load there is no
     * adapter, so the text is ignored.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            adapter.getFilter().filter(newText);
        }
        return false;
    }

    /**
     * Hosts implement this to receive the chosen details item, on top of the
     * ParentActivityListener callbacks. The adapter is given the host cast to this type.
     */
    public interface OnInboxDetailsFragmentItemSelectedListener extends ParentActivityListener {
        void onFragmentInteraction(InboxDetails inboxDetails);
    }
}
