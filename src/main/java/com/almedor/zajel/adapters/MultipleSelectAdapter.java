/*
 * Shows Contacts as checkable rows and filters them by a name substring. Each contact is wrapped
 * in a SelectableItem that starts unselected. mValues is the list on screen and mStringFilterList
 * is the full list. ValueFilter builds a subset from the full list and puts it into mValues on the
 * UI thread. Selection events from SelectableViewHolder come back through onItemSelected and go on
 * to the outer listener. getSelectedItems reads the selection flags from the full list, so
 * contacts hidden by the current filter still count.
 */
package com.almedor.zajel.adapters;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.almedor.zajel.customs.SelectableItem;
import com.almedor.zajel.holder.SelectableViewHolder;
import com.almedor.zajel.models.Contact;
import com.almedor.zajel.utils.SharedPreferneceSingleton;

import java.util.ArrayList;
import java.util.List;

public class MultipleSelectAdapter extends RecyclerView.Adapter implements SelectableViewHolder.OnItemSelectedListener, Filterable {
    SelectableViewHolder.OnItemSelectedListener listener;
    private List<SelectableItem> mValues;
    ValueFilter valueFilter;
    List<SelectableItem> mStringFilterList;
    /**
     * Set once in the constructor from appLanguage. A later language change does not alter which
     * name is shown or searched.
     */
    boolean isArabic = false;

    public MultipleSelectAdapter(SelectableViewHolder.OnItemSelectedListener listener, List<Contact> list) {
        super();
        this.listener = listener;
        if(SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")){
            isArabic = true;
        }
        mValues = new ArrayList<>();
        mStringFilterList = new ArrayList<>();
        for (Contact contact : list) {
            mValues.add(new SelectableItem(contact , false));
        }
        // Both fields now point to one list. Filtering only ever replaces mValues, so
        // mStringFilterList keeps every item.
        mStringFilterList = mValues;
    }
    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        // The adapter passes itself as the holder's OnItemSelectedListener, which is how
        // selections reach onItemSelected below.
        return new SelectableViewHolder(view, this);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final SelectableViewHolder item = (SelectableViewHolder) holder;
        SelectableItem selectableItem = mValues.get(position);
        String itemValue = isArabic ? selectableItem.getContact().arName : selectableItem.getContact().name;
        item.textView.setText(itemValue);
        TypedValue typedValue = new TypedValue();

        // Looks up the theme's multiple-choice indicator and uses its resource id as the row's
        // check mark, so each row shows a checkbox.
        item.textView.getContext().getTheme()
                .resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, typedValue, true);
        final int checkMarkDrawableResId = typedValue.resourceId;
        item.textView.setCheckMarkDrawable(checkMarkDrawableResId);
        // The holder keeps the SelectableItem, and its checked state is taken from the item's
        // flag. A recycled row therefore shows this item's selection, not the previous row's.
        item.mItem = selectableItem;
        item.setChecked(item.mItem.isSelected());
    }
    @Override
    public Filter getFilter() {
        // Created on first request and reused after that, so every caller shares one filter.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }
    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public ArrayList<Contact> getSelectedItems() {
        ArrayList<Contact> selectedItems = new ArrayList<>();
        // Walks the full list rather than mValues. Contacts selected before a filter hid them are
        // still returned.
        for (SelectableItem item : mStringFilterList) {
            if (item.isSelected())
                selectedItems.add(item.getContact());
        }
        return selectedItems;
    }

    @Override
    public void onItemSelected(SelectableItem item) {
        listener.onItemSelected(item);
    }


    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Matching is a case-insensitive substring test on arName or name, depending on
            // isArabic. For example, "al" matches "Khalid" because both are uppercased before
            // contains. A null or empty constraint returns the full list object itself.
            if (constraint != null && constraint.length() > 0) {
                List<SelectableItem> filterList = new ArrayList<SelectableItem>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if(isArabic){
                        if ((mStringFilterList.get(i).getContact().arName.toUpperCase())
                                .contains(constraint.toString().toUpperCase())) {
                            filterList.add(mStringFilterList.get(i));
                        }
                    }else if ((mStringFilterList.get(i).getContact().name.toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {
                        filterList.add(mStringFilterList.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;

        }


        //Invoked in the UI thread to publish the filtering results in the user interface.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list holds the same SelectableItem objects as the full list, so
            // selection flags survive filtering and clearing the filter.
            mValues = (List<SelectableItem>) results.values;
            notifyDataSetChanged();
        }

    }

}
