/*
 * Shows the member's bonus balance and lets them request a withdrawal of part of it. On start it
 * disables the submit button, then loads the balance from the server and stores it in the
 * inherited user object. The amount watcher reads that stored balance to decide whether the typed
 * amount is allowed. Submitting opens a payment-password popup; the password and the amount typed
 * at that moment go to the withdraw request, whose reply updates the stored balance and clears the
 * field. Leaving the page goes to MainActivity first when the intent carried EXTRA_IS_NOTIFY true.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.DrawingCashBean;
import com.yb315.ct.bean.MyResMoneyBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.ui.dialog.PayInputPopupView;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.util.StringUtils;
import com.yb315.ct.weiget.DecimalInputFilter;

public class MyBonusActivity extends BaseActivity {
    @BindView(R.id.tv_res_money)
    TextView tv_res_money;
    @BindView(R.id.tv_all_bonus_money)
    TextView tv_all_bonus_money;
    @BindView(R.id.tv_take_res_money)
    TextView tv_take_res_money;
    @BindView(R.id.et_money)
    EditText et_money;
    @BindView(R.id.bt_login)
    Button bt_login;
    @BindView(R.id.tv_divided_doposit)
    TextView tv_divided_doposit;

    private PayInputPopupView payPopup;
    private boolean isNotify;

    /**
     * Opens the page without EXTRA_IS_NOTIFY, so isNotify stays false and leaving simply finishes.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyBonusActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds an intent that can be started from a non-activity context, hence
     * FLAG_ACTIVITY_NEW_TASK; the extra it carries makes exitPage open MainActivity before
     * finishing.
     */
    public static Intent createIntent(Context context, boolean isNotify) {
        Intent intent = new Intent(context, MyBonusActivity.class);
        intent.putExtra("EXTRA_IS_NOTIFY", isNotify);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true);
        // Below API 23 dark status-bar icons are not available, so the white bar is given 0.3
        // alpha instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_bonus;
    }

    @Override
    protected void initView() {
        showTitle("我的分红", false);
        setRightIconListener(R.mipmap.icon_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletFlowActivity.start(MyBonusActivity.this);
            }
        });
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        isNotify = getIntent().getBooleanExtra("EXTRA_IS_NOTIFY", false);
        setListeners();
        // Called with 0 so the button starts disabled before any balance is loaded or any amount
        // is typed.
        updateSubmitButton(0.);
        loadBonusData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running page replaces the flag, and only one carrying true
        // reloads the balance.
        isNotify = intent.getBooleanExtra("EXTRA_IS_NOTIFY", false);
        if (isNotify) {
            loadBonusData();
        }
    }

    private void setListeners() {
        et_money.setFilters(new InputFilter[]{new DecimalInputFilter()});
        et_money.addTextChangedListener(moneyWatcher);
        // The retry action shown after a failed load repeats the full balance request.
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBonusData();
            }
        });
    }

    /**
     * Enabled only when 0 < amount <= stored withdrawable balance. For example, with a balance of
     * "50.00", 50 and 0.5 are allowed and 0 and 50.01 are rejected. The balance is parsed from
     * user on every call, so it must hold a numeric string.
     */
    private void updateSubmitButton(double curWithDrawMoney) {
        double maxWithDrawMoney = Double.parseDouble(user.getMemberWalletMoney());//最大可提现金额
        if (curWithDrawMoney == 0 || curWithDrawMoney > maxWithDrawMoney) {//当前金额输入为0或者当前金额大于最大可提现金额
            bt_login.setEnabled(false);
            bt_login.setBackground(getResources().getDrawable(R.drawable.shape_color_5dp_fcd297));
        } else {
            bt_login.setEnabled(true);
            bt_login.setBackground(getResources().getDrawable(R.drawable.selector_5dp));
        }
    }

    TextWatcher moneyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty or blank text counts as 0, which updateSubmitButton treats as not allowed.
            String curInputMoney = s.toString().trim();
            double curWithDrawMoney = 0d;
            if (!StringUtils.isEmpty(curInputMoney)) {
                curWithDrawMoney = Double.parseDouble(curInputMoney);
            }
            updateSubmitButton(curWithDrawMoney);
        }
    };

    public void loadBonusData() {
        // Both the dialog and the page loading state are shown; success ends with state 0 and
        // failure with state 2, whose retry listener calls this method again.
        showLoading();
        showLoadingState();
        addDisposable(ApiClient.getInstance().getApiService()
                .getResMoney()
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<MyResMoneyBean>() {
                    @Override
                    public void onSuccess(MyResMoneyBean model) {
                        dismissLoading();
                        showBonusInfo(model);
                        setLoadingState(0);
                    }

                    @Override
                    public void onFail(int errCode, String errStr) {
                        dismissLoading();
                        setLoadingState(2);
                        // Codes 300 to 399 show the server's own message, e.g. 302 shows errStr,
                        // while any other code such as 500 shows the generic retry text.
                        if (errCode >= 300 && errCode < 400) {
                            ToastUtils.show(errStr);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                })
        );
    }

    private void showBonusInfo(MyResMoneyBean myResMoneyBean) {
        // A null model changes nothing. Otherwise balance and total bonus are written into user
        // and saved before display, so later amount checks compare against this balance; the
        // button state itself is only recomputed on the next text change.
        if (myResMoneyBean != null) {
            user.setMemberWalletMoney(myResMoneyBean.res_money);
            user.setMemberAllBonus(myResMoneyBean.all_bonus_money);
            user.save();
            tv_res_money.setText("￥" + user.getMemberWalletMoney());
            tv_all_bonus_money.setText("累计分红￥" + user.getMemberAllBonus());
            tv_take_res_money.setText("可提现余额￥" + user.getMemberWalletMoney() + "元");
            tv_divided_doposit.setText("待返还押金￥" + myResMoneyBean.divided_doposit);
        }
    }

    @OnClick(R.id.bt_login)
    void onClick(View view){
        if(view.getId() == R.id.bt_login){
            showWithdrawDialog();
        }
    }

    public void showWithdrawDialog() {
        // Calling this while the popup is showing closes it instead of opening a second one.
        if (payPopup != null && payPopup.isShow()) {
            payPopup.dismiss();
            payPopup = null;
            return;
        }

        payPopup = (PayInputPopupView) new XPopup.Builder(this)
                .hasShadowBg(false)
                .asCustom(new PayInputPopupView(this))
                .show();

        payPopup.setPayClickListener(new PayInputPopupView.PayInputListener() {
            @Override
            public void onPasswordInput(String password) {//输入支付密码
                payPopup.dismiss();
                // The amount is read from et_money when the password is entered, not when the
                // popup opened.
                withdraw(et_money.getText().toString().trim(), password);
            }

            @Override
            public void onClose() {
                payPopup.dismiss();
            }

            @Override
            public void onForgetPassword() {
                PersonalModifySafePswActivity.start(MyBonusActivity.this);
            }
        });
    }

    private void withdraw(String money, String password) {
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService()
                .withdraw(money, password)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<DrawingCashBean>() {
                    @Override
                    public void onSuccess(DrawingCashBean model) {
                        dismissLoading();
                        // The reply's money becomes the new stored balance. Clearing et_money
                        // afterwards fires the watcher with 0, which disables the button until a
                        // new amount is typed.
                        user.setMemberWalletMoney(model.money);
                        user.save();
                        tv_res_money.setText("￥" + user.getMemberWalletMoney());
                        tv_take_res_money.setText("可提现余额￥" + user.getMemberWalletMoney() + "元");
                        et_money.setText("");
                        ToastUtils.show("提现申请成功，请等待审核");
                    }

                    @Override
                    public void onFail(int errCode, String errStr) {
                        dismissLoading();
                        // Same split as the balance load: 300 to 399 shows errStr, other codes the
                        // generic withdrawal failure text; the field and the stored balance are
                        // left as they were.
                        if (errCode >= 300 && errCode < 400) {
                            ToastUtils.show(errStr);
                        } else {
                            ToastUtils.show("提现失败，请重试");
                        }
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        // exitPage runs before the default back handling, so MainActivity is started first when
        // isNotify is true.
        exitPage();
        super.onBackPressed();
    }

    private void exitPage() {
        // With isNotify true MainActivity is opened before this page finishes, so leaving leads
        // there.
        if (isNotify) {
            MainActivity.start(MyBonusActivity.this);
            finish();
        } else {
            finish();
        }
    }
}
