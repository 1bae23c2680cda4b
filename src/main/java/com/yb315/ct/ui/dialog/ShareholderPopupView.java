/*
 * Centred popup that collects a phone number and an SMS code, asks the server to send the code,
 * and submits both. After onCreate has found the views, the phone watcher and updateGetCodeButton
 * enable "get code" only for an 11-character number while no countdown runs. A successful code
 * request starts a 60-second countdown that holds the button disabled. When it ends, or a request
 * fails, the button is re-evaluated. On confirm, both fields must be non-empty; a successful
 * submit shows the server message, calls the confirm listener and may dismiss. Each request shows
 * the host activity's loading indicator, and every callback hides it again.
 */
package com.yb315.ct.ui.dialog;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.BaseResponseBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.util.StringUtils;

/**
 * 股东操作的弹窗
 */
public class ShareholderPopupView extends CenterPopupView implements View.OnClickListener {

    /**
     * Both listeners are optional; each is null-checked before it is called.
     */
    OnCancelListener cancelListener;
    OnConfirmListener confirmListener;

    /**
     * Host activity whose showLoading and dismissLoading wrap each network request.
     */
    private BaseActivity activity;

    public ShareholderPopupView(@NonNull BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * These stay null until initViews runs inside onCreate.
     */
    Button btnCancel;
    Button btnConfirm;
    Button btnGetCode;
    EditText etPhone;
    EditText etSmsVerify;

    /**
     * Views are looked up only after super.onCreate() has run. initViews ends with updateGetCodeButton,
     * so "get code" starts disabled unless the phone field already holds 11 characters.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        initViews();
        bindListeners();
    }

    private void initViews() {
        btnCancel = findViewById(R.id.bt_cancel);
        btnConfirm = findViewById(R.id.bt_confirm);
        btnGetCode = findViewById(R.id.bt_get_code);
        etPhone = findViewById(R.id.et_phone);
        etSmsVerify = findViewById(R.id.et_sms_verify);

        updateGetCodeButton();
    }

    private void bindListeners() {
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);

        etPhone.addTextChangedListener(phoneWatcher);
    }

    /**
     * Chainable, so it can be called inline when the popup is built. Either argument may be null.
     */
    public ShareholderPopupView setListeners(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Cancel notifies its listener and always closes the popup.
        if (v == btnCancel) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        } else if (v == btnConfirm) {
            // Only emptiness is checked after trimming, so a code of any length is sent to submit.
            String phone = etPhone.getText().toString().trim();
            String verifyCode = etSmsVerify.getText().toString().trim();
            if (StringUtils.isEmpty(phone)) {
                ToastUtils.show("请输入手机号码");
            } else if (StringUtils.isEmpty(verifyCode)) {
                ToastUtils.show("请输入验证码");
            } else {
                submit(phone, verifyCode);
            }
        } else if (v == btnGetCode) {
            // The button is normally enabled only for 11 characters, yet this click path checks
            // only that the field is non-empty.
            String phone = etPhone.getText().toString().trim();
            if (!StringUtils.isEmpty(phone)) {
                requestSmsCode();
            } else {
                ToastUtils.show("请输入手机号码");
            }
        }

    }

    /**
     * running is true while the countdown runs. It is false once the
     * countdown ends or is reset. updateGetCodeButton leaves the button untouched while it is
     * true.
     */
    class CodeCountDownTimer extends CountDownTimer {

        private boolean running; // 计时器状态

