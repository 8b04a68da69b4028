/*
 * Replacement for the AHBottomNavigation library's item, which no registry serves: a tab's title
 * and icon resources. The colour resource is for a coloured bar, which the app doesn't use.
 */
package com.aurelhubert.ahbottomnavigation;

public class AHBottomNavigationItem {
    final int titleRes;
    final int iconRes;

    public AHBottomNavigationItem(int titleRes, int iconRes, int colorRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
}
