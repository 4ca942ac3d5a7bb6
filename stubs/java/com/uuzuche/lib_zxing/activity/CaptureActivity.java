// Stand-in for the QR scanner library's CaptureActivity (com.uuzuche:lib_zxing), which reads a QR
// code with the camera. Here the text the camera would read is typed instead (EditText
// android.R.id.edit): Ok (android.R.id.button1) finishes with RESULT_OK and the text in the extra
// "result_string", Cancel (android.R.id.button2) finishes with RESULT_CANCELED.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final EditText text = new EditText(this);
        text.setId(android.R.id.edit);
        // A device's QR code holds several lines.
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        text.setHint("QR code text");

        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("Ok");
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("result_string", text.getText().toString()));
            finish();
        });

        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(ok);
        layout.addView(cancel);
        setContentView(layout);
    }
}
