/*
 * Loads one order's details by id and shows them as a stack of vlayout sections: pay state,
 * recommended activities, customer and food list, settlement, order info and an optional bottom
 * spacer. A successful request stores the response in shared fields (orderDetail, activityList,
 * vipCardInfo, activityInfo, serviceRechargeInfo, items), and the inner sub-adapters read those
 * fields when they bind. Each load rebuilds the section list, drops the activities section when
 * there are none and appends the spacer for pay_status 0. The three static launchers set the order
 * id, the entry type and flags. Those values decide where back navigation goes and whether the
 * page re-requests the order every five seconds through a Handler that holds the activity weakly.
 * The bottom buttons open payment, toggle a pay-way popup, or ask the server to allow an order
 * change before opening OrderSheetActivity.
 */
package com.yb315.ct.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.ActivityBean;
import com.yb315.ct.bean.BaseResponseBean;
import com.yb315.ct.bean.CustomerBean;
import com.yb315.ct.bean.FoodBean;
import com.yb315.ct.bean.OrderActivityInfoBean;
import com.yb315.ct.bean.OrderDetailDataBean;
import com.yb315.ct.bean.OrderServiceRechargeInfoBean;
import com.yb315.ct.bean.OrderVipCardInfoBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.ui.dialog.OrderPayWayNoticePopupView;
import com.yb315.ct.ui.item.OrderItem;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.NumberUtils;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.util.StringUtils;
import com.yb315.ct.image.GlideImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 餐桌消费生成订单后的订单状态
 */
public class OrderStateActivity extends BaseActivity {
    @BindView(R.id.rv_order_state)
    RecyclerView rv_order_state;
    /**
     * Set visible by updatePayButtons only when pay_status is 0 and the user's role category is 1.
     * It is set hidden for pay_status 1 and 2, and for the role category 2 case.
     */
    @BindView(R.id.ly_sure)
    LinearLayout ly_sure;
    /**
     * Set visible by updatePayButtons only when pay_status is 0 and the user's role category is 2.
     * Otherwise it follows the same hiding rules as ly_sure.
     */
    @BindView(R.id.ly_how_pay)
    LinearLayout ly_how_pay;
    /**
     * 底部留白
     */
    private final int spacerViewType = 200;
    /**
     * Each view type is returned by exactly one sub-adapter and checked again in that adapter's
     * create method, which returns null for any other type. The spacer uses 200 so that it stays
     * apart from 0 to 4.
     */
    private final int payStateViewType = 0;//支付状态
    private final int activityViewType = 1;//优惠活动
    private final int foodViewType = 2;//菜品列表
    private final int settlementViewType = 3;//结算
    private final int orderInfoViewType = 4;//订单信息
    private DelegateAdapter delegateAdapter;
    /**
     * Raw list of sub-adapters handed to delegateAdapter. Its order is the on-screen section
     * order. refreshAdapterList resets it, and every successful load then trims or extends it.
     */
    private LinkedList adapters;
    private SpacerAdapter spacerAdapter;//底部留白
    private PayStateAdapter payStateAdapter;//支付状态
    private ActivityAdapter activityAdapter;//优惠活动
    private FoodContainerAdapter foodAdapter;//菜品
    private SettlementAdapter settlementAdapter;//结算
    private OrderInfoAdapter orderInfoAdapter;//订单信息
    /**
     * Shared by reference with FoodListAdapter. Index 0 holds the customer row (type 0) and every
     * later entry is a food row (type 1). buildCustomerItems clears and refills this same list
     * object.
     */
    private List<OrderItem> items = new ArrayList<>();// 客户与菜品数据
    private OrderDetailDataBean orderDetail;
    private List<ActivityBean> activityList;
    private OrderVipCardInfoBean vipCardInfo;
    private OrderActivityInfoBean activityInfo;
    private OrderServiceRechargeInfoBean serviceRechargeInfo;
    private int orderId;
    private int joinType;//页面入口类型
    /**
     * Besides choosing the exit route, this flag makes every successful detail load schedule
     * another load five seconds later.
     */
    private boolean isNotify;//是否消息推送进入页面 默认false
    private boolean isModifyOrder;//是否从订单中改单进入
    /**
     * The handler references the activity only through a WeakReference, so a delayed poll message
     * does not keep a finished page reachable. onDestroy also removes every pending message.
     */
    private MessageHandler handler = new MessageHandler(this);
    /**
     * Null whenever no popup is being tracked. togglePayWayPopup sets it back to null when it
     * dismisses the popup.
     */
    private OrderPayWayNoticePopupView payWayPopup;
    /**
     * 结果有改变标记
     */
    private boolean resultChanged;

    /**
     * This is the only launcher here that sets EXTRA_IS_MODIFY_ORDER. Only with that extra, or
     * with EXTRA_IS_NOTIFY, does onNewIntent reload a reused instance.
     */
    public static void start(Context context, int orderId, int joinType, boolean isModifyOrder) {
        Intent intent = new Intent(context, OrderStateActivity.class);
        intent.putExtra("EXTRA_OID", orderId);
        intent.putExtra("EXTRA_JOIN_TYPE", joinType);
        intent.putExtra("EXTRA_IS_MODIFY_ORDER", isModifyOrder);
        context.startActivity(intent);
    }


