// Stand-in for SlidingRootNav's SlidingRootNav (com.yarolegovich:sliding-root-nav): opening shows
// the menu and moves the content aside by the menu's width; closing hides the menu again.
package com.yarolegovich.slidingrootnav;

import android.view.View;

public class SlidingRootNav {

    private final View root;
    private final View menu;
    private final int distance;

    SlidingRootNav(View root, View menu, int distance) {
        this.root = root;
        this.menu = menu;
        this.distance = distance;
        closeMenu(false);
    }

    public boolean isMenuClosed() {
        return menu.getVisibility() != View.VISIBLE;
    }

    // The menu moves at once, animated or not.
    public void openMenu(boolean animated) {
        menu.setVisibility(View.VISIBLE);
        root.setTranslationX(distance);
    }

    public void closeMenu(boolean animated) {
        menu.setVisibility(View.GONE);
        root.setTranslationX(0);
    }
}
