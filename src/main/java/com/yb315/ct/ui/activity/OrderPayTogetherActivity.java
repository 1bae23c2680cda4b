/*
 * Shows several orders on one screen so they can be collected together, and runs the payment steps
 * for them. initView reads the order ids, and requestOrderDetail loads them. bindOrderItems then
 * turns the response into groups for OrderGroupAdapter, and each order group holds a nested
 * OrderItemAdapter list. The confirm button goes through handlePayAction to a security-code check,
 * a pay-choice popup, a wallet password popup or a camera scan, which lead to settleOrders,
 * payByWallet or payByScanCode. These steps share orderDetail, useWallet, walletToken,
 * changeNumJson and the per-order collapse map, and every payment success ends in
 * finishWithRefresh.
 */
package com.yb315.ct.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.suke.widget.SwitchButton;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.BaseResponseBean;
import com.yb315.ct.bean.CustomerBean;
import com.yb315.ct.bean.FoodBean;
import com.yb315.ct.bean.OrderActivityInfoBean;
import com.yb315.ct.bean.OrderDetailDataBean;
import com.yb315.ct.bean.OrderMultDetaiDataBean;
import com.yb315.ct.bean.OrderServiceRechargeInfoBean;
import com.yb315.ct.bean.OrderVipCardInfoBean;
import com.yb315.ct.listener.EmptyCallbacks;
import com.yb315.ct.listener.ListenerRegistry;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.NumberUtils;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.util.StringUtils;
import com.yb315.ct.image.GlideImageLoader;
import com.yb315.ct.ui.item.OrderItemEntry;
import com.yb315.ct.ui.item.OrderGroupEntry;
import com.yb315.ct.ui.dialog.PayInputPopupView;
import com.yb315.ct.ui.dialog.PayPopupView;
import com.yb315.ct.ui.dialog.TitleEditMoneyPopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一起结算订单界面
 */
public class OrderPayTogetherActivity extends BaseActivity {


    /**
     * Starts the screen for a result under the caller's request code. The order ids go in the
     * EXTRA_OIDS extra, which initView reads back to decide which orders are loaded and paid
     * together.
     */
    public static void start(Activity activity, ArrayList<Integer> oids, int code) {
        Intent intent = new Intent(activity, OrderPayTogetherActivity.class);
        intent.putExtra("EXTRA_OIDS", oids);
        activity.startActivityForResult(intent, code);
    }

    @BindView(R.id.rv_order_state)
    RecyclerView rv_order_state;
    @BindView(R.id.bt_sure)
    AppCompatButton bt_sure;
    /**
     * Outer adapter whose rows are the OrderGroupEntry list built by bindOrderItems.
     */
    private OrderGroupAdapter groupAdapter;
    /**
     * Overwritten in initView by the intent extra, which may be null; the null check there guards
     * the loop and the join.
     */
    private ArrayList<Integer> orderIds = new ArrayList<>();
    /**
     * Per order id, true when that order's food and settlement rows are folded to zero height. Ids
     * missing from the map read as expanded through isCollapsed.
     */
    private Map<Integer, Boolean> collapsedStates = new HashMap<>();
    /**
     * Rebuilt on each successful load and cleared first, so a reload never appends to the old
     * groups.
     */
    private List<OrderGroupEntry> items = new ArrayList<>();
    /**
     * Comma-joined order ids, e.g. [12, 15] becomes "12,15". The load, reload and payment requests
     * all pass this string. It stays empty if no ids arrived.
     */
    private String orderIdsText="";
    /**
     * JSON object text mapping each order id to its change_num. It is built in bindOrderItems and
     * sent unchanged with the settle, wallet and scan payment calls.
     */
    private String changeNumJson="";
    /**
     * Whether wallet balance is applied. It starts true, is forced false when the response has no
     * wallet, and otherwise follows the wallet switch each time the wallet row binds or is
     * toggled.
     */
    private boolean useWallet=true;
    // 安全码验证相关变量
    private PayInputPopupView securityPopup;
    /**
     * Kept so that calling showPayChoicePopup while it is showing closes it instead of stacking a
     * second one; it is reset to null after each choice.
     */
    private BasePopupView payChoicePopup;
    /**
     * Kept so that calling showWalletPasswordPopup while it is showing closes it; it is reset to
     * null on input or close.
     */
    private BasePopupView walletPasswordPopup;
    /**
     * Set only after verifySafeCode succeeds. Payments send it only while useWallet is true.
     */
    private String walletToken = "";  // 验证通过的安全码，用于钱包支付

