package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the QR scanner screen of lib_zxing (com.uuzuche.lib_zxing), which no registry
 * serves. There is no camera here: the user types the text that the code holds and confirms. The
 * result goes back as the scanner hands it on: int extra "result_type" (1 decoded, 2 failed, here
 * an empty text) and String extra "result_string". Back returns no data.
 */
public class CaptureActivity extends Activity {

    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_STRING = "result_string";
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView prompt = new TextView(this);
        prompt.setText("请输入二维码的内容");
        layout.addView(prompt);

        final EditText input = new EditText(this);
        input.setSingleLine(true);
        layout.addView(input);

        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                Intent data = new Intent();
                if (text.isEmpty()) {
                    data.putExtra(RESULT_TYPE, RESULT_FAILED);
                    data.putExtra(RESULT_STRING, "");
                } else {
                    data.putExtra(RESULT_TYPE, RESULT_SUCCESS);
                    data.putExtra(RESULT_STRING, text);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }
}
