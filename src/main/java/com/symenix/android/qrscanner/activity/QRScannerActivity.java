// Stand-in for the camera QR code scanner (a camera device and a decoding library the build can't
// have): the code is typed instead of scanned, and handed back the way a scanner hands it back.
package com.symenix.android.qrscanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melvoto.android.core.R;
import com.symenix.android.base.activity.BaseActivity;

/**
 * Reads a QR code and finishes with it as the result: RESULT_OK with the code's text in the
 * "SCAN_RESULT" extra, or RESULT_CANCELED when the user leaves without one.
 */
public class QRScannerActivity extends BaseActivity {

    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_qr_scanner);
        setResult(Activity.RESULT_CANCELED);

        final EditText codeView = (EditText) findViewById(R.id.qrCode);
        findViewById(R.id.qrScanButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeView.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_SCAN_RESULT, code));
                    finish();
                }
            }
        });
    }
}
