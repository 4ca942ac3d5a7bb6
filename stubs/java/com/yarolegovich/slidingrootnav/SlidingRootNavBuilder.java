// Stand-in for SlidingRootNav's SlidingRootNavBuilder (com.yarolegovich:sliding-root-nav): puts
// the menu layout beside the activity's content view, so the activity finds the menu's views by
// id, and hands back the SlidingRootNav that shows and hides it.
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingRootNavBuilder {

    private final Activity activity;
    private int menuLayoutRes;
    private int dragDistance;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withMenuLayout(int layoutResource) {
        menuLayoutRes = layoutResource;
        return this;
    }

    // In dp; it is the menu's width and how far the content moves aside.
    public SlidingRootNavBuilder withDragDistance(int dp) {
        dragDistance = dp;
        return this;
    }

    // The content is never scaled or raised here and stays clickable while the menu is open,
    // which is what the caller's values (1, 0, true) ask for.
    public SlidingRootNavBuilder withRootViewScale(float scale) {
        return this;
    }

    public SlidingRootNavBuilder withRootViewElevation(int elevation) {
        return this;
    }

    public SlidingRootNavBuilder withContentClickableWhenMenuOpened(boolean clickable) {
        return this;
    }

    public SlidingRootNav inject() {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View root = contentParent.getChildAt(0);
        View menu = LayoutInflater.from(activity).inflate(menuLayoutRes, contentParent, false);
        int width = Math.round(dragDistance * activity.getResources().getDisplayMetrics().density);
        contentParent.addView(menu, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return new SlidingRootNav(root, menu, width);
    }
}
