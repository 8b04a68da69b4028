/*
 * Draws navigation entries (Item) as rows with a title and an icon from the app's assets, and
 * reports taps through NavigationListViewOnItemSelected with the position and the item's active
 * flag. getItemViewType returns each item's type. onCreateViewHolder inflates the list_header
 * layout for HEADER, and onBindViewHolder treats every holder as a ListHeaderViewHolder. Each bind
 * decodes the row's icon again through createDrawableFromAssets and tints it black or gray
 * depending on whether the item is active.
 */
package com.almedor.zajel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almedor.zajel.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class NavigationListViewAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<Item> data;
    /**
     * View type for rows built from the list_header layout. It is the only type onCreateViewHolder
     * builds a holder for.
     */
    public  static final int HEADER = 0;
    private NavigationListViewOnItemSelected mNavigationListViewOnItemSelected;
    private int lastParentPosition = -1;
    private int lastChildPosition = -1;


    public NavigationListViewAdapter(Context context, List<Item> data,
                                     NavigationListViewOnItemSelected navigationListViewOnItemSelected){
        this.mContext = context;
        this.data = data;
        this.mNavigationListViewOnItemSelected = navigationListViewOnItemSelected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        switch(viewType) {
            case HEADER:
                v = inflater.inflate(R.layout.list_header,viewGroup, false);
                viewHolder = new NavigationListViewAdapter.ListHeaderViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item item = data.get(position);
        NavigationListViewAdapter.ListHeaderViewHolder headHolder = (NavigationListViewAdapter.ListHeaderViewHolder) holder;
        headHolder.refferalItem = item;
        headHolder.header_title.setText(item.text);

        // A fresh Drawable is decoded on every bind, so tinting one row's icon does not change the
        // icons of other rows.
        Drawable d = createDrawableFromAssets(item.imageName);

        switch (item.type) {
            case HEADER:
                headHolder.refferalItem = item;
                headHolder.header_title.setText(item.text);
                // Active items have black text and icon, inactive items have gray ones.
                if(item.mIsActive){
                    headHolder.header_title.setTextColor(Color.BLACK);
                    d.setTint(Color.BLACK);}
                else {
                    d.setTint(Color.GRAY);
                    headHolder.header_title.setTextColor(Color.GRAY);
                }
                // The click listener is replaced on every bind. It reports the position captured
                // at bind time together with item.mIsActive, so taps on inactive items are still
                // reported and the receiver decides what to do with them.
                headHolder.parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mNavigationListViewOnItemSelected.onNavigationItemSelected(position, item.mIsActive);
                    }
                });
                break;
            }
        headHolder.itemIcon.setImageDrawable(d);
    }

    @Override
    public int getItemViewType(int position) {
        // Each Item's type becomes its view type, so every type in data has to be one that
        // onCreateViewHolder handles.
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView header_title;
        public ImageView itemIcon;
        public View parent;
        public NavigationListViewAdapter.Item refferalItem;

        public ListHeaderViewHolder(View itemView) {
            super(itemView);
            this.parent = itemView;
            header_title = itemView.findViewById(R.id.header_title);
            itemIcon = itemView.findViewById(R.id.item_icon);
        }
    }

    /**
     * Plain data for one navigation row. type selects the layout, and mIsActive selects the colors
     * and is passed to the selection callback.
     */
    public static class Item{
        public int type;
        public String text;
        public String imageName;
        public int subIndex;
        public boolean mIsActive;

        public Item(){

        }

        public Item(int type, String text, String imageName, boolean isActive){
            this.type = type;
            this.text = text;
            this.imageName = imageName;
            mIsActive = isActive;
        }
    }



    /**
     * Opens fileName from the app's assets and decodes it into a Drawable. Returns null when the
     * file cannot be opened.
     */
    private Drawable createDrawableFromAssets(String fileName) {
        InputStream ims = null;
        try {
            ims = mContext.getAssets().open(fileName);

            // load image as Drawable
            Drawable d = Drawable.createFromStream(ims, null);
            ims.close();
            return d;
        }catch (IOException ex) {
            return null;
        }
    }

    /**
     * Receives the tapped row's position and whether that item was active.
     */
    public interface NavigationListViewOnItemSelected{
        void onNavigationItemSelected(int position, boolean isActive);
    }


}
