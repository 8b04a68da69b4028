/*
 * Shows Tracking records as cards with colors alternating by row. Each card has the sender,
 * receiver and purpose in the app language, the date string, a note and a yes/no read label. The
 * note sits in a nested ScrollView that gets a touch listener so it can scroll inside the
 * scrolling list. sortByLastMessageDate sorts trackingList in place, newest first, by parsing
 * tsfDate with the shared sdf pattern, so the caller's list object changes order too. lastPosition
 * limits the slide-in animation to rows past any row bound before.
 */
package com.almedor.zajel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almedor.zajel.R;
import com.almedor.zajel.models.Tracking;
import com.almedor.zajel.utils.SharedPreferneceSingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TrackingListAdapter extends RecyclerView.Adapter<TrackingListAdapter.TrackingHolder>{

    private Context mContext;
    private List<Tracking> trackingList;
    private int lastPosition = -1;
    /**
     * Used only by the sort. tsfDate strings need day/month/year, a " - " separator and 24-hour
     * time with seconds to parse.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");


    public TrackingListAdapter(Context mContext, List<Tracking> trackingList) {
        this.mContext = mContext;
        this.trackingList = trackingList;
    }

    @Override
    public TrackingListAdapter.TrackingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tracking_cell_item_layout, parent, false);

        return new TrackingListAdapter.TrackingHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TrackingListAdapter.TrackingHolder holder, int position) {
        Tracking tracking = trackingList.get(position);
        // equalsIgnoreCase makes this lowercase "ar" match the same setting that other adapters
        // compare with "AR".
        boolean arLang = SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("ar");
        if(arLang){
            holder.fromUser.setText(tracking.fromUserAr);
            holder.toUser.setText(tracking.toUserAr);
            holder.purposeText.setText(tracking.tsfPurposeAr);
        }else{
            holder.fromUser.setText(tracking.fromUser);
            holder.toUser.setText(tracking.toUser);
            holder.purposeText.setText(tracking.tsfPurpose);
        }
        holder.dateText.setText(tracking.tsfDate);
        holder.noteText.setText(tracking.tsfDescription);

        //To fix scroll conflict with parent scroll and child scroll
        if(!holder.noteText.getText().toString().isEmpty()) {
            holder.childScroll.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Re-allow parent events
                        holder.childScroll.getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    return false;
                }
            });
        }

        // Only a tsfIsRead equal to "true", ignoring case, shows the yes string. Any other value,
        // such as "false" or "1", shows read_no.
        if(tracking.tsfIsRead.equalsIgnoreCase("true"))
            holder.readValue.setText(mContext.getString(R.string.yes));
        else
            holder.readValue.setText(mContext.getString(R.string.read_no));

        // Odd positions get light gray and even positions white, so rows 0, 2 and 4 are white and
        // rows 1 and 3 are gray. Both branches set a color so a recycled card never keeps its old
        // one.
        if(position % 2 != 0)
            holder.cardView.
                    setBackgroundColor(Color.LTGRAY);
        else holder.cardView.
                setBackgroundColor(Color.WHITE);

        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return trackingList.size();
    }

    public class TrackingHolder extends RecyclerView.ViewHolder {
        public TextView fromUser;
        public TextView toUser;
        public TextView purposeText;
        public TextView dateText;
        public TextView readValue;
        public TextView noteText;
        public ScrollView childScroll;
        public View cardView;

        public TrackingHolder(View view) {
            super(view);
            fromUser = view.findViewById(R.id.from_user);
            toUser = view.findViewById(R.id.to_user);
            purposeText = view.findViewById(R.id.purpose_text);
            dateText = view.findViewById(R.id.date_text);
            readValue = view.findViewById(R.id.read_value);
            noteText = view.findViewById(R.id.note_text);
            childScroll = view.findViewById(R.id.childScroll);
            cardView = view.findViewById(R.id.card_view);

        }
    }
    /**
     * Reorders trackingList in place with the latest date first, then refreshes all rows.
     */
    public void sortByLastMessageDate(){

        //Sort Messages from Lastest Date to Youngest:
        Collections.sort(trackingList, new Comparator<Tracking>()
        {
            @Override
            public int compare(Tracking o1, Tracking o2) {
                // Both dates are parsed on every comparison. A later date returns -1 so it sorts
                // ahead. Equal dates, or a pair where either string fails to parse, compare as 0
                // after the stack trace is printed.
                try {

                    Date Date1 = sdf.parse(o1.tsfDate);
                    Date Date2 = sdf.parse(o2.tsfDate);
                    if (Date1.after(Date2)) return -1;
                    else if (Date1.before(Date2)) return 1;

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return 0;

            }
        });
        // Every position may have moved, so the whole data set is refreshed.
        notifyDataSetChanged();
    }

    /**
     * Same rule as the inbox list: animate only past lastPosition, then raise it. lastPosition is
     * not reset by sorting, so sorted rows that were already bound do not slide in again.
     */
    private void setAnimation(View view, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

}