    /**
     * 以请求码启动，返回时通过结果回传订单id
     */
    public static void startForResult(Activity activity, int requestCode, int orderId, int joinType) {
        // The caller receives EXTRA_OID back only through navigateBack when joinType is 1 and
        // resultChanged was set by onActivityResult. Otherwise finish delivers no explicit result.
        Intent intent = new Intent(activity, OrderStateActivity.class);
        intent.putExtra("EXTRA_OID", orderId);
        intent.putExtra("EXTRA_JOIN_TYPE", joinType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 消息推送会走这里
     *
     * @param isNotify 是否消息推送跳转 true 是 false 否
     */
    public static Intent createNotifyIntent(Context context, int orderId, int joinType, boolean isNotify) {
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
        // context. With isNotify true, exitPage returns to MainActivity and each successful load
        // keeps polling.
        Intent intent = new Intent(context, OrderStateActivity.class);
        intent.putExtra("EXTRA_OID", orderId);
        intent.putExtra("EXTRA_JOIN_TYPE", joinType);
        intent.putExtra("EXTRA_IS_NOTIFY", isNotify);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_state;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // Dark status-bar icons need API 23 (M), so on older devices the white bar is given 0.3
        // alpha instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3F);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        showTitle("订单记录", false);
        // The title-bar back icon and the system back key both go through exitPage, so they share
        // the same entry-type routing.
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        // The adapters are built before loadOrderDetail runs. The success callback calls
        // adapters.clear() and setAdapters, so they must already exist when it fires.
        initRecyclerView();
        initRetryListener();
        //读取入口参数,不同入口的返回逻辑不同
        Intent intent = getIntent();
        joinType = intent.getIntExtra("EXTRA_JOIN_TYPE", 0);
        // A missing extra leaves orderId at -1. That value is still sent to the server, and the
        // retry listener reuses it.
        orderId = intent.getIntExtra("EXTRA_OID", -1);
        isNotify = intent.getBooleanExtra("EXTRA_IS_NOTIFY", false);
        isModifyOrder = intent.getBooleanExtra("EXTRA_IS_MODIFY_ORDER", false);
        loadOrderDetail(orderId);
    }

    /**
     * 新消息推送主动刷新
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every extra is re-read with its default. A new intent without EXTRA_IS_MODIFY_ORDER
        // therefore clears isModifyOrder, and one without EXTRA_OID sets orderId to -1 even when
        // no reload follows.
        joinType = intent.getIntExtra("EXTRA_JOIN_TYPE", 0);
        isNotify = intent.getBooleanExtra("EXTRA_IS_NOTIFY", false);
        orderId = intent.getIntExtra("EXTRA_OID", -1);
        isModifyOrder = intent.getBooleanExtra("EXTRA_IS_MODIFY_ORDER", false);
        //仅在消息推送或改单进入时刷新，其他情况通过返回结果再刷新
        if (isNotify || isModifyOrder) {
            loadOrderDetail(orderId);
        }
    }

    private void initRecyclerView() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        rv_order_state.setLayoutManager(layoutManager);

        // The second argument is vlayout's hasConsistItemType flag, passed here as false.
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        rv_order_state.setAdapter(delegateAdapter);

        adapters = new LinkedList();

        // 支付状态
        SingleLayoutHelper lpPayState = new SingleLayoutHelper();
        // setMargin takes left, top, right, bottom. The pay-state card gets 10dp on the sides and
        // top and nothing below, so it sits flush against the next section.
        lpPayState.setMargin(DensityUtils.dp2px(this, 10.0F), DensityUtils.dp2px(this, 10.0F), DensityUtils.dp2px(this, 10.0F), DensityUtils.dp2px(this, 0.0F));
        payStateAdapter = new PayStateAdapter(lpPayState);

        // 优惠活动样式
        LinearLayoutHelper lpActivity = new LinearLayoutHelper();
        lpActivity.setMargin(DensityUtils.dp2px(this, 10.0F), DensityUtils.dp2px(this, 0.0F), DensityUtils.dp2px(this, 10.0F), DensityUtils.dp2px(this, 0.0F));
        activityAdapter = new ActivityAdapter(lpActivity);

        // 菜品列表
        SingleLayoutHelper lpFoodContainer = new SingleLayoutHelper();
        lpFoodContainer.setMargin(DensityUtils.dp2px(this, 5.0F), DensityUtils.dp2px(this, 5.0F), DensityUtils.dp2px(this, 5.0F), DensityUtils.dp2px(this, 0.0F));
        foodAdapter = new FoodContainerAdapter(lpFoodContainer);

        // 结算
        SingleLayoutHelper lpSettlement = new SingleLayoutHelper();
        lpSettlement.setMargin(DensityUtils.dp2px(this, 5.0F), DensityUtils.dp2px(this, 0.0F), DensityUtils.dp2px(this, 5.0F), DensityUtils.dp2px(this, 0.0F));
        settlementAdapter = new SettlementAdapter(lpSettlement);

        // 订单信息
        SingleLayoutHelper lpOrderInfo = new SingleLayoutHelper();
        lpOrderInfo.setMargin(DensityUtils.dp2px(this, 5.0F), DensityUtils.dp2px(this, 0.0F), DensityUtils.dp2px(this, 5.0F), DensityUtils.dp2px(this, 0.0F));
        orderInfoAdapter = new OrderInfoAdapter(lpOrderInfo);

        // 底部留白
        SingleLayoutHelper lpSpacer = new SingleLayoutHelper();
        // The spacer gets no margins. refreshAdapterList does not add it; only updatePayButtons
        // adds it, for pay_status 0.
        spacerAdapter = new SpacerAdapter(lpSpacer);

        // 组装适配器列表
        refreshAdapterList();

        // This first pass renders before any data has arrived. Each binder checks orderDetail or
        // activityList for null, and items is still empty, so the sections appear as empty shells
        // until the first load succeeds.
        delegateAdapter.setAdapters(adapters);
    }

    /**
     * Resets the list to the five fixed sections in display order. Callers must re-add the spacer
     * and re-remove the activities section afterwards, as the success callback does.
     */
    private void refreshAdapterList() {
        adapters.clear();
        adapters.add(payStateAdapter);
        adapters.add(activityAdapter);
        adapters.add(foodAdapter);
        adapters.add(settlementAdapter);
        adapters.add(orderInfoAdapter);
    }

    /**
     * 为重试按钮添加点击事件
     */
    private void initRetryListener() {
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrderDetail(orderId);
            }
        });
    }

    /**
     * Both order actions need orderDetail for its change_num, so taps before the first successful
     * load do nothing. The pay-way popup works regardless.
     */
    @OnClick({R.id.bt_sure, R.id.bt_how_pay, R.id.bt_order_modify})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_sure:
                if (orderDetail != null) {
                    // change_num comes from the most recently loaded detail. The trailing 0 is
                    // passed to OrderPayActivity unchanged.
                    OrderPayActivity.start(this, orderId, orderDetail.change_num, 0);
                }
                break;
            case R.id.bt_how_pay:
                togglePayWayPopup();
                break;
            case R.id.bt_order_modify:
                if (orderDetail != null) {
                    modifyOrder(orderId, orderDetail.change_num);
                }
                break;
        }
    }

    /**
     * 根据订单id加载订单详情
     */
    private void loadOrderDetail(int orderId) {
        // This variant shows the loading dialog and loading state before requesting. Polling and
        // onActivityResult call requestOrderDetail directly, so they refresh without that loading
        // UI.
        showLoading();
        showLoadingState();
        requestOrderDetail(orderId);
    }

    /**
     * 请求订单详情
     */
    private void requestOrderDetail(int orderId) {
        // The disposable is registered through addDisposable. ioToMainTransformer delivers the
        // callbacks on the main thread, which lets them touch views and the shared fields.
        addDisposable(ApiClient.getInstance().getApiService().getOrderDetail(orderId)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<OrderDetailDataBean>() {

                    @Override
                    public void onSuccess(OrderDetailDataBean detail) {
                        dismissLoading();
                        // Every shared field is overwritten from the new response before any
                        // section is rebound. Binders therefore never mix data from two loads.
                        orderDetail = detail;
                        activityList = orderDetail.Recommend_activity;
                        vipCardInfo = orderDetail.vip_card_info;
                        activityInfo = orderDetail.activity_info;
                        serviceRechargeInfo = orderDetail.service_recharge_info;

                        // The order of steps matters. items is refilled, the section list is
                        // reset, updatePayButtons may append the spacer, the activities section
                        // may be removed, and only then is the list handed to delegateAdapter and
                        // notified.
                        buildCustomerItems();
                        refreshAdapterList();

                        //添加支付时需要的布局
                        updatePayButtons();

                        //当列表为空的时候移除活动布局
                        if (activityList == null || activityList != null && activityList.size() == 0) {
                            // With pay_status 0 and an empty or null Recommend_activity, the final
                            // list is payState, food, settlement, orderInfo, spacer.
                            adapters.remove(activityAdapter);
                        }

                        delegateAdapter.setAdapters(adapters);
                        delegateAdapter.notifyDataSetChanged();

                        // On success this passes loading state 0. Both failure paths pass 2.
                        setLoadingState(0);

                        //如果从消息中进入，需要轮询刷新数据
                        if (isNotify) {
                            // This forms a poll loop. requestOrderDetail succeeds, schedules a
                            // message, and the handler calls requestOrderDetail again. A failed
                            // request schedules nothing, so polling stops until another load
                            // succeeds.
                            scheduleRefresh();
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        dismissLoading();
                        setLoadingState(2);
                        // Codes 300 through 399 show the server's own message. Any other failure
                        // code shows the generic retry text.
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    /**
     * 构建客户与菜品数据集合
     */
    private void buildCustomerItems() {
        // orderDetail.food_list is iterated without a null check, so a successful response must
        // carry a non-null list, possibly empty. An empty list leaves only the customer row.
        if (items != null && orderDetail != null) {
            items.clear();
            //创建用户数据并加入到集合中
            CustomerBean customerBean = new CustomerBean();
            customerBean.user_id = orderDetail.user_id;
            customerBean.user_nickname = orderDetail.user_name;
            customerBean.user_tel = orderDetail.user_tel;
            // Item types 0 and 1 here must match the layouts registered in FoodListAdapter's
            // constructor.
            items.add(new OrderItem(0, customerBean));
            //遍历菜品数据并放入到数据集合中
            List<FoodBean> foodBeans = orderDetail.food_list;
            for (FoodBean foodBean : foodBeans) {
                items.add(new OrderItem(1, foodBean));
            }
        }
    }

    /**
     * 根据用户类型和订单状态显示底部按钮
     */
    private void updatePayButtons() {
        if (orderDetail != null) {
            // Only pay_status 0, 1 and 2 change the buttons. Any other status leaves their
            // visibility as it was from the layout or a previous load.
            switch (orderDetail.pay_status) {
                // Only this branch appends spacerAdapter. Because refreshAdapterList has just
                // reset the list, the spacer lands last and appears at most once per load.
                case 0: {
                    // The role category comes from the BaseActivity user field. A role other than
                    // 1 or 2 leaves both buttons as they were but still gets the spacer.
                    switch (user.getRoleCate()) {
                        case 1: {
                            ly_sure.setVisibility(View.VISIBLE);
                            ly_how_pay.setVisibility(View.GONE);
                            break;
                        }
                        case 2: {
                            ly_sure.setVisibility(View.GONE);
                            ly_how_pay.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                    //未支付时在底部留出按钮区域
                    adapters.add(spacerAdapter);
                }
                break;
                case 1: {
                    //已支付
                    ly_sure.setVisibility(View.GONE);
                    ly_how_pay.setVisibility(View.GONE);
                }
                break;
                case 2: {
                    ly_sure.setVisibility(View.GONE);
                    ly_how_pay.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // exitPage runs before the default back handling, so any setResult or navigation it does
        // happens before the activity finishes. setResult must come before finish to reach the
        // caller.
        exitPage();
        super.onBackPressed();
    }

    private void exitPage() {
        // The notification entry wins over joinType. Such pages always go to MainActivity whatever
        // the entry type says.
        if (isNotify) {
            //消息推送进入，返回需要退到主页
            MainActivity.start(this);
            finish();
        } else {
            navigateBack(orderId);
        }
    }

    /**
     * 5秒后发送一次轮询消息
     */
    private void scheduleRefresh() {
        // The message is taken from the shared Message pool. obj captures the current orderId as a
        // boxed Integer, so the poll reloads the id that was current at scheduling time.
        Message message = Message.obtain();
        message.what = 0;
        message.obj = orderId;
        handler.sendMessageDelayed(message, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending poll message so that no request is started for this page after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }

    private void navigateBack(int oid) {
        // joinType 0 returns to OrderSheetActivity, 1 finishes with an optional result, and 2 goes
        // to MainActivity. Any other value does nothing, so the title back icon leaves the page
        // open.
        switch (joinType) {
            case 0: {
                // finish only marks the activity to close, so the new OrderSheetActivity still
                // starts from this context.
                finish();
                OrderSheetActivity.start(this, joinType);
            }
            break;
            case 1: {
                //订单详情
                if (resultChanged) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_OID", oid);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
            break;
            case 2: {
                // 退到主页
                MainActivity.start(this);
                finish();
            }
            break;
        }
    }

    /**
     * 返回结果带回订单id时重新请求订单详情
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 0 with RESULT_OK and non-null data triggers a reload. Other requests
        // started from this page are ignored here.
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (data != null) {
                // resultChanged is set before the reload, so a later back press with joinType 1
                // reports the new id even if the request fails. A missing EXTRA_OID makes orderId
                // -1.
                resultChanged = true;
                //根据返回的oid发起订单详情请求
                orderId = data.getIntExtra("EXTRA_OID", -1);
                // Calls requestOrderDetail directly, so the page refreshes in place without
                // showing the loading state.
                requestOrderDetail(orderId);
            }
        }
    }

    /**
     * 修改订单
     */
    private void modifyOrder(int orderId, int changeNum) {
        // This asks the server to allow an order change for the given order and change number. On
        // success the change itself is made in OrderSheetActivity.
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().modifyOrder(orderId, changeNum)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {

                    @Override
                    public void onSuccess(BaseResponseBean baseResponseBean) {
                        dismissLoading();
                        // change_num is read from orderDetail when the response arrives rather
                        // than from the changeNum argument. The two differ only if a reload
                        // replaced orderDetail while this request was in flight.
                        OrderSheetActivity.startForModify(OrderStateActivity.this, orderId, true, orderDetail.change_num, joinType);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        dismissLoading();
                        setLoadingState(2);
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                        // For these three codes the order detail is re-requested using the field
                        // orderId. A failed change attempt then still refreshes the displayed
                        // state.
                        if (code == 360 || code == 393 || code == 395) {
                            //订单状态改变，重新拉取订单状态
                            requestOrderDetail(OrderStateActivity.this.orderId);
                        }
                    }
                }));
    }

    /**
     * 切换支付方式弹窗
     */
    private void togglePayWayPopup() {
        // A second tap closes an open popup and forgets it. If the popup was closed another way,
        // isShow is false and a fresh popup is built.
        if (payWayPopup != null && payWayPopup.isShow()) {
            //关闭弹窗,将payWayPopup置空
            payWayPopup.dismiss();
            payWayPopup = null;
            return;
        }
        payWayPopup = new OrderPayWayNoticePopupView(this);
        // The custom view is wrapped by the XPopup builder. show() returns the popup, which is
        // cast back and stored so that isShow can be checked on the next tap.
        payWayPopup = (OrderPayWayNoticePopupView) new XPopup.Builder(this)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void beforeShow() {
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onCreated() {
                    }
                })
                .asCustom(payWayPopup)
                .show();
    }

    //1、支付状态适配器 =================================================================================================
    class PayStateAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        /**
         * The LayoutHelper built in initRecyclerView is kept and handed to vlayout through
         * onCreateLayoutHelper, so each section keeps its own margins.
         */
        public PayStateAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            // Always a single row. Its text stays empty until orderDetail is loaded.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return payStateViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPayStateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPayState((PayStateViewHolder) holder, position);
        }

        public PayStateViewHolder createPayStateViewHolder(ViewGroup parent, int viewType) {
            // Returns null for any view type other than payStateViewType. Only that type is ever
            // produced by getItemViewType.
            if (viewType == payStateViewType) {
                return new PayStateViewHolder(LayoutInflater.from(OrderStateActivity.this).inflate(R.layout.item_order_state_pay_state, parent, false));
            }
            return null;
        }

        public void bindPayState(PayStateViewHolder holder, int position) {
            if (orderDetail != null) {
                // Shows the server-supplied pay status name as-is. No mapping from pay_status is
                // done here.
                holder.stateText.setText(orderDetail.pay_status_name);
            }
        }
    }

    static class PayStateViewHolder extends RecyclerView.ViewHolder {

        TextView stateText;

        public PayStateViewHolder(View itemView) {
            super(itemView);
            stateText = (TextView) itemView.findViewById(R.id.tv_order_state);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    //2、优惠活动适配器 =================================================================================================
    class ActivityAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        public ActivityAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            // The row count follows activityList directly. A null list gives 0 rows, although a
            // successful load removes this section entirely when the list is null or empty.
            return activityList == null ? 0 : activityList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return activityViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createActivityViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindActivityViewHolder((ActivityViewHolder) holder, position);
        }

        public ActivityViewHolder createActivityViewHolder(ViewGroup parent, int viewType) {
            if (viewType == activityViewType) {
                return new ActivityViewHolder(LayoutInflater.from(OrderStateActivity.this).inflate(R.layout.item_order_state_activity, parent, false));
            }
            return null;
        }

        public void bindActivityViewHolder(ActivityViewHolder holder, int position) {
            if (activityList != null) {
                // The adapter position indexes activityList one-to-one. Each row loads the
                // activity picture with a rectangular placeholder and shows its title.
                ActivityBean bean = activityList.get(position);
                GlideImageLoader.getInstance().loadImage(OrderStateActivity.this, holder.activityImage, bean.pic, R.mipmap.bg_load_rectangle);
                holder.activityName.setText(bean.title);
                holder.activityShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    static class ActivityViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView activityImage;
        TextView activityName;
        TextView activityShare;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            activityImage = (RoundedImageView) itemView.findViewById(R.id.riv_activity);
            activityName = (TextView) itemView.findViewById(R.id.tv_activity_name);
            activityShare = (TextView) itemView.findViewById(R.id.tv_activity_share);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }


    //3、菜品容器适配器 =================================================================================================
    class FoodContainerAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        public FoodContainerAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            // One row hosts a nested vertical RecyclerView that lists the customer and all food
            // items.
            return 1;
        }


        @Override
        public int getItemViewType(int position) {
            return foodViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFoodContainerViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFoodContainer((FoodContainerViewHolder) holder, position);
        }

        public FoodContainerViewHolder createFoodContainerViewHolder(ViewGroup parent, int viewType) {
            if (viewType == foodViewType) {
                return new FoodContainerViewHolder(LayoutInflater.from(OrderStateActivity.this).inflate(R.layout.item_order_state_food_info_container, parent, false));
            }
            return null;
        }

        public void bindFoodContainer(FoodContainerViewHolder holder, int position) {
            RecyclerView recyclerView = holder.foodRecyclerView;
            // The first bind creates the nested adapter over the shared items list. Later binds
            // reuse it and call replaceData(items), which rebinds the nested list after each load.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(OrderStateActivity.this));
                recyclerView.setAdapter(new FoodListAdapter(items));
            } else {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                ((FoodListAdapter) adapter).replaceData(items);
            }
        }
    }

    static class FoodContainerViewHolder extends RecyclerView.ViewHolder {

        RecyclerView foodRecyclerView;

        public FoodContainerViewHolder(View itemView) {
            super(itemView);
            foodRecyclerView = (RecyclerView) itemView.findViewById(R.id.rv_food_info_container);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    //菜品列表适配器
    class FoodListAdapter extends BaseMultiItemQuickAdapter<OrderItem, BaseViewHolder> {

        /**
         * Type 0 uses the customer layout and type 1 the food layout. These match the types set by
         * buildCustomerItems.
         */
        public FoodListAdapter(List<OrderItem> data) {
            super(data);
            addItemType(0, R.layout.item_order_state_customer);
            addItemType(1, R.layout.item_order_sure_food_info);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderItem item) {
            convertFoodItem(helper, item);
        }

        protected void convertFoodItem(BaseViewHolder helper, OrderItem orderItem) {
            Object data = orderItem.getData();
            switch (orderItem.getItemType()) {
                case 0: {
                    if (data instanceof CustomerBean) {
                        CustomerBean customerBean = (CustomerBean) data;
                        // A user_id of 0 shows only the nickname. Otherwise the telephone is
                        // appended after the nickname between the two escaped bracket characters.
                        if (customerBean.user_id == 0) {
                            //无用户id 单独显示昵称
                            helper.setText(R.id.tv_user_name_tel, customerBean.user_nickname);
                        } else {
                            //显示昵称+电话
                            String nameAndPhone = customerBean.user_nickname + "\uFF08" + customerBean.user_tel + "\uFF09";
                            helper.setText(R.id.tv_user_name_tel, nameAndPhone);
                        }
                    }
                }
                break;
                case 1: {
                    if (data instanceof FoodBean) {
                        FoodBean foodBean = (FoodBean) data;
                        RoundedImageView foodImage = helper.getView(R.id.riv_food);
                        GlideImageLoader.getInstance().loadImage(OrderStateActivity.this, foodImage, foodBean.pic, R.mipmap.bg_load_square);
                        helper.setText(R.id.tv_food_name, foodBean.name);
                        // The total price is shown with a currency sign prefix and no extra
                        // formatting.
                        helper.setText(R.id.tv_food_all_price, "￥" + foodBean.all_price);

                        TextView tv_food_count = helper.getView(R.id.tv_food_count);
                        // The quantity is built as "X", then the formatted count, then the unit
                        // string. For example a count of 2 with unit u gives "X" +
                        // NumberUtils.format(2) + "u".
                        String count = "X" + NumberUtils.format(foodBean.count) + foodBean.unit;
                        tv_food_count.setText(count);
                        //根据规格是否为空动态调整上下间距
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_food_count.getLayoutParams();
                        TextView tv_food_arr = helper.getView(R.id.tv_food_arr);
                        String spec_key_name = foodBean.spec_key_name;

                        // With no spec text the spec line is hidden and the count gets a 12dp top
                        // margin. With spec text the margin is 0 and the spec line shows the text.
                        if (StringUtils.isEmpty(spec_key_name)) {
                            layoutParams.topMargin = DensityUtils.dp2px(mContext, 12.0F);
                            tv_food_arr.setVisibility(View.GONE);
                        } else {
                            layoutParams.topMargin = DensityUtils.dp2px(mContext, 0.0F);
                            tv_food_arr.setVisibility(View.VISIBLE);
                            tv_food_arr.setText(spec_key_name);
                        }
                        // Reassigning the mutated params makes the view lay out again with the new
                        // top margin. This matters because rows are recycled between items with
                        // and without spec text.
                        tv_food_count.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    //4、结算适配器 =================================================================================================
    class SettlementAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        public SettlementAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return settlementViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSettlementViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSettlement((SettlementViewHolder) holder, position);
        }

        public SettlementViewHolder createSettlementViewHolder(ViewGroup parent, int viewType) {
            if (viewType == settlementViewType) {
                return new SettlementViewHolder(LayoutInflater.from(OrderStateActivity.this).inflate(R.layout.item_order_state_settlement, parent, false));
            }
            return null;
        }

        public void bindSettlement(SettlementViewHolder holder, int position) {
            if (orderDetail != null) {
                if (vipCardInfo != null) {
                    // is_use 0 hides the VIP discount row. Its title and discount text are still
                    // filled in either case.
                    holder.lyVip.setVisibility(vipCardInfo.is_use == 0 ? View.GONE : View.VISIBLE);
                    holder.tvVipTitle.setText(vipCardInfo.title);
                    String discount_price = "-￥" + vipCardInfo.discount_price;
                    holder.tvVipDiscountMoney.setText(discount_price);
                }
                if (activityInfo != null) {
                    holder.lyActivity.setVisibility(activityInfo.is_use == 0 ? View.GONE : View.VISIBLE);
                    // An empty activity title falls back to the fixed default label.
                    String title = StringUtils.isEmpty(activityInfo.title) ? "优惠活动" : activityInfo.title;
                    holder.tvActivityTitle.setText(title);
                    String active_price = "-￥" + activityInfo.discount_price;
                    holder.tvActivityMoney.setText(active_price);
                }
                if (serviceRechargeInfo != null) {
                    // Unlike the VIP and activity rows, the service recharge row has no visibility
                    // toggle. It only gets text, and only when the info is present.
                    holder.tvServeMoneyTitle.setText(serviceRechargeInfo.title);
                    String money = "￥" + serviceRechargeInfo.all_price;
                    holder.tvServeMoney.setText(money);
                    String count = "X" + serviceRechargeInfo.count;
                    holder.tvServeCount.setText(count);
                }
                //应付金额
                String res_money = "￥" + orderDetail.res_money;
                // The amount payable is shown whenever orderDetail exists, prefixed with the
                // currency sign.
                holder.tvResMoney.setText(res_money);
            }
        }
    }

    static class SettlementViewHolder extends RecyclerView.ViewHolder {

        LinearLayout lyVip;
        TextView tvVipTitle;
        TextView tvVipDiscountMoney;
        LinearLayout lyActivity;
        TextView tvActivityTitle;
        TextView tvActivityMoney;
        TextView tvServeMoneyTitle;
        TextView tvServeMoney;
        TextView tvServeCount;
        TextView tvResMoney;

        public SettlementViewHolder(View itemView) {
            super(itemView);
            lyVip = (LinearLayout) itemView.findViewById(R.id.ly_vip);
            tvVipTitle = (TextView) itemView.findViewById(R.id.tv_vip_title);
            tvVipDiscountMoney = (TextView) itemView.findViewById(R.id.tv_vip_discount_money);
            lyActivity = (LinearLayout) itemView.findViewById(R.id.ly_activity);
            tvActivityTitle = (TextView) itemView.findViewById(R.id.tv_activity_title);
            tvActivityMoney = (TextView) itemView.findViewById(R.id.tv_activity_money);
            tvServeMoneyTitle = (TextView) itemView.findViewById(R.id.tv_serve_money_title);
            tvServeMoney = (TextView) itemView.findViewById(R.id.tv_serve_money);
            tvServeCount = (TextView) itemView.findViewById(R.id.tv_serve_count);
            tvResMoney = (TextView) itemView.findViewById(R.id.tv_res_money);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

    }

    //5、订单信息适配器 =================================================================================================
    class OrderInfoAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        public OrderInfoAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return orderInfoViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createOrderInfoViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindOrderInfo((OrderInfoViewHolder) holder, position);
        }

        public OrderInfoViewHolder createOrderInfoViewHolder(ViewGroup parent, int viewType) {
            if (viewType == orderInfoViewType) {
                return new OrderInfoViewHolder(LayoutInflater.from(OrderStateActivity.this).inflate(R.layout.item_order_state_order_info, parent, false));
            }
            return null;
        }

        public void bindOrderInfo(OrderInfoViewHolder holder, int position) {
            if (orderDetail != null) {
                holder.tvOrderCode.setText(orderDetail.code_id);
                holder.tvShopName.setText(orderDetail.restaurant_name + " " + orderDetail.table_no);
                holder.tvOrderTime.setText(orderDetail.ctime);
                // The wallet amount is converted to a double only to test for zero. A value of
                // exactly 0 hides the wallet row, while the text shown is the raw value with a
                // currency sign.
                double use_wallet_money = Double.valueOf(orderDetail.use_wallet_money);
                holder.lyWalletMoney.setVisibility(use_wallet_money == 0 ? View.GONE : View.VISIBLE);
                String wallet = "￥" + orderDetail.use_wallet_money;
                holder.tvWalletMoney.setText(wallet);
                holder.lyRemark.setVisibility(StringUtils.isEmpty(orderDetail.remark) ? View.GONE : View.VISIBLE);
                holder.tvRemark.setText(orderDetail.remark);
                //按支付状态显示支付信息
                switch (orderDetail.pay_status) {
                    // pay_status 0 hides all four payment rows. Statuses 1 and 2 show the pay way
                    // only when pay_way is non-empty.
                    case 0: {
                        holder.lyPayWay.setVisibility(View.GONE);
                        holder.lyPayTime.setVisibility(View.GONE);
                        holder.lyInvalidTime.setVisibility(View.GONE);
                        holder.lyEditMoney.setVisibility(View.GONE);
                    }
                    break;
                    // Status 1 shows the pay time and edit amount and hides the invalid time.
                    // need_money is shown beside the pay way.
                    case 1: {
                        holder.lyPayWay.setVisibility(StringUtils.isEmpty(orderDetail.pay_way) ? View.GONE : View.VISIBLE);
                        holder.tvPayWayName.setText(orderDetail.pay_way);
                        holder.tvPayWayMoney.setText(orderDetail.need_money);
                        holder.lyPayTime.setVisibility(View.VISIBLE);
                        holder.tvPayTime.setText(orderDetail.pay_time);
                        holder.lyInvalidTime.setVisibility(View.GONE);
                        holder.lyEditMoney.setVisibility(View.VISIBLE);
                        holder.tvEditMoney.setText(orderDetail.edit_money);
                    }
                    break;
                    // Status 2 shows the invalid time instead of the pay time.
                    case 2: {
                        holder.lyPayWay.setVisibility(StringUtils.isEmpty(orderDetail.pay_way) ? View.GONE : View.VISIBLE);
                        holder.tvPayWayName.setText(orderDetail.pay_way);
                        holder.tvPayWayMoney.setText(orderDetail.need_money);
                        holder.lyPayTime.setVisibility(View.GONE);
                        holder.lyInvalidTime.setVisibility(View.VISIBLE);
                        holder.tvInvalidTime.setText(orderDetail.invalid_time);
                        // The edit-money row is hidden when pay_time is the string "0". This
                        // requires pay_time to be non-null for status 2.
                        holder.lyEditMoney.setVisibility(orderDetail.pay_time.equals("0") ? View.GONE : View.VISIBLE);
                        holder.tvEditMoney.setText(orderDetail.edit_money);
                    }
                    break;
                    // Any status other than 0, 1 or 2 hides the payment rows just as status 0
                    // does.
                    default: {
                        holder.lyPayWay.setVisibility(View.GONE);
                        holder.lyPayTime.setVisibility(View.GONE);
                        holder.lyInvalidTime.setVisibility(View.GONE);
                        holder.lyEditMoney.setVisibility(View.GONE);
                    }
                    break;
                }

            }
        }

    }

    static class OrderInfoViewHolder extends RecyclerView.ViewHolder {

        TextView tvOrderCode;
        TextView tvShopName;
        TextView tvOrderTime;
        LinearLayout lyWalletMoney;
        TextView tvWalletMoney;
        LinearLayout lyRemark;
        TextView tvRemark;
        LinearLayout lyPayWay;
        TextView tvPayWayName;
        TextView tvPayWayMoney;
        LinearLayout lyPayTime;
        TextView tvPayTime;
        LinearLayout lyInvalidTime;
        TextView tvInvalidTime;
        LinearLayout lyEditMoney;
        TextView tvEditMoney;

        public OrderInfoViewHolder(View itemView) {
            super(itemView);
            tvOrderCode = (TextView) itemView.findViewById(R.id.tv_order_code);
            tvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name_table);
            tvOrderTime = (TextView) itemView.findViewById(R.id.tv_order_ctime);
            lyWalletMoney = (LinearLayout) itemView.findViewById(R.id.ly_use_wallet_money);
            tvWalletMoney = (TextView) itemView.findViewById(R.id.tv_use_wallet_money);
            lyRemark = (LinearLayout) itemView.findViewById(R.id.ly_remark);
            tvRemark = (TextView) itemView.findViewById(R.id.tv_remark);
            lyPayWay = (LinearLayout) itemView.findViewById(R.id.ly_pay_way);
            tvPayWayName = (TextView) itemView.findViewById(R.id.tv_pay_way_name);
            tvPayWayMoney = (TextView) itemView.findViewById(R.id.tv_pay_way_money);
            lyPayTime = (LinearLayout) itemView.findViewById(R.id.ly_pay_time);
            tvPayTime = (TextView) itemView.findViewById(R.id.tv_pay_time);
            lyInvalidTime = (LinearLayout) itemView.findViewById(R.id.ly_invalid_time);
            tvInvalidTime = (TextView) itemView.findViewById(R.id.tv_invalid_time);
            lyEditMoney = (LinearLayout) itemView.findViewById(R.id.ly_edit_money);
            tvEditMoney = (TextView) itemView.findViewById(R.id.tv_edit_money);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

    }

    //6、底部留白适配器 =================================================================================================
    class SpacerAdapter extends DelegateAdapter.Adapter {

        private LayoutHelper layoutHelper;

        public SpacerAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 200 so that the spacer is distinct from the content view types 0 to 4.
            return spacerViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSpacerViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSpacerViewHolder((EmptyViewHolder) holder, position);
        }

        public EmptyViewHolder createSpacerViewHolder(ViewGroup parent, int viewType) {
            if (viewType == spacerViewType) {
                // The spacer is a fixed-height layout with no bound data. It leaves room at the
                // bottom for the button bar shown while pay_status is 0.
                return new EmptyViewHolder(LayoutInflater.from(OrderStateActivity.this).inflate(R.layout.item_view_85dp, parent, false));
            }
            return null;
        }

        public void bindSpacerViewHolder(EmptyViewHolder holder, int position) {
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * 用来处理轮询机制
     */
    static class MessageHandler extends Handler {

        WeakReference<Activity> activityRef;

        /**
         * Stores the activity only through a WeakReference. The handler itself is a static class,
         * so it holds no implicit reference to the activity.
         */
        MessageHandler(Activity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null reference means the activity has already been collected, so the poll is
            // dropped.
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity instanceof OrderStateActivity) {
                switch (msg.what) {
                    // obj holds the Integer stored by scheduleRefresh and is unboxed here.
                    // requestOrderDetail schedules the next message only if it succeeds and
                    // isNotify is still true.
                    case 0:
                        //拿到oid重新请求数据源
                        int oid = (int) msg.obj;
                        ((OrderStateActivity) activity).requestOrderDetail(oid);
                        break;
                }
            }
        }

    }
}