        /**
         * millisInFuture is the total duration and countDownInterval the tick spacing, both in
         * milliseconds.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // running becomes true on the first tick rather than at start(), and it is set again
            // on every tick.
            running = true;
            // The remaining time is rounded to whole seconds, then one is subtracted. For example,
            // 60000 ms gives 60 - 1 = 59, shown as "59s", and 30400 ms rounds to 30, shown as
            // "29s".
            int seconds = (int) (Math.round(millisUntilFinished / 1000.0) - 1);
            btnGetCode.setText(seconds + "s");

            // Uses the same colour and background as the disabled branch of updateGetCodeButton,
            // so a running countdown looks like a disabled button.
            btnGetCode.setEnabled(false);
            btnGetCode.setTextColor(getResources().getColor(R.color.color_B3FFFFFF));
            btnGetCode.setBackground(getResources().getDrawable(R.drawable.shape_color_2dp_fcd297));
        }

        @Override
        public void onFinish() {
            // running is cleared before updateGetCodeButton runs; otherwise that method would skip
            // and the button would stay disabled. The "重新获取" text set here is kept after the
            // countdown ends.
            running = false;
            btnGetCode.setText("重新获取");

            updateGetCodeButton();
        }

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }

    /**
     * 运行中的验证码计时
     */
    private CodeCountDownTimer codeTimer = new CodeCountDownTimer(60 * 1000, 1000);

    /**
     * Only afterTextChanged does work: after every edit of the phone field it re-evaluates the
     * get-code button.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateGetCodeButton();
        }
    };

    /**
     * 重置验证码计时状态
     */
    private void resetCodeTimer() {
        // The flag is cleared by hand because CountDownTimer.cancel() does not call onFinish.
        // Without this, updateGetCodeButton would keep skipping.
        codeTimer.setRunning(false);
        codeTimer.cancel();

        updateGetCodeButton();
    }

    /**
     * 通过手机号码最大长度判断是否可点击获取验证码
     */
    private void updateGetCodeButton() {
        // The length must equal exactly 11 after trimming. For example, "13800138000" enables the
        // button, while 10 or 12 characters disable it. Nothing changes while the countdown runs.
        int len = etPhone.getText().toString().trim().length();
        if (!codeTimer.isRunning()) {
            if (len == 11) {
                btnGetCode.setEnabled(true);
                btnGetCode.setTextColor(getResources().getColor(R.color.white));
                btnGetCode.setBackground(getResources().getDrawable(R.drawable.shape_color_2dp_ffa847));
            } else {
                btnGetCode.setEnabled(false);
                btnGetCode.setTextColor(getResources().getColor(R.color.color_B3FFFFFF));
                btnGetCode.setBackground(getResources().getDrawable(R.drawable.shape_color_2dp_fcd297));
            }
        }
    }

    /**
     * 请求后台获取短信验证码
     */
    private void requestSmsCode() {
        // Reads the same trimmed value that onClick already checked for emptiness.
        String phone = etPhone.getText().toString().trim();
        // Each callback below hides this indicator, whether it succeeds or fails.
        activity.showLoading();
        ApiClient.getInstance().getApiService().getSmsCode(phone)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean model) {
                        activity.dismissLoading();

                        ToastUtils.show(model.msg);
                        // 启动短信验证码计时器
                        codeTimer.start();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        activity.dismissLoading();

                        // Resetting after a failure makes the button usable again, subject to the
                        // phone length.
                        resetCodeTimer();
                        // Codes 300–399 show the server's message; any other code shows a generic
                        // retry prompt. For example, 302 shows msg and 500 shows the prompt.
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("请求失败，请重试");
                        }
                    }


                });
    }

    /**
     * Receives values already trimmed and checked non-empty by onClick; it adds no checks of its
     * own.
     */
    private void submit(String phone, String verifyCode) {
        activity.showLoading();
        ApiClient.getInstance().getApiService()
                .submitShareholder(phone, verifyCode)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean model) {
                        activity.dismissLoading();

                        ToastUtils.show(model.msg);
                        // The confirm listener runs before dismissal, and the popup closes only
                        // when popupInfo.autoDismiss is true.
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                        if (popupInfo.autoDismiss) {
                            dismiss();
                        }


                    }

                    @Override
                    public void onFail(int code, String msg) {
                        activity.dismissLoading();

                        // This path also accepts 3000–3999. For example, 3005 shows the server
                        // message, while 500 or 4001 show the generic prompt.
                        if ((code >= 300 && code < 400) || (code >= 3000 && code < 4000)) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("请求失败，请重试");
                        }
                    }

                });
    }

    @Override
    protected int getImplLayoutId() {
        // This layout must contain every id that initViews looks up.
        return R.layout.popup_shareholder;
    }
}
