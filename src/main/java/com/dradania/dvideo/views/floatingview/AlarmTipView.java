package com.dradania.dvideo.views.floatingview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dradania.dvideo.R;

/**
 * The alarm card: flagImageView, text1 and text2. It starts hidden.
 */
public class AlarmTipView extends FrameLayout {

    public AlarmTipView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_alarm_tip, this, true);
        setVisibility(View.GONE);
    }
}
