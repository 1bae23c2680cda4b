/*
 * Drives a membership statistics screen: a date-range radio group (today, this month, this year)
 * and, for head-office users, a shop picker feed one paged request to the server. The reply fills
 * a list header with member totals and fills a list of per-card rows below it. initView starts the
 * first load. For a head-office user the shop list is fetched first, and the statistics are loaded
 * after it arrives. The fields dateType, currentRestaurant and nextPage change only when a
 * statistics request succeeds, so a failed request leaves the last good selection in place.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.RestaurantBean;
import com.yb315.ct.bean.RestaurantDataBean;
import com.yb315.ct.bean.VIPStatisticDataBean;
import com.yb315.ct.bean.VIPUserCardStatisticBean;
import com.yb315.ct.bean.VIPUserStatisticBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.ui.dialog.ShopNamePartShadowPopupView;

import java.util.ArrayList;
import java.util.List;

public class VIPStatisticActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.smart_refresh_header)
    ClassicsHeader smart_refresh_header;
    @BindView(R.id.smart_refresh_footer)
    ClassicsFooter smart_refresh_footer;

    @BindView(R.id.rv_vip_card)
    RecyclerView rv_vip_card;
    private VIPCardStatisticAdapter cardAdapter;

    @BindView(R.id.radio_group)
    RadioGroup radio_group;
    @BindView(R.id.rb_today)
    RadioButton rb_today;
    @BindView(R.id.rb_this_month)
    RadioButton rb_this_month;
    @BindView(R.id.rb_this_year)
    RadioButton rb_this_year;

    @BindView(R.id.tv_shop_name)
    TextView tv_shop_name;
    @BindView(R.id.iv_arrow)
    ImageView iv_arrow;
    @BindView(R.id.rl_select_title)
    RelativeLayout rl_select_title;

    private TextView thisAllUserTitle;
    private TextView thisAllUser;
    private TextView preAllUserTitle;
    private TextView preAllUser;
    private TextView thisAddUserTitle;
    private TextView thisAddUser;
    private TextView preAddUserTitle;
    private TextView preAddUser;
    private TextView thisAddUserListTitle;

    private View emptyView;
    private LinearLayout emptyLayout;

    private boolean arrowExpanded;
    private ShopNamePartShadowPopupView shopNamePopup;
    private RestaurantBean defaultRestaurant;
    private RestaurantBean currentRestaurant;
    private List<RestaurantBean> restaurantList;

    /**
     * Page to request on the next load-more; it is reset from the page of each successful reply.
     */
    private int nextPage = 1;

    /**
     * Tells the shared success and failure callbacks whether the pending request replaces the list
     * (pull-to-refresh, date or shop change, first load) or appends to it.
     */
    private boolean isRefresh = true;

    /**
     * Last date type the server answered for; selection handlers pass their own value and only a
     * successful reply writes it here.
     */
    private int dateType = 1;// 日期类型 1今日 2本月 3今年
    public static void start(Context context) {
        context.startActivity(new Intent(context, VIPStatisticActivity.class));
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
    protected int getLayoutId() {
        return R.layout.activity_vip_statistic;
    }

    @Override
    protected void initView() {
        showTitle("会员统计", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Checked before initListeners registers the group listener, so this does not fire
        // onCheckedChanged or start a second request.
        rb_today.setChecked(true);

        initShopName();
        initRecyclerView();
        initListeners();

        loadStatistics();
    }

    /**
     * Picks the starting shop from the user's head-office flag. A single-shop user gets their own
     * shop and no dropdown arrow; a head-office user starts on an all-shops entry with an empty
     * id.
     */
    private void initShopName() {
        switch (user.getIsHeadQuarters()) {
            // 单连锁
            case 0:
                iv_arrow.setVisibility(View.GONE);
                currentRestaurant = new RestaurantBean(user.getRestaurantId() + "", user.getRestaurantName());
                break;
            // 多连锁
            case 1:
                iv_arrow.setVisibility(View.VISIBLE);
                currentRestaurant = new RestaurantBean("", "全部门店");
                break;
        }
        // Kept so loadRestaurantList can put this entry at the top of the picker list.
        defaultRestaurant = currentRestaurant;
        tv_shop_name.setText(currentRestaurant.name);
    }

    @OnClick({R.id.ly_shop_name})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_shop_name:
                // Only head-office users can open the picker; for single-shop users the tap does
                // nothing.
                if (user.getIsHeadQuarters() == 1) {
                    showShopPopup();
                }
                break;
        }
    }

    /**
     * The adapter starts with no data; the stats header and the empty-state footer stay attached
     * while rows are replaced or appended.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_vip_card.setLayoutManager(layoutManager);
        cardAdapter = new VIPCardStatisticAdapter(null);
        cardAdapter.addHeaderView(createHeaderView());
        cardAdapter.addFooterView(createFooterView());
        rv_vip_card.setAdapter(cardAdapter);
    }

    private void initListeners() {
        radio_group.setOnCheckedChangeListener(this);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefresh = true;
                loadStatistic(dateType, 1, 10, 1, currentRestaurant);
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more asks for nextPage; after page 1 succeeds nextPage is 2, and after page
                // 2 succeeds it is 3.
                isRefresh = false;
                loadStatistic(dateType, nextPage, 10, 1, currentRestaurant);
            }
        });

        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadStatistics();
            }
        });
    }

    /**
     * Caches the header's text views in fields so fillUserStatistic can update them after each
     * reply without looking them up again.
     */
    private View createHeaderView() {
        View headerView = getLayoutInflater().inflate(
                R.layout.item_vip_statistic_header, (ViewGroup) rv_vip_card.getParent(), false);
        thisAllUserTitle = headerView.findViewById(R.id.tv_this_all_user_title);
        thisAllUser = headerView.findViewById(R.id.tv_this_all_user);
        preAllUserTitle = headerView.findViewById(R.id.tv_pre_all_user_title);
        preAllUser = headerView.findViewById(R.id.tv_pre_all_user);
        thisAddUserTitle = headerView.findViewById(R.id.tv_this_add_user_title);
        thisAddUser = headerView.findViewById(R.id.tv_this_add_user);
        preAddUserTitle = headerView.findViewById(R.id.tv_pre_add_user_title);
        preAddUser = headerView.findViewById(R.id.tv_pre_add_user);
        thisAddUserListTitle = headerView.findViewById(R.id.tv_this_add_user_list_title);

        return headerView;
    }

    private View createFooterView() {
        // Hidden at first; onSuccess shows it only when the adapter holds no rows.
        emptyView = getLayoutInflater().inflate(R.layout.view_part_empty, (ViewGroup) rv_vip_card.getParent(), false);
        emptyLayout = (LinearLayout) emptyView.findViewById(R.id.ly_part_empty);
        emptyLayout.setVisibility(View.GONE);

        return emptyView;
    }

    /**
     * Flips arrowExpanded and turns the arrow half a turn around its centre, 0 to 180 degrees when
     * opening and 180 to 360 when closing; setFillAfter keeps the final angle after the animation
     * ends.
     */
    private void rotateArrow() {
        RotateAnimation animation;
        if (arrowExpanded) {
            arrowExpanded = false;
            animation = new RotateAnimation(180f, 360f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else {
            arrowExpanded = true;
            animation = new RotateAnimation(0f, 180f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        animation.setDuration(200);
        animation.setFillAfter(true);
        iv_arrow.startAnimation(animation);
    }

    // 显示门店列表
    private void showShopPopup() {
        // A second tap while the popup is open closes it instead of stacking a new one.
        if (shopNamePopup != null && shopNamePopup.isShow()) {
            shopNamePopup.dismiss();
            shopNamePopup = null;
            return;
        }

        // The popup gets currentRestaurant so it can mark the active shop, and it gets
        // restaurantList, which is null until loadRestaurantList succeeds.
        shopNamePopup = (ShopNamePartShadowPopupView) new XPopup.Builder(this)
                .atView(rl_select_title)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onShow() {
                        // Callbacks onShow and onDismiss each flip the arrow; beforeShow and onCreated do nothing.
                        rotateArrow();
                    }

                    @Override
                    public void beforeShow() {

                    }

                    @Override
                    public void onDismiss() {
                        rotateArrow();
                    }

                    @Override
                    public void onCreated() {

                    }
                })
                .asCustom(new ShopNamePartShadowPopupView(this, currentRestaurant, restaurantList))
                .show();
        // The chosen shop is only passed to the request; currentRestaurant changes when the reply
        // succeeds.
        shopNamePopup.setOnSelectListener(new ShopNamePartShadowPopupView.OnRestaurantSelectListener() {
            @Override
            public void onSelect(RestaurantBean bean) {
                showLoading();
                isRefresh = true;
                loadStatistic(dateType, 1, 10, 1, bean);
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // This local shadows the field, so the field keeps the old value until the request for the
        // new range succeeds.
        int dateType = 1;
        switch (checkedId) {
            case R.id.rb_today:
                dateType = 1;
                break;
            case R.id.rb_this_month:
                dateType = 2;
                break;
            case R.id.rb_this_year:
                dateType = 3;
                break;
        }

        showLoading();
        isRefresh = true;
        loadStatistic(dateType, 1, 10, 1, currentRestaurant);
    }

    /**
     * Full reload used for the first load and for retry; it shows the loading overlay before
     * either branch issues a request.
     */
    private void loadStatistics() {
        showLoading();
        isRefresh = true;
        showLoadingState();
        switch (user.getIsHeadQuarters()) {
            // 单连锁
            case 0:
                loadStatistic(dateType, 1, 10, 1, currentRestaurant);
                break;
            // 多连锁
            case 1:
                loadRestaurantList();
                break;
        }
    }

    // 获取售卖门店列表
    private void loadRestaurantList() {
        addDisposable(ApiClient.getInstance().getApiService().getRestaurantList()
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<RestaurantDataBean>() {
                    @Override
                    public void onSuccess(RestaurantDataBean data) {
                        // The default entry is prepended so the picker lists "all shops" (or the
                        // user's own shop) first; when the server returns no list, nothing is
                        // added.
                        restaurantList = data.restaurant_list;
                        if (restaurantList != null && defaultRestaurant != null) {
                            restaurantList.add(0, defaultRestaurant);
                        }
                        // Statistics are requested only after the shop list has arrived, so the
                        // picker has its data by the time the screen shows results.
                        loadStatistic(dateType, 1, 10, 1, currentRestaurant);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        dismissLoading();
                        hideLoadingState();
                        // Codes from 300 to 399 show the server's message; any other code shows a
                        // generic retry prompt.
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(errorMsg);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    /**
     * Shared request for all loads; the reply goes to the main thread and the subscription is
     * registered through addDisposable.
     */
    private void loadStatistic(final int dateType, final int page, int itemsPerPage, int reverse, final RestaurantBean restaurant) {
        addDisposable(ApiClient.getInstance().getApiService().getVipStatistic(dateType, page, itemsPerPage, reverse, restaurant.restaurant_id)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<VIPStatisticDataBean>() {
                    @Override
                    public void onSuccess(VIPStatisticDataBean data) {
                        dismissLoading();
                        List<VIPUserCardStatisticBean> cardList = data.card_statistic.card_list;
                        // Sets nextPage to page + 1. For example, a successful load-more of page 3
                        // leaves nextPage at 4.
                        nextPage = page;
                        nextPage++;
                        // dateType and currentRestaurant must be stored before fillUserStatistic,
                        // which reads both to pick the header titles and the shop name.
                        VIPStatisticActivity.this.dateType = dateType;
                        currentRestaurant = restaurant;
                        fillUserStatistic(data.user_statistic);
                        setLoadingState(0);
                        if (isRefresh) {
                            // Turned back on in case an earlier empty page switched load-more off.
                            mSmartRefreshLayout.setEnableLoadMore(true);
                            mSmartRefreshLayout.finishRefresh(true);
                            // A null card list on refresh is replaced by an empty list, so the old
                            // rows are cleared and the empty footer appears.
                            cardAdapter.replaceData(cardList != null ? cardList : new ArrayList<VIPUserCardStatisticBean>());
                        } else {
                            mSmartRefreshLayout.finishLoadMore(true);
                            if (cardList != null && cardList.size() > 0) {
                                cardAdapter.addData(cardList);
                            } else {
                                // An empty or null page ends paging; load-more stays off until the
                                // next refresh.
                                mSmartRefreshLayout.setEnableLoadMore(false);
                                ToastUtils.show("没有更多");
                            }
                        }
                        emptyLayout.setVisibility(cardAdapter.getData().size() > 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        dismissLoading();
                        hideLoadingState();
                        // Puts the radio selection back to the last date type that loaded, so the
                        // buttons match the numbers on screen.
                        restoreRadioChecked();
                        if (isRefresh) {
                            mSmartRefreshLayout.finishRefresh(false);
                        } else {
                            mSmartRefreshLayout.finishLoadMore(false);
                        }
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(errorMsg);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    private void restoreRadioChecked() {
        switch (dateType) {
            case 1:
                rb_today.setChecked(true);
                break;
            case 2:
                rb_this_month.setChecked(true);
                break;
            case 3:
                rb_this_year.setChecked(true);
                break;
        }
    }

    /**
     * Chooses the four header titles from dateType (1, 2 or 3) and shows the counts as text. A
     * null bean leaves the header, including the shop name, unchanged.
     */
    private void fillUserStatistic(VIPUserStatisticBean bean) {
        if (bean != null) {
            String thisUserTitle = "";
            String preUserTitle = "";
            String thisUserAddTitle = "";
            String preUserAddTitle = "";
            switch (dateType) {
                case 1:
                    thisUserTitle = "目前会员";
                    preUserTitle = "截止昨天会员";
                    thisUserAddTitle = "今日新增";
                    preUserAddTitle = "昨日新增";
                    break;
                case 2:
                    thisUserTitle = "本月会员";
                    preUserTitle = "截止上月会员";
                    thisUserAddTitle = "本月新增";
                    preUserAddTitle = "上月新增";
                    break;
                case 3:
                    thisUserTitle = "今年会员";
                    preUserTitle = "截止去年会员";
                    thisUserAddTitle = "今年新增";
                    preUserAddTitle = "去年新增";
                    break;
            }
            thisAllUserTitle.setText(thisUserTitle);
            thisAllUser.setText(bean.this_all_user + "");
            preAllUserTitle.setText(preUserTitle);
            preAllUser.setText(bean.pre_all_user + "");
            thisAddUserTitle.setText(thisUserAddTitle);
            thisAddUser.setText(bean.this_add_user + "");
            preAddUserTitle.setText(preUserAddTitle);
            preAddUser.setText(bean.pre_add_user + "");
            // The title over the card list reuses the "new this period" label.
            thisAddUserListTitle.setText(thisUserAddTitle);
            tv_shop_name.setText(currentRestaurant.name);
        }
    }

    /**
     * Each row shows one card's name, its current member count and the number added in the period.
     */
    public class VIPCardStatisticAdapter extends BaseQuickAdapter<VIPUserCardStatisticBean, BaseViewHolder> {

        public VIPCardStatisticAdapter(List<VIPUserCardStatisticBean> data) {
            super(R.layout.item_vip_card_statistic, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VIPUserCardStatisticBean item) {
            bindCard(helper, item);
        }

        protected void bindCard(BaseViewHolder helper, VIPUserCardStatisticBean bean) {
            helper.setText(R.id.tv_vip_card_name, bean.card_name);
            helper.setText(R.id.tv_vip_card_user_count, bean.this_user);
            helper.setText(R.id.tv_vip_card_user_this_add_count, bean.this_add);
        }
    }
}
