package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class c {

    static class a extends android.support.v7.widget.a.c.b {

        private float a(RecyclerView recyclerView, View excluded) {
            float max = 0.0f;
            int childCount = recyclerView.getChildCount();
            int i = 0;
            while (i < childCount) {
                View child = recyclerView.getChildAt(i);
                if (child != excluded) {
                    float elevation = ViewCompat.getElevation(child);
                    if (elevation > max) {
                        max = elevation;
                    }
                }
                ++i;
            }
            return max;
        }

        @Override
        public void clearView(View view) {
            Object tag = view.getTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation);
            if (tag != null && tag instanceof Float) {
                ViewCompat.setElevation(view, ((Float)tag).floatValue());
            }
            view.setTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation, null);
            super.clearView(view);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int state, boolean active) {
            if (active && view.getTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation) == null) {
                // remember the old elevation and lift the item above all its siblings
                float previous = ViewCompat.getElevation(view);
                ViewCompat.setElevation(view, a(recyclerView, view) + 1.0f);
                view.setTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation, Float.valueOf(previous));
            }
            super.onDraw(canvas, recyclerView, view, dx, dy, state, active);
        }
    }

    static class b
    implements android.support.v7.widget.helper.ItemTouchUIUtil {
        public void clearView(View view) {
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
        }

        public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int state, boolean active) {
            view.setTranslationX(dx);
            view.setTranslationY(dy);
        }

        public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int state, boolean active) {
        }

        public void onSelected(View view) {
        }
    }

}
