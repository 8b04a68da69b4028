/*
 * Shows the list of inboxes, loaded in two network stages. getInboxes posts GetInboxes and stores
 * the result in inboxesList. translate then starts an AsyncTask that, off the main thread, asks
 * the Translate service for each inbox name in turn and writes the answer to inboxNameAr. When the
 * task ends and the fragment is visible, the list goes into a new adapter and is passed to the
 * host through didFinishInboxesRequest. refreshList repeats both stages in swipe-refresh mode.
 */
package com.almedor.zajel.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.almedor.zajel.R;
import com.almedor.zajel.ZajelApp;
import com.almedor.zajel.activities.MainActivity;
import com.almedor.zajel.adapters.InboxesAdapter;
import com.almedor.zajel.customs.CustomJsonObjectRequest;
import com.almedor.zajel.listeners.ParentActivityListener;
import com.almedor.zajel.models.Inbox;
import com.almedor.zajel.models.InboxesServiceResponse;
import com.almedor.zajel.models.TranslateServiceResponse;
import com.almedor.zajel.models.User;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxesListFragment extends ParentListFragment {
    /**
     * Tag on the GetInboxes request so onDetach can cancel it.
     */
    private static final String INBOXES_REQUEST = "INBOXES_REQUEST";

    private InboxesAdapter adapter;
    private OnInboxesListFragmentItemSelectedListener mListener;
    private JsonObjectRequest inboxesRequest;
    private List<Inbox> inboxesList;

    /**
     * Only the user goes into the arguments; the inboxes are fetched again each time the view is
     * created.
     */
    public static ParentListFragment newObject(User user) {
        Bundle args = newInstance(user);
        ParentListFragment fragment = new InboxesListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = super.onCreateView(inflater, container, savedInstanceState);
        // mListener is set here because onAttach runs before onCreateView.
        mListener.setCurrentScreenTitle(getString(R.string.inboxes));
        ((MainActivity) containerActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        getInboxes(false);

        return res;
    }

    /**
     * landing is sent as the string "false", not as a JSON boolean. The same refresh flag is
     * passed to the show call here and, later, to the hide call.
     */
    private void getInboxes(boolean isRefreshBySwipeLayout) {
        showPleasewaitDialog(isRefreshBySwipeLayout);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("contactId", user.contactId);
            jsonObject.put("structureId", user.structureId);
            jsonObject.put("token", user.token);
            jsonObject.put("landing", "false");
            jsonObject.put("employeeNumber", user.loginName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        inboxesRequest = new CustomJsonObjectRequest(Request.Method.POST, "https://zajel.example/uaepass/CtsServicesService.svc/GetInboxes", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                InboxesServiceResponse getInboxesServiceResponse = new Gson().fromJson(response.toString(), InboxesServiceResponse.class);
                // Arrays.asList gives a fixed-size list backed by the array. inboxesResult must be
                // non-null here.
                inboxesList = Arrays.asList(getInboxesServiceResponse.inboxesResult);
                // Translation starts only after the list is stored, because the task iterates
                // inboxesList.
                translate(isRefreshBySwipeLayout);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the progress indicator is hidden. No translation runs and the old
                // list stays.
                hidePleasewaitDailog(isRefreshBySwipeLayout);
            }
        });

        // Add a tag
        inboxesRequest.setTag(INBOXES_REQUEST);
        // Add the request to the RequestQueue.
        ZajelApp.requestQueue.add(inboxesRequest);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets a vertical, non-reversed linear layout and the default item animator on the given
     * recycler view.
     */
    private void configureRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    protected void refreshList() {
        getInboxes(true);

    }

    /**
     * The refresh flag goes in as the task's parameter and comes back as its result, so
     * onPostExecute hides the same indicator that getInboxes showed.
     */
    private void translate(boolean isRefreshBySwipeLayout) {
        InboxesTranslationAsyncTask inboxesTranslationAsyncTask = new InboxesTranslationAsyncTask(getActivity());
        inboxesTranslationAsyncTask.execute(isRefreshBySwipeLayout);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnInboxesListFragmentItemSelectedListener) {
            mListener = (OnInboxesListFragmentItemSelectedListener) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnInboxDetailsFragmentItemSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling by tag keeps a pending inboxes response from reaching the fragment after
        // mListener is cleared. Translate requests have no tag and are not cancelled here.
        ZajelApp.requestQueue.cancelAll(INBOXES_REQUEST);
        mListener = null;
    }

    public class InboxesTranslationAsyncTask extends AsyncTask<Boolean, Boolean, Boolean> {

        private Context ctx;

        public InboxesTranslationAsyncTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Makes one blocking round trip per inbox, in order, so n inboxes mean n sequential
            // Translate calls.
            for (int i = 0; i < inboxesList.size(); i++) {
                Inbox inbox = inboxesList.get(i);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("word", inbox.inboxName);
                    jsonObject.put("language", "AR");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The future acts as both the listener and the error listener, and get() waits for
                // the reply. For this reason the loop runs in doInBackground and not on the main
                // thread, which delivers Volley results.
                RequestFuture<JSONObject> requestTranslate = RequestFuture.newFuture();
                CustomJsonObjectRequest translateRequest = new CustomJsonObjectRequest
                        (Request.Method.POST, "https://zajel.example/uaepass/CtsServicesService.svc/Translate", jsonObject, requestTranslate, requestTranslate);
                ZajelApp.requestQueue.add(translateRequest);
                try {
                    // An interrupted or failed translation is skipped. That inbox keeps its
                    // previous inboxNameAr, and the loop moves on to the next one.
                    JSONObject response = requestTranslate.get();
                    TranslateServiceResponse translateServiceResponse =
                            new Gson().fromJson(response.toString(), TranslateServiceResponse.class);
                    inbox.inboxNameAr = translateServiceResponse.translateResult;

                } catch (InterruptedException | ExecutionException e) {
                }
            }
            // Passes the refresh flag through unchanged.
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean isRefreshBySwipeLayout) {
            // Results are applied only while the fragment is added and visible; a task that
            // finishes after the user has left does nothing.
            if (isVisible()) {
                adapter = new InboxesAdapter(containerActivity, inboxesList, (OnInboxesListFragmentItemSelectedListener) containerActivity);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                hidePleasewaitDailog(isRefreshBySwipeLayout);
                // Hands the translated list to the host once the recycler view shows it.
                mListener.didFinishInboxesRequest(inboxesList);
            }
        }
    }

    /**
     * Host contract: one callback for a chosen inbox and one for the finished, translated list.
     * The adapter receives the host cast to this type.
     */
    public interface OnInboxesListFragmentItemSelectedListener extends ParentActivityListener {
        void onFragmentInteraction(Inbox inbox);

        void didFinishInboxesRequest(List<Inbox> inboxList);
    }
}
