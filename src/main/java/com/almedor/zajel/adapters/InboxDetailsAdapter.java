/*
 * Shows a mailbox's documents as cards, and fetches each document's attachment count from a web
 * service when it is not yet known. onBindViewHolder styles a card by read state, purpose,
 * priority and notes, and picks the sender or recipient according to the mailbox status passed to
 * the constructor. For items whose count is -1 it starts getAttachmentCount, whose reply is stored
 * on the item and shown only if the holder still displays that document. getFilter narrows
 * inboxDetailsList by subject while mStringFilterList keeps the full list, and taps pass the
 * chosen InboxDetails to the fragment listener.
 */
package com.almedor.zajel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almedor.zajel.R;
import com.almedor.zajel.ZajelApp;
import com.almedor.zajel.customs.CustomJsonObjectRequest;
import com.almedor.zajel.fragments.InboxDetailsFragment;
import com.almedor.zajel.listeners.IAttachmentCallback;
import com.almedor.zajel.listeners.ParentActivityListener;
import com.almedor.zajel.models.GetAttachmentCountServiceResponse;
import com.almedor.zajel.models.InboxDetails;
import com.almedor.zajel.models.User;
import com.almedor.zajel.utils.SharedPreferneceSingleton;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxDetailsAdapter extends RecyclerView.Adapter<InboxDetailsAdapter.InboxDetailsHolder> implements Filterable {

    private Context mContext;
    /**
     * Items on screen. Filter results replace this list, and clearData empties it in place.
     */
    private ArrayList<InboxDetails> inboxDetailsList;
    private OnFetchAttachmentCountListener onFetchAttachmentCountListener;

    private InboxDetailsFragment.OnInboxDetailsFragmentItemSelectedListener onInboxDetailsFragmentItemSelectedListener;
    private User user;
    /**
     * Mailbox status, compared with string resources to choose between sender and recipient and to
     * hide the purpose line.
     */
    private String mStatus;
    /**
     * Highest position animated so far; starting at -1 lets the first row animate.
     */
    private int lastPosition = -1;
    private InboxDescFilter mInboxDescFilter;
    /**
     * Full list that the filter searches. It starts as the same object as inboxDetailsList.
     */
    ArrayList<InboxDetails> mStringFilterList;

    public InboxDetailsAdapter(Context mContext, String status, ArrayList<InboxDetails> inboxDetailsList, OnFetchAttachmentCountListener onFetchAttachmentCountListener, InboxDetailsFragment.OnInboxDetailsFragmentItemSelectedListener onInboxDetailsFragmentItemSelectedListener, User user) {
        this.mContext = mContext;
        this.inboxDetailsList = inboxDetailsList;
        this.mStringFilterList = inboxDetailsList;
        this.mStatus = status;
        this.onFetchAttachmentCountListener = onFetchAttachmentCountListener;
        this.onInboxDetailsFragmentItemSelectedListener = onInboxDetailsFragmentItemSelectedListener;
        this.user = user;
    }

    @Override
    public InboxDetailsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_details_item_list_layout, parent, false);
        return new InboxDetailsHolder(view);
    }

    @Override
    public void onBindViewHolder(InboxDetailsHolder holder, int position) {
        InboxDetails inboxDetails = inboxDetailsList.get(position);

        // Read items use the color built from the stored RGB components; unread items are drawn in
        // black.
        int readColor = Color.rgb(SharedPreferneceSingleton.RED_COLOR, SharedPreferneceSingleton.GREEN_COLOR, SharedPreferneceSingleton.BLUE_COLOR);

        SharedPreferneceSingleton.getInstance(mContext.getApplicationContext());

        // Takes the Arabic purpose when the app language is "ar" in any letter case, otherwise the
        // default one.
        String purpose = SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("ar") ? inboxDetails.tsfPurposeAr: inboxDetails.tsfPurpose;

        // The read_status layout is shown only for unread items. Both branches set every one of
        // these views, so a recycled holder keeps nothing from its previous item.
        if(inboxDetails.tsfIsRead){
            holder.sender.setTextColor(readColor);
            holder.date.setTextColor(readColor);
            holder.subject.setTextColor(readColor);
            holder.readLayout.setVisibility(View.GONE);
        }else{
            holder.sender.setTextColor(Color.BLACK);
            holder.date.setTextColor(Color.BLACK);
            holder.subject.setTextColor(Color.BLACK);
            holder.readLayout.setVisibility(View.VISIBLE);

        }
        // A purpose equal to the localized "cced" string gives the card a light gray background;
        // any other purpose gives white.
        if(purpose.equalsIgnoreCase(mContext.getString(R.string.cced))){
            holder.cardView.setBackgroundColor(Color.LTGRAY);
        }else {
            holder.cardView.setBackgroundColor(Color.WHITE);
        }
        if(inboxDetails.docId == 65410){
            Log.d("ZajelLog: ", inboxDetailsList.toString());
        }
        // The icon is hidden first so a recycled holder does not keep its previous item's icon. It
        // is shown again below only for a known positive count, or later when the reply reports
        // one.
        holder.attachment.setVisibility(View.GONE);
        // A count of -1 marks one not fetched yet. A count of 0 leaves the icon hidden and sends
        // no request.
        if (inboxDetailsList.get(position).attachmentsCount == -1){
            getAttachmentCount(inboxDetails, new IAttachmentCallback() {
                @Override
                public void iAttachmentCallback(int docId, int attachmentsCount) {
                    // The reply arrives later. It updates this holder only if it is still bound
                    // to an item with the same docId, so a reply for a row that has since moved
                    // or been filtered out is dropped.
                    int current = holder.getAdapterPosition();
                    if(current != RecyclerView.NO_POSITION && docId == inboxDetailsList.get(current).docId){
                        // The count is stored on the list item, so the next bind of this row uses
                        // it without a new request.
                        inboxDetailsList.get(current).attachmentsCount = attachmentsCount;
                        holder.attachment.setVisibility(attachmentsCount > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }else if(inboxDetailsList.get(position).attachmentsCount > 0){
            holder.attachment.setVisibility(View.VISIBLE);
        }


        // Priority id 3 shows the priority icon; any other id hides it.
        if(inboxDetails.priorityId == 3){
            holder.priority.setVisibility(View.VISIBLE);
        }else{
            holder.priority.setVisibility(View.GONE);
        }

        // equals is called on transferNotes, so it must not be null. An empty string hides the
        // comment icon.
        if(!inboxDetails.transferNotes.equals("")){
            holder.comment.setVisibility(View.VISIBLE);
        }else {
            holder.comment.setVisibility(View.GONE);
        }

        String subject = inboxDetails.subject;
        String date = inboxDetails.formattedDocumentDate;
        purpose = SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("ar") ? inboxDetails.tsfPurposeAr: inboxDetails.tsfPurpose;

        String sender;
        // In the sent mailbox the name field shows the recipient, toUser; in every other mailbox
        // it shows the sender, fromUser.
        if(mStatus.equalsIgnoreCase(mContext.getString(R.string.sent))){
            sender = SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("ar") ? inboxDetails.toUserAr: inboxDetails.toUser;
        }else {
            sender = SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("ar") ? inboxDetails.fromUserAr: inboxDetails.fromUser;
        }
        // The purpose line is hidden for the for-signature mailbox.
        if(mStatus.equalsIgnoreCase(mContext.getString(R.string.for_signature))){
            holder.purpose.setVisibility(View.GONE);
        }
        String strRefDoc = inboxDetails.reference;

        holder.subject.setText(subject);
        holder.date.setText(date);
        holder.purpose.setText(purpose);
        holder.referenceDoc.setText(strRefDoc);
        holder.sender.setText(sender);

        // Runs on every bind, but only positions beyond lastPosition actually animate.
        setAnimation(holder.itemView, position);
    }

    //call service and get attachment count

    public void getAttachmentCount(InboxDetails inboxDetails, IAttachmentCallback iAttachmentCallback){
        // The request body carries the user's login name as employeeNumber, the document id and
        // the session token. A JSONException here is only printed, and the request is still sent
        // with whatever fields were put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("employeeNumber", user.loginName);
            jsonObject.put("docId", inboxDetails.docId);
            jsonObject.put("token", user.token);
        }catch (JSONException e){
            e.printStackTrace();
        }

        CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest
                (Request.Method.POST, "https://services.example/uaepass/CtsServicesService.svc/GetAttachmentCount", jsonObject, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The service returns the count as a string, and Integer.parseInt turns it
                        // into an int. A non-numeric value throws NumberFormatException inside
                        // this callback. The count is stored on inboxDetails before the callback
                        // runs.
                        GetAttachmentCountServiceResponse serviceResponse = new Gson().fromJson(response.toString(), GetAttachmentCountServiceResponse.class);
                        inboxDetails.attachmentsCount = Integer.parseInt(serviceResponse.attachmentsCount);
                        if(iAttachmentCallback != null){
                            iAttachmentCallback.iAttachmentCallback(inboxDetails.docId, inboxDetails.attachmentsCount);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // The request goes on the app-wide Volley queue. Volley delivers the listeners on the main
        // thread, which lets the callback touch views.
        ZajelApp.requestQueue.add(jsObjRequest);
    }

    @Override
    public int getItemCount() {
        return inboxDetailsList.size();
    }

    @Override
    public Filter getFilter() {
        // Created on first use, and the same filter is returned after that.
        if (mInboxDescFilter == null) {
            mInboxDescFilter = new InboxDescFilter();
        }
        return mInboxDescFilter;
    }

    public class InboxDetailsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View cardView;
        public TextView sender;
        public TextView date;
        public TextView subject;
        public TextView purpose;
        public ImageView priority;
        public ImageView comment;
        public ImageView attachment;
        public TextView referenceDoc;
        public LinearLayout readLayout;

        public InboxDetailsHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            cardView = itemView.findViewById(R.id.card_view);
            sender = itemView.findViewById(R.id.sender_name);
            date = itemView.findViewById(R.id.date);
            subject = itemView.findViewById(R.id.subject);
            purpose = itemView.findViewById(R.id.purpose);
            priority = itemView.findViewById(R.id.priority);
            attachment = itemView.findViewById(R.id.attachment);
            comment = itemView.findViewById(R.id.comment);
            referenceDoc = itemView.findViewById(R.id.reference_date);
            readLayout = itemView.findViewById(R.id.read_status);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition returns NO_POSITION while the holder has no valid position, for
            // example during a layout change, and the tap is then ignored.
            int pos = getLayoutPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            InboxDetails inboxDetails = inboxDetailsList.get(pos);
            onInboxDetailsFragmentItemSelectedListener.onFragmentInteraction(inboxDetails);
        }
    }

    public interface OnFetchAttachmentCountListener extends ParentActivityListener {
        void onFetchAttachmentCount(InboxDetails inboxDetails, ImageView attachmentView);
    }

    /**
     * Returns null if the asset cannot be opened. If only close fails, the drawable already
     * decoded is still returned.
     */
    private Drawable createDrawableFromAssets(String path) {
        InputStream drawableStream = null;
        Drawable drawable = null;
        try {
            drawableStream = mContext.getAssets().open(path);
            drawable = Drawable.createFromStream(drawableStream, null);
            drawableStream.close();
        } catch (IOException e) {
        }
        return drawable;
    }

    public void clearData() {
        // Removes the item at index 0 once per original item, then tells the RecyclerView the
        // whole range is gone. Before any filter has run, inboxDetailsList and mStringFilterList
        // are the same object, so this also empties the list the filter searches.
        int size = this.inboxDetailsList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.inboxDetailsList.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    private class InboxDescFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<InboxDetails> filterList = new ArrayList<InboxDetails>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    // Both language branches match on subject, so the language setting does not
                    // change what is searched. Both sides are upper-cased, so "inv" matches
                    // "Invoice 12".
                    if(SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")){
                        if ((mStringFilterList.get(i).subject.toUpperCase())
                                .contains(constraint.toString().toUpperCase())) {

                            filterList.add(mStringFilterList.get(i));
                        }
                    }else {
                        if ((mStringFilterList.get(i).subject.toUpperCase())
                                .contains(constraint.toString().toUpperCase())) {

                            filterList.add(mStringFilterList.get(i));
                        }
                    }

                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty constraint brings back the full list.
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Only the displayed list is replaced, and mStringFilterList stays whole. Filtered
            // items are the same objects, so attachment counts already fetched carry over.
            inboxDetailsList = (ArrayList<InboxDetails>) results.values;
            notifyDataSetChanged();
        }
    }


    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Uses the platform's slide-in-from-left animation.
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
