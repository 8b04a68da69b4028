/*
 * Holds one list row that toggles a SelectableItem's selection: a tap flips the item's flag,
 * repaints the row, then passes the item to the listener given at construction. mItem must be set
 * before any tap or setChecked call.
 */
package com.almedor.zajel.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almedor.zajel.customs.SelectableItem;

public class SelectableViewHolder extends RecyclerView.ViewHolder {
    public CheckedTextView textView;
    public SelectableItem mItem;
    OnItemSelectedListener itemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(SelectableItem item);
    }

    /**
     * Writes one state to the background, the item flag and the check mark together, so view and
     * model match.
     */
    public void setChecked(boolean isChecked) {
        if (isChecked) {
            textView.setBackgroundColor(Color.LTGRAY);
        } else {
            textView.setBackground(null);
        }
        mItem.setSelected(isChecked);
        textView.setChecked(isChecked);
    }

    public SelectableViewHolder(View itemView, OnItemSelectedListener itemSelectedListener) {
        super(itemView);
        this.itemSelectedListener = itemSelectedListener;

        // The row layout must hold a CheckedTextView with the id android.R.id.text1.
        textView = itemView.findViewById(android.R.id.text1);
        textView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (mItem.isSelected())
                    setChecked(false);
                else
                    setChecked(true);
                SelectableViewHolder.this.itemSelectedListener.onItemSelected(mItem);
            }
        });
    }
}
