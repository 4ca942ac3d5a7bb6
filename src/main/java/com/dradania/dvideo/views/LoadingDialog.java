package com.dradania.dvideo.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dradania.dvideo.R;

/**
 * A dialog with a spinning indicator, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }
}
