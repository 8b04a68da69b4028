/*
 * Reuses ToContactsActivity's contact request and search box, but shows the contacts in a
 * RecyclerView where several can be checked, and returns every checked contact when Done is
 * tapped. showContacts stores the MultipleSelectAdapter both in its own field and in the inherited
 * adapter field, so the search box filters this list and Done reads its selections.
 */
package com.almedor.zajel.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almedor.zajel.R;
import com.almedor.zajel.adapters.MultipleSelectAdapter;
import com.almedor.zajel.customs.SelectableItem;
import com.almedor.zajel.holder.SelectableViewHolder;
import com.almedor.zajel.models.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact list of ToContactsActivity with many choices; Done returns the checked contacts as
 * SELECTED_CONTACTS.
 */
public class CCContactsActivity extends ToContactsActivity implements SelectableViewHolder.OnItemSelectedListener {
    public static final String SELECTED_CONTACTS = "SELECTED_CONTACTS";

    private MultipleSelectAdapter multipleSelectAdapter;

    @Override
    protected void showContacts(List<Contact> contacts) {
        multipleSelectAdapter = new MultipleSelectAdapter(this, contacts);
        // Without this assignment, onQueryTextChange would keep filtering through a null or stale
        // adapter instead of this list.
        adapter = multipleSelectAdapter;
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(multipleSelectAdapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu holds done_icon. Only that item is handled here, and Up is left to
        // ToContactsActivity, which finishes without setting a result.
        getMenuInflater().inflate(R.menu.favorites_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done_icon) {
            Intent intent = new Intent();
            // Before the contacts load, the adapter is null and an empty list stands in, which
            // leads to RESULT_CANCELED below.
            ArrayList<Contact> selectedItems = multipleSelectAdapter == null ? new ArrayList<>() : multipleSelectAdapter.getSelectedItems();
            // With nothing checked, the caller gets RESULT_CANCELED and no SELECTED_CONTACTS
            // extra, the same as backing out with Up.
            if (selectedItems.size() > 0) {
                intent.putParcelableArrayListExtra(SELECTED_CONTACTS, selectedItems);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(SelectableItem item) {
        // The adapter keeps each contact's check; Done reads them.
    }
}
