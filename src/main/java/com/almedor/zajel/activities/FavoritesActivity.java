/*
 * Fetches a contact's favorite contacts from a web service, lists them, and returns the contacts
 * the user ticks to the calling activity. onCreate connects the list to a FavoritesListAdapter
 * that shares arrayList with this activity, then calls getFavorites. The Volley callbacks of
 * getFavorites append parsed contacts to that shared list and switch between the progress, list
 * and empty-message views. The adapter reports each change of selection through onItemSelected,
 * and the done menu item later packs the latest selection into the result. The caller supplies the
 * owner's id in the CONTACT_ID extra and reads SELECTED_CONTACTS from the returned intent.
 */
package com.almedor.zajel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almedor.zajel.R;
import com.almedor.zajel.ZajelApp;
import com.almedor.zajel.adapters.FavoritesListAdapter;
import com.almedor.zajel.customs.CustomJsonObjectRequest;
import com.almedor.zajel.models.Contact;
import com.almedor.zajel.models.GetFavoritesServiceResponse;
import com.almedor.zajel.utils.LocaleHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesActivity extends ParentActivity implements AdapterView.OnItemClickListener, FavoritesListAdapter.OnItemSelectedListener {
    /**
     * Result extra key under which the done action returns the chosen contacts as a parcelable
     * list.
     */
    public static final String SELECTED_CONTACTS = "SELECTED_CONTACTS";
    /**
     * Intent extra key read in onCreate; its value becomes the contactId field of the request
     * body.
     */
    public static final String CONTACT_ID = "CONTACT_ID";

    ListView listView;
    FavoritesListAdapter adapter;
    /**
     * Overwritten in onCreate by getStringExtra, which yields null when the caller left the extra
     * out.
     */
    private String contactID = "";
    /**
     * Shared by reference with the adapter, so rows appear only after items are added here and
     * notifyDataSetChanged is called.
     */
    List<Contact> arrayList = new ArrayList<>();
    /**
     * Progress Dialog View
     */
    private View mProgressView;
    protected TextView noDataMessage;
    /**
     * Replaced, not merged, on each onItemSelected call; it starts empty so the done action
     * cancels when nothing was picked.
     */
    private ArrayList<Contact> selectedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        listView = findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);

        mProgressView = findViewById(R.id.please_wait);
        noDataMessage = findViewById(R.id.no_data_message);
        contactID = getIntent().getStringExtra(CONTACT_ID);

        // The adapter receives this activity twice: once as its context and once as the selection
        // listener that feeds onItemSelected.
        adapter = new FavoritesListAdapter(arrayList, this, this);

        listView.setAdapter(adapter);

        setSupportActionBar(findViewById(R.id.toolbar));

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Started last so that every view the response callbacks touch is already bound.
        getFavorites();

    }

    @Override
    protected void updateLayout() {
        // Rebuilds the screen when ParentActivity receives the language-change broadcast; onCreate
        // then runs again and fetches the list anew.
        recreate();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper.onAttach so this activity's resources
        // resolve against the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favorites_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up navigation sets no result, so the caller sees the default RESULT_CANCELED.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else if (id == R.id.done_icon) {
            Intent mIntent = new Intent();
            // Example: two ticked contacts give RESULT_OK with both under SELECTED_CONTACTS; no
            // ticked contact gives RESULT_CANCELED with an empty intent.
            if (selectedItems.size() > 0) {
                mIntent.putParcelableArrayListExtra(SELECTED_CONTACTS, selectedItems);
                setResult(RESULT_OK, mIntent);
            } else {
                setResult(RESULT_CANCELED, mIntent);
            }

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getFavorites() {
        mProgressView.setVisibility(View.VISIBLE);
        noDataMessage.setVisibility(View.GONE);
        JSONObject jsonObject = new JSONObject();
        try {
            // If contactID is null, org.json's put removes the key, so the body is sent as an
            // empty object.
            jsonObject.put("contactId", contactID);

        } catch (JSONException e) {
            // A failure here is only logged; the request is still sent with whatever fields were
            // set.
            e.printStackTrace();
        }

        CustomJsonObjectRequest jRequest = new CustomJsonObjectRequest(Request.Method.POST,
                "https://services.example/uaepass/CtsServicesService.svc/GetFavorites", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        mProgressView.setVisibility(View.GONE);
                        System.out.println(response.toString());
                        Gson gson = new Gson();
                        GetFavoritesServiceResponse getFavoritesServiceResponse = gson.fromJson(response.toString(), GetFavoritesServiceResponse.class);


                        // A missing contacts field and an empty array both end with the list
                        // hidden and the no-data message shown.
                        if (getFavoritesServiceResponse.contacts != null) {
                            if (getFavoritesServiceResponse.contacts.length > 0) {
                                listView.setVisibility(View.VISIBLE);
                                for (int i = 0; i < getFavoritesServiceResponse.contacts.length; i++) {
                                    Contact contact = getFavoritesServiceResponse.contacts[i];
                                    // Appends rather than replaces; the list starts empty because
                                    // getFavorites runs once per onCreate.
                                    arrayList.add(contact);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                listView.setVisibility(View.GONE);
                                noDataMessage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            listView.setVisibility(View.GONE);
                            noDataMessage.setVisibility(View.VISIBLE);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressView.setVisibility(View.GONE);
                // Any network or server failure shows the same no-data message as an empty result
                // and leaves the list as it was.
                noDataMessage.setVisibility(View.VISIBLE);
            }
        });

        ZajelApp.requestQueue.add(jRequest);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onItemSelected(List<Contact> contacts) {
        // Keeps the adapter's list by reference. The cast needs the adapter to pass an ArrayList;
        // any other List type throws ClassCastException here.
        selectedItems = (ArrayList<Contact>) contacts;
    }
}
