/*
 * Turns a list of contacts into checked text rows that a typed search can narrow. getView shows
 * the Arabic or default name, chosen by the language read once in the constructor, and asks the
 * OnItemSelectedListener whether that name is selected. getFilter hands out a single ValueFilter,
 * which searches the full list in mStringFilterList and swaps its result into mData, the list that
 * getCount, getItem and getView read.
 */
package com.almedor.zajel.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;

import com.almedor.zajel.models.Contact;
import com.almedor.zajel.utils.SharedPreferneceSingleton;

import java.util.ArrayList;
import java.util.List;

public class CCContactsAdapter extends ArrayAdapter<Contact> implements Filterable {

    private Context mContext;
    private int mLayoutId;
    private OnItemSelectedListener mOnItemSelectedListener;
    private LayoutInflater inflater;
    /**
     * Rows currently shown. Each filter result replaces this list, so positions passed to getView
     * and getItem refer to the filtered list.
     */
    List<Contact> mData;
    /**
     * Full list that the filter searches. It starts as the same object as mData and is never
     * reassigned, so clearing the search brings back every contact.
     */
    List<Contact> mStringFilterList;
    ValueFilter valueFilter;
    /**
     * Chooses which name field is shown and searched. It is fixed at construction, so a later
     * language change only takes effect in a new adapter.
     */
    boolean isArabic = false;


    @Override
    public int getCount() {
        return  mData.size();
    }

    @Override
    public Contact getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position in the current, possibly filtered, list.
        return i;
    }

    public CCContactsAdapter(Context context, int resource, ArrayList<Contact> objects, OnItemSelectedListener mOnItemSelectedListener) {
        super(context, resource, objects);
        mData = objects;
        mContext = context;
        mLayoutId = resource;
        mStringFilterList = objects;
        this.mOnItemSelectedListener = mOnItemSelectedListener;
        isArabic = SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Contact finalContact = mData.get(position);
        ViewHolderItem viewHolderItem = null;


        if (convertView == null) {
            // The cast requires the context given to the constructor to be an Activity.
            LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            convertView = layoutInflater.inflate(mLayoutId, parent, false);

            viewHolderItem = new ViewHolderItem();
            viewHolderItem.textViewItem = convertView.findViewById(android.R.id.text1);

            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        String contactName = isArabic ? finalContact.arName : finalContact.name;

        if (contactName != null) {
            viewHolderItem.textViewItem.setText(contactName);
        }

        // Selection is looked up by the displayed name string, so two contacts with the same name
        // show the same checked state.
        viewHolderItem.textViewItem.setSelected(mOnItemSelectedListener.isItemSelected(contactName));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    public static class ViewHolderItem {
        CheckedTextView textViewItem;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(List<Contact> selectedContacts);
        boolean isItemSelected(String item);
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Matching is a case-insensitive substring test because both sides are upper-cased, so
            // "al" matches "Khalid". A null or empty constraint returns the whole list.
            if (constraint != null && constraint.length() > 0) {
                List<Contact> filterList = new ArrayList<Contact>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if(isArabic){
                        if ((mStringFilterList.get(i).arName.toUpperCase()).contains(constraint.toString().toUpperCase())) {

                            filterList.add(mStringFilterList.get(i));
                        }
                    }else if ((mStringFilterList.get(i).name.toUpperCase())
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
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Only mData changes here; mStringFilterList stays whole, so the next search again
            // runs over every contact.
            mData = (List<Contact>) results.values;
            notifyDataSetChanged();
        }
    }

}
