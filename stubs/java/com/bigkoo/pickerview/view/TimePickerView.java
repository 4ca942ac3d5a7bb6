// Stand-in for Android-PickerView's TimePickerView (com.bigkoo:pickerview): a date picker opened
// on the given day; Ok reports that day at 00:00.
package com.bigkoo.pickerview.view;

import android.widget.DatePicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private Calendar date = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options);
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void show() {
        final DatePicker picker = new DatePicker(options.context);
        picker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH), null);
        // Options.type is never read, so only a day is offered and reported, where the library
        // shows and returns the wheels that type turns on.
        showDialog(picker, (dialog, which) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            options.timeSelectListener.onTimeSelect(picked.getTime(), picker);
        });
    }
}
