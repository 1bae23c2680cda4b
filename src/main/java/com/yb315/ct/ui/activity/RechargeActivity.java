/*
 * Runs an online recharge screen. Recharge tiers are loaded from the server into a three-column
 * grid, and the first tier is selected automatically. The user picks a customer through
 * CustomerSelectActivity, whose result comes back in onActivityResult. The user then pays with a
 * password entered in a popup, or scans a code with the camera after the permission check. Both
 * payment paths post the tier id and the customer's user id. On success they write the returned
 * balance into the customer shown in the header. The fields rechargeList, selectedRecharge and
 * customer are shared by the adapter, the click handlers and the network callbacks.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.LayoutHelper;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.CustomerBean;
import com.yb315.ct.bean.RechargeBean;
import com.yb315.ct.bean.RechargeDataBean;
import com.yb315.ct.bean.RechargeFinishBean;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.ui.dialog.PayInputPopupView;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.RxSchedulers;

import java.util.LinkedList;
import java.util.List;

import www.linwg.org.lib.LCardView;

/**
 * 在线充值
 *
 */
public class RechargeActivity extends BaseActivity {

    @BindView(R.id.rv_recharge)
    RecyclerView rv_recharge;
    @BindView(R.id.lcv_recharge)
    LCardView lcv_recharge;
    @BindView(R.id.ly_customer_wallet)
    LinearLayout ly_customer_wallet;
    @BindView(R.id.tv_customer_name)
    TextView tv_customer_name;
    @BindView(R.id.tv_customer_res_money)
    TextView tv_customer_res_money;

    /**
     * Null until a customer selection returns. While null, the header shows a placeholder and both
     * pay and scan are refused.
     */
    private CustomerBean customer;
    private PayInputPopupView payPopup;

    /**
     * 扫码
     *
     */
    private static final int REQ_CODE_SCAN = 1;

    private DelegateAdapter delegateAdapter;
    /**
     * A raw list handed to the DelegateAdapter, and it holds only rechargeAdapter.
     */
    private LinkedList adapters;

    private List<RechargeBean> rechargeList;
    private RechargeAdapter rechargeAdapter;
    /**
     * Set to the first tier on each successful load and replaced on each grid tap. The adapter
     * compares it to each item by id to decide the highlight.
     */
    private RechargeBean selectedRecharge;

