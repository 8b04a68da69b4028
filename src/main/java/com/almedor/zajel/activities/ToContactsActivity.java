/*
 * Fetches the contacts of one structure from the service and shows them in a filterable list;
 * tapping a row returns that contact as the activity result. The structure id arrives as an intent
 * extra, and the request starts in onCreate. showContacts builds the list once the answer comes
 * and stores its adapter in the shared adapter field, so the search box can filter it. Subclasses
 * replace showContacts to show a different list while keeping the request and the search.
 */
package com.almedor.zajel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.android.volley.Request;
import com.almedor.zajel.R;
import com.almedor.zajel.ZajelApp;
import com.almedor.zajel.adapters.ToContactsListAdapter;
import com.almedor.zajel.customs.CustomJsonObjectRequest;
import com.almedor.zajel.models.Contact;
import com.almedor.zajel.models.GetContactsServiceResponse;
import com.almedor.zajel.utils.LocaleHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the contacts of the STRUCTURE_ID structure with a search box. Tapping one returns it as
 * SELECTED_CONTACT.
 */
public class ToContactsActivity extends ParentActivity implements SearchView.OnQueryTextListener {
    public static final String SELECTED_CONTACT = "SELECTED_CONTACT";
    public static final String STRUCTURE_ID = "STRUCTURE_ID";

    /**
     * Whichever list adapter showContacts last built; it is null until the contacts arrive.
     */
    protected Filterable adapter;
    private View mProgressView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved language before any resource is read, as MainActivity does.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mProgressView = findViewById(R.id.please_wait);
        ((SearchView) findViewById(R.id.search)).setOnQueryTextListener(this);
        getContacts();
    }

    @Override
    protected void updateLayout() {
        recreate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getContacts() {
        mProgressView.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            // When the extra is missing, structure 0 is sent.
            jsonObject.put("structureId", getIntent().getIntExtra(STRUCTURE_ID, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The wait view comes down on both success and error. On error, the list simply stays
        // hidden.
        ZajelApp.requestQueue.add(new CustomJsonObjectRequest(Request.Method.POST,
                "https://cts.example/uaepass/CtsServicesService.svc/GetContacts", jsonObject,
                response -> {
                    mProgressView.setVisibility(View.GONE);
                    // Gson maps the JSON body onto the response type. A null contacts array leaves
                    // the list hidden and the adapter null.
                    GetContactsServiceResponse contactsResponse = new Gson().fromJson(response.toString(), GetContactsServiceResponse.class);
                    if (contactsResponse.contacts != null) {
                        // The contacts are copied into an ArrayList, because Arrays.asList returns
                        // a fixed-size view of the array.
                        showContacts(new ArrayList<>(Arrays.asList(contactsResponse.contacts)));
                    }
                },
                error -> mProgressView.setVisibility(View.GONE)));
    }

    /**
     * CCContactsActivity overrides this, while the request in getContacts stays shared.
     */
    protected void showContacts(List<Contact> contacts) {
        ToContactsListAdapter toContactsListAdapter = new ToContactsListAdapter(contacts, this);
        adapter = toContactsListAdapter;
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(toContactsListAdapter);
        listView.setVisibility(View.VISIBLE);
        // Each tap returns RESULT_OK with the tapped contact and closes the screen, so at most one
        // contact comes back.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra(SELECTED_CONTACT, toContactsListAdapter.getItem(position));
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's own handling; filtering already
        // happens on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Before the contacts arrive, adapter is null and the typed text is ignored.
        if (adapter != null) {
            adapter.getFilter().filter(newText);
        }
        return false;
    }
}
