/*
 * Supplies Contact rows to a list widget through BaseAdapter and filters them by a
 * case-insensitive name substring. The name shown is Arabic or plain, depending on appLanguage.
 * getCount, getItem and getView read mData, while mStringFilterList keeps the list given to the
 * constructor. ValueFilter builds matches from mStringFilterList and puts them into mData. Row
 * views are reused by keeping a ViewHolderItem in each view's tag.
 */
package com.almedor.zajel.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.almedor.zajel.R;
import com.almedor.zajel.models.Contact;
import com.almedor.zajel.utils.SharedPreferneceSingleton;

import java.util.ArrayList;
import java.util.List;

public class ToContactsListAdapter extends BaseAdapter implements Filterable {
    ValueFilter valueFilter;
    List<Contact> mStringFilterList;
    private LayoutInflater inflater;
    List<Contact> mData;
    private Context mContext;

    /**
     * The same list is stored in both fields, so the caller's list is shown as it is until a
     * filter runs.
     */
    public ToContactsListAdapter(List data, Context context)  {
        mData = data;
        mContext = context;
        mStringFilterList = data;

    }

    public int getCount() {
        return mData.size();
    }

    public Contact getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids refer to whatever is at that index after
        // filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder = null;

        // inflate new layout and setup the view holder
        if (convertView == null) {
            // The context is cast to Activity to get its inflater, so the constructor must be
            // given an Activity.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.row_item, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.textViewItem = convertView.findViewById(R.id.stringName);
            // The tag carries the holder, so later calls that pass this view as convertView skip
            // findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        Contact item = mData.get(position);

        // The language is checked on every call, so a language change shows up on the next redraw.
        String name = SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")? item.arName : item.name;

        if (name != null) {
            viewHolder.textViewItem.setText(name);
            viewHolder.position = position;
        }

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
        TextView textViewItem;
        public int position;

    }
    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Matching uppercases both the contact's name and the constraint, and the language
            // check runs once per contact. A null or empty constraint gives back the original
            // list.
            if (constraint != null && constraint.length() > 0) {
                List<Contact> filterList = new ArrayList<Contact>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if(SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")){
                        if ((mStringFilterList.get(i).arName.toUpperCase())
                                .contains(constraint.toString().toUpperCase())) {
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
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces only the displayed list, and mStringFilterList stays complete for the next
            // filter run.
            mData = (List<Contact>) results.values;
            notifyDataSetChanged();
        }

    }
}
