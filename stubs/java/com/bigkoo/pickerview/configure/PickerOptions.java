// Stand-in for Android-PickerView's PickerOptions (com.bigkoo:pickerview): the settings a picker
// dialog is built from.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class PickerOptions {

    public static final int TYPE_PICKER_OPTIONS = 1;
    public static final int TYPE_PICKER_TIME = 2;

    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;

    public int textColorConfirm;
    public int textColorCancel;
    public int textColorTitle;
    public String textContentConfirm;
    public String textContentCancel;
    public String textContentTitle;

    // Year, month, day, hour, minute, second shown. The time picker here shows the date only,
    // which is all the callers ask for.
    public boolean[] type;

    // The picker class itself decides the kind of dialog, so the type is not kept.
    public PickerOptions(int buildType) {
    }
}
