// Stand-in for Android-PickerView's dialog base (com.bigkoo:pickerview): shows the picker's view
// in an AlertDialog with the title, Ok and Cancel words and colours of its PickerOptions.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {

    protected final PickerOptions options;

    BasePickerView(PickerOptions options) {
        this.options = options;
    }

    /**
     * The library draws its own bar with title, Cancel and Submit; here an AlertDialog's title and
     * buttons carry those texts and colours.
     */
    void showDialog(View content, DialogInterface.OnClickListener onConfirm) {
        TextView title = new TextView(options.context);
        title.setText(options.textContentTitle);
        title.setTextColor(options.textColorTitle);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 30, 0, 30);

        AlertDialog dialog = new AlertDialog.Builder(options.context)
                .setCustomTitle(title)
                .setView(content)
                .setPositiveButton(options.textContentConfirm, onConfirm)
                .setNegativeButton(options.textContentCancel, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(options.textColorConfirm);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(options.textColorCancel);
    }
}
