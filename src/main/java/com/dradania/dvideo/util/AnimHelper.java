/*
 * Fades views in and out through their ViewPropertyAnimator, with one lazily created instance
 * shared by all callers. Both methods cancel any running fade first, so the GONE end action of an
 * earlier hide cannot fire after a later show.
 */
package com.dradania.dvideo.util;

import android.view.View;

/**
 * Fades views in and out. hide leaves the view GONE when its fade ends.
 */
public class AnimHelper {
    private static AnimHelper instance;

    public static synchronized AnimHelper getInstance() {
        if (instance == null) {
            instance = new AnimHelper();
        }
        return instance;
    }

    public void show(View view, long duration) {
        view.animate().cancel();
        // Alpha is reset to 0 before the view becomes visible, so it never flashes at full
        // opacity.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).start();
    }

    public void hide(final View view, long duration) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }).start();
    }
}
