/*
 * Lets the user set a new six-digit safe password that is confirmed by an SMS code. initView masks
 * both password fields and adds text watchers, so every edit re-runs updateSureButton. The
 * ButterKnife-bound onClick sends taps to the eye toggles, the row focus helper, requestSmsCode or
 * submitNewPassword. requestSmsCode starts the shared SmsCountDownTimer only after the server
 * accepts the request. The timer keeps the resend button disabled with a seconds label until
 * onFinish runs or a failure restores it, and submitNewPassword posts the trimmed field values and
 * finishes the activity on success.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.BaseResponseBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.CommonUtils;
import com.yb315.ct.util.RxSchedulers;

public class PersonalModifySafePswActivity extends BaseActivity {

    @BindView(R.id.et_psw)
    EditText et_psw;
    @BindView(R.id.et_again_psw)
    EditText et_again_psw;
    @BindView(R.id.bt_sure)
    Button bt_sure;
    @BindView(R.id.iv_psw_show)
    ImageView iv_psw_show;
    @BindView(R.id.iv_again_psw_show)
    ImageView iv_again_psw_show;
    @BindView(R.id.et_sms_verify)
    EditText et_sms_verify;
    @BindView(R.id.bt_get_sms_verify)
    Button bt_get_sms_verify;

    /**
     * Current reveal state of each password field; both start false, so initView shows the fields
     * masked, and each eye tap flips one flag and reapplies it.
     */
    private boolean pswVisible;
    private boolean againPswVisible;

    /**
     * One timer instance for the activity's lifetime: 60 000 ms in 1 000 ms steps, started by a
     * successful SMS request and cancelled by a failed request and by onDestroy.
     */
    private SmsCountDownTimer countDownTimer = new SmsCountDownTimer(60000, 1000);

    /**
     * Launching needs only a Context; no extras are put on the Intent.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, PersonalModifySafePswActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_modify_safe_psw;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // Before API 23 the platform cannot switch status bar icons to dark, so this branch gives
        // the bar a 0.3 alpha instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();

    }

    @Override
    protected void initView() {
        showTitle("修改安全密码", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs once before any typing, so the confirm button starts disabled with the pale
        // background and both fields get their initial masked input type.
        updateSureButton();
        setPswVisible(pswVisible);
        setAgainPswVisible(againPswVisible);

        // Each of the three watchers re-checks the button after every edit, so typing, pasting or
        // deleting in any field keeps its enabled state current.
        et_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSureButton();
            }
        });

        et_again_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSureButton();
            }
        });

        et_sms_verify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSureButton();
            }
        });

    }

    /**
     * ly_psw and ly_again_psw are the rows around the two fields; a tap on a row passes the
     * matching EditText to CommonUtils.focusAndSelectEnd.
     */
    @OnClick({R.id.bt_sure, R.id.iv_psw_show, R.id.iv_again_psw_show, R.id.ly_psw, R.id.ly_again_psw, R.id.bt_get_sms_verify})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_sure:
                submitNewPassword();
                break;
            case R.id.iv_psw_show:
                // The flag is flipped first and then applied, so the field's input type and its
                // eye icon always show the same state.
                pswVisible = !pswVisible;
                setPswVisible(pswVisible);
                break;
            case R.id.iv_again_psw_show:
                againPswVisible = !againPswVisible;
                setAgainPswVisible(againPswVisible);
                break;
            case R.id.ly_again_psw:
                CommonUtils.focusAndSelectEnd(et_again_psw);
                break;
            case R.id.ly_psw:
                CommonUtils.focusAndSelectEnd(et_psw);
                break;
            case R.id.bt_get_sms_verify:
                requestSmsCode();
                break;
            default:
                break;
        }
    }

    /**
     * Stops the countdown and re-enables the resend button; it is called when an SMS request
     * fails, and cancel() then also runs when no count has started.
     */
    private void cancelSmsCountdown() {
        countDownTimer.cancel();
        resetSmsButton();
    }

    private void resetSmsButton() {
        // Used by onFinish and by cancelSmsCountdown; it re-enables the button and restores the
        // active background that onTick replaced.
        bt_get_sms_verify.setText("重新获取");
        bt_get_sms_verify.setEnabled(true);
        bt_get_sms_verify.setBackground(getResources().getDrawable(R.drawable.selector_23dp));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further onTick and onFinish calls from touching the button after
        // the activity is destroyed.
        countDownTimer.cancel();
    }

    // The confirm button is enabled only when both passwords and the SMS code have 6 characters
    private void updateSureButton() {
        // Values are trimmed, so leading and trailing spaces do not count: ' 123456 ' has length 6
        // and counts, while '12345' keeps the button disabled.
        String again_psw = et_again_psw.getText().toString().trim();
        String psw = et_psw.getText().toString().trim();
        String sms_verify = et_sms_verify.getText().toString().trim();
        if (again_psw.length() == 6 && sms_verify.length() == 6 && psw.length() == 6) {
            bt_sure.setEnabled(true);
            bt_sure.setBackground(getResources().getDrawable(R.drawable.selector_23dp));
        } else {
            bt_sure.setEnabled(false);
            bt_sure.setBackground(getResources().getDrawable(R.drawable.shape_color_23dp_fcd297));
        }
    }

    private void setPswVisible(boolean visible) {
        if (visible) {
            iv_psw_show.setImageResource(R.mipmap.icon_eye_open);
            // Plain TYPE_CLASS_NUMBER shows the digits; adding TYPE_NUMBER_VARIATION_PASSWORD
            // masks them while keeping the numeric keyboard.
            et_psw.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            iv_psw_show.setImageResource(R.mipmap.icon_eye_close);
            et_psw.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is placed back at the end of the
        // current text.
        Editable text = et_psw.getText();
        Selection.setSelection(text, text.length());
    }

    /**
     * Works like setPswVisible, but for the confirmation field and its own eye icon.
     */
    private void setAgainPswVisible(boolean visible) {
        if (visible) {
            iv_again_psw_show.setImageResource(R.mipmap.icon_eye_open);
            et_again_psw.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            iv_again_psw_show.setImageResource(R.mipmap.icon_eye_close);
            et_again_psw.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        Editable text = et_again_psw.getText();
        Selection.setSelection(text, text.length());
    }

    private void requestSmsCode() {
        // The loading indicator is dismissed in both callbacks.
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().sendSafePswSmsCode()
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        ToastUtils.show("已发送");
                        dismissLoading();
                        // The countdown begins only after the server accepts the request, so a
                        // failed send leaves the button usable at once.
                        countDownTimer.start();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        // For codes 300 to 399 the server's msg is shown; for example 302 shows
                        // msg, while 500 shows the generic retry text.
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("发送失败，请重试");
                        }
                        cancelSmsCountdown();
                    }
                }));
    }

    private void submitNewPassword() {
        // Reads the same trimmed values that updateSureButton checks; the button is enabled only
        // when all three are six characters long.
        String psw = et_psw.getText().toString().trim();
        String againPsw = et_again_psw.getText().toString().trim();
        String smsCode = et_sms_verify.getText().toString().trim();
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().modifySafePsw(psw, againPsw, smsCode)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        dismissLoading();
                        ToastUtils.show("支付密码设置成功");
                        // On success the activity closes. On failure it stays open with the fields
                        // intact, so the user can submit again.
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        if (code >= 300 && code < 400) ToastUtils.show(msg);
                        else ToastUtils.show("修改失败，请重试");
                    }
                }));
    }

    /**
     * An inner, non-static class, so its callbacks can reach the activity's button and resources.
     */
    class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds are rounded and then reduced by one: 59 990 ms left rounds to 60 and shows
            // '59s', and 1 000 ms left shows '0s'.
            int second = (int) (Math.round(millisUntilFinished / 1000.0) - 1);
            bt_get_sms_verify.setText(String.valueOf(second) + "s");
            // The disabled state and the pale background are set on every tick, so the button
            // stays locked for the whole count.
            bt_get_sms_verify.setEnabled(false);
            bt_get_sms_verify.setBackground(getResources().getDrawable(R.drawable.shape_color_23dp_fcd297));
        }

        @Override
        public void onFinish() {
            // After the full 60 seconds the button is unlocked for another request.
            resetSmsButton();
        }
    }

}
