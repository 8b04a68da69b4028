/*
 * Shows a list of Inbox records as RecyclerView rows and passes row taps to a listener from
 * InboxesListFragment. Each row has a name chosen by the app language, a counter in parentheses
 * and a thumbnail loaded from the app's assets. onCreateViewHolder inflates a row and
 * onBindViewHolder fills it. Each InboxHolder handles its own clicks and looks up the tapped Inbox
 * by position in the same inboxesList. lastPosition is shared by every bind, so the slide-in
 * animation plays only for rows further down than any row bound before.
 */
package com.almedor.zajel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.almedor.zajel.R;
import com.almedor.zajel.fragments.InboxesListFragment;
import com.almedor.zajel.models.Inbox;
import com.almedor.zajel.utils.SharedPreferneceSingleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class InboxesAdapter extends RecyclerView.Adapter<InboxesAdapter.InboxHolder>{

    private Context mContext;
    private List<Inbox> inboxesList;
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;
    private InboxesListFragment.OnInboxesListFragmentItemSelectedListener
            onInboxesListFragmentItemSelectedListener;

    public InboxesAdapter(Context mContext, List<Inbox> inboxesList,
                          InboxesListFragment.OnInboxesListFragmentItemSelectedListener
                                  onInboxesListFragmentItemSelectedListener) {
        this.mContext = mContext;
        this.inboxesList = inboxesList;
        this.onInboxesListFragmentItemSelectedListener = onInboxesListFragmentItemSelectedListener;
    }

    @Override
    public InboxesAdapter.InboxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inboxes_cell_item_layout, parent, false);

        return new InboxesAdapter.InboxHolder(itemView);
    }

    @Override
    public void onBindViewHolder(InboxesAdapter.InboxHolder holder, int position) {
        Inbox inbox = inboxesList.get(position);
        // When appLanguage equals "AR", ignoring case, the Arabic name is shown and a font
        // resource is applied. Any other language shows the plain name.
        if(SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")){
            holder.title.setText(inbox.inboxNameAr);
            Typeface typeface = ResourcesCompat.getFont(mContext, R.font.helvetica_neue_lt_english_roman);  // get font
            holder.title.setTypeface(typeface);
        }else
            holder.title.setText(inbox.inboxName);

        // The counter is wrapped in parentheses; for example, a counter of 5 is shown as "(5)".
        holder.count.setText("(" + inbox.counter + ")");
        InputStream ims = null;
        try {
            // imageName is a path inside the app's assets. If the file cannot be opened, the catch
            // clears the thumbnail so a recycled row does not keep the image of the row it showed
            // before.
            ims = mContext.getAssets().open(inbox.imageName);

            // load image as Drawable
            Drawable d = Drawable.createFromStream(ims, null);
            // set image to ImageView
            holder.thumbnail.setImageDrawable(d);
            ims.close();
        }catch (IOException ex) {
            holder.thumbnail.setImageDrawable(null);
        }
        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return inboxesList.size();
    }

    public class InboxHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView count;
        public ImageView thumbnail;
        public ImageView arrow;

        public InboxHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            title = view.findViewById(R.id.inbox_title);
            count = view.findViewById(R.id.inbox_count);
            thumbnail = view.findViewById(R.id.inbox_thumbnail);
            arrow = view.findViewById(R.id.arrow);
        }

        /**
         * Uses the holder's layout position as an index into inboxesList. The Inbox found is only
         * the one the user sees while the list still matches what is laid out.
         */
        @Override
        public void onClick(View view) {
            // Get the position of the item that was clicked.
            int adapterPosition = getLayoutPosition();

            // Get the inbox object
            Inbox inbox = inboxesList.get(adapterPosition);

            // Pass the selected inbox to the listener
            onInboxesListFragmentItemSelectedListener.onFragmentInteraction(inbox);
        }

    }

    /**
     * Animates only when position is above lastPosition, then raises it. For example, after rows 0
     * to 6 have been bound, scrolling back to row 3 plays nothing, while row 7 slides in.
     * lastPosition never goes down, so each row animates at most once per adapter instance.
     */
    private void setAnimation(View view, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }


}
