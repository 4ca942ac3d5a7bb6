package com.dradania.dvideo.views.floatingview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the one AlarmTipView and moves it onto the content view of the activity in front.
 */
public class FloatingTipManager {
    private static FloatingTipManager instance;

    private AlarmTipView view;

    public static synchronized FloatingTipManager getInstance() {
        if (instance == null) {
            instance = new FloatingTipManager();
        }
        return instance;
    }

    /**
     * Creates the view if needed. For an activity, puts it on top of that activity's content.
     */
    public void attach(Context context) {
        if (view == null) {
            view = new AlarmTipView(context.getApplicationContext());
        }
        if (context instanceof Activity) {
            ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            if (view.getParent() == content) {
                return;
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    /**
     * Takes the view off this activity, if it is there.
     */
    public void detach(Context context) {
        if (view != null && context instanceof Activity) {
            ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            if (view.getParent() == content) {
                content.removeView(view);
            }
        }
    }

    public AlarmTipView getView() {
        return view;
    }
}
