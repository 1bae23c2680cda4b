/*
 * Builds the whole payment-password panel in code as a vertical stack and keeps the typed digits
 * in a StringBuilder. Each key on the pad calls onKey, which edits that buffer and repaints the
 * six boxes with dots. When the sixth digit arrives, onKey empties the buffer and passes the six
 * digits to the listener. The prompt text, the forget link's visibility and the listener are set
 * from outside. With no listener set, close, forget and a completed entry do nothing beyond
 * clearing the boxes.
 */
package com.yb315.ct.weiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yb315.ct.R;
import com.yb315.ct.util.DensityUtils;

/**
 * 支付密码输入面板: a prompt with a close button, six boxes, a forget-password link and a number
 * pad. The sixth digit reports the password and clears the boxes for the next entry.
 */
public class PayPassView extends LinearLayout {

    public interface OnPayClickListener {
        void onPasswordInput(String password);
        void onForgetPassword();
        void onClose();
    }

    private static final int PASSWORD_LENGTH = 6;

    private TextView notifyText;
    private TextView forgetText;
    private TextView[] boxes = new TextView[PASSWORD_LENGTH];
    /**
     * Holds zero to five digits between key presses; reaching six hands the digits on and resets
     * it to empty.
     */
    private StringBuilder password = new StringBuilder();
    private OnPayClickListener payClickListener;

    public PayPassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // The order of these calls is the top-to-bottom order on screen. Each create method also
        // stores the views that later calls use.
        addView(createTopBar());
        addView(createBoxes());
        addView(createForget());
        addView(createNumberPad());
    }

    private View createTopBar() {
        FrameLayout bar = new FrameLayout(getContext());
        bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dp(50)));

        notifyText = new TextView(getContext());
        notifyText.setTextSize(16);
        notifyText.setTextColor(getResources().getColor(R.color.color_333333));
        // In the FrameLayout the prompt is centred across the full bar width, while the 50dp close
        // key is laid at the left edge over the same space.
        bar.addView(notifyText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView closeText = new TextView(getContext());
        closeText.setText("×");
        closeText.setTextSize(24);
        closeText.setTextColor(getResources().getColor(R.color.color_999999));
        closeText.setGravity(Gravity.CENTER);
        closeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payClickListener != null) {
                    payClickListener.onClose();
                }
            }
        });
        bar.addView(closeText, new FrameLayout.LayoutParams(dp(50), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        return bar;
    }

    private View createBoxes() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(45));
        rowParams.topMargin = dp(15);
        row.setLayoutParams(rowParams);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView box = new TextView(getContext());
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            box.setTextColor(getResources().getColor(R.color.color_333333));
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke(dp(1), getResources().getColor(R.color.color_DDDDDD));
            box.setBackground(border);
            LayoutParams boxParams = new LayoutParams(dp(45), dp(45));
            // Only the gaps between boxes get a margin: six 45dp boxes and five 5dp gaps make a
            // 295dp row, centred in the full width.
            boxParams.leftMargin = i == 0 ? 0 : dp(5);
            row.addView(box, boxParams);
            boxes[i] = box;
        }
        return row;
    }

    private View createForget() {
        forgetText = new TextView(getContext());
        forgetText.setText("忘记密码？");
        forgetText.setTextSize(14);
        forgetText.setTextColor(getResources().getColor(R.color.color_FFA847));
        forgetText.setPadding(dp(15), dp(10), dp(15), dp(10));
        forgetText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payClickListener != null) {
                    payClickListener.onForgetPassword();
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.rightMargin = dp(10);
        forgetText.setLayoutParams(params);
        return forgetText;
    }

    /**
     * Rows 1-3, 4-6, 7-9, then a blank key, 0 and 删除.
     */
    private View createNumberPad() {
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        LinearLayout pad = new LinearLayout(getContext());
        pad.setOrientation(VERTICAL);
        // The grey pad background shows through the 0.5dp gaps left around the keys, which draws
        // the grid lines. At density 3.0, dp(0.5f) is 2px; at 1.0 it is 1px.
        pad.setBackgroundColor(getResources().getColor(R.color.color_DDDDDD));
        pad.setPadding(0, dp(0.5f), 0, 0);
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // A new row starts at keys 0, 3, 6 and 9, so the twelve keys fill four rows of three.
            // This also means row is always set before its first addView.
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(50));
                rowParams.bottomMargin = dp(0.5f);
                pad.addView(row, rowParams);
            }
            // The key is copied into a final local so each listener keeps its own key value.
            final String key = keys[i];
            TextView keyView = new TextView(getContext());
            keyView.setGravity(Gravity.CENTER);
            keyView.setText(key);
            // Single-character keys, which are the digits, get 22sp; the blank key and 删除 get
            // 16sp.
            keyView.setTextSize(key.length() == 1 ? 22 : 16);
            keyView.setTextColor(getResources().getColor(R.color.color_333333));
            keyView.setBackgroundColor(key.length() == 0 ? getResources().getColor(R.color.color_F5F5F5) : Color.WHITE);
            // The blank key gets no listener, so pressing it changes nothing.
            if (key.length() > 0) {
                keyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
            }
            LayoutParams keyParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            keyParams.leftMargin = i % 3 == 0 ? 0 : dp(0.5f);
            row.addView(keyView, keyParams);
        }
        return pad;
    }

    private void onKey(String key) {
        // Delete on an empty buffer does nothing, but the boxes are still repainted.
        if ("删除".equals(key)) {
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
        } else {
            password.append(key);
        }
        String input = null;
        // The digits are taken and the buffer cleared before the repaint, so all six boxes already
        // show empty when the listener receives the password.
        if (password.length() == PASSWORD_LENGTH) {
            input = password.toString();
            password.setLength(0);
        }
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Box i shows a dot while i is below the typed count: with 3 digits, boxes 0 to 2 show
            // ● and boxes 3 to 5 are blank.
            boxes[i].setText(i < password.length() ? "●" : "");
        }
        if (input != null && payClickListener != null) {
            payClickListener.onPasswordInput(input);
        }
    }

    private int dp(float value) {
        return DensityUtils.dp2px(getContext(), value);
    }

    public void setPayClickListener(OnPayClickListener listener) {
        payClickListener = listener;
    }

    public void setNotifyMsgText(String msg) {
        notifyText.setText(msg);
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setForgetVisible(int visibility) {
        forgetText.setVisibility(visibility);
    }
}
