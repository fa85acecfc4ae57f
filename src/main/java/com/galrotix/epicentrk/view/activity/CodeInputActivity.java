/*
 * Manual code entry screen that returns the typed text to its caller in the QR_VALUE extra. An
 * accepted code returns RESULT_OK, and cancel returns RESULT_CANCELED with a null value. An
 * optional EXPECTED_LENGTH extra sets the exact length required; without it, any non-empty text is
 * accepted. A rejected entry only shows a toast and keeps the screen open.
 */
package com.galrotix.epicentrk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galrotix.epicentrk.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class CodeInputActivity extends AppCompatActivity {

    private TextView mTVManualLabel;
    private EditText mETManualCode;
    private Button mButtonOK;
    private Button mButtonCancel;
    private int mExpectedLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_input);
        // A value of 0, which is also the default when the extra is absent, turns the exact-length
        // check off.
        mExpectedLength = getIntent().getIntExtra("EXPECTED_LENGTH", 0);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // Must run before the setText below, because the view fields stay null until init looks
        // them up.
        init();
        mTVManualLabel.setText(R.string.manual_input_text);

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(mExpectedLength);
        if (mExpectedLength != 0)
            mTVManualLabel.setFilters(filterArray);

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendActivityResult(Activity.RESULT_CANCELED, null);
            }
        });
        mButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = mETManualCode.getText().toString();
                // Example with an expected length of 6: "12345" shows the error toast and the
                // screen stays open, while "123456" is returned.
                if( mExpectedLength !=0 ){
                    if (value.length() != mExpectedLength) {
                        Toast.makeText(getApplicationContext(), "Введен не правильный код", Toast.LENGTH_SHORT).show();
                    } else {
                        sendActivityResult(Activity.RESULT_OK, value);
                    }
                } else {
                    // With no expected length, only an empty entry is rejected.
                    if (!value.isEmpty()) {
                        sendActivityResult(Activity.RESULT_OK, value);
                    } else {
                        Toast.makeText(getApplicationContext(), "Введен не правильный код", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    private void init(){
        mTVManualLabel = findViewById(R.id.tv_manual_input_label);
        mETManualCode = findViewById(R.id.et_manual_code);
        mButtonOK = findViewById(R.id.bt_manual_ok);
        mButtonCancel = findViewById(R.id.bt_manual_cancel);
    }
    /**
     * Every path through here finishes the activity; value is null for a cancel.
     */
    private void sendActivityResult(int result, String value){
        Intent intent = new Intent();
        intent.putExtra("QR_VALUE", value);
        setResult(result, intent);
        finish();
    }
}
