package com.dalrito.sodahome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Code scanner for the QR contract (BillingActivity.gotoScan). The scanner delivers the text it
 * reads into the focused field and ends it with Enter; the screen then returns RESULT_OK with the
 * text in the extra "code". Back returns RESULT_CANCELED, and an empty read is ignored.
 */
public class ScanActivity extends Activity {

    private EditText scanCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        scanCode = findViewById(R.id.scanCode);
        scanCode.requestFocus();
        scanCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    returnCode(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    private void returnCode(String code) {
        if (code.isEmpty()) return;
        Intent data = new Intent();
        data.putExtra("code", code);
        setResult(RESULT_OK, data);
        finish();
    }
}
