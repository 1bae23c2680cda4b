/*
 * Shows a paged, pull-to-refresh list of order records where the user ticks orders to pay
 * together, keeps a running total, and passes the ticked order ids to OrderPayTogetherActivity.
 * initView reads the screen flag, builds the list, wires listeners and calls reload, which asks
 * for page 1. loadOrders picks one of two request forms by isShowScreen, then replaces or appends
 * rows depending on isRefreshing. Each row's isChecked flag is the selection state:
 * updateSelection and selectAll derive the select-all box from it, and updateTotalPrice rebuilds
 * selectedOrderIds and the confirm button. A registered EmptyCallbacks closes the page and is
 * unregistered in onDestroy.
 */
package com.yb315.ct.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.OrderRecordBean;
import com.yb315.ct.bean.OrderRecordDataBean;
import com.yb315.ct.listener.EmptyCallbacks;
import com.yb315.ct.listener.ListenerRegistry;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.NumberUtils;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.image.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：订单记录(合并付款里面)
 */
public class OrderRecordTogetherPayActivity extends BaseActivity {

    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.smart_refresh_header)
    ClassicsHeader smart_refresh_header;
    @BindView(R.id.smart_refresh_footer)
    ClassicsFooter smart_refresh_footer;

    @BindView(R.id.rv_order_record)
    RecyclerView rv_order_record;
    /**
     * Holds the displayed rows; its data list is what updateSelection, selectAll and the
     * child-click handler read and change in place.
     */
    private OrderRecordAdapter orderAdapter;

    @BindView(R.id.cb_select_pay)
    CheckBox cb_select_pay;
    @BindView(R.id.tv_total_price)
    TextView tv_total_price;
    @BindView(R.id.bt_sure)
    Button bt_sure;

    /**
     * Read once from the launch intent; it chooses which request form loadOrders sends and which
     * empty-state code an empty first page shows.
     */
    private boolean isShowScreen;
    //分页
    private int pageIndex = 1;
    /**
     * True when the next response should replace the list, false when it should be appended; it is
     * set just before each request and read when the response arrives, so it reflects the most
     * recently started request.
     */
    private boolean isRefreshing = true;

    //确认付款对象
    private ArrayList<Integer> selectedOrderIds = new ArrayList<>();

    /**
     * Launches for a result under requestCode, carrying isShowScreen as the only extra, which
     * initView reads back with a default of false.
     */
    public static void start(Activity activity, boolean isShowScreen, int requestCode) {
        Intent intent = new Intent(activity, OrderRecordTogetherPayActivity.class);
        intent.putExtra("EXTRA_IS_SHOW_SCREEN", isShowScreen);
        activity.startActivityForResult(intent, requestCode);
    }

    //状态栏设置
    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true);
        // Dark status-bar icons need API 23 or later, so on older devices the white bar is given
        // 0.3 alpha instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3F);
        }
        immersionBar.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_record_together_pay;
    }

    @Override
    protected void initView() {

        // The callback registered here is removed in onDestroy, so each register is matched by one
        // unregister.
        listenerHub = ListenerRegistry.getInstance();
        listenerHub.register(callback);

        this.showTitle("合并收款", false);
        this.setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A missing extra gives false, which selects the second request form in loadOrders.
        isShowScreen = getIntent().getBooleanExtra("EXTRA_IS_SHOW_SCREEN", false);

        // initRecyclerView must run before setListeners, because setListeners attaches the
        // child-click listener to the adapter created there.
        initRecyclerView();
        setListeners();

        // Starts the confirm button disabled with a zero total before any rows arrive.
        this.updateTotalPrice(null);
        reload();
    }

    //收到通知时关闭页面
    private ListenerRegistry<EmptyCallbacks> listenerHub;
    private EmptyCallbacks callback = new EmptyCallbacks() {
        @Override
        public void onDismiss() {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listenerHub.unregister(callback);
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rv_order_record.setLayoutManager(manager);

        // Starts with no data; rows arrive through replaceData or addData in loadOrders.
        orderAdapter = new OrderRecordAdapter(null);
        orderAdapter.addHeaderView(createHeaderView());
        orderAdapter.addFooterView(createFooterView());
        rv_order_record.setAdapter(orderAdapter);
    }

    //创建recyclerView头布局
    private View createHeaderView() {
        return getLayoutInflater().inflate(R.layout.item_view_5dp, (ViewGroup) rv_order_record.getParent(), false);
    }

    //创建recyclerView尾布局
    private View createFooterView() {
        View view = getLayoutInflater().inflate(R.layout.item_view_stance, (ViewGroup) rv_order_record.getParent(), false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Fixes the footer at 85 dp, converted to pixels for the screen density, so the list ends
        // with that much blank space below the last row.
        layoutParams.height = DensityUtils.dp2px(this, 85.0F);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(getResources().getColor(R.color.color_F5F5F5));
        return view;
    }

    private void setListeners() {

        //下拉刷新
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh always restarts at page 1 and replaces the list, while load-more
                // asks for pageIndex, the next page not yet loaded.
                isRefreshing = true;
                loadOrders(1, 10);
            }
        });
        //加载更多
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isRefreshing = false;
                loadOrders(pageIndex, 10);
            }
        });

        //判断选中的条目
        orderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item flag is the selection state: toggling it, redrawing every row, then
                // recounting in updateSelection keeps the row checkbox, select-all box and total
                // in step.
                OrderRecordBean orderRecordBean = (OrderRecordBean) adapter.getData().get(position);
                int viewId = view.getId();
                // Only taps on lcv_root_view, registered as a child click in bindItem, toggle a
                // row.
                if (viewId == R.id.lcv_root_view) {
                    orderRecordBean.isChecked = !orderRecordBean.isChecked;
                    orderAdapter.notifyDataSetChanged();
                    updateSelection();
                }
            }
        });

        //点击重试
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through reload, so it shows the loading state again and starts from
                // page 1.
                reload();
            }
        });
    }

    @OnClick({R.id.bt_sure, R.id.ly_select_pay, R.id.ly_select_pay_content})
    void onClick(View view) {

        switch (view.getId()) {
            case R.id.ly_select_pay:
                // The select-all box is toggled here by hand and its new state is pushed to every
                // row through selectAll.
                cb_select_pay.setChecked(!cb_select_pay.isChecked());
                selectAll(cb_select_pay.isChecked());
                break;
            case R.id.ly_select_pay_content:
                break;
            case R.id.bt_sure:
                //确认付款
                OrderPayTogetherActivity.start(this, selectedOrderIds, 0);
                break;
        }

    }

    private void reload() {

        showLoading();
        showLoadingState();

        // Setting the flag before the request makes the response replace whatever rows were shown.
        isRefreshing = true;
        loadOrders(1, 10);
    }

    //分页加载订单记录
    private void loadOrders(final int pageIndex, int pageSize) {

        // The two branches differ in the empty-state code (2 here, 1 below), and only the lower
        // branch syncs appended rows to the select-all box; both recount the selection on a refresh.
        if (isShowScreen) {
            // The first form sends two extra string arguments, the second a single int; both pass
            // pageIndex and pageSize and move the result to the main thread before the callbacks
            // touch views.
            addDisposable(ApiClient.getInstance().getApiService().getOrderRecords(pageIndex, pageSize, "0", "1")
                    .compose(RxSchedulers.ioToMainTransformer())
                    .subscribeWith(new ApiCallback<OrderRecordDataBean>() {

                        @Override
                        public void onSuccess(final OrderRecordDataBean result) {
                            dismissLoading();
                            final List<OrderRecordBean> history_list = result.order_list;
                            // Stores the page just loaded plus one, so pageIndex is always the
                            // next page to ask for: a refresh of page 1 leaves 2, the next
                            // load-more asks for 2 and leaves 3. A failed request leaves it
                            // unchanged, so a repeated load-more asks for the same page again.
                            OrderRecordTogetherPayActivity.this.pageIndex = pageIndex;
                            OrderRecordTogetherPayActivity.this.pageIndex++;
                            if (isRefreshing) {
                                // Only a refresh sets the page state, with 0 when the first page
                                // has rows.
                                if (history_list != null && history_list.size() > 0) {
                                    setLoadingState(0);
                                } else {
                                    setLoadingState(2);
                                }
                            }

                            if (isRefreshing) {
                                // Turns load-more back on, since an earlier empty page may have
                                // switched it off.
                                mSmartRefreshLayout.setEnableLoadMore(true);
                                mSmartRefreshLayout.finishRefresh(true);
                                // A null list becomes an empty one, so the old rows are cleared
                                // rather than handing null to replaceData.
                                orderAdapter.replaceData(history_list != null ? history_list : new ArrayList<OrderRecordBean>());
                                updateSelection();
                            } else {
                                mSmartRefreshLayout.finishLoadMore(true);
                                if (history_list != null && history_list.size() > 0) {
                                    orderAdapter.addData(history_list);
                                } else {//到底了
                                    // An empty page marks the end: load-more stays off until the
                                    // next refresh enables it again.
                                    mSmartRefreshLayout.setEnableLoadMore(false);
                                    ToastUtils.show("没有更多");
                                }
                            }
                        }

                        @Override
                        public void onFail(int code, String desc) {
                            dismissLoading();
                            // The error view replaces the list only when a refresh fails; a failed
                            // load-more keeps the rows.

                            if (isRefreshing) {
                                setLoadingState(2);
                                mSmartRefreshLayout.finishRefresh(false);
                            } else {
                                mSmartRefreshLayout.finishLoadMore(false);
                            }

                            // Codes 300 to 399 show the server's own message, for example 301
                            // shows desc; every other code shows the generic retry prompt.
                            if (code >= 300 && code < 400) {
                                ToastUtils.show(desc);
                            } else {
                                ToastUtils.show("加载失败，请重试");
                            }
                        }
                    }));
        } else {
            addDisposable(ApiClient.getInstance().getApiService().getOrderRecords(pageIndex, pageSize, 1)
                    .compose(RxSchedulers.ioToMainTransformer())
            .subscribeWith(new ApiCallback<OrderRecordDataBean>() {

                @Override
                public void onSuccess(final OrderRecordDataBean result) {
                    dismissLoading();
                    final List<OrderRecordBean> history_list = result.order_list;
                    OrderRecordTogetherPayActivity.this.pageIndex = pageIndex;
                    OrderRecordTogetherPayActivity.this.pageIndex++;
                    if (isRefreshing) {
                        if (history_list != null && history_list.size() > 0) {
                            setLoadingState(0);
                        } else {
                            setLoadingState(1);
                        }
                    }

                    if (isRefreshing) {
                        mSmartRefreshLayout.setEnableLoadMore(true);
                        mSmartRefreshLayout.finishRefresh(true);
                        // The refreshed rows keep their own isChecked values, and updateSelection
                        // then derives the box and total from them.
                        orderAdapter.replaceData(history_list != null ? history_list : new ArrayList<OrderRecordBean>());
                        //更新选中的条目
                        updateSelection();
                    } else {
                        mSmartRefreshLayout.finishLoadMore(true);
                        if (history_list != null && history_list.size() > 0) {
                            //同步数据的选中状态
                            syncItemsChecked(history_list);
                            // Syncing before addData means rows appended while select-all is on
                            // arrive already checked, so updateSelection still finds every row
                            // checked and keeps the box on.
                            orderAdapter.addData(history_list);
                            //更新选中的条目
                            updateSelection();
                        } else {//到底了
                            mSmartRefreshLayout.setEnableLoadMore(false);
                            ToastUtils.show("没有更多");
                        }
                    }
                }

                @Override
                public void onFail(int code, String desc) {
                    dismissLoading();

                    if (isRefreshing) {
                        // A failed refresh uses state 2 in both request forms, and the error shows
                        // in place of the list.
                        setLoadingState(2);
                        mSmartRefreshLayout.finishRefresh(false);
                    } else {
                        mSmartRefreshLayout.finishLoadMore(false);
                    }

                    if (code >= 300 && code < 400) {
                        ToastUtils.show(desc);
                    } else {
                        ToastUtils.show("加载失败，请重试");
                    }
                }
            }));
        }

    }

    // 新加载的数据跟随全选框的状态
    private void syncItemsChecked(List<OrderRecordBean> data) {
        // Example: with select-all checked, every row of a newly loaded page of 10 is marked
        // checked; with it unchecked, all 10 are marked unchecked.
        for (OrderRecordBean item : data) {
            item.isChecked = cb_select_pay.isChecked();
        }
    }

    // 根据逐个选中的条目更新全选框和合计
    private void updateSelection() {
        // Example: 3 rows with 2 checked leaves the box unchecked and totals those 2; 3 of 3
        // checked turns the box on; an empty list unchecks the box and resets the total.
        if (orderAdapter.getData() != null && orderAdapter.getData().size() > 0) {
            boolean allItemsChecked = true;
            List<OrderRecordBean> selectedData = new ArrayList<>();
            for (OrderRecordBean item : (ArrayList<OrderRecordBean>) orderAdapter.getData()) {
                if (!item.isChecked) {
                    allItemsChecked = false;
                } else {
                    selectedData.add(item);
                }
            }
            cb_select_pay.setChecked(allItemsChecked);
            updateTotalPrice(selectedData);
        } else {
            cb_select_pay.setChecked(false);
            updateTotalPrice(null);
        }
    }

    //全部选中或全部取消
    private void selectAll(boolean isChecked) {
        // Every row takes the box state, and unchecking passes null so the total and ids reset;
        // with no rows the box is forced back off, as there is nothing to select.
        if (orderAdapter.getData() != null && orderAdapter.getData().size() > 0) {
            List<OrderRecordBean> allItems = new ArrayList<>();
            for (OrderRecordBean item : (ArrayList<OrderRecordBean>) orderAdapter.getData()) {
                item.isChecked = isChecked;
                allItems.add(item);
            }
            orderAdapter.notifyDataSetChanged();
            updateTotalPrice(isChecked ? allItems : null);
        } else {
            cb_select_pay.setChecked(false);
            updateTotalPrice(null);
        }
    }

    //更新选中的条目
    private void updateTotalPrice(List<OrderRecordBean> data) {
        // The id list is cleared and rebuilt on every call, so it always matches the rows last
        // passed in.
        selectedOrderIds.clear();
        double totalPrice = 0;
        if (data != null && data.size() > 0) {
            for (OrderRecordBean item : data) {
                // need_money must parse as a double or Double.parseDouble throws. Example: two
                // rows owing 12.50 and 7.5 give 20.0, shown through NumberUtils.formatPrice, and
                // the button reads 合并收款2单.
                totalPrice += Double.parseDouble(item.need_money);
                selectedOrderIds.add(Integer.valueOf(item.oid));
            }
            tv_total_price.setText("￥" + NumberUtils.formatPrice(totalPrice));
            bt_sure.setEnabled(true);
            bt_sure.setBackground(getResources().getDrawable(R.drawable.selector_0dp));
            bt_sure.setText("合并收款" + data.size() + "单");
        } else {
            tv_total_price.setText("￥0.00");
            bt_sure.setEnabled(false);
            bt_sure.setBackground(getResources().getDrawable(R.drawable.shape_color_fcd297));
            bt_sure.setText("合并收款");
        }
    }

    /**
     * Binds each OrderRecordBean to one item_order_record row; convert hands every row to
     * bindItem.
     */
    public class OrderRecordAdapter extends BaseQuickAdapter<OrderRecordBean, BaseViewHolder> {

        public OrderRecordAdapter(List<OrderRecordBean> data) {
            super(R.layout.item_order_record, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderRecordBean item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder helper, OrderRecordBean item) {

            //订单记录中的选择框
            helper.addOnClickListener(R.id.lcv_root_view);
            // The row checkbox only displays item.isChecked; toggling is driven by the child click
            // on lcv_root_view registered just above.
            final CheckBox cb_select_pay = (CheckBox) helper.getView(R.id.cb_select_pay);
            cb_select_pay.setVisibility(View.VISIBLE);
            cb_select_pay.setChecked(item.isChecked);

            RoundedImageView riv_food = (RoundedImageView) helper.getView(R.id.riv_food);
            GlideImageLoader.getInstance().loadImage(OrderRecordTogetherPayActivity.this, riv_food, item.user_avatar, R.mipmap.bg_load_square);

            TextView tv_pay_name_title = (TextView) helper.getView(R.id.tv_pay_name_title);
            RelativeLayout rl_pay = (RelativeLayout) helper.getView(R.id.rl_pay);

            // pay_status 0 shows the amount still owed (need_money), 1 the amount paid
            // (res_money), and 2 hides the payment row; any other value leaves the state text
            // empty and sets neither the title, the price nor the payment row's visibility.
            String state = "";
            //判断支付是否完成
            switch (item.pay_status) {
                case 0:
                    state = "已下单";
                    tv_pay_name_title.setText("还需支付");
                    helper.setText(R.id.tv_price, "￥" + item.need_money);
                    rl_pay.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    tv_pay_name_title.setText("订单实付");
                    helper.setText(R.id.tv_price, "￥" + item.res_money);
                    state = "已完成";
                    rl_pay.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    //已失效
                    state = "已失效";
                    rl_pay.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // bt_pay is hidden on every row of this screen.
            helper.setGone(R.id.bt_pay, false);
            helper.setText(R.id.tv_order_state, state);
            helper.setText(R.id.tv_name_tel, item.user_nickname + "（" + item.user_tel + "）");
            helper.setText(R.id.tv_ctime_table, item.ctime + " " + item.table_no);
            // Example: food_num 3 shows the food name followed by ...等3件商品, while 1 or less shows
            // the name alone.
            if (item.food_num > 1) {
                helper.setText(R.id.tv_food_name_count, item.food_name + "...等" + item.food_num + "件商品");
            } else {
                helper.setText(R.id.tv_food_name_count, item.food_name);
            }
            helper.setText(R.id.tv_init_money, "￥" + item.init_money);

        }
    }

}
