/*
 * Pairs a Contact with a check flag that can change after creation; the getters and the setter
 * only read and write the two fields.
 */
package com.almedor.zajel.customs;

import com.almedor.zajel.models.Contact;

public class SelectableItem {
    private Contact contact;
    private boolean isSelected;

    public SelectableItem(Contact contact, boolean isSelected) {
        this.contact = contact;
        this.isSelected = isSelected;
    }

    public Contact getContact() {
        return contact;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
