/*
 * Shows the payment detail of one order and collects the rest of its payment through the
 * customer's wallet, an offline password payment or a scanned code. The order id and change count
 * arrive in the launching intent; the detail is fetched, stored in orderDetail, rendered, and used
 * to label the confirm button. On confirm, the wallet switch decides the path. With it on, the
 * customer's safe code is checked first, then either the wallet pays directly or a pay-type choice
 * follows. With it off, a payment password or a scan follows. A successful payment returns
 * RESULT_OK with the order id to the caller.
 */
package com.yb315.ct.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.suke.widget.SwitchButton;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.BaseResponseBean;
import com.yb315.ct.bean.OrderPayDetailBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.util.StringUtils;
import com.yb315.ct.ui.dialog.PayInputPopupView;
import com.yb315.ct.ui.dialog.PayPopupView;
import com.yb315.ct.ui.dialog.TitleEditMoneyPopupView;

import java.util.List;

import www.linwg.org.lib.LCardView;

/**
 * 订单收款
 */

public class OrderPayActivity extends BaseActivity {

    /**
     * Read from EXTRA_OID with -1 when absent; every detail, reload and payment request sends this
     * value.
     */
    private int orderId;
    /**
     * Starts from the intent (default 0) but is replaced by change_num from each loaded detail;
     * every payment request sends it.
     */
    private int changeNum;
    /**
     * Null until the first detail request succeeds; the submit, refresh and payment paths check it
     * before use.
     */
    private OrderPayDetailBean orderDetail;
    @BindView(R.id.tv_order_code)
    TextView tv_order_code;
    @BindView(R.id.tv_order_ctime)
    TextView tv_order_ctime;
    @BindView(R.id.tv_subtotal)
    TextView tv_subtotal;
    @BindView(R.id.tv_remark)
    TextView tv_remark;
    @BindView(R.id.tv_wallet_res_money)
    TextView tv_wallet_res_money;
    @BindView(R.id.tv_wallet_can_pay_money)
    TextView tv_wallet_can_pay_money;
    @BindView(R.id.tv_real_money)
    TextView tv_real_money;
    @BindView(R.id.sb_pay)
    SwitchButton sb_pay;
    @BindView(R.id.bt_sure)
    Button bt_sure;
    @BindView(R.id.lcv_use_wallet)
    LCardView lcv_use_wallet;
    @BindView(R.id.ly_remark)
    LinearLayout ly_remark;
    @BindView(R.id.iv_real_money_edit)
    ImageView iv_real_money_edit;

    /**
     * These popup references let a repeated call close an open popup instead of stacking a second
     * one.
     */
    private BasePopupView payTypePopup;
    private BasePopupView payPasswordPopup;
    private PayInputPopupView passwordPopup;

    /**
     * Set only after verifySafePassword succeeds. Offline and scan payments send it when the
     * wallet switch is on; otherwise they send an empty string.
     */
    private String safePassword = "";//钱包安全码

    /**
     * Started for a result; finishWithResult later hands back RESULT_OK with the same EXTRA_OID
     * key.
     */
    public static void start(Activity activity, int orderId,int changeNum,int requestCode) {
        Intent intent = new Intent(activity, OrderPayActivity.class);
        intent.putExtra("EXTRA_OID", orderId);
        intent.putExtra("EXTRA_CHANGE_NUM", changeNum);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_pay;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // Dark status-bar icons need API 23, so older versions get a 0.3 alpha bar instead of
        // relying on the dark font setting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        showTitle("订单收款", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        // With no extra the id stays -1, and that value is still passed to loadData below.
        orderId = intent.getIntExtra("EXTRA_OID", -1);
        changeNum = intent.getIntExtra("EXTRA_CHANGE_NUM", 0);
        initListeners();
        loadData(orderId);
    }

