// Stand-in for AndroidVisionQRReader's QRActivity: no camera; the user types or pastes the scanned text (EditText
// android.R.id.edit) and OK (android.R.id.button1) returns it as EXTRA_QR_RESULT with RESULT_OK.
package com.gnzlt.AndroidVisionQRReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class QRActivity extends Activity {
    public static final String EXTRA_QR_RESULT = "EXTRA_QR_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText text = new EditText(this);
        text.setId(android.R.id.edit);
        text.setHint("Scanned QR text");
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_QR_RESULT, text.getText().toString()));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(ok);
        setContentView(layout);
    }
}
