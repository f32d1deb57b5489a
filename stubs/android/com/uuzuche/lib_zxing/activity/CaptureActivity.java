// Stand-in for the camera QR-code scanner screen of the lib_zxing library. A camera is a device, so
// this screen takes the code the camera would read as typed text. It returns RESULT_OK with
// "result_type" 1 and "result_string" = the text, or "result_type" 2 when nothing was typed.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText codeInput = new EditText(this);
        codeInput.setId(android.R.id.edit);
        codeInput.setHint("扫描到的内容");
        Button doneButton = new Button(this);
        doneButton.setId(android.R.id.button1);
        doneButton.setText("确定");
        layout.addView(codeInput);
        layout.addView(doneButton);
        setContentView(layout);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = codeInput.getText().toString();
                Intent result = new Intent();
                if (text.isEmpty()) {
                    result.putExtra("result_type", 2);
                    result.putExtra("result_string", "");
                } else {
                    result.putExtra("result_type", 1);
                    result.putExtra("result_string", text);
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
