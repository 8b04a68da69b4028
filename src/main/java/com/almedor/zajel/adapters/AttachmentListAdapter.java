/*
 * Shows a list of attachments as rows with a file name and a type icon, and passes a tapped
 * attachment to the listener given at construction. onCreateViewHolder inflates a row whose holder
 * handles its own clicks, onBindViewHolder fills it from the caller's list and picks the icon, and
 * setAnimation slides a row in only when its position is higher than any bound before.
 * getItemCount and clicks read the caller's list directly, so both see the list as it is at that
 * moment.
 */
package com.almedor.zajel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almedor.zajel.R;
import com.almedor.zajel.fragments.AttachmentListFragment;
import com.almedor.zajel.models.Attachment;

import java.util.List;

public class AttachmentListAdapter extends RecyclerView.Adapter<AttachmentListAdapter.AttachmentHolder> {

    /**
     * These are matched as substrings anywhere in the file name, and the match is case-sensitive,
     * so "report.pdf" gets the PDF icon while "REPORT.PDF" falls through to the generic icon.
     */
    private static final String PDF = "pdf";
    private static final String DOCX = "docx";
    private static final String XLSX = "xlsx";

    private Context mContext;
    private List<Attachment> attachmentList;
    private AttachmentListFragment.OnAttachmentListFragmentItemSelectedListener onAttachmentListFragmentItemSelectedListener;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on the first bind.
     */
    private int lastPosition = -1;

    public AttachmentListAdapter(Context mContext, List<Attachment> attachmentList, AttachmentListFragment.OnAttachmentListFragmentItemSelectedListener onAttachmentListFragmentItemSelectedListener) {
        this.mContext = mContext;
        this.attachmentList = attachmentList;
        this.onAttachmentListFragmentItemSelectedListener = onAttachmentListFragmentItemSelectedListener;
    }

    @Override
    public AttachmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attachment_cell_item_layout, parent, false);
        return new AttachmentHolder(view);
    }

    @Override
    public void onBindViewHolder(AttachmentHolder holder, int position) {
        Attachment attachment = attachmentList.get(position);
        holder.fileName.setText(attachment.fileName);

        Drawable drawable = null;
        // The checks run in this order, so a name containing both "pdf" and "docx" gets the PDF
        // icon. Only the three type icons are tinted gray; the generic icon keeps its own colors.
        if (attachment.fileName.indexOf(PDF) != -1) {
            drawable = mContext.getResources().getDrawable(R.drawable.pdf_icon);
            drawable.setTint(Color.GRAY);
        } else if (attachment.fileName.indexOf(DOCX) != -1) {
            drawable = mContext.getResources().getDrawable(R.drawable.docx_icon);
            drawable.setTint(Color.GRAY);
        } else if (attachment.fileName.indexOf(XLSX) != -1) {
            drawable = mContext.getResources().getDrawable(R.drawable.xlsx_icon);
            drawable.setTint(Color.GRAY);
        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.attachment);
        }

        holder.attachmentThumbnail.setImageDrawable(drawable);

        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Example: after positions 0 to 5 are bound, lastPosition is 5, so rebinding 3 while
            // scrolling back plays nothing, while binding 6 animates and moves lastPosition to 6.
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public class AttachmentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView fileName;
        public ImageView attachmentThumbnail;

        public AttachmentHolder(View itemView) {
            super(itemView);
            // The holder itself takes taps anywhere on the row.
            itemView.setOnClickListener(this);

            fileName = itemView.findViewById(R.id.file_name);
            attachmentThumbnail = itemView.findViewById(R.id.attachment_thumbnail);
        }

        @Override
        public void onClick(View v) {
            // The layout position indexes the same list the rows were bound from, and the listener
            // receives that Attachment object.
            int pos = getLayoutPosition();
            Attachment attachment = attachmentList.get(pos);
            onAttachmentListFragmentItemSelectedListener.onFragmentInteraction(attachment);
        }
    }

}
