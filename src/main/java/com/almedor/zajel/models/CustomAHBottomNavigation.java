/*
 * Bottom navigation item that also carries a caller-chosen tab id and an active flag; title, icon
 * and color go straight to the library item.
 */
package com.almedor.zajel.models;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

public class CustomAHBottomNavigation extends AHBottomNavigationItem {

    private int mTapId;
    private boolean isActive;

    public CustomAHBottomNavigation(int tapId, int titleRes, int iconRes, int color) {
        super(titleRes, iconRes, color);
        mTapId = tapId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public int getTapId() {
        return mTapId;
    }
}