    /**
     * 类型
     *
     */
    private final int initialType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        showTitle("在线充值", false);
        setRightIconListener(R.mipmap.icon_recharge_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeRecordActivity.start(RechargeActivity.this);
            }
        });
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateCustomerInfo();
        initRecyclerView();
        bindRefresh();
        // The same "asc" order argument is used by the retry listener in bindRefresh.
        loadSettings("asc");
    }

    private void initRecyclerView() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        rv_recharge.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        rv_recharge.setAdapter(delegateAdapter);
        adapters = new LinkedList();

        GridLayoutHelper gridLayoutHelper
                = new GridLayoutHelper(3);
        gridLayoutHelper.setAutoExpand(false);
        gridLayoutHelper.setGap(DensityUtils.dp2px(this, 10f));
        rechargeAdapter = new RechargeAdapter(gridLayoutHelper);
        adapters.add(rechargeAdapter);
        delegateAdapter.setAdapters(adapters);
    }

    private void bindRefresh() {
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSettings("asc");
            }
        });
    }

    private void updateCustomerInfo() {
        // The text, wallet visibility and card margin are all recomputed from the current
        // customer, so this can be called again after each selection or balance change.
        boolean hasCustomer = customer != null;
        tv_customer_res_money.setText(hasCustomer ? customer.money : "");
        tv_customer_name.setText(hasCustomer ? customer.user_nickname : "请输入顾客信息");
        ly_customer_wallet.setVisibility(hasCustomer ? View.VISIBLE : View.GONE);

        // A new LinearLayout.LayoutParams is copied from the card's current params, because only
        // the top margin changes: -3dp with a customer and 4dp without.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(lcv_recharge.getLayoutParams());
        layoutParams.setMargins(0, hasCustomer ? DensityUtils.dp2px(this, -3f) : DensityUtils.dp2px(this, 4f), 0, 0);
        lcv_recharge.setLayoutParams(layoutParams);
    }

    /**
     * Pay and scan need a tier and a customer first. The customer card opens selection with request code
     * 0, which matches case 0 in onActivityResult.
     */
    @OnClick({R.id.lcv_customer, R.id.bt_money_pay, R.id.bt_scan})
    void onClick(View v){
        switch (v.getId()) {
            case R.id.lcv_customer:
                CustomerSelectActivity.start(this, 0);
                break;
            case R.id.bt_scan:
                // The tier is checked before the customer, so with neither chosen the user sees
                // the tier message first.
                if (selectedRecharge == null) {
                    ToastUtils.show("请先选择充值金额");
                } else if (customer != null){
                    requestScanPermission();
                }else{
                    ToastUtils.show("请先选择顾客");
                }
                break;
            case R.id.bt_money_pay:
                if (selectedRecharge == null) {
                    ToastUtils.show("请先选择充值金额");
                } else if (customer != null){
                    showPayPopup();
                }else{
                    ToastUtils.show("请先选择顾客");
                }
                break;
        }
    }

    /**
     * If a popup exists and payPopup.isShow() is true, it is passed to dismiss() and dropped. Otherwise a new
     * popup is built and stored with its listener.
     */
    public void showPayPopup() {
        if (payPopup != null && payPopup.isShow()) {
            payPopup.dismiss();
            payPopup = null;
        }else {
            payPopup = (PayInputPopupView) new XPopup.Builder(this)
                    .hasShadowBg(false).asCustom(new PayInputPopupView(this)).show();
            payPopup.setPayClickListener(new PayInputPopupView.PayInputListener() {
                @Override
                public void onPasswordInput(String text) {
                    payPopup.dismiss();
                    // Reads selectedRecharge and customer when the password is entered, not when
                    // the popup was opened.
                    submitRecharge(text, selectedRecharge.id, customer.user_id);
                }

                @Override
                public void onClose() {
                    payPopup.dismiss();
                }

                @Override
                public void onForgetPassword() {
                    // The popup is not dismissed here, so it stays open while the safe-password
                    // screen is shown.
                    PersonalModifySafePswActivity.start(RechargeActivity.this);
                }
            });
        }
    }

    private void loadSettings(final String order) {
        showLoading();
        // Success ends this state with setLoadingState(0), and failure ends it with
        // hideLoadingState().
        showLoadingState();
        addDisposable(ApiClient.getInstance().getApiService().getRechargeSettings(order)
                .compose(RxSchedulers.<RechargeDataBean>ioToMainTransformer())
                .subscribeWith(new ApiCallback<RechargeDataBean>() {
                    @Override
                    public void onSuccess(RechargeDataBean response) {
                        dismissLoading();
                        setLoadingState(0);
                        rechargeList = response.setting_list;
                        // A null or empty list hides the tier card and leaves selectedRecharge
                        // unchanged.
                        if (rechargeList != null && rechargeList.size() > 0) {
                            lcv_recharge.setVisibility(View.VISIBLE);
                            // Every successful load, including a retry, resets the selection to
                            // the first tier before the grid is redrawn.
                            selectedRecharge = rechargeList.get(0);
                            rechargeAdapter.notifyDataSetChanged();
                        } else {
                            lcv_recharge.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        hideLoadingState();
                        // Codes 300 to 399 show the server's message, while other codes show a
                        // generic retry text; for example, code 301 shows msg and code 500 shows
                        // the generic text.
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not RESULT_OK is ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 顾客选择
                case 0:
                    // The selected customer is read from the EXTRA_SELECT_CUSTOMER extra before
                    // the header is refreshed.
                    customer = data.getParcelableExtra("EXTRA_SELECT_CUSTOMER");
                    updateCustomerInfo();
                    break;
                case REQ_CODE_SCAN:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle == null) {
                            ToastUtils.show("扫描失败，请重试");
                            return;
                        }
                        // result_type 1 carries the scanned text in result_string, and 2 means the
                        // scan failed; any other value does nothing.
                        if (bundle.getInt("result_type") == 1) {
                            String result = bundle.getString("result_string");
                            // Uses the tier and customer that were checked in onClick before the
                            // scan started.
                            submitScanRecharge(result, selectedRecharge.id, customer.user_id);
                        } else if (bundle.getInt("result_type") == 2) {
                            ToastUtils.show("扫描失败，请重试");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The grid's only section. Item count and content come from rechargeList, and the layout comes
     * from the GridLayoutHelper passed in.
     */
    class RechargeAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        public RechargeAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRechargeViewHolder((RechargeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRechargeViewHolder(parent, viewType);
        }

        /**
         * Any viewType other than 0 returns null, but getItemViewType only ever returns 0.
         */
        public RechargeViewHolder createRechargeViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    View view = LayoutInflater.from(RechargeActivity.this).inflate(R.layout.item_recharge, parent, false);
                    return new RechargeViewHolder(view);
            }
            return null;
        }

        public void bindRechargeViewHolder(RechargeViewHolder holder, int position) {
            final RechargeBean recharge = rechargeList.get(position);
            // Double.parseDouble throws for a null or non-numeric string, so binding needs both
            // recharge and gift_money to be numeric text.
            double money = Double.parseDouble(recharge.recharge);
            double giftMoney = Double.parseDouble(recharge.gift_money);
            // The raw strings are displayed unchanged; for example, recharge "100" and gift_money
            // "10" show as "￥100" and "送10元".
            holder.moneyText.setText("￥" + (recharge.recharge));
            holder.giftText.setText("送" + recharge.gift_money + "元");
            // selectedRecharge is non-null here, because binding happens only for a non-empty
            // list, and the load sets the selection before notifying.
            final boolean isSelected = selectedRecharge.id == recharge.id;
            holder.itemView.setBackground(isSelected ? getResources().getDrawable(R.drawable.shape_color_5dp_ffa847)
                    : getResources().getDrawable(R.drawable.shape_color_while_stroke_bfbfbf_5dp));
            holder.moneyText.setTextColor(isSelected ? getResources().getColor(R.color.white)
                    : getResources().getColor(R.color.color_999999));
            holder.giftText.setTextColor(isSelected ? getResources().getColor(R.color.white)
                    : getResources().getColor(R.color.color_999999));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedRecharge = recharge;
                    // Every item is rebound, so the previously selected tile loses its highlight
                    // and the tapped one gains it.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return initialType;
        }

        @Override
        public int getItemCount() {
            // A null list before the first load yields zero items, so no binding happens.
            return rechargeList == null ? 0 : rechargeList.size();
        }
    }

    static class RechargeViewHolder extends RecyclerView.ViewHolder {

        TextView moneyText;
        TextView giftText;

        public RechargeViewHolder(View itemView) {
            super(itemView);
            moneyText = itemView.findViewById(R.id.tv_money_number);
            giftText = itemView.findViewById(R.id.tv_give_money_number);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * 充值
     *
     * @param password
     * @param rechargeId
     * @param userId
     */
    private void submitRecharge(String password, final int rechargeId, final int userId) {
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().recharge(password, rechargeId, userId)
                .compose(RxSchedulers.<RechargeFinishBean>ioToMainTransformer())
                .subscribeWith(new ApiCallback<RechargeFinishBean>() {
                    @Override
                    public void onSuccess(RechargeFinishBean response) {
                        dismissLoading();

                        ToastUtils.show("充值成功");
                        // The balance is applied only if the same customer and tier are still
                        // selected. For example, if the customer was switched while the request
                        // was pending, the new customer does not receive the old customer's
                        // balance.
                        if (userId == customer.user_id && rechargeId == selectedRecharge.id) {
                            customer.money = response.money;
                            updateCustomerInfo();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("充值失败，请重试");
                        }
                    }
                }));
    }

    /**
     * 请求扫码所需权限
     *
     */
    private void requestScanPermission() {
        // If the camera group is already granted, the scan starts at once. Otherwise a runtime
        // request starts the scan on grant, and a denial does nothing.
        if (!AndPermission.hasPermissions(this, Permission.Group.CAMERA)) {
            AndPermission.with(this)
                    .runtime()
                    .permission(Permission.Group.CAMERA)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            startScan();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(@NonNull List<String> data) {
                        }
                    })
                    .start();
        } else {
            startScan();
        }
    }

    /**
     * 开始扫码
     *
     */
    private void startScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // The outcome returns to onActivityResult under REQ_CODE_SCAN.
        startActivityForResult(intent, REQ_CODE_SCAN);
    }

    /**
     * The scanned string replaces the password, and the result handling is the same as in
     * submitRecharge.
     */
    private void submitScanRecharge(String scanNumber, final int rechargeId, final int userId) {
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().scanRecharge(scanNumber, rechargeId, userId)
                .compose(RxSchedulers.<RechargeFinishBean>ioToMainTransformer())
                .subscribeWith(new ApiCallback<RechargeFinishBean>() {
                    @Override
                    public void onSuccess(RechargeFinishBean response) {
                        dismissLoading();
                        ToastUtils.show("充值成功");
                        if (userId == customer.user_id && rechargeId == selectedRecharge.id) {
                            customer.money = response.money;
                            updateCustomerInfo();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("充值失败，请重试");
                        }
                    }
                }));
    }

    /**
     * The intent carries no extras, so the screen always begins with no customer.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, RechargeActivity.class);
        context.startActivity(intent);
    }

}
