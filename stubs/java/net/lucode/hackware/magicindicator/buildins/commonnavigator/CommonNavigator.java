// Stand-in for MagicIndicator's CommonNavigator (net.lucode.hackware.magicindicator): a row of the
// adapter's title views with its indicator behind them. In adjust mode the titles share the width
// equally; otherwise the row scrolls sideways.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class CommonNavigator extends FrameLayout {

    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    private boolean adjustMode;
    private LinearLayout titles;
    private IPagerIndicator indicator;

    public CommonNavigator(Context context) {
        super(context);
    }

    // Read by setAdapter, so it is set first.
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        removeAllViews();
        FrameLayout box = new FrameLayout(getContext());
        indicator = adapter.getIndicator(getContext());
        box.addView((View) indicator, MATCH, MATCH);
        titles = new LinearLayout(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.addView((View) adapter.getTitleView(getContext(), i), adjustMode
                    ? new LinearLayout.LayoutParams(0, MATCH, 1) : new LinearLayout.LayoutParams(WRAP, MATCH));
        }
        box.addView(titles, MATCH, MATCH);
        if (adjustMode) {
            addView(box, MATCH, MATCH);
        } else {
            HorizontalScrollView scroll = new HorizontalScrollView(getContext());
            scroll.addView(box, WRAP, MATCH);
            addView(scroll, MATCH, MATCH);
        }
        onPageSelected(0);
    }

    public void onPageSelected(int position) {
        if (titles == null || position >= titles.getChildCount()) {
            return;
        }
        for (int i = 0; i < titles.getChildCount(); i++) {
            titles.getChildAt(i).setSelected(i == position);
        }
        indicator.onTitleSelected(titles.getChildAt(position));
    }
}
