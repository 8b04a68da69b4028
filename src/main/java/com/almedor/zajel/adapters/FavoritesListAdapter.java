/*
 * Lists favorite contacts as rows where taps build a recipient selection: the first contact picked
 * becomes the To recipient, shown red, and later ones become CC, shown gray. Each row's click
 * handler is attached once, when the row is inflated, and reads the contact stored in its
 * ViewHolderItem, which getView refreshes on every bind. Selection state lives on the Contact
 * objects themselves and in selectedItems, and the listener receives selectedItems after every
 * tap.
 */
package com.almedor.zajel.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almedor.zajel.R;
import com.almedor.zajel.models.Contact;
import com.almedor.zajel.utils.SharedPreferneceSingleton;

import java.util.ArrayList;
import java.util.List;

public class FavoritesListAdapter extends BaseAdapter {
    List<Contact> mData;
    private Context mContext;

    private LayoutInflater inflater;

    /**
     * Chosen contacts in the order they were picked; when the current To contact is deselected,
     * the one at index 0 is promoted to To.
     */
    private List<Contact> selectedItems;

    private OnItemSelectedListener onItemSelectedListener;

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
        return i;
    }

    public FavoritesListAdapter(List<Contact> contacts, Context context,  OnItemSelectedListener onItemSelectedListener) {
        mData = contacts;
        mContext = context;
        selectedItems = new ArrayList<Contact>();
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Contact finalContact = mData.get(position);
        ViewHolderItem viewHolderItem = null;


        if (convertView == null) {
            // The cast requires the context given to the constructor to be an Activity.
            LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.row_item, parent, false);

            viewHolderItem = new ViewHolderItem();
            viewHolderItem.textViewDesc = convertView.findViewById(R.id.description);
            viewHolderItem.textViewItem = convertView.findViewById(R.id.stringName);

            viewHolderItem.parentView = convertView.findViewById(R.id.parent_view);
            final ViewHolderItem finalViewHolderItem = viewHolderItem;
            viewHolderItem.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's current contact, as a recycled row is bound to another one.
                    Contact contact = finalViewHolderItem.contact;
                    // Example: tapping A selects it, and as the only selected contact it becomes
                    // To, so selectedItems is [A]. Tapping B raises the count to 2, so B becomes
                    // CC and the list is [A, B]. Tapping A again deselects it, clears its To flag
                    // and promotes B, and notifyDataSetChanged rebinds B's row in red.
                    contact.setSelected(!contact.isSelected());
                    // The count is taken over mData after the toggle, so a value of 1 means this
                    // contact is the only selected one.
                    if(contact.isSelected() && getNumberOfSelectedItems() == 1){
                        makeRedView(finalViewHolderItem);
                        contact.setToContact(true);
                        selectedItems.add(contact);
                    }else {
                        if(contact.isSelected()){
                            selectedItems.add(contact);
                            makeGrayView(finalViewHolderItem);
                        }else{
                            finalViewHolderItem.textViewDesc.setText("");
                            selectedItems.remove(contact);
                            finalViewHolderItem.parentView.setBackgroundColor(Color.WHITE);
                            if(contact.isToContact()){
                                contact.setToContact(false);
                                if(selectedItems.size() > 0){
                                    selectedItems.get(0).setToContact(true);
                                    // The promoted contact may sit in another row, so the whole
                                    // list is rebound to restyle it.
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    // This runs on every tap, deselection included, and passes the selectedItems
                    // field itself.
                    onItemSelectedListener.onItemSelected(selectedItems);
                }
            });

            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();

            // Recycled rows get the style of the contact they now show.
            if(finalContact.isToContact()){
                // The To flag is checked first, so the To contact stays red even though it is also
                // selected.
                makeRedView(viewHolderItem);
            }else if(finalContact.isSelected()){
                makeGrayView(viewHolderItem);
            }else{
                viewHolderItem.textViewDesc.setText("");
                viewHolderItem.parentView.setBackgroundColor(Color.WHITE);
            }
        }
        viewHolderItem.contact = finalContact;

        // appLanguage is read on every bind, so a language change shows as soon as rows are
        // rebound.
        String contactName = SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR") ? finalContact.arName : finalContact.name;

        if (contactName != null) {
            viewHolderItem.textViewItem.setText(contactName);
        }

        return convertView;
    }

    private void makeRedView(ViewHolderItem viewHolderItem) {
        viewHolderItem.textViewDesc.setText(mContext.getString(R.string.to_mail));
        viewHolderItem.parentView.setBackgroundColor(Color.RED);
    }

    private void makeGrayView(ViewHolderItem viewHolderItem){
        viewHolderItem.textViewDesc.setText(mContext.getString(R.string.cc_mail));
        viewHolderItem.parentView.setBackgroundColor(Color.GRAY);
    }

    /**
     * Counts selected contacts across all of mData, not across selectedItems.
     */
    private int getNumberOfSelectedItems() {
        int selected = 0;
        for(int i = 0; i < mData.size(); i++){
            if(mData.get(i).isSelected()){
                selected = selected +1;
            }
        }
        return selected;
    }

    public interface OnItemSelectedListener{
        void onItemSelected(List<Contact> selectedContacts);
    }

    static class ViewHolderItem {
        TextView textViewItem;
        TextView textViewDesc;
        ViewGroup parentView;
        Contact contact;
    }
 }
