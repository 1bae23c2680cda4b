/*
 * Runs the first step of password recovery: the user enters shop name, account name and an SMS
 * code, requests the code, then submits all three for verification. Every text change recomputes
 * whether the Next and SMS buttons are enabled. The SMS button also reads countingDown, which is
 * true only while the 60-second timer started by a successful code request runs. A verified reply
 * closes this screen and opens RsetPswActivity with the member id, auth key and token.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.BaseResponseBean;
import com.yb315.ct.bean.UserBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.CommonUtils;
import com.yb315.ct.util.RxSchedulers;

/**
 * 忘记密码
 */
public class ForgotPswActivity extends BaseActivity {

    @BindView(R.id.et_shop_name)
    EditText et_shop_name;
    @BindView(R.id.et_account_name)
    EditText et_account_name;
    @BindView(R.id.et_sms_verify)
    EditText et_sms_verify;
    @BindView(R.id.bt_get_sms_verify)
    Button bt_get_sms_verify;
    @BindView(R.id.bt_next)
    Button bt_next;

    /**
     * Counts down 60 seconds in 1-second ticks. It is started only by a successful SMS request and
     * cancelled on a failed one and in onDestroy.
     */
    private VerifyCountDownTimer countDownTimer = new VerifyCountDownTimer(60 * 1000, 1000);
    /**
     * Set just before the timer starts and cleared in resetSmsButton. While it is true,
     * updateSmsButton keeps the button disabled whatever the fields hold.
     */
    private boolean countingDown;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgot_psw;
    }

    @Override
    protected void initView() {
        // Computed once before the watchers are attached, so with empty fields both buttons start
        // disabled.
        updateNextButton();
        updateSmsButton();
        addTextWatchers();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ForgotPswActivity.class);
        context.startActivity(intent);
    }

    private void addTextWatchers() {
        et_shop_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
                updateSmsButton();
            }
        });

        et_account_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
                updateSmsButton();
            }
        });

        // The code field affects only Next, so this watcher leaves the SMS button alone.
        et_sms_verify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        });
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            immersionBar.statusBarAlpha(0.3f);
        immersionBar.init();
    }

    @OnClick({R.id.ly_shop_name, R.id.ly_account_name, R.id.ly_verify, R.id.bt_get_sms_verify, R.id.bt_next})
    void onClick(View view) {
        // Taps on a row container pass focus to its field through CommonUtils.focusAndSelectEnd.
        switch (view.getId()) {
            case R.id.ly_shop_name:
                CommonUtils.focusAndSelectEnd(et_shop_name);
                break;

            case R.id.ly_account_name:
                CommonUtils.focusAndSelectEnd(et_account_name);
                break;

            case R.id.ly_verify:
                CommonUtils.focusAndSelectEnd(et_sms_verify);
                break;

            case R.id.bt_get_sms_verify:
                requestSmsCode();
                break;

            case R.id.bt_next:
                submitVerify();
                break;
        }
    }

    /**
     * Next is enabled when account name and shop name are each at least 5 characters after
     * trimming and the code is exactly 6.
     */
    private void updateNextButton() {
        String username = et_account_name.getText().toString().trim();
        String shopName = et_shop_name.getText().toString().trim();
        String smsVerify = et_sms_verify.getText().toString().trim();

        if (username.length() >= 5 && shopName.length() >= 5 && smsVerify.length() == 6) {
            bt_next.setEnabled(true);
            Drawable selectorDrawable = getResources().getDrawable(R.drawable.selector_23dp);
            bt_next.setBackground(selectorDrawable);
        } else {
            bt_next.setEnabled(false);
            Drawable shapeDrawable = getResources().getDrawable(R.drawable.shape_color_23dp_fcd297);
            bt_next.setBackground(shapeDrawable);
        }
    }

    /**
     * The SMS button needs at least 6 trimmed characters in both account name and shop name, and
     * no countdown running, so Next can be enabled while this one is not.
     */
    private void updateSmsButton() {
        String username = et_account_name.getText().toString().trim();
        String shopName = et_shop_name.getText().toString().trim();

        if (!countingDown && username.length() >= 6 && shopName.length() >= 6) {
            bt_get_sms_verify.setEnabled(true);
            Drawable selectorDrawable = getResources().getDrawable(R.drawable.selector_23dp);
            bt_get_sms_verify.setBackground(selectorDrawable);
        } else {
            bt_get_sms_verify.setEnabled(false);
            Drawable shapeDrawable = getResources().getDrawable(R.drawable.shape_color_23dp_fcd297);
            bt_get_sms_verify.setBackground(shapeDrawable);
        }
    }

    class VerifyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds the remaining time to whole seconds and subtracts one. For example, 59000 ms
            // left shows 58s, and 1000 ms left shows 0s.
            int second = (int) (Math.round((double) millisUntilFinished / 1000) - 1);
            bt_get_sms_verify.setText(String.valueOf(second) + "s");
            // Typing during the countdown leaves the button disabled; each tick disables it too.
            bt_get_sms_verify.setEnabled(false);
            Drawable disabledDrawable = getResources().getDrawable(R.drawable.shape_color_23dp_fcd297);
            bt_get_sms_verify.setBackground(disabledDrawable);
        }

        @Override
        public void onFinish() {
            // When time runs out, the label changes and the button re-enables only if both fields
            // still meet the length rule.
            resetSmsButton();
        }
    }

    /**
     * Called after a failed request; it stops any running countdown before the label and flag are
     * reset.
     */
    private void cancelCountDown() {
        countDownTimer.cancel();
        resetSmsButton();
    }

    private void resetSmsButton() {
        bt_get_sms_verify.setText("重新获取");
        // The flag must be cleared before updateSmsButton runs, otherwise that call keeps the
        // button disabled.
        countingDown = false;
        updateSmsButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks, which would otherwise keep writing to this screen's button after it
        // is destroyed.
        countDownTimer.cancel();
    }

    private void submitVerify() {
        String memberName = et_account_name.getText().toString().trim();
        String shopName = et_shop_name.getText().toString().trim();
        String verifyCode = et_sms_verify.getText().toString().trim();

        showLoading();
        addDisposable(ApiClient.getInstance().getApiService()
                .verifyForgotPsw(memberName, shopName, verifyCode)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<UserBean>() {
                    @Override
                    public void onSuccess(UserBean data) {
                        dismissLoading();
                        // finish() comes first, so this screen leaves the back stack and returning
                        // from the reset screen does not land here.
                        finish();
                        RsetPswActivity.start(ForgotPswActivity.this, data.info.member_id, data.authkey, data.token);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        // Codes 300–399 show the server's message; any other code shows a fixed
                        // retry text.
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("验证失败，请重试");
                        }
                    }
                }));
    }

    private void requestSmsCode() {
        String memberName = et_account_name.getText().toString().trim();
        String shopName = et_shop_name.getText().toString().trim();

        showLoading();
        addDisposable(ApiClient.getInstance().getApiService()
                .sendSmsVerify(memberName, shopName, "", "")
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean data) {
                        ToastUtils.show("已发送");
                        dismissLoading();
                        // Setting the flag here stops updateSmsButton from re-enabling the button
                        // when fields change during the countdown.
                        countingDown = true;
                        countDownTimer.start();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("发送失败，请重试");
                        }
                        // A failed request also resets the label and re-evaluates the button, so
                        // the user can ask for a code again.
                        cancelCountDown();
                    }
                }));
    }
}