    /**
     * 设置沉浸式状态栏
     */
    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // Dark status-bar icons are only honoured from API 23 (M); below that level the bar is
        // given a 0.3 alpha on top of the white color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        // init applies the settings chained above; without it none of them take effect.
        immersionBar.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_pay_together;
    }

    @Override
    protected void initView() {
        showTitle("订单收款", false);
        // The back icon finishes plainly, without the listener notification that finishWithRefresh
        // sends.
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // getIntegerArrayListExtra returns null when the extra is missing. That leaves orderIds
        // null and orderIdsText empty, and the load below still runs with the empty string.
        orderIds = getIntent().getIntegerArrayListExtra("EXTRA_OIDS");
        // Has to run before refreshOrders, because the load callback writes into groupAdapter
        // through bindOrderItems.
        initRecyclerView();
        if (orderIds != null) {
            for (Integer i : orderIds) {
                // Every order starts expanded.
                collapsedStates.put(i, false);
            }
            // Produces the comma list sent to the server, e.g. ids 12 and 15 give "12,15".
            orderIdsText = StringUtils.join(orderIds.toArray(), ',');
        }
        refreshOrders(orderIdsText);
    }

    @OnClick({R.id.bt_sure})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                // Uses orderDetail and useWallet as they stand. Before the first load succeeds,
                // orderDetail is null and handlePayAction returns without doing anything.
                handlePayAction(orderDetail, useWallet);
                break;
        }
    }

    /**
     * 初始化RecyclerView列表
     * 列表头、列表尾：插入占位
     */
    private void initRecyclerView() {

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_order_state.setLayoutManager(layoutManager);
        // Created empty; bindOrderItems supplies the groups later through replaceData.
        groupAdapter = new OrderGroupAdapter(null);
        // The header and footer are plain spacer views and are not among the grouped items the
        // adapter binds.
        groupAdapter.addHeaderView(createHeaderView());
        groupAdapter.addFooterView(createFooterView());

        rv_order_state.setAdapter(groupAdapter);

    }

    /**
     * 头部占位
     */
    private View createHeaderView() {
        // Inflated against the list's parent with attachToRoot false, so the view gets layout
        // params that can be resized below to 5dp.
        View headerView = this.getLayoutInflater().inflate(R.layout.item_view_stance, (ViewGroup) rv_order_state.getParent(), false);

        ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
        layoutParams.height = DensityUtils.dp2px(this, 5);
        headerView.setLayoutParams(layoutParams);
        headerView.setBackgroundColor(getResources().getColor(R.color.color_F5F5F5));
        return headerView;
    }

    /**
     * 尾部占位
     */
    private View createFooterView() {
        View footerView = this.getLayoutInflater().inflate(R.layout.item_view_stance, (ViewGroup) rv_order_state.getParent(), false);
        ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
        // The footer spacer is 85dp tall, in the same gray as the header.
        layoutParams.height = DensityUtils.dp2px(this, 85);
        footerView.setLayoutParams(layoutParams);
        footerView.setBackgroundColor(getResources().getColor(R.color.color_F5F5F5));
        return footerView;
    }

    /**
     * 请求订单列表
     */
    private void refreshOrders(String orderIds) {
        // Shows both the loading dialog and the page loading state. requestOrderDetail's callbacks
        // close the dialog and set state 0 on success or state 2 on failure.
        showLoading();
        showLoadingState();
        requestOrderDetail(orderIds);
    }

    private void requestOrderDetail(String orderIds) {
        // Fetches all listed orders in one request. The subscription is registered through
        // addDisposable, and results arrive on the main thread through ioToMainTransformer.
        addDisposable(ApiClient.getInstance().getApiService().getOrderMultDetail(orderIds)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<OrderMultDetaiDataBean>() {
                    @Override
                    public void onSuccess(OrderMultDetaiDataBean data) {
                        dismissLoading();
                        // Stored before binding, because bindOrderItems, updatePayButton and the
                        // payment methods all read this field.
                        orderDetail = data;
                        bindOrderItems();
                        setLoadingState(0);
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        dismissLoading();
                        setLoadingState(2);
                        // Codes from 300 to 399 carry a server message, which is shown as is, and
                        // the listed codes also close the screen through finishWithRefresh. Any
                        // other code shows the generic retry text and leaves the screen open.
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(msg);
                            switch (errorCode) {
                                case 335:
                                case 358:
                                case 359:
                                case 360:
                                case 393:
                                    finishWithRefresh();
                                    break;
                                default:

                                    break;
                            }
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));

    }

    private void bindOrderItems() {
        items.clear();
        // group 1 订单信息标头
        items.add(new OrderGroupEntry(0, null));
        if (orderDetail != null) {
            // group 2 多个订单数据
            List<OrderDetailDataBean> orderList = orderDetail.order_list;
            // Collects id to change_num pairs, e.g. order 12 with change_num 3 and order 15 with 0
            // give {"12":"3","15":"0"}.
            JsonObject changeNumMap = new JsonObject();
            if (orderList != null && orderList.size() > 0) {
                // group 2 订单列表（顾客信息---餐饮---结算---订单信息）
                for (OrderDetailDataBean o : orderList
                        ) {
                    changeNumMap.addProperty(o.id + "", o.change_num + "");

                    // Each order becomes one type 1 group whose entries are, in order: one
                    // customer row, one row per food, a settlement row and an order-info row. The
                    // customer and food entries carry the order next to their own bean, so the
                    // nested adapter can look up the collapse state by order id.
                    List<OrderItemEntry> orderItems = new ArrayList<>();
                    // item 顾客信息（可点击展开）
                    CustomerBean customerBean = new CustomerBean();
                    // Copies the order's user fields into a CustomerBean for the customer row.
                    customerBean.user_id = o.user_id;
                    customerBean.user_nickname = o.user_name;
                    customerBean.user_tel = o.user_tel;
                    orderItems.add(new OrderItemEntry(1, new Object[]{o, customerBean}));
                    //item 餐饮（多个）
                    for (FoodBean f : o.food_list) {
                        orderItems.add(new OrderItemEntry(2, new Object[]{o, f}));
                    }
                    // item 结算（折扣，服务费等合计）
                    orderItems.add(new OrderItemEntry(3, o));
                    // item 订单信息（编号等）
                    orderItems.add(new OrderItemEntry(4, o));
                    OrderGroupEntry orderItem = new OrderGroupEntry(1, orderItems);
                    items.add(orderItem);
                }
            }
            // Written even when the order list is empty or null, which gives "{}".
            changeNumJson = changeNumMap.toString();
            // group 3 钱包
            if (orderDetail.wallet.has_wallet==1){
                // 钱包支付信息
                items.add(new OrderGroupEntry(2, orderDetail.wallet));
            }else {
                // Without a wallet there is no wallet row whose binding would set the flag, so it
                // is cleared here and payments go without the wallet.
                useWallet=false;
            }
        }

        // replaceData swaps in the shared items list. The wallet row binds after this and may
        // overwrite useWallet from the switch state.
        groupAdapter.replaceData(items);
        // The text follows useWallet as it stands. The switch listener redraws it when
        // the switch is toggled.
        updatePayButton(orderDetail, useWallet);

    }


    /**
     * Outer list adapter for three group types: 0 is the title row, 1 is one order's nested list,
     * and 2 is the wallet row. Each OrderGroupEntry's type selects the layout registered in the
     * constructor.
     */
    class OrderGroupAdapter extends BaseMultiItemQuickAdapter {

        public OrderGroupAdapter(List<OrderGroupEntry> data) {
            super(data);
            addItemType(0, R.layout.item_order_pay_together_order_info_title);
            addItemType(1, R.layout.item_order_pay_together_container);
            // 钱包布局
            addItemType(2, R.layout.item_order_pay_together_wallet);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            // Every outer row is an OrderGroupEntry, so this cast holds for all bound items.
            convertGroup(helper, (OrderGroupEntry) item);
        }

        protected void convertGroup(BaseViewHolder helper, OrderGroupEntry item) {
            Object data = item.getData();
            int itemType = item.getItemType();
            switch (itemType) {
                case 1:
                    List<OrderItemEntry> itemEntries = (ArrayList<OrderItemEntry>) data;
                    RecyclerView rvOrderItems = helper.getView(R.id.rv_order_state_container);
                    // Row views are recycled. A holder that already has a nested adapter just gets
                    // the new entries, and only a fresh holder gets a layout manager and an
                    // adapter.
                    if (rvOrderItems.getAdapter() == null) {
                        rvOrderItems.setLayoutManager(new LinearLayoutManager(OrderPayTogetherActivity.this));
                        rvOrderItems.setAdapter(new OrderItemAdapter(itemEntries));
                    } else {
                        ((OrderItemAdapter) rvOrderItems.getAdapter()).replaceData(itemEntries);
                    }

                    break;
                case 2:
                    if (data instanceof OrderMultDetaiDataBean.Wallet) {
                        final SwitchButton sbPay = helper.getView(R.id.sb_pay);
                        // Each bind copies the switch state into useWallet, so after any refresh
                        // the flag matches what the switch shows.
                        useWallet=sbPay.isChecked();
                        final OrderMultDetaiDataBean.Wallet wallet = (OrderMultDetaiDataBean.Wallet) data;
                        helper.setText(R.id.tv_wallet_res_money, "(剩余￥" + wallet.user_money + ")");
                        // The pay amount shows use_wallet_money while the switch is on and 0.00
                        // while it is off.
                        helper.setText(R.id.tv_wallet_can_pay_money, "支付￥ "+(sbPay.isChecked()?wallet.use_wallet_money:"0.00"));

                        // A new listener is set on every bind. A toggle updates the flag and the
                        // button text, then redraws the outer list so this row binds again and
                        // shows the new amount.
                        sbPay.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                                useWallet = isChecked;
                                updatePayButton(orderDetail, isChecked);
                                groupAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    break;

            }
        }
    }

    /**
     * Nested adapter for one order's rows: 1 is the customer, 2 a food, 3 the settlement and 4 the
     * order info. Folding sets row heights to zero instead of removing entries, so positions stay
     * fixed.
     */
    class OrderItemAdapter extends BaseMultiItemQuickAdapter {

        public OrderItemAdapter(List<OrderItemEntry> data) {
            super(data);
            addItemType(1, R.layout.item_order_pay_customer);
            addItemType(2, R.layout.item_order_sure_food_info);
            addItemType(3, R.layout.item_order_pay_settlement);
            addItemType(4, R.layout.item_order_pay_order_info);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            convertItem(helper, (OrderItemEntry) item);
        }

        protected void convertItem(BaseViewHolder helper, OrderItemEntry orderItemEntry) {
            Object data = orderItemEntry.getData();
            final int itemType = orderItemEntry.getItemType();
            switch (itemType) {
                case 1:
                    Object[] customerData = (Object[]) data;
                    final OrderDetailDataBean o = (OrderDetailDataBean) customerData[0];
                    final CustomerBean customerBean = (CustomerBean) customerData[1];
                    // A user_id of 0 shows only the nickname; any other id shows the nickname
                    // followed by the phone in full-width brackets.
                    if (customerBean.user_id == 0) {
                        helper.setText(R.id.tv_user_name_tel, customerBean.user_nickname);
                    } else {
                        helper.setText(R.id.tv_user_name_tel, customerBean.user_nickname + "（" + customerBean.user_tel + "）");
                    }
                    final TextView upDownView = helper.getView(R.id.tv_up_down);

                    // The toggle reads 展开 while the order is folded and 收起 while it is open.
                    upDownView.setText(isCollapsed(o.id) ? "展开" : "收起");
                    upDownView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the order's state and redraws this nested list, so its food
                            // and settlement rows pick up the new height. The customer row itself
                            // always stays visible.
                            collapsedStates.put(o.id, !isCollapsed(o.id));
                            upDownView.setText(isCollapsed(o.id) ? "展开" : "收起");
                            notifyDataSetChanged();
                        }
                    });
                    break;
                case 2:
                    Object[] foodData = (Object[]) data;
                    final OrderDetailDataBean orderDetailDataBean = (OrderDetailDataBean) foodData[0];
                    final FoodBean f = (FoodBean) foodData[1];
                    // Expanded food rows get a fixed 64dp height and collapsed ones get 0. Both
                    // branches set the height because a recycled view may carry the other value.
                    if (!isCollapsed(orderDetailDataBean.id)) {
                        RoundedImageView foodImage = helper.getView(R.id.riv_food);
                        GlideImageLoader.getInstance().loadImage(OrderPayTogetherActivity.this, foodImage, f.pic, R.mipmap.bg_load_square);
                        helper.setText(R.id.tv_food_name, f.name);
                        helper.setText(R.id.tv_food_all_price, "￥" + f.all_price);
                        TextView tvFoodCount = helper.getView(R.id.tv_food_count);
                        // Count text is X, the formatted count, then the unit, e.g. X2份.
                        tvFoodCount.setText("X" + NumberUtils.format(f.count) + f.unit);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvFoodCount.getLayoutParams();

                        TextView tvFoodArr = helper.getView(R.id.tv_food_arr);
                        String spec_key_name = f.spec_key_name;
                        // With no spec text, the spec view is hidden and the count gets a 12dp top
                        // margin. With spec text, the margin is 0 and the spec shows.
                        if (StringUtils.isEmpty(spec_key_name)) {
                            layoutParams.topMargin = DensityUtils.dp2px(mContext, 12);
                            tvFoodArr.setVisibility(View.GONE);
                        } else {
                            layoutParams.topMargin = DensityUtils.dp2px(mContext, 0);
                            tvFoodArr.setVisibility(View.VISIBLE);
                            tvFoodArr.setText(spec_key_name);

                        }
                        tvFoodCount.setLayoutParams(layoutParams);


                        ViewGroup.LayoutParams layoutItem = helper.itemView.getLayoutParams();
                        layoutItem.height = DensityUtils.dp2px(OrderPayTogetherActivity.this, 64);
                        helper.itemView.setLayoutParams(layoutItem);

                    } else {
                        ViewGroup.LayoutParams layoutItem = helper.itemView.getLayoutParams();
                        layoutItem.height = 0;
                        helper.itemView.setLayoutParams(layoutItem);
                    }
                    break;
                case 3:
                    if (data instanceof OrderDetailDataBean) {
                        OrderDetailDataBean orderSettlement = (OrderDetailDataBean) data;
                        if (orderSettlement != null) {
                            // A folded settlement row is shrunk to 0 and skips the rest of its
                            // binding.
                            if (isCollapsed(orderSettlement.id)) {
                                ViewGroup.LayoutParams layoutItem = helper.itemView.getLayoutParams();
                                layoutItem.height = 0;
                                helper.itemView.setLayoutParams(layoutItem);
                                break;
                            }
                            OrderVipCardInfoBean vipCard = orderSettlement.vip_card_info;
                            OrderActivityInfoBean activityInfoBean = orderSettlement.activity_info;
                            OrderServiceRechargeInfoBean serviceRecharge = orderSettlement.service_recharge_info;
                            // Counts 45dp lines: one base line plus one each for a used VIP card
                            // and a used activity. With both used, 3 × 45 + 0.5 = 135.5dp goes to
                            // dp2px.
                            int settlementCount = 1;
                            if (vipCard != null) {
                                if (vipCard.is_use != 0) {
                                    settlementCount++;
                                }
                                // The VIP line is hidden when is_use is 0, but its texts are still
                                // filled in.
                                helper.getView(R.id.ly_vip).setVisibility(vipCard.is_use == 0 ? View.GONE : View.VISIBLE);
                                helper.setText(R.id.tv_vip_title, vipCard.title);
                                helper.setText(R.id.tv_vip_discount_money, "-￥" + vipCard.discount_price);
                            }
                            if (activityInfoBean != null) {
                                if (activityInfoBean.is_use != 0) {
                                    settlementCount++;
                                }
                                helper.getView(R.id.ly_activity).setVisibility(activityInfoBean.is_use == 0 ? View.GONE : View.VISIBLE);
                                // An empty activity title falls back to the label 优惠活动.
                                helper.setText(R.id.tv_activity_title, StringUtils.isEmpty(activityInfoBean.title) ? "优惠活动" : activityInfoBean.title);
                                helper.setText(R.id.tv_activity_money, "-￥" + activityInfoBean.discount_price);
                            }
                            // Service texts are set whenever present and do not add to the line
                            // count.
                            if (serviceRecharge != null) {
                                helper.setText(R.id.tv_serve_money_title, serviceRecharge.title);
                                helper.setText(R.id.tv_serve_money, "￥" + serviceRecharge.all_price);
                                helper.setText(R.id.tv_serve_count, "X" + serviceRecharge.count);
                            }

                            ViewGroup.LayoutParams layoutItem = helper.itemView.getLayoutParams();
                            layoutItem.height = DensityUtils.dp2px(OrderPayTogetherActivity.this, 45f * settlementCount + 0.5f);
                            helper.itemView.setLayoutParams(layoutItem);
                        }
                    }
                    break;
                case 4:
                    // Order-info rows are never folded; they show on both sides of the toggle.
                    if (data instanceof OrderDetailDataBean) {
                        final OrderDetailDataBean order_info = (OrderDetailDataBean) data;
                        if (order_info != null) {
                            helper.setText(R.id.tv_order_code, order_info.code_id);
                            helper.setText(R.id.tv_shop_name_table, order_info.restaurant_name + " " + order_info.table_no);
                            helper.setText(R.id.tv_order_ctime, order_info.ctime);
                            // The remark line is hidden when the remark is empty.
                            helper.getView(R.id.ly_remark).setVisibility(StringUtils.isEmpty(order_info.remark) ? View.GONE : View.VISIBLE);
                            helper.setText(R.id.tv_remark, order_info.remark);
                            // Shows the remaining amount and the editable real amount; the edit
                            // icon opens a dialog prefilled with the latter.
                            helper.setText(R.id.tv_res_money, "￥" + order_info.res_money);
                            helper.setText(R.id.tv_real_money, "￥" + order_info.edit_money);
                            helper.setOnClickListener(R.id.iv_real_money_edit, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showEditMoneyDialog(order_info);
                                }
                            });
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Ids that are absent read as false, so an order missing from collapsedStates shows expanded
     * instead of unboxing null.
     */
    private boolean isCollapsed(int orderId) {
        Boolean collapsed = collapsedStates.get(orderId);
        return collapsed != null ? collapsed : false;
    }

    /**
     * Prefills the dialog with the order's current edit_money. An empty confirmation is dropped
     * without any request.
     */
    private void showEditMoneyDialog(final OrderDetailDataBean order) {
        TitleEditMoneyPopupView titleEditMoneyPopupView = new TitleEditMoneyPopupView(this);
        titleEditMoneyPopupView.setTitleAndContent("请输入金额", order.edit_money);
        titleEditMoneyPopupView.setListeners(new TitleEditMoneyPopupView.OnMoneyConfirmListener() {
            @Override
            public void onConfirm(String s) {
                if (!StringUtils.isEmpty(s)) {
                    submitEditMoney(order, s);
                }
            }
        }, null);
        new XPopup.Builder(this)
                .asCustom(titleEditMoneyPopupView)
                .show();

    }

    /**
     * Changes one order's amount by its id. On success it reloads all orders through
     * requestOrderDetail, whose callbacks close the loading dialog opened here.
     */
    private void submitEditMoney(final OrderDetailDataBean order, String s) {
        showLoading();

        addDisposable(ApiClient.getInstance().getApiService().editOrderMoney(order.id, s)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean data) {
                        requestOrderDetail(orderIdsText);
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        dismissLoading();
                        // On failure the page goes into the same loading state 2 as a failed load.
                        setLoadingState(2);
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    /**
     * Last loaded response. It is null until the first success and replaced on each reload.
     */
    private OrderMultDetaiDataBean orderDetail;

    /**
     * Returns early without summary or wallet data, leaving the text unchanged. When is_complete
     * is 0, nothing left shows 完成收款; otherwise wallet on shows all_need_money and wallet off shows
     * all_res_money. When is_complete is 1 with money left, wallet on shows 完成收款. Any other
     * is_complete leaves the text as it was.
     */
    private void updatePayButton(OrderMultDetaiDataBean orderDetail, boolean isUse) {
        if (orderDetail == null || orderDetail.summary == null || orderDetail.wallet==null) return;
        double resMoney = Double.parseDouble(orderDetail.summary.all_res_money);
        switch (orderDetail.summary.is_complete) {
            case 0:// 根据是否已经收款，设置按钮文字样式
                if (resMoney == 0) {
                    bt_sure.setText("完成收款");
                } else {
                    bt_sure.setText("还需收款￥" + (isUse?orderDetail.summary.all_need_money:orderDetail.summary.all_res_money));
                }
                break;
            case 1:
                if (resMoney == 0) {
                    bt_sure.setText("完成收款");
                } else {
                    bt_sure.setText(isUse?"完成收款":("还需收款￥" + orderDetail.summary.all_res_money));
                }
                break;
        }
    }



    /**
     * 支付操作
     */
    private void handlePayAction(OrderMultDetaiDataBean orderDetail,boolean isUseWallet) {
        // Does nothing until the orders have loaded.
        if (orderDetail==null||orderDetail.summary==null) return;
        // 取第一个订单的用户ID
        int userId = 0;
        if (orderDetail.order_list != null && orderDetail.order_list.size() > 0) {
            // Stays 0 when there are no orders. This value goes to verifySafeCode.
            userId = orderDetail.order_list.get(0).user_id;
        }
        // 剩余待收金额
        final double resMoney = Double.parseDouble(orderDetail.summary.all_res_money);
        boolean isAllPayByMoney = false;
        // True only when is_complete is 1 and either nothing is left or the wallet is on. The
        // value is only passed on when the wallet is on, so there it reduces to is_complete being
        // 1; e.g. is_complete 1 with 12.50 left gives true and settles right after verification.
        switch (orderDetail.summary.is_complete) {
            case 1:
                isAllPayByMoney = resMoney == 0 ? true : isUseWallet;
                break;
            default:
                isAllPayByMoney = false;
                break;
        }
        // With the wallet on, the customer's password is verified first. With it off and nothing
        // left, the wallet password popup opens at once; with money left, the user chooses between
        // wallet and scan.
        if (isUseWallet) {// 使用钱包支付
            // 显示安全码输入
            showSecurityCodeInput(userId,isAllPayByMoney);
        }else {
            if (resMoney == 0) {
                // 显示钱包密码输入
                showWalletPasswordPopup();
            }else {
                // 显示支付选择
                showPayChoicePopup();
            }
        }
    }


    /**
     * 显示安全码输入弹窗
     */
    public void showSecurityCodeInput(final int userId,final boolean isAllPayByMoney) {
        // A call while the popup is showing closes it and returns, so repeated calls toggle it.
        if (securityPopup != null && securityPopup.isShow()) {
            securityPopup.dismiss();
            securityPopup = null;
            return;
        }
        XPopup.Builder popupBuilder = new XPopup.Builder(this)
                .hasShadowBg(false);

        // show returns the popup, which is kept so later calls and the verify callback can dismiss
        // it.
        securityPopup = (PayInputPopupView) popupBuilder.asCustom(
                new PayInputPopupView(OrderPayTogetherActivity.this, "请顾客提供钱包密码进行密码验证", true)
        ).show();

        // The entered password goes to verifySecurityCode with the user id and flag captured when
        // the popup was opened.
        securityPopup.setPayClickListener(new PayInputPopupView.PayInputListener() {
            @Override
            public void onPasswordInput(String password) {
                // 验证安全码
                verifySecurityCode(userId, password, isAllPayByMoney);
            }

            // Close only dismisses the popup. The field keeps the instance, and isShow returning
            // false lets the next call build a new one.
            @Override
            public void onClose() {
                // 关闭验证面板
                securityPopup.dismiss();
            }

            @Override
            public void onForgetPassword() {
            }
        });
    }

    /**
     * 显示支付选择弹窗
     */
    private void showPayChoicePopup() {
        // Toggles the same way as the security popup: a second call while showing just closes it.
        if (payChoicePopup != null && payChoicePopup.isShow()) {
            payChoicePopup.dismiss();
            payChoicePopup = null;
            return;
        }

        PayPopupView payPopupView =  new PayPopupView(OrderPayTogetherActivity.this);
        payChoicePopup = new XPopup.Builder(this)
                .hasShadowBg(false)
                .asCustom(payPopupView)
                .show();

        // Each choice opens the next step, then closes this popup and clears the field, so a later
        // call starts fresh.
        payPopupView.setOnSelectListener(new PayPopupView.PaySelectListener() {
            @Override
            public void onMoneyPay() {
                // 选择钱包支付
                showWalletPasswordPopup();
                payChoicePopup.dismiss();
                payChoicePopup = null;
            }

            @Override
            public void onScan() {
                // 选择扫描发起付款
                requestScanPermission();
                payChoicePopup.dismiss();
                payChoicePopup = null;
            }
        });
    }

    /**
     * 显示钱包密码弹窗
     */
    public void showWalletPasswordPopup() {
        // Toggles: a call while showing closes the popup and returns.
        if (walletPasswordPopup != null && walletPasswordPopup.isShow()) {
            walletPasswordPopup.dismiss();
            walletPasswordPopup = null;
            return;
        }
        PayInputPopupView payInputPopup = new PayInputPopupView(OrderPayTogetherActivity.this);
        walletPasswordPopup = new XPopup.Builder(this)
                .hasShadowBg(false)
                .asCustom(payInputPopup)
                .show();


        // The popup is dismissed before the request. With the wallet on, the payment carries flag
        // 1 and the walletToken from an earlier verification; with it off, flag 0 and an empty
        // token. The wallet's user_money goes as the usable amount.
        payInputPopup.setPayClickListener(new PayInputPopupView.PayInputListener() {
            @Override
            public void onPasswordInput(String password) {
                walletPasswordPopup.dismiss();
                walletPasswordPopup = null;
                if (orderDetail!=null&&orderDetail.wallet!=null){
                    if (useWallet){
                        payByWallet(password, orderIdsText, 1, walletToken, orderDetail.wallet.user_money, changeNumJson);
                    }else {
                        payByWallet(password, orderIdsText, 0, "", orderDetail.wallet.user_money, changeNumJson);
                    }
                }else {
                    ToastUtils.show("无法请求接口，请重新刷新界面");
                }
            }

            @Override
            public void onClose() {
                // 关闭验证面板
                walletPasswordPopup.dismiss();
                walletPasswordPopup = null;
            }

            // Opens the page for changing the wallet safe code and leaves this popup open.
            @Override
            public void onForgetPassword() {
                // 跳转修改钱包安全码页面
                PersonalModifySafePswActivity.start(OrderPayTogetherActivity.this);
            }
        });
    }

    /**
     * 请求扫描权限并启动扫描
     */
    private void requestScanPermission() {
        // Scans at once when camera permission is already held. Otherwise it asks, scans only once
        // permission is granted, and does nothing on denial.
        if (AndPermission.hasPermissions(OrderPayTogetherActivity.this, Permission.Group.CAMERA)) {
            startScan();
        } else {
            AndPermission.with(OrderPayTogetherActivity.this).runtime().permission(Permission.Group.CAMERA).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    startScan();
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(@NonNull List<String> permissions) {
                }
            }).start();
        }
    }

    private void startScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // Request code 0 is what onActivityResult checks to recognise the scan result.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 0 that carries data is handled; anything else falls
        // through to the base class only.
        if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
            // 扫描结果回调
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                ToastUtils.show("扫描失败，请重试");
                return;
            }
            // result_type 1 carries the scanned text in result_string, which is paid with the same
            // wallet flag and token rules as the wallet password path. Type 2 shows the scan
            // failure text, and other types are ignored.
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                if (orderDetail!=null&&orderDetail.wallet!=null){
                    if (useWallet){
                            payByScanCode(result, orderIdsText, 1, walletToken, orderDetail.wallet.user_money, changeNumJson);
                    }else {
                            payByScanCode(result, orderIdsText, 0, "", orderDetail.wallet.user_money, changeNumJson);
                    }
                }else {
                    ToastUtils.show("无法请求接口，请重新刷新界面");
                }
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.show("扫描失败，请重试");
            }
        }


    }

    /**
     * 验证安全码
     * @param safetyCode   安全码
     * @param isAllPayByMoney 验证后是否直接完成收款
     */
    private void verifySecurityCode(final int userId, final String safetyCode,  final boolean isAllPayByMoney) {
        // Sends the customer's user id and the entered code to verifySafeCode; the loading dialog
        // is closed in both callbacks.
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().verifySafeCode(userId, safetyCode)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean data) {
                        if (securityPopup != null && securityPopup.isShow()) {
                            securityPopup.dismiss();
                        }
                        // Stored before either next step, since both settleOrders and the later
                        // payment calls send walletToken.
                        walletToken = safetyCode;
                        dismissLoading();
                        // Without wallet data, nothing follows the verification beyond closing the
                        // popup.
                        if (orderDetail!=null&& orderDetail.wallet!=null){
                        if (isAllPayByMoney) {
                            // 安全码支付，完成收款
                            settleOrders(orderIdsText, walletToken, changeNumJson, orderDetail.wallet.user_money);
                        } else {
                            // 安全码验证成功后弹出支付选择
                            showPayChoicePopup();
                        }
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        dismissLoading();
                        // A failed check keeps the popup open so the code can be entered again.
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("安全码验证失败，请重试");
                        }
                    }
                }));
    }

    /**
     * 使用安全码结算订单
     * @param orderIds   订单ID
     * @param token   安全码
     * @param changeNumJson      订单改动数
     */
    private void settleOrders(final String orderIds, String token, String changeNumJson, String wallet_money) {
        // Settles all listed orders with the verified code, the change numbers and the wallet's
        // user_money. On success it shows the server message and closes with a refresh.
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().payOrdersBySafeCode(orderIds,token, changeNumJson, wallet_money)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean data) {
                        dismissLoading();
                        ToastUtils.show(data.msg);
                        finishWithRefresh();
                    }
                    @Override
                    public void onFail(int errorCode, String msg) {
                        dismissLoading();
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("付款失败，请重试");
                        }
                        // Whatever the toast said, the first listed codes close the screen through
                        // finishWithRefresh, 392 and 396 reload the orders, and any other code
                        // leaves the screen as it is.
                        switch (errorCode) {
                            case 360:
                            case 393:
                            case 395:
                                finishWithRefresh();
                                break;
                            case 392:
                            case 396:
                                refreshOrders(orderIdsText);
                                break;
                            default:

                                break;
                        }
                    }
                }));
    }

    /**
     * 使用钱包支付
     * @param walletPassword   钱包密码
     * @param orderIds         订单ID
     * @param useWallet        是否使用钱包
     * @param canUseMoney      可用金额
     */
    private void payByWallet(String walletPassword, String orderIds, int useWallet, String walletToken, String canUseMoney, String changeNumText) {
        // Pays with the wallet password. useWallet here is the 1 or 0 flag chosen by the caller,
        // not the field of the same name.
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().payOrdersByWallet(walletPassword, orderIds, useWallet,walletToken,canUseMoney,changeNumText)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean data) {
                        dismissLoading();
                        ToastUtils.show(data.msg);
                        finishWithRefresh();
                    }
                    @Override
                    public void onFail(int errorCode, String msg) {
                        dismissLoading();
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("付款失败，请重试");
                        }
                        // Same failure routing as settleOrders, except that only 396 triggers a
                        // reload.
                        switch (errorCode) {
                            case 360:
                            case 393:
                            case 395:
                                finishWithRefresh();
                                break;
                            case 396:
                                refreshOrders(orderIdsText);
                                break;
                            default:

                                break;
                        }

                    }
                }));
    }

    /**
     * 扫码支付
     * @param code         支付码
     * @param orderIds     订单ID
     * @param useWallet    是否使用钱包
     * @param canUseMoney  可用金额
     */
    private void payByScanCode(String code, String orderIds, int useWallet, String walletToken, String canUseMoney, String changeNumJson) {
        showLoading();
        // Pays with the scanned code, using the same flag, token, usable amount and change numbers
        // as the wallet path.
        addDisposable(ApiClient.getInstance().getApiService().payOrdersByScanCode(code, orderIds, useWallet,walletToken,canUseMoney,changeNumJson)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean data) {
                        dismissLoading();
                        ToastUtils.show(data.msg);
                        finishWithRefresh();
                    }
                    @Override
                    public void onFail(int errorCode, String msg) {
                        dismissLoading();
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("付款失败，请重试");
                        }
                        // The first listed codes close the screen with a refresh and 396 reloads
                        // the orders; other codes leave the screen open.
                        switch (errorCode) {
                            case 360:
                            case 393:
                            case 395:
                                finishWithRefresh();
                                break;
                            case 396:
                                refreshOrders(orderIdsText);
                                break;
                            default:

                                break;
                        }

                    }
                }));
    }

    private void finishWithRefresh() {
        // Calls onDismiss on every registered listener that is an EmptyCallbacks, then finishes
        // this screen.
        for (Object listener : ListenerRegistry.getInstance().getListeners()) {
            if (listener instanceof EmptyCallbacks) {
                ((EmptyCallbacks) listener).onDismiss();
            }
        }
        finish();
    }
}