    private void initListeners() {
        sb_pay.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                refreshPayState(isChecked);
            }
        });
        iv_real_money_edit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Passes the current detail, whose edit_money prefills the amount dialog.
                showEditMoneyDialog(orderDetail);
            }
        });
    }

    @OnClick({R.id.bt_sure})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_sure:
                submitPayment();
                break;
            default:
                break;
        }
    }

    /**
     * Shows both the loading overlay and the loading state. Flows that already show loading, such
     * as updateOrderMoney, call requestOrderDetail directly.
     */
    private void loadData(final int orderId) {
        showLoading();
        showLoadingState();
        //请求订单详情
        requestOrderDetail(orderId);
    }

    private void requestOrderDetail(int orderId) {
        addDisposable(ApiClient.getInstance().getApiService().getOrderPayDetail(orderId)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<OrderPayDetailBean>() {
                    @Override
                    public void onSuccess(OrderPayDetailBean bean) {
                        dismissLoading();
                        orderDetail = bean;
                        showOrderDetail();
                        // Runs after showOrderDetail because that method may change the switch,
                        // and the button label must follow the switch's final state.
                        refreshPayState(sb_pay.isChecked());
                        setLoadingState(0);
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        dismissLoading();
                        setLoadingState(2);
                        // The network calls here share one error rule: codes 300–399 show the
                        // server's message; anything else shows fixed text.
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    private void showOrderDetail() {
        if (orderDetail != null) {
            // The server's change_num overrides the intent value, so later payments send the count
            // from the latest detail.
            changeNum = orderDetail.change_num;
            tv_order_code.setText(orderDetail.code_id);
            tv_order_ctime.setText(orderDetail.ctime);
            tv_subtotal.setText(orderDetail.res_money);
            if (StringUtils.isEmpty(orderDetail.remark)) {
                ly_remark.setVisibility(View.GONE);
                tv_remark.setText("");
            } else {
                ly_remark.setVisibility(View.VISIBLE);
                tv_remark.setText(orderDetail.remark);
            }
            // has_wallet equal to 1 shows the wallet card and turns the switch on; any other value
            // hides the card and turns the switch off.
            if (orderDetail.has_wallet==1) {
                lcv_use_wallet.setVisibility(View.VISIBLE);
                tv_wallet_res_money.setText("(剩余￥" + orderDetail.user_money + ")");
                tv_wallet_can_pay_money.setText("支付￥ " + orderDetail.use_wallet_money);
                sb_pay.setChecked(true);
            }else{
                lcv_use_wallet.setVisibility(View.GONE);
                tv_wallet_res_money.setText("");
                tv_wallet_can_pay_money.setText("");
                sb_pay.setChecked(false);
            }
            // A zero wallet balance overrides the branch above: the card is hidden and the switch
            // turned off even when has_wallet is 1.
            if( Double.parseDouble(orderDetail.user_money)==0 ){
                lcv_use_wallet.setVisibility(View.GONE);
                sb_pay.setChecked(false);
            }
            tv_real_money.setText("￥"+orderDetail.edit_money);
        }
    }

    /**
     * Picks the confirm label from is_complete and the remainder outside the wallet. Example with
     * is_complete 0, no_wallet_res_money "50.00" and need_money "20.00": switch on gives
     * 还需收款￥20.00, switch off gives 还需收款￥50.00. With is_complete 1 and the switch on, the label is
     * 完成收款. A zero remainder gives 完成收款 in both cases. Values 2 and 3 leave the label as it was.
     */
    private void refreshPayState(boolean isUseSwitch) {
        if (orderDetail != null) {
            double resMoney = Double.parseDouble(orderDetail.no_wallet_res_money);
            switch (orderDetail.is_complete) {
                case 0:
                    if (resMoney==0){
                        bt_sure.setText("完成收款");
                    }else {
                        bt_sure.setText("还需收款￥" + (isUseSwitch ? orderDetail.need_money : orderDetail.no_wallet_res_money));
                    }
                    break;
                case 1:
                    if (resMoney==0){
                        bt_sure.setText("完成收款");
                    }else {
                        bt_sure.setText(isUseSwitch ? "完成收款" : "还需收款￥" + orderDetail.no_wallet_res_money);
                    }
                    break;
                case 2:
                    break;
                case 3:
                    break;
            }
            // Reads the switch itself rather than the parameter, showing 支付￥0.00 whenever it is
            // off.
            tv_wallet_can_pay_money.setText(sb_pay.isChecked() ? "支付￥" + orderDetail.use_wallet_money : "支付￥0.00");
        }
    }

    //提交支付
    private void submitPayment() {
        if (orderDetail != null) {
            // isLastPay is true only when is_complete is 1 and either nothing remains outside the
            // wallet or the wallet switch is on. In every other case, wallet verification leads to
            // the pay-type dialog instead of a direct wallet payment.
            double resMoney = Double.parseDouble(orderDetail.no_wallet_res_money);
            //判断是否是最后一笔
            boolean isLastPay = false;
            switch (orderDetail.is_complete) {
                case 0:
                    break;
                case 1:
                    if (resMoney == 0) {
                        isLastPay = true;
                    } else {
                        isLastPay = sb_pay.isChecked();
                    }
                    break;
                case 2:
                    break;
            }

            // The switch picks the route: on goes through safe-code verification; off goes to a
            // password dialog or the pay-type choice.
            if (sb_pay.isChecked()) {
                //需要钱包支付
                showSafePasswordDialog(orderDetail.user_id, isLastPay);

            } else {
                //不需要钱包支付
                if (resMoney == 0) {
                    // With nothing left to collect outside the wallet, the pay-type choice is
                    // skipped and the offline password is asked for directly.
                    showPayPasswordDialog();
                } else {
                    showPayTypeDialog();
                }
            }
        }
    }

    public void showSafePasswordDialog(final int userId, final boolean isLastPay) {
        // A call while the earlier popup passes isShow() closes it and returns without opening a new
        // one, so a repeated tap toggles.
        if (passwordPopup != null && passwordPopup.isShow()) {
            passwordPopup.dismiss();
            passwordPopup = null;
            return;
        }
        PayInputPopupView inputPopupView = new PayInputPopupView(this, "请顾客提供钱包密码进行密码验证", true);
        // The listener is attached after show(); the popup stays open until verifySafePassword
        // succeeds or the user closes it.
        passwordPopup = (PayInputPopupView) new XPopup.Builder(this)
                .hasShadowBg(false)
                .asCustom(inputPopupView).show();
        passwordPopup.setPayClickListener(new PayInputPopupView.PayInputListener() {
            @Override
            public void onForgetPassword() {
            }

            @Override
            public void onPasswordInput(String password) {
                verifySafePassword(userId, password, isLastPay);
            }

            @Override
            public void onClose() {
                // Only dismisses, keeping the reference; isShow() then reports false, so the next
                // call builds a fresh popup.
                passwordPopup.dismiss();
            }
        });
    }

    //选择支付方式
    private void showPayTypeDialog() {
        // Uses the same toggle rule as the safe-code popup: a call while it is shown only closes
        // it.
        if (payTypePopup != null && payTypePopup.isShow()) {
            payTypePopup.dismiss();
            payTypePopup = null;
            return;
        }
        PayPopupView payPopupView = new PayPopupView(this);
        payTypePopup = new XPopup.Builder(this)
                .hasShadowBg(false)
                .asCustom(payPopupView).show();
        payPopupView.setOnSelectListener(new PayPopupView.PaySelectListener() {
            @Override
            public void onMoneyPay() {
                // Cash payment continues with the payment password. The pay-type popup is closed
                // and cleared so that a later call builds a new one.
                showPayPasswordDialog();
                payTypePopup.dismiss();
                payTypePopup = null;
            }

            @Override
            public void onScan() {
                // Scanning first needs camera permission. The popup closes at once while the
                // permission request continues on its own.
                requestScanPermission();
                payTypePopup.dismiss();
                payTypePopup = null;
            }
        });
    }

    public void showPayPasswordDialog() {
        if (payPasswordPopup != null && payPasswordPopup.isShow()) {
            payPasswordPopup.dismiss();
            payPasswordPopup = null;
            return;
        }
        PayInputPopupView payInputPopupView = new PayInputPopupView(this);
        payPasswordPopup = new XPopup.Builder(this)
                .hasShadowBg(false)
                .asCustom(payInputPopupView).show();
        payInputPopupView.setPayClickListener(new PayInputPopupView.PayInputListener() {
            @Override
            public void onForgetPassword() {
                // Opens the screen for changing the safe password and leaves this popup open.
                PersonalModifySafePswActivity.start(OrderPayActivity.this);
            }


            @Override
            public void onPasswordInput(String password) {
                // The popup is closed before the request, so after a failure the user must tap
                // confirm again.
                payPasswordPopup.dismiss();
                payPasswordPopup = null;
                //付款接口
                if (orderDetail != null) {
                    // With the switch on, the request sends isWallet 1 with the verified safe
                    // code; otherwise it sends 0 and an empty code. Both send the wallet balance
                    // user_money.
                    if (sb_pay.isChecked()) {   //使用钱包支付
                        submitOfflinePayment(password, orderId, 1, safePassword, orderDetail.user_money,changeNum);
                    } else {
                        submitOfflinePayment(password, orderId, 0, "", orderDetail.user_money,changeNum);
                    }
                } else {
                    ToastUtils.show("无法请求接口，请重新刷新界面");
                }
            }

            @Override
            public void onClose() {
                payPasswordPopup.dismiss();
                payPasswordPopup = null;
            }
        });
    }

    private void requestScanPermission() {
        // Missing camera permission is requested at runtime, and scanning starts only once it is
        // granted. A denial does nothing, so no scanner opens.
        if (!AndPermission.hasPermissions(this, Permission.Group.CAMERA)) {
            AndPermission.with(this)
                    .runtime()
                    .permission(Permission.Group.CAMERA)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> grantPermissions) {
                            startScan();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(@NonNull List<String> deniedPermissions) {
                        }
                    })
                    .start();
        } else {
            startScan();
        }
    }

    /**
     * 开始扫码
     */
    private void startScan() {
        Intent intent = new Intent(OrderPayActivity.this, CaptureActivity.class);
        // Request code 0 is what onActivityResult uses to recognise a scanner result.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        //处理扫描结果
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        ToastUtils.show("扫描失败，请重试");
                        return;
                    }
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        if (orderDetail != null) {
                            if (sb_pay.isChecked()) {   //使用钱包支付
                                // The scanned code is sent with the same wallet fields as the
                                // offline path, including the stored safePassword.
                                submitScanPayment(result, orderId, 1, safePassword, orderDetail.user_money,changeNum);
                            } else {
                                submitScanPayment(result, orderId, 0, "", orderDetail.user_money,changeNum);
                            }
                        } else {
                            ToastUtils.show("无法请求接口，请重新刷新界面");
                        }
                    } else if (bundle.getInt("result_type") == 2) {
                        ToastUtils.show("扫描失败，请重试");
                    }
                }
            }
        }
    }


    //验证安全码
    private void verifySafePassword(final int userId, final String password, final boolean isLastPay) {
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().verifySafeCode(userId, password)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        // The popup is dismissed but the reference is kept, so isShow() turns
                        // false and the next call opens a new popup.
                        if (passwordPopup != null && passwordPopup.isShow()) {
                            passwordPopup.dismiss();
                        }
                        // Stored so that later offline or scan payments with the wallet switch on
                        // can send the verified code.
                        safePassword = password;
                        dismissLoading();
                        // When isLastPay is true the wallet settles the order directly; otherwise
                        // the remainder still needs a pay-type choice.
                        if (isLastPay) {
                            //调用钱包接口
                            payByWallet(orderId, safePassword, changeNum);
                        } else {
                            showPayTypeDialog();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        dismissLoading();
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("安全码验证失败，请重试");
                        }
                    }
                }));
    }

    //钱包支付
    private void payByWallet(final int orderId, final String safePwd,final int changeNum) {
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().walletPay(orderId, safePwd,changeNum)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        dismissLoading();
                        ToastUtils.show(responseBean.msg);
                        finishWithResult(orderId);
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        dismissLoading();
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("付款失败，请重试");
                        }
                        // After the toast, codes 360, 395 and 393 end the screen with a result,
                        // and 392 reloads the detail. Other failures leave the screen open for
                        // another try.
                        if (errorCode == 360 || errorCode == 395) {
                            finishWithResult(orderId);
                        } else if (errorCode == 392) {
                            loadData(OrderPayActivity.this.orderId);
                        } else if (errorCode == 393) {
                            finishWithResult(orderId);
                        }
                    }
                }));
    }

    //提交线下支付
    private void submitOfflinePayment(String payPassword, final int orderId, final int isWallet, final String safePwd, final String wMoney,final int changeNum) {
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().offlinePay(payPassword, orderId, isWallet, safePwd, wMoney,changeNum)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        dismissLoading();
                        ToastUtils.show(responseBean.msg);
                        finishWithResult(orderId);
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        dismissLoading();
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("付款失败，请重试");
                        }
                        // Uses the same branching as the wallet payment, except that the detail is
                        // reloaded on 396 instead of 392.
                        if (errorCode == 360 || errorCode == 395) {
                            finishWithResult(orderId);
                        } else if (errorCode == 393) {
                            finishWithResult(orderId);
                        } else if (errorCode == 396) {
                            loadData(OrderPayActivity.this.orderId);
                        }
                    }
                }));
    }

    //提交扫一扫支付
    private void submitScanPayment(String authCode, final int orderId, final int isWallet, final String safePwd, final String wMoney,final int changeNum) {
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().scanPay(authCode, orderId, isWallet, safePwd, wMoney,changeNum)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        dismissLoading();
                        ToastUtils.show(responseBean.msg);
                        finishWithResult(orderId);
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        dismissLoading();
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("付款失败，请重试");
                        }
                        // Scan failures branch exactly as offline failures do: finish on 360, 395
                        // or 393, reload on 396.
                        if (errorCode == 360 || errorCode == 395) {
                            finishWithResult(orderId);
                        } else if (errorCode == 393) {
                            finishWithResult(orderId);
                        } else if (errorCode == 396) {
                            loadData(OrderPayActivity.this.orderId);
                        }
                    }
                }));
    }



    /**
     * The dialog is prefilled with edit_money, and an empty confirmed amount sends no request.
     */
    private void showEditMoneyDialog(final OrderPayDetailBean orderPayDetailBean){
        TitleEditMoneyPopupView popupView = new TitleEditMoneyPopupView(this);
        popupView.setTitleAndContent("请输入金额",orderPayDetailBean.edit_money);
        popupView.setListeners(new TitleEditMoneyPopupView.OnMoneyConfirmListener() {
            @Override
            public void onConfirm(String money) {
                if (!StringUtils.isEmpty(money)){
                    updateOrderMoney(orderPayDetailBean,money);
                }
            }
        }, null);
        new XPopup.Builder(OrderPayActivity.this)
                .asCustom(popupView).show();

    }

    private void updateOrderMoney(final OrderPayDetailBean orderPayDetailBean, final String money){
        showLoading();
        // On success the loading overlay stays up, because requestOrderDetail dismisses it when
        // the refreshed detail arrives.
        addDisposable(ApiClient.getInstance().getApiService().editOrderMoney(orderPayDetailBean.id, money)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean response) {
                        //重新请求订单详情
                        requestOrderDetail(orderId);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        dismissLoading();
                        // A failed edit sets the same loading state that a failed detail load
                        // sets.
                        setLoadingState(2);
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    /**
     * Returns the order id to the activity that called start(), under the same EXTRA_OID key.
     */
    private void finishWithResult(int orderId) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_OID", orderId);
        setResult(RESULT_OK, intent);
        finish();
    }
}
