// Stand-in for lib_zxing's CaptureActivity (library not served here). The camera is a device:
// this screen shows an empty scan frame and hands back the code a run or a test gave to
// CaptureActivity.supplyCode(code), in the extras the callers read: "result_type" 1 with the text
// in "result_string". With no code supplied (null) the user backs out: RESULT_CANCELED.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class CaptureActivity extends Activity {

    private static String suppliedCode;

    public static void supplyCode(String code) {
        suppliedCode = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout preview = new FrameLayout(this);
        preview.setBackgroundColor(Color.BLACK);
        int screenWidth = ZXingLibrary.displayMetrics != null
                ? ZXingLibrary.displayMetrics.widthPixels : getResources().getDisplayMetrics().widthPixels;
        int frameSize = screenWidth * 2 / 3;
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(Math.max(1, frameSize / 100), Color.WHITE);
        View frameView = new View(this);
        frameView.setBackground(frame);
        preview.addView(frameView, new FrameLayout.LayoutParams(frameSize, frameSize, Gravity.CENTER));
        setContentView(preview);

        // suppliedCode is kept, so every later launch returns the same code until supplyCode
        // changes it.
        String code = suppliedCode;
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", code);
            Intent data = new Intent();
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        }
        // Finishes within onCreate, while the library's scan screen stays open until the camera
        // reads a code.
        finish();
    }
}
