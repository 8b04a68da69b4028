/*
 * Replacement for the AHBottomNavigation library's bar, which no registry serves: a row of tabs,
 * each an icon over its title. A tap asks the OnTabSelectedListener with the tab's position and
 * selects the tab when the listener agrees; setCurrentItem(-1) clears the selection. Only the
 * members the app calls are here.
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {

    public enum TitleState {
        ALWAYS_SHOW
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private OnTabSelectedListener tabSelectedListener;
    private int currentItem = -1;
    private int accentColor = Color.BLACK;
    private int inactiveColor = Color.GRAY;

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Titles are always shown under the icons. */
    public void setTitleState(TitleState titleState) {
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = items.size();
        items.add(item);
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(getContext().getDrawable(item.iconRes).mutate());
        TextView title = new TextView(getContext());
        title.setText(item.titleRes);
        title.setGravity(Gravity.CENTER);
        tab.addView(icon);
        tab.addView(title);
        tab.setOnClickListener(v -> {
            if (tabSelectedListener == null || tabSelectedListener.onTabSelected(position, position == currentItem)) {
                select(position);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        refreshColors();
    }

    public AHBottomNavigationItem getItem(int position) {
        return items.get(position);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    /** Selects the tab at this position, or none for -1, and tells the listener. */
    public void setCurrentItem(int position) {
        boolean wasSelected = position == currentItem;
        select(position);
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(position, wasSelected);
        }
    }

    public void setAccentColor(int color) {
        accentColor = color;
        refreshColors();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        refreshColors();
    }

    private void select(int position) {
        currentItem = position;
        refreshColors();
    }

    private void refreshColors() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            int color = i == currentItem ? accentColor : inactiveColor;
            Drawable icon = ((ImageView) tab.getChildAt(0)).getDrawable();
            icon.setTint(color);
            ((TextView) tab.getChildAt(1)).setTextColor(color);
        }
    }
}
