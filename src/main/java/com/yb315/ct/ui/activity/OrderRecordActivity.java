/*
 * Shows a paged list of order records with pull-to-refresh and load-more, fetching pages of 10
 * through ApiClient and rendering them with the inner OrderRecordAdapter. Every fetch goes through
 * loadOrders, whose success callback stores the next page in pageIndex and records the filters
 * used. The shared isRefreshing flag, set just before each request, decides whether results
 * replace the list or are appended. When the EXTRA_IS_SHOW_SCREEN extra is true, the filter drawer
 * is offered and requests carry the time and status filter ids; otherwise a fixed 0 is sent.
 * Reloads also follow results from launched screens and events from ListenerRegistry.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupPosition;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.OptionPickerBean;
import com.yb315.ct.bean.OrderRecordBean;
import com.yb315.ct.bean.OrderRecordDataBean;
import com.yb315.ct.listener.EmptyCallbacks;
import com.yb315.ct.listener.ListenerRegistry;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.image.GlideImageLoader;
import com.yb315.ct.ui.dialog.OrderRecordDrawerPopupView;

import java.util.ArrayList;
import java.util.List;

//点餐记录
public class OrderRecordActivity extends BaseActivity {

    @BindView(R.id.smart_refresh) SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.smart_refresh_header) ClassicsHeader smart_refresh_header;
    @BindView(R.id.smart_refresh_footer) ClassicsFooter smart_refresh_footer;
    @BindView(R.id.rv_order_record) RecyclerView rv_order_record;
    @BindView(R.id.tv_right) TextView tv_right;
    @BindView(R.id.bt_pay) Button bt_pay;
    private OrderRecordAdapter orderAdapter;
    private ListenerRegistry<EmptyCallbacks> listenerRegistry;
    /**
     * The next page to request on load-more. Each success sets it to the loaded page plus one, so
     * a refresh of page 1 leaves 2. A failure leaves it unchanged, so the same page is asked for
     * again.
     */
    private int pageIndex = 1;//分页加载
    /**
     * Tells the response callbacks whether to replace the list (true) or append to it (false). It
     * is read when a response arrives, so it reflects whichever request set it last.
     */
    private boolean isRefreshing = true;
    private OrderRecordDrawerPopupView drawerPopup;
    /**
     * Copy of the EXTRA_IS_SHOW_SCREEN extra. It decides whether the filter entry is visible and
     * which API overload loadOrders calls, and it is forwarded to the combined-pay screen.
     */
    private boolean showScreen;
    /**
     * Registered in initView and removed in onDestroy. Any selection or dismissal announced
     * through the registry reloads page 1 with the current filters.
     */
    private EmptyCallbacks orderChangeListener = new EmptyCallbacks() {
        @Override
        public void onPositionSelected(int position) {
            reloadOrders();
        }

        @Override
        public void onDismiss() {
            reloadOrders();
        }
    };

    //筛选条件，默认不限
    private OptionPickerBean statusFilter = new OptionPickerBean("0", "不限");
    /**
     * Only a successful load overwrites these two: timeFilter with the time filter sent and
     * statusFilter with the status sent. A failed request keeps the previous pair.
     */
    private OptionPickerBean timeFilter = new OptionPickerBean("0", "不限");

    /**
     * The extra key must match the one initView reads, which falls back to false when the extra is
     * absent.
     */
    public static void launch(Context context, boolean isShowScreen) {
        Intent intent = new Intent(context, OrderRecordActivity.class);
        intent.putExtra("EXTRA_IS_SHOW_SCREEN", isShowScreen);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_record;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so the listener no longer triggers reloads
        // after the screen is destroyed.
        listenerRegistry.unregister(orderChangeListener);
    }

    @Override
    protected void initView() {
        // The listener is registered, the extra read and the list set up before refreshOrders
        // issues the first request, because loadOrders depends on showScreen and its callbacks use
        // the adapter.
        listenerRegistry = ListenerRegistry.getInstance();
        listenerRegistry.register(orderChangeListener);
        showScreen = getIntent().getBooleanExtra("EXTRA_IS_SHOW_SCREEN", false);
        tv_right.setVisibility(showScreen ? View.VISIBLE : View.GONE);
        // Role category 1 shows the bottom pay button and 2 hides it; any other value keeps the
        // layout's own visibility. The same split sizes the list footer and controls the pay
        // button on each row.
        switch (user.getRoleCate()){
            case 1:
                bt_pay.setVisibility(View.VISIBLE);
                break;
            case 2:
                bt_pay.setVisibility(View.GONE);
                break;
        }
        initRecyclerView();
        initListeners();
        refreshOrders();
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //系统不支持深色状态栏图标
            immersionBar.statusBarAlpha(0.3f);
        }
        // init() applies the options set above, so it has to run after them.
        immersionBar.init();
    }

    private void initRecyclerView() {
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        rv_order_record.setLayoutManager(manager);
        // A null list makes the adapter start with an empty one. The header and footer are
        // attached before setAdapter, so the first layout already includes them.
        orderAdapter = new OrderRecordAdapter(null);
        orderAdapter.addHeaderView(createHeaderView());
        orderAdapter.addFooterView(createFooterView());
        rv_order_record.setAdapter(orderAdapter);
    }

    private void initListeners() {
        orderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                // The adapter passes a position that excludes the header view, so it indexes
                // getData() directly.
                OrderRecordBean bean = (OrderRecordBean) adapter.getData().get(i);
                switch (view.getId()){
                    case R.id.bt_pay:
                        // Child clicks reach here only for role category 1, since bindItem
                        // registers bt_pay only in that case.
                        OrderPayActivity.start(OrderRecordActivity.this, bean.oid, bean.change_num, 1);
                        break;
                }
            }
        });
        orderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                OrderRecordBean bean = (OrderRecordBean) adapter.getData().get(i);
                // onActivityResult reloads the list when a screen returns RESULT_OK with request
                // code 0 or 1.
                OrderStateActivity.startForResult(OrderRecordActivity.this, 1, bean.oid, 1);
            }
        });
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page 1 with the filters from the last successful
                // load.
                isRefreshing = true;
                loadOrders(1, 10, timeFilter, statusFilter);
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isRefreshing = false;
                // Load-more asks for pageIndex, which the previous success advanced.
                loadOrders(pageIndex, 10, timeFilter, statusFilter);
            }
        });
        // The retry listener runs the same full refresh as the first load, including the loading
        // dialog and loading state.
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshOrders();
            }
        });
    }

    private View createHeaderView() {
        // Inflating against the RecyclerView's parent with attachToRoot false gives the view
        // layout params without adding it to that parent.
        return getLayoutInflater().inflate(R.layout.item_view_5dp, (ViewGroup) rv_order_record.getParent(), false);
    }

    /**
     * Footer height depends on role: 85dp for category 1 and 5dp for category 2. Any other value
     * keeps the inflated height.
     */
    private View createFooterView() {
        final View view = getLayoutInflater().inflate(R.layout.item_view_stance, (ViewGroup) rv_order_record.getParent(), false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        switch (user.getRoleCate()){
            case 1:
                layoutParams.height = DensityUtils.dp2px(this, 85.0f);
                break;
            case 2:
                layoutParams.height = DensityUtils.dp2px(this, 5.0f);
                break;
        }
        view.setLayoutParams(layoutParams);
        //设置灰色背景
        view.setBackgroundColor(getResources().getColor(R.color.color_F5F5F5));

        return view;
    }

    /**
     * tv_right toggles the filter drawer, bt_pay opens the combined payment screen with showScreen
     * and 2, and iv_left closes the activity.
     */
    @OnClick({R.id.iv_left, R.id.tv_right, R.id.bt_pay}) void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                toggleScreenDrawer();
                break;
            case R.id.bt_pay:
                OrderRecordTogetherPayActivity.start(this, showScreen, 2);
                break;
        }
    }

    private void toggleScreenDrawer() {
        // A tap while drawerPopup is held and its isShow() check passes calls dismiss() and drops the
        // reference. Otherwise a new drawer opens, seeded with the current filters. drawerPopup is
        // cleared only here.
        if (drawerPopup != null && drawerPopup.isShow()) {
            drawerPopup.dismiss();
            drawerPopup = null;
        } else {
            drawerPopup = (OrderRecordDrawerPopupView) new XPopup.Builder(OrderRecordActivity.this)
                    .popupPosition(PopupPosition.Right)
                    .asCustom(new OrderRecordDrawerPopupView(OrderRecordActivity.this, statusFilter, timeFilter))
                    .show();

            drawerPopup.setOnSureListener(new OrderRecordDrawerPopupView.OnSureListener() {
                @Override
                public void onSure(OptionPickerBean status, OptionPickerBean time) {
                    // The loading dialog opened here is closed by dismissLoading in either
                    // loadOrders callback. The request restarts at page 1 in replace mode, so the
                    // list shows only rows for the newly picked pair.
                    showLoading();
                    isRefreshing = true;
                    loadOrders(1, 10, time, status);
                }
            });
        }

    }

    /**
     * 刷新订单列表
     */
    private void refreshOrders() {
        // Unlike reloadOrders, this also shows the loading dialog and the loading state, so it
        // serves both the first load and retry.
        showLoading();
        showLoadingState();
        isRefreshing = true;
        loadOrders(1, 10, timeFilter, statusFilter);
    }

    /**
     * 获取点餐数据
     */
    private void loadOrders(final int page, int pageSize, final OptionPickerBean time, final OptionPickerBean status) {
        // With showScreen, the filter ids are sent. Otherwise the overload with a fixed 0 is used,
        // though time and status are still stored on success.
        if (showScreen){
            addDisposable(ApiClient.getInstance().getApiService().getOrderRecords(page, pageSize, time.id, status.id)
                    .compose(RxSchedulers.ioToMainTransformer())
                    .subscribeWith(new ApiCallback<OrderRecordDataBean>() {
                        @Override
                        public void onSuccess(OrderRecordDataBean data) {
                            dismissLoading();
                            List<OrderRecordBean> orders_list = data.order_list;
                            // pageIndex becomes page + 1: page 1 gives 2, and a load-more of page
                            // 2 gives 3.
                            pageIndex = page;
                            pageIndex++;
                            timeFilter = time;
                            statusFilter = status;
                            // Only a refresh updates the loading state: 0 when rows came back, 2
                            // when the list is empty or null.
                            if (isRefreshing) {
                                if (orders_list != null && orders_list.size() > 0) {
                                    setLoadingState(0);
                                } else {
                                    setLoadingState(2);
                                }
                            }

                            if (isRefreshing) {
                                // A refresh re-enables load-more, which an earlier empty page may
                                // have switched off, and then replaces the rows. A null list
                                // becomes an empty one so replaceData always gets a list.
                                mSmartRefreshLayout.setEnableLoadMore(true);
                                mSmartRefreshLayout.finishRefresh(true);
                                orderAdapter.replaceData(orders_list != null ? orders_list : new ArrayList<OrderRecordBean>());
                            } else {
                                mSmartRefreshLayout.finishLoadMore(true);
                                // An empty or null page during load-more ends paging. Load-more
                                // stays disabled until the next refresh turns it back on.
                                if (orders_list != null && orders_list.size() > 0) {//列表为空代表已经全部加载完毕
                                    orderAdapter.addData(orders_list);
                                } else {
                                    mSmartRefreshLayout.setEnableLoadMore(false);
                                    ToastUtils.show("没有更多");
                                }
                            }
                        }

                        @Override
                        public void onFail(int code, String message) {
                            // Failure shows the error state only for a refresh; a failed load-more
                            // keeps the rows.
                            dismissLoading();
                            if (isRefreshing) {
                                setLoadingState(2);
                                mSmartRefreshLayout.finishRefresh(false);
                            } else {
                                mSmartRefreshLayout.finishLoadMore(false);
                            }
                            // Codes 300 to 399 show the server's message, so 301 shows message.
                            // Anything else, such as 500, shows the generic retry text.
                            if (code >= 300 && code < 400) {
                                ToastUtils.show(message);
                            } else {
                                ToastUtils.show("加载失败，请重试");
                            }
                        }
                    }));
        } else {
            addDisposable(ApiClient.getInstance().getApiService().getOrderRecords(page, pageSize, 0)
                    .compose(RxSchedulers.ioToMainTransformer())
                    .subscribeWith(new ApiCallback<OrderRecordDataBean>() {
                        @Override
                        public void onSuccess(OrderRecordDataBean data) {
                            dismissLoading();
                            List<OrderRecordBean> orders_list = data.order_list;
                            pageIndex = page;
                            pageIndex++;
                            timeFilter = time;
                            statusFilter = status;
                            if (isRefreshing) {
                                if (orders_list != null && orders_list.size() > 0) {
                                    setLoadingState(0);
                                } else {
                                    // In this branch an empty first page sets loading state 1,
                                    // where the filtered branch uses 2.
                                    setLoadingState(1);
                                }
                            }

                            if (isRefreshing) {
                                mSmartRefreshLayout.setEnableLoadMore(true);
                                mSmartRefreshLayout.finishRefresh(true);
                                orderAdapter.replaceData(orders_list != null ? orders_list : new ArrayList<OrderRecordBean>());
                            } else {
                                mSmartRefreshLayout.finishLoadMore(true);
                                if (orders_list != null && orders_list.size() > 0) {//列表为空代表已经全部加载完毕
                                    orderAdapter.addData(orders_list);
                                } else {
                                    mSmartRefreshLayout.setEnableLoadMore(false);
                                    ToastUtils.show("没有更多");
                                }
                            }
                        }

                        @Override
                        public void onFail(int code, String message) {
                            dismissLoading();
                            // Same failure handling as the filtered branch: only a refresh
                            // switches to state 2, and a failed load-more keeps its rows and
                            // pageIndex.
                            if (isRefreshing) {
                                setLoadingState(2);
                                mSmartRefreshLayout.finishRefresh(false);
                            } else {
                                mSmartRefreshLayout.finishLoadMore(false);
                            }
                            if (code >= 300 && code < 400) {
                                ToastUtils.show(message);
                            } else {
                                ToastUtils.show("加载失败，请重试");
                            }
                        }
                    }));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK result with request code 0 or 1 reloads page 1 with the current filters.
        // Other codes and results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                case 1: {
                    data.getIntExtra("EXTRA_OID", -1);
                    reloadOrders();
                    break;
                }
            }
        }
    }

    /**
     * A quiet reload with no loading dialog or loading state: page 1 in replace mode with the
     * filters from the last successful load.
     */
    private void reloadOrders() {
        isRefreshing = true;
        loadOrders(1, 10, timeFilter, statusFilter);
    }

    /**
     * 点餐 列表
     */
    public class OrderRecordAdapter extends BaseQuickAdapter<OrderRecordBean, BaseViewHolder> {

        public OrderRecordAdapter(List<OrderRecordBean> data) {
            super(R.layout.item_order_record, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, OrderRecordBean item) {
            bindItem(holder, item);
        }

        protected void bindItem(BaseViewHolder holder, OrderRecordBean orderRecordBean) {
            // bt_pay clicks are forwarded to the adapter's child-click listener only for role
            // category 1.
            if (OrderRecordActivity.this.user.getRoleCate() == 1){
                holder.addOnClickListener(R.id.bt_pay);
            }
            RoundedImageView mRiv = holder.getView(R.id.riv_food);
            GlideImageLoader.getInstance().loadImage(
                    OrderRecordActivity.this,
                    mRiv,
                    orderRecordBean.user_avatar,
                    R.mipmap.bg_load_square
            );

            TextView tv_pay_name_title = holder.getView(R.id.tv_pay_name_title);
            RelativeLayout rl_pay = holder.getView(R.id.rl_pay);
            String order_state = "";
            // pay_status 0 shows need_money under 还需支付, 1 shows res_money under 订单实付, and 2 hides
            // the price row. Any other value leaves the state text empty.
            switch (orderRecordBean.pay_status) {
                case 0://未支付（未完成、进行中、已下单）
                    order_state = "已下单";
                    tv_pay_name_title.setText("还需支付");
                    holder.setText(R.id.tv_price, "￥" + orderRecordBean.need_money);
                    rl_pay.setVisibility(View.VISIBLE);
                    break;
                case 1://已支付（已完成）
                    tv_pay_name_title.setText("订单实付");
                    holder.setText(R.id.tv_price, "￥" + orderRecordBean.res_money);
                    order_state = "已完成";
                    rl_pay.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    order_state = "已失效";
                    rl_pay.setVisibility(View.GONE);
                    break;
            }
            // setGone(id, true) shows the view. Role 1 shows the row's pay button only for unpaid
            // orders (pay_status 0), and role 2 always hides it.
            switch (OrderRecordActivity.this.user.getRoleCate()){
                case 1:
                    holder.setGone(R.id.bt_pay, orderRecordBean.pay_status == 0);
                    break;
                case 2:
                    holder.setGone(R.id.bt_pay,false);
                    break;
            }
            holder.setText(R.id.tv_order_state, order_state);
            holder.setText(R.id.tv_name_tel, orderRecordBean.user_nickname + "（" + orderRecordBean.user_tel + "）");
            holder.setText(R.id.tv_ctime_table, orderRecordBean.ctime + " " + orderRecordBean.table_no);
            // More than one item appends a count: food_name Rice with food_num 3 gives
            // Rice...等3件商品. One item or fewer shows the name alone.
            if (orderRecordBean.food_num > 1) {
                holder.setText(R.id.tv_food_name_count, orderRecordBean.food_name + "..." + "等" + orderRecordBean.food_num + "件商品");
            } else {
                holder.setText(R.id.tv_food_name_count, orderRecordBean.food_name);
            }
            holder.setText(R.id.tv_init_money, "￥" + orderRecordBean.init_money);
        }
    }
}
